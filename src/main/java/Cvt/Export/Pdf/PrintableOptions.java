package Cvt.Export.Pdf;

import Cvt.Import.XMLVersionHandler;
import Cvt.Option.OptionItem;
import Cvt.Option.OptionsTools;

import Util.Appl.Option.OptionProvider;
import Util.Appl.Option.OptionToolsInterface;
import Util.Appl.Option.OptionsToolsInterface;
import Util.IO.IndentWriter;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/** Class to manage all print options.
 * These options are managed by printable objects.
 */
public class PrintableOptions
		implements OptionProvider {

	/**
	 * Option type constant; getOptionsTools ignores the type it is given.
	 */
	public static final int PRINTOPTION = 3;

	/** Option root for print options */
	public static final String ID_XML_OPTIONS = "printer-options";
	/** Option for print options */
	public static final String ID_XML_OPTION = "printer-option";

	/** Option tools manager */
	private OptionsTools _optionsTools = new OptionsTools() {
		@Override
		public String getOptionsEntityName() {
			return PrintableOptions.ID_XML_OPTIONS;
		}

		@Override
		public String getOptionEntityName() {
			return PrintableOptions.ID_XML_OPTION;
		}
	};

	/** Option order indexed by key$ID */
	private ArrayList<String> _optionOrder = new ArrayList<String>();

	/** List of option item indexed by key$ID */
	private Map<String, OptionItem> _mapKeyOptionItem = new HashMap<String, OptionItem>();

	/** List of printable indexed by key$ID */
	private Map<String, PrintableOption> _mapKeyPrintable = new HashMap<String, PrintableOption>();

	/** Return the printable for a key
	 * @param key Key
	 * @param ID ID
	 * @return Printable option
	 */
	public PrintableOption getPrintable(final String key, final String ID) {
		assert key != null : "key null";
		assert ID != null : "ID null";
		return this._mapKeyPrintable.get(getKeyID(key, ID));
	}

	/**
	 * The composite key is key, "$", then ID. For example, "width" and "3" give "width$3". Keys or
	 * IDs that contain "$" can collide.
	 */
	private static String getKeyID(final String key, final String ID) {
		return key + "$" + ID;
	}

	/** Return the option item for a key
	 * @param key Key
	 * @param ID ID
	 * @return Option item
	 */
	public OptionItem getOptionItem(final String key, final String ID) {
		assert key != null : "key null";
		assert ID != null : "ID null";
		return this._mapKeyOptionItem.get(getKeyID(key, ID));
	}

	/**
	 * @param optionItem Option item
	 * @param printableObject Printable associated
	 * @param defValue Default value
	 */
	public void defineProperty(final OptionItem optionItem, final PrintableOption printableObject,
			final Object defValue) {
		assert optionItem != null;
		assert printableObject != null;
		// Both overloads register the property, index the item, bind this provider and append to
		// the order list; defining the same key and ID twice adds it to the order list twice.
		this._optionsTools.defineProperty(optionItem.getKey(), optionItem.getID(), defValue);
		final String keyID = getKeyID(optionItem.getKey(), optionItem.getID());
		this._mapKeyPrintable.put(keyID, printableObject);
		this._mapKeyOptionItem.put(keyID, optionItem);
		optionItem.setOptionProvider(this);
		// Insertion order here sets the order in which options are iterated and shown in the pane.
		this._optionOrder.add(keyID);
	}

	/** Create property
	 * @param optionItem Option
	 * @param defValue Default value
	 */
	public void defineProperty(final OptionItem optionItem, final Object defValue) {
		assert optionItem != null;
		this._optionsTools.defineProperty(optionItem.getKey(), optionItem.getID(), defValue);
		final String keyID = getKeyID(optionItem.getKey(), optionItem.getID());
		this._mapKeyOptionItem.put(keyID, optionItem);
		optionItem.setOptionProvider(this);
		this._optionOrder.add(keyID);
	}

	/** Remove property
	 * @param key Key
	 * @param ID ID
	 */
	public void removeProperty(final String key, final String ID) {
		this._optionsTools.removeProperty(key, ID);
		final String keyID = getKeyID(key, ID);
		this._mapKeyPrintable.remove(keyID);
		this._mapKeyOptionItem.remove(keyID);
		// Only the first occurrence of the key is removed from the order list.
		this._optionOrder.remove(keyID);
	}

	/** Get property
	 * @param key Key
	 * @param ID ID
	 */
	public Object getProperty(final String key, final String ID) {
		return this._optionsTools.getProperty(key, ID);
	}

	/** Is property created ?
	 * @param key Key
	 * @param ID ID
	 * @return true if the property is defined
	 */
	public boolean isProperty(final String key, final String ID) {
		return this._optionsTools.isProperty(key, ID);
	}

	public JPanel createOptionPane() {
		final Box vbox = Box.createVerticalBox();
		vbox.setBorder(new EmptyBorder(10, 5, 5, 5));

		int i = 0;
		final Iterator<? extends OptionToolsInterface> itOpts = iterator();
		while (itOpts.hasNext()) {
			final OptionToolsInterface option = itOpts.next();
			final OptionItem item = getOptionItem(option.getKey(), option.getID());
			// The panel is created even for hidden items, before the visibility check.
			item.createPanel();
			if (!item.isVisible())
				continue;
			final JPanel panel = item.getPanel();
			if (panel != null) {
				vbox.add(panel);
				i++;
			}
		}
		// Returns null when no visible option has a panel, so callers must handle an empty pane.
		if (i > 0) {
			final JPanel tmp = new JPanel(new BorderLayout());
			// Placing the box at NORTH keeps the panels at their preferred height instead of
			// stretched.
			tmp.add(vbox, BorderLayout.NORTH);
			return tmp;
		}

		return null;
	}

	@Override
	public OptionsToolsInterface getApplOptions() {
		// This provider exposes only its own print options, not application or document options.
		return null;
	}

	@Override
	public OptionsToolsInterface getDocOptions() {
		return null;
	}

	@Override
	public OptionsToolsInterface getOptionsTools(final int type) {
		return this._optionsTools;
	}

	/**
	 * An option that writes its own content into the PDF, in the order given by printOrder.
	 */
	public interface PrintableOption {

		/** Get order of printing */
		public int printOrder();

		/** Export information on PDF document
		 * @param pdfWriter PDFWriter
		 * @param doc PDF Document
		 * @param document Printable document
		 * @param value User options value
		 * @throws DocumentException on XML error
		 */
		public void export(final PdfWriter pdfWriter, final Document doc,
				final Cvt.Document document, Object value)
				throws DocumentException;
	}

	public Iterator<? extends OptionToolsInterface> iterator() {
		return new OptionIterator();
	}

	private class OptionIterator
			implements Iterator<OptionToolsInterface> {

		Iterator<String> _it;

		protected OptionIterator() {
			this._it = PrintableOptions.this._optionOrder.iterator();
		}

		@Override
		public boolean hasNext() {
			return this._it.hasNext();
		}

		@Override
		public OptionToolsInterface next() {
			final String keyID = this._it.next();
			// The iterator walks the order list; the map lookup is by the key$ID string.
			return (OptionToolsInterface) PrintableOptions.this._optionsTools.get(keyID);
		}

		@Override
		public void remove() {
			// Removing here drops the key only from the order list; the maps and option tools keep
			// the entry.
			this._it.remove();
		}
	}

	public void readExternalXML(final Map attribMap, final XMLVersionHandler helper)
			throws Exception {
		this._optionsTools.readExternalXML(attribMap, helper);
	}

	public void writeExternalXML(final IndentWriter out) throws IOException {
		this._optionsTools.writeExternalXML(out);
	}
}
