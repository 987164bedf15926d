package Cvt.Export;

import Computation.Bank.ResultBank;

import Cvt.Document;
import Cvt.Export.Pdf.PrintableOptions;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;

import Util.Graphics.TextPaintConfiguration;
import Util.IO.IndentWriter;
import Util.Logging.Loggeur;
import Util.Xml.XMLEscape;

import java.awt.Color;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Options d'impression d'un document (impression et rapport PDF) : pages à imprimer, format de
 * page, pied et en-tête (numéro de page, date, version, bordure), tables de données et cas
 * d'analyse à imprimer, et options des objets imprimables (sommaire, index...).
 * <p>
 * Sauvegarde : élément &lt;print-options ...&gt; (attributs des réglages) contenant
 * &lt;print-pageformat .../&gt;, les options imprimables (&lt;printer-options&gt;), un élément
 * &lt;print-page name="..."/&gt; par page choisie, &lt;print-table .../&gt; et
 * &lt;print-ca .../&gt;.
 */
public class PrintOptions
{
	public static final String XML_ELEMENT = "print-options";
	public static final String XML_PAGEFORMAT = "print-pageformat";
	public static final String XML_PAGE = "print-page";

	/** Choix des pages imprimées. */
	public enum PageSelection
	{
		/** toutes les pages du document */
		ALL,
		/** la page courante */
		CURRENT,
		/** les pages choisies */
		SELECTED
	}

	/**
	 * Les pages à imprimer : leur choix, et la liste des pages imprimables qui en découle
	 * (computePrintablePages), dans l'ordre d'impression.
	 */
	public class PrintOptionPages
	{
		private PageSelection _selection = PageSelection.ALL;
		private boolean _withGroups = false;
		private final List<Page> _selectedPages = new ArrayList<Page>();
		private final List<String> _selectedPageNames = new ArrayList<String>();
		private final List<Page> _printablePages = new ArrayList<Page>();

		public PageSelection getSelection()
		{
			return _selection;
		}

		public void setSelection(PageSelection selection)
		{
			// Null resets the choice to ALL, so the selection is never null.
			_selection = selection == null ? PageSelection.ALL : selection;
		}

		/** @return vrai si les pages des groupes sont aussi imprimées */
		public boolean isWithGroups()
		{
			return _withGroups;
		}

		public void setWithGroups(boolean withGroups)
		{
			_withGroups = withGroups;
		}

		/** @return les pages choisies (choix SELECTED) */
		public List<Page> getSelectedPages()
		{
			// A read-only view. Changes go through setSelectedPages.
			return Collections.unmodifiableList(_selectedPages);
		}

		public void setSelectedPages(List<Page> pages)
		{
			_selectedPages.clear();
			// Page names read from the document and not yet resolved are dropped too, so they
			// cannot add pages back later.
			_selectedPageNames.clear();
			if (pages != null)
				_selectedPages.addAll(pages);
		}

		/**
		 * Calcule les pages imprimables du document selon le choix : toutes les pages (et celles
		 * de leurs groupes si demandé), la page courante, ou les pages choisies.
		 */
		public void computePrintablePages(Document doc)
		{
			_printablePages.clear();
			if (doc == null)
				return;
			// Stored in the enclosing options so that getPrintablePages can recompute later.
			_doc = doc;
			// Names read from the file must become pages before the SELECTED branch reads
			// _selectedPages.
			resolveSelectedPages(doc);
			switch (_selection)
			{
				case CURRENT:
				{
					Page page = doc.getCurrentPage();
					if (page != null)
						_printablePages.add(page);
					break;
				}
				case SELECTED:
				{
					for (Page page : _selectedPages)
						if (page.getParentDoc() == doc)
							_printablePages.add(page);
					break;
				}
				default:
				{
					for (Page page : doc.getPages())
						addPage(page, new HashSet<Page>());
					break;
				}
			}
		}

		private void addPage(Page page, Set<Page> done)
		{
			// A page already met in this walk stops the recursion, so a group that contains itself
			// ends.
			if (page == null || !done.add(page))
				return;
			_printablePages.add(page);
			// Group pages follow their page depth-first. Example: page A, its group G, G's groups,
			// then the next top-level page.
			if (!_withGroups)
				return;
			for (ToolGraph grf : page)
			{
				if (grf instanceof ToolGroup)
					addPage(((ToolGroup) grf).getGroup(), done);
			}
		}

