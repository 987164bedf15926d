package Cvt.Export.Pdf;

import Cvt.Export.Pdf.Options.OptIndexPage;
import Cvt.Export.Pdf.Options.OptTOC;
import Cvt.Export.PrintOptions;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.Page;

import Util.Appl.Option.OptionToolsInterface;
import Util.Graphics.ProxyPrintGraphics2D;
import Util.Logging.Loggeur;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfBorderArray;
import com.lowagie.text.pdf.PdfDestination;

import java.awt.geom.Rectangle2D;
import java.awt.print.Printable;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Printer job writing the printable pages of a document to a PDF: one PDF page per printed page
 * (through {@link LayoutPagesWithIndex}), then the printable options of the document's print
 * options (table of contents, index of pages, results...) in their print order. The header and
 * footer of the print options are added on every page, and the hyperlinks drawn on the pages
 * become links to the PDF page of their target.
 */
public class DocumentPDFPrinterJob
		extends PDFPrinterJob
		implements ProxyPrintGraphics2D.HyperLinkReceiver {

	/** Printed document */
	private final Cvt.Document _doc;

	/** Printed sheets by displayed page number (filled while the pages are printed) */
	private final Map<Integer, Printable> _pageToSheets = new TreeMap<Integer, Printable>();

	/** PDF page (1-based) of each printed page, known before printing so links can point forward */
	private final Map<Page, Integer> _pdfPageOfPage = new IdentityHashMap<Page, Integer>();

	/** Header and footer */
	private HeaderFooterListener _headerFooter;

	/**
	 * @param os where the PDF is written (closed at the end of the job)
	 * @param doc the document whose printable pages are exported
	 */
	public DocumentPDFPrinterJob(final OutputStream os, final Cvt.Document doc) {
		super(os);
		this._doc = doc;
		setPageable(doc);
	}

	/** @return the printed sheets by displayed page number */
	public Map<Integer, Printable> getPageToSheets() {
		return this._pageToSheets;
	}

	/** Open the document with the header and footer listener set before the first page. */
	@Override
	protected void open() throws DocumentException {
		// The writer is created and the page event set before the document is opened, so the open
		// event and the first page already get the header and footer.
		createWriter();
		final PrintOptions printOptions = this._doc.getPrintOptions();
		this._headerFooter = new HeaderFooterListener(this._doc, printOptions);
		// The printed pages draw their own border (Page.printPageBorder).
		this._headerFooter.setWithBorder(false);
		this._headerFooter.setWithPagination(printOptions.getDisplayNumPage());
		this._pdfWriter.setPageEvent(this._headerFooter);
		this._docIText.open();
		// The direct content is only taken once the document is open.
		this._canvas = this._pdfWriter.getDirectContent();
	}

	@Override
	protected void export() throws Exception {
		final PrintOptions printOptions = this._doc.getPrintOptions();
		// Target pages are numbered before any page is printed, so a link on an early page can
		// point to a later one.
		computeTargetPages();

		// pages
		final LayoutPagesWithIndex layout = new LayoutPagesWithIndex(this, this._doc, this._docIText, printOptions,
				this._pdfWriter, this._canvas, this._pageToSheets, this._mapper);
		layout.export();

		// printable options, after the pages so that their page numbers are known
		exportOptions(printOptions);
	}

	/** The printable options in print order, each with its value. */
	private void exportOptions(final PrintOptions printOptions) throws DocumentException {
		final PrintableOptions opts = printOptions.getOptionPrintables();
		final List<OptionToolsInterface> options = new ArrayList<OptionToolsInterface>();
		final Iterator<? extends OptionToolsInterface> it = opts.iterator();
		while (it.hasNext()) {
			final OptionToolsInterface option = it.next();
			// Options without a printable are dropped here, so the sort comparator below never
			// gets a null printable.
			if (option != null && opts.getPrintable(option.getKey(), option.getID()) != null)
				options.add(option);
		}
		// stable sort: options of the same order keep their definition order
		options.sort(Comparator.comparingInt(
				o -> opts.getPrintable(o.getKey(), o.getID()).printOrder()));

		// The pages are numbered from the start page of the options: the links of the table of
		// contents and of the index are the printed numbers minus this offset.
		final int offset = printOptions.getNumPageStart() - 1;
		for (final OptionToolsInterface option : options) {
			final PrintableOptions.PrintableOption printable = opts.getPrintable(option.getKey(), option.getID());
			Object value = opts.getProperty(option.getKey(), option.getID());
			if (printable instanceof OptTOC) {
				final OptTOC toc = (OptTOC) printable;
				toc.setTOCSize(0);
				toc.setNumStartPage(offset);
				// the table of contents takes the page map as value, null when not wanted
				value = Boolean.TRUE.equals(value) ? new TreeMap<Integer, Printable>(this._pageToSheets) : null;
			} else if (printable instanceof OptIndexPage) {
				final OptIndexPage index = (OptIndexPage) printable;
				index.setPageToSheets(new HashMap<Integer, Printable>(this._pageToSheets));
				index.setTOCSize(0);
				index.setNumStartPage(offset);
			}
			printable.export(this._pdfWriter, this._docIText, this._doc, value);
		}
	}

	/** Each printable of the document gets its own PDF page, in order, from page 1. */
	private void computeTargetPages() {
		this._pdfPageOfPage.clear();
		final int numPages = this._doc.getNumberOfPages();
		for (int i = 0; i < numPages; i++) {
			final Printable printable = this._doc.getPrintable(i);
			// A printable listed several times keeps its first PDF page. Indices that are not Page
			// objects still use up a PDF page number, but they are never link targets.
			if (printable instanceof Page && !this._pdfPageOfPage.containsKey(printable))
				this._pdfPageOfPage.put((Page) printable, i + 1);
		}
	}

	/**
	 * Adds a link to the PDF page of targetPage on the page being printed. deviceRect is in the
	 * coordinates of the page template (origin at the top left of the imageable area, y
	 * downwards), which is placed at the top left of the content area.
	 */
	@Override
	public void addHyperLink(final DrawingInfos drawingInfo, final Page srcPage, final Rectangle2D deviceRect,
			final Page targetPage) {
		// Links drawn before the PDF is open, or without an area or a target, are ignored.
		if (this._pdfWriter == null || this._docIText == null || deviceRect == null || targetPage == null)
			return;
		final Integer pdfPage = this._pdfPageOfPage.get(targetPage);
		// a page that is not printed has no target
		if (pdfPage == null)
			return;
		try {
			final float pageHeight = this._docIText.getPageSize().getHeight();
			final float left = this._docIText.leftMargin();
			final float top = this._docIText.topMargin();
			// Device y runs downward from the content top and PDF y runs upward. Example: page
			// height 842, top margin 36, rect y 100 to 120 gives ury 706 and lly 686.
			final float llx = left + (float) deviceRect.getMinX();
			final float urx = left + (float) deviceRect.getMaxX();
			final float ury = pageHeight - top - (float) deviceRect.getMinY();
			final float lly = pageHeight - top - (float) deviceRect.getMaxY();
			final PdfAction action = PdfAction.gotoLocalPage(pdfPage, new PdfDestination(PdfDestination.FIT),
					this._pdfWriter);
			final PdfAnnotation annotation = new PdfAnnotation(this._pdfWriter, llx, lly, urx, ury, action);
			// A zero border keeps the link area invisible.
			annotation.setBorder(new PdfBorderArray(0, 0, 0));
			this._pdfWriter.addAnnotation(annotation);
		} catch (final RuntimeException e) {
			// A failed link is logged and printing goes on without it.
			Loggeur.log(e);
		}
	}
}