		/** Les pages lues par leur nom sont retrouvées dans le document. */
		private void resolveSelectedPages(Document doc)
		{
			// Only names read from a file need resolving.
			if (_selectedPageNames.isEmpty())
				return;
			List<Page> all = new ArrayList<Page>();
			for (Page page : doc.getPages())
				collectPages(page, all, new HashSet<Page>());
			for (String name : _selectedPageNames)
			{
				for (Page page : all)
				{
					// Names are matched against page paths, including pages inside groups.
					if (name.equals(page.getPath()))
					{
						_selectedPages.add(page);
						break;
					}
				}
			}
			// Cleared so resolution runs only once. Names that matched no page are lost from here
			// on.
			_selectedPageNames.clear();
		}

		private void collectPages(Page page, List<Page> all, Set<Page> done)
		{
			if (page == null || !done.add(page))
				return;
			all.add(page);
			for (ToolGraph grf : page)
				if (grf instanceof ToolGroup)
					collectPages(((ToolGroup) grf).getGroup(), all, done);
		}

		/** @return les pages à imprimer, dans l'ordre, calculées par computePrintablePages */
		public List<Page> getPrintablePages()
		{
			// An empty list is recomputed with the stored document, so an empty result is
			// recomputed on every call.
			if (_printablePages.isEmpty() && _doc != null)
				computePrintablePages(_doc);
			return _printablePages;
		}
	}

	/** Document auquel les options se rapportent, connu au premier calcul des pages. */
	private Document _doc = null;

	private final PrintOptionPages _pages = new PrintOptionPages();
	private final PrintableOptions _printables = new PrintableOptions();
	private final List<PrintOptionCA> _cases = new ArrayList<PrintOptionCA>();
	private final List<PrintOptionDataTable> _tables = new ArrayList<PrintOptionDataTable>();

	private PageFormat _pageFormat = null;

	private boolean _displayNumPage = true;
	private boolean _displayDate = true;
	private boolean _displayVersion = false;
	private boolean _displayBorder = true;
	private int _numPageStart = 1;
	private Date _currentDate = null;

	private TextPaintConfiguration _headerTxtConf = new TextPaintConfiguration(Color.BLACK, "SansSerif", false, false, 8);
	private TextPaintConfiguration _footerTxtConf = new TextPaintConfiguration(Color.BLACK, "SansSerif", false, false, 8);

	public PrintOptions()
	{
	}

	// ----------------------------------------------------------------------------------------
	// Pages et objets imprimés
	// ----------------------------------------------------------------------------------------

	public PrintOptionPages getPrintOptionPages()
	{
		return _pages;
	}

	/** Donne le document dont les pages sont imprimées (pour le calcul des pages). */
	public void setDocument(Document doc)
	{
		_doc = doc;
	}

	/** @return les options des objets imprimables (sommaire, index, historique...) */
	public PrintableOptions getOptionPrintables()
	{
		return _printables;
	}

	/** @return les cas d'analyse dont les résultats sont imprimés */
	public List<PrintOptionCA> getPrintOptionCA()
	{
		return _cases;
	}

	/** @return les tables de données imprimées */
	public List<PrintOptionDataTable> getPrintOptionDataTable()
	{
		return _tables;
	}

	// ----------------------------------------------------------------------------------------
	// Format de page
	// ----------------------------------------------------------------------------------------

	/** @return le format des pages imprimées : celui choisi, sinon celui par défaut de l'imprimante */
	public PageFormat getPrintPageFormat()
	{
		if (_pageFormat == null)
		{
			try
			{
				// The printer's default page is taken once and kept. If that call fails, a plain
				// PageFormat is used instead.
				_pageFormat = PrinterJob.getPrinterJob().defaultPage();
			}
			catch (RuntimeException e)
			{
				Loggeur.log(e);
				_pageFormat = new PageFormat();
			}
		}
		return _pageFormat;
	}

	public void setPrintPageFormat(PageFormat pageFormat)
	{
		// A copy is stored so that later changes by the caller do not reach these options.
		_pageFormat = pageFormat == null ? null : (PageFormat) pageFormat.clone();
	}

	/**
	 * Choix du format des pages dans la boîte de mise en page du système.
	 *
	 * @return vrai si le format a changé
	 */
	public boolean selectedPageFormat()
	{
		PageFormat old = getPrintPageFormat();
		PrinterJob job = PrinterJob.getPrinterJob();
		// The dialog gets a copy. On cancel, the page dialog returns that copy unchanged, which
		// compares equal to the old format and so reports no change.
		PageFormat pf = job.pageDialog((PageFormat) old.clone());
		if (pf == null || samePageFormat(pf, old))
			return false;
		_pageFormat = pf;
		return true;
	}

	private static boolean samePageFormat(PageFormat a, PageFormat b)
	{
		// PageFormat has no value equality of its own, so the formats are compared field by field.
		return a.getOrientation() == b.getOrientation() && a.getWidth() == b.getWidth()
				&& a.getHeight() == b.getHeight() && a.getImageableX() == b.getImageableX()
				&& a.getImageableY() == b.getImageableY() && a.getImageableWidth() == b.getImageableWidth()
				&& a.getImageableHeight() == b.getImageableHeight();
	}

	// ----------------------------------------------------------------------------------------
	// Réglages de l'en-tête et du pied de page
	// ----------------------------------------------------------------------------------------

	public boolean getDisplayNumPage()
	{
		return _displayNumPage;
	}

	public void setDisplayNumPage(boolean display)
	{
		_displayNumPage = display;
	}

	public boolean getDisplayDate()
	{
		return _displayDate;
	}

	public void setDisplayDate(boolean display)
	{
		_displayDate = display;
	}

	public boolean getDisplayVersion()
	{
		return _displayVersion;
	}

	public void setDisplayVersion(boolean display)
	{
		_displayVersion = display;
	}

	public boolean getDisplayBorder()
	{
		return _displayBorder;
	}

	public void setDisplayBorder(boolean display)
	{
		_displayBorder = display;
	}

	/** @return le numéro de la première page, à partir de 1 */
	public int getNumPageStart()
	{
		return _numPageStart;
	}

	public void setNumPageStart(int numPageStart)
	{
		// Values below 1 are raised to 1; for example 0 or -3 become 1.
		_numPageStart = Math.max(1, numPageStart);
	}

	/** @return la date écrite dans les pieds de page, maintenant si elle n'est pas donnée */
	public Date getCurrentDate()
	{
		// Without a fixed date, each call gives the current time.
		return _currentDate == null ? new Date() : _currentDate;
	}

	public void setCurrentDate(Date date)
	{
		_currentDate = date;
	}

	public TextPaintConfiguration getHeaderTxtConf()
	{
		return _headerTxtConf;
	}

	public void setHeaderTxtConf(TextPaintConfiguration conf)
	{
		// Null is ignored, so the configuration is never null.
		if (conf != null)
			_headerTxtConf = conf;
	}

	public TextPaintConfiguration getFooterTxtConf()
	{
		return _footerTxtConf;
	}

	public void setFooterTxtConf(TextPaintConfiguration conf)
	{
		if (conf != null)
			_footerTxtConf = conf;
	}

	// ----------------------------------------------------------------------------------------
	// XML
	// ----------------------------------------------------------------------------------------

	public void writeExternalXML(IndentWriter out) throws IOException
	{
		out.write("<");
		out.write(XML_ELEMENT);
		writeAttribute(out, "numpage", String.valueOf(_displayNumPage));
		writeAttribute(out, "date", String.valueOf(_displayDate));
		writeAttribute(out, "version", String.valueOf(_displayVersion));
		writeAttribute(out, "border", String.valueOf(_displayBorder));
		writeAttribute(out, "numpagestart", String.valueOf(_numPageStart));
		// The enum constant's name is written and read back with valueOf.
		writeAttribute(out, "pages", _pages.getSelection().name());
		writeAttribute(out, "groups", String.valueOf(_pages.isWithGroups()));
		out.write(">\n");
		out.addIndent(1);
		// Written only when a format was chosen or asked for. Otherwise the printer default is
		// taken again after loading.
		if (_pageFormat != null)
		{
			Paper paper = _pageFormat.getPaper();
			out.write("<");
			out.write(XML_PAGEFORMAT);
			writeAttribute(out, "orientation", String.valueOf(_pageFormat.getOrientation()));
			// Paper size and imageable area are written in paper coordinates, in points (1/72
			// inch), with the orientation kept separately.
			writeAttribute(out, "width", String.valueOf(paper.getWidth()));
			writeAttribute(out, "height", String.valueOf(paper.getHeight()));
			writeAttribute(out, "ix", String.valueOf(paper.getImageableX()));
			writeAttribute(out, "iy", String.valueOf(paper.getImageableY()));
			writeAttribute(out, "iw", String.valueOf(paper.getImageableWidth()));
			writeAttribute(out, "ih", String.valueOf(paper.getImageableHeight()));
			out.write("/>\n");
		}
		_printables.writeExternalXML(out);
		out.write("\n");
		// Page names are written only for the SELECTED choice.
		if (_pages.getSelection() == PageSelection.SELECTED)
		{
			for (Page page : _pages.getSelectedPages())
			{
				out.write("<");
				out.write(XML_PAGE);
				writeAttribute(out, "name", page.getPath());
				out.write("/>\n");
			}
			// Names read from the file and not yet resolved are written back, so saving before the
			// pages are computed keeps them.
			for (String name : _pages._selectedPageNames)
			{
				out.write("<");
				out.write(XML_PAGE);
				writeAttribute(out, "name", name);
				out.write("/>\n");
			}
		}
		for (PrintOptionDataTable table : _tables)
		{
			table.writeExternalXML(out);
			out.write("\n");
		}
		// With no known document, each case looks for the bank among its own parents.
		ResultBank bank = _doc == null ? null : _doc.getResultBank();
		for (PrintOptionCA ca : _cases)
		{
			ca.writeExternalXML(out, bank);
			out.write("\n");
		}
		out.addIndent(-1);
		out.write("</");
		out.write(XML_ELEMENT);
		out.write(">");
	}

	private static void writeAttribute(IndentWriter out, String name, String value) throws IOException
	{
		// A null value leaves the attribute out.
		if (value == null)
			return;
		out.write(" ");
		out.write(name);
		out.write("=\"");
		out.write(XMLEscape.toXML(value));
		out.write("\"");
	}

	/** Lit les attributs de l'élément &lt;print-options&gt;. */
	public void readExternalXML(Map attribMap)
	{
		// A missing attribute keeps the current value.
		_displayNumPage = readBool(attribMap, "numpage", _displayNumPage);
		_displayDate = readBool(attribMap, "date", _displayDate);
		_displayVersion = readBool(attribMap, "version", _displayVersion);
		_displayBorder = readBool(attribMap, "border", _displayBorder);
		Object start = attribMap.get("numpagestart");
		if (start != null)
		{
			try
			{
				// Set through the setter, so values below 1 become 1.
				setNumPageStart(Integer.parseInt(start.toString().trim()));
			}
			catch (NumberFormatException e)
			{
				Loggeur.log(e);
			}
		}
		Object pages = attribMap.get("pages");
		if (pages != null)
		{
			try
			{
				_pages.setSelection(PageSelection.valueOf(pages.toString()));
			}
			catch (IllegalArgumentException e)
			{
				// An unknown name falls back to ALL.
				_pages.setSelection(PageSelection.ALL);
			}
		}
		_pages.setWithGroups(readBool(attribMap, "groups", _pages.isWithGroups()));
	}

	/** Lit l'élément &lt;print-pageformat&gt;. */
	public void readPageFormatXML(Map attribMap)
	{
		try
		{
			// A missing attribute or a bad number ends the read. The error is logged and the
			// previous format is kept.
			PageFormat pf = new PageFormat();
			Paper paper = new Paper();
			paper.setSize(Double.parseDouble(attribMap.get("width").toString()),
					Double.parseDouble(attribMap.get("height").toString()));
			paper.setImageableArea(Double.parseDouble(attribMap.get("ix").toString()),
					Double.parseDouble(attribMap.get("iy").toString()),
					Double.parseDouble(attribMap.get("iw").toString()),
					Double.parseDouble(attribMap.get("ih").toString()));
			// The paper is set before the orientation, as it was written.
			pf.setPaper(paper);
			pf.setOrientation(Integer.parseInt(attribMap.get("orientation").toString()));
			_pageFormat = pf;
		}
		catch (RuntimeException e)
		{
			Loggeur.log(e);
		}
	}

	/** Lit un élément &lt;print-page name="..."/&gt; : la page est retrouvée au calcul des pages. */
	public void readPageXML(Map attribMap)
	{
		Object name = attribMap.get("name");
		// Kept by name until computePrintablePages finds the page in the document.
		if (name != null)
			_pages._selectedPageNames.add(name.toString());
	}

	private static boolean readBool(Map attribMap, String name, boolean def)
	{
		Object val = attribMap.get(name);
		// Only "true", in any case and with spaces trimmed, gives true; for example "yes" gives
		// false.
		return val == null ? def : "true".equalsIgnoreCase(val.toString().trim());
	}
}
