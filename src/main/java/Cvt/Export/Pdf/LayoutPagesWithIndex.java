package Cvt.Export.Pdf;

import Cvt.Document;
import Cvt.Export.PrintOptions;

import Util.Graphics.ProxyPrintGraphics2D;

import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Map;

/** Layout pages managed with an index of printed pages */
public class LayoutPagesWithIndex
		extends LayoutPages {

	/** Printer job */
	private final DocumentPDFPrinterJob _job;

	/** List of printable by index */
	private final Map<Integer, Printable> _pageToSheets;

	/** Print option */
	private final PrintOptions _printOptions;

	/** Pdf writer */
	private final PdfWriter _pdfWriter;

	/** Constructor with index
	 * @param job Pdf printer job
	 * @param printableDoc Printable document (input)
	 * @param doc Output document
	 * @param printOptions Print options
	 * @param pdfWriter PDF writer
	 * @param canvas Pdf canvas
	 * @param pageToSheets List of printables (index - printable)
	 * @param mapper Mapper
	 */
	public LayoutPagesWithIndex(final DocumentPDFPrinterJob job, final Document printableDoc,
			final com.lowagie.text.Document doc, final PrintOptions printOptions, final PdfWriter pdfWriter,
			final PdfContentByte canvas, final Map<Integer, Printable> pageToSheets, final DefaultFontMapper mapper) {
		super(printableDoc, doc, canvas, mapper);
		this._job = job;
		this._pageToSheets = pageToSheets;
		this._printOptions = printOptions;
		this._pdfWriter = pdfWriter;
	}

	/** Print through a proxy graphics bound to the printer job
	 * @param printable Printable instance
	 * @param g2 Graphics 2D
	 * @param pf Page format
	 * @param i Index printable
	 * @throws PrinterException 
	 */
	@Override
	protected void printGraphics(final Printable printable, final Graphics2D g2, final PageFormat pf, final int i)
			throws PrinterException {
		// Drawing goes through a proxy bound to the job, which is then disposed before the
		// underlying template graphics.
		final ProxyPrintGraphics2D g2dproxy = new ProxyPrintGraphics2D(g2, this._job);
		printable.print(g2dproxy, pf, i);
		g2dproxy.dispose();

		g2.dispose();
	}

	/** Check if page to print
	 * @param printable Printable instance
	 * @return true if page must to print
	 */
	@Override
	protected boolean checkPage(final Printable printable) {
		// The start page option is 1-based; subtracting one makes writer page 1 map to the start
		// page. For example, start 5 and writer page 1 give key 5.
		final int optionPageStartIdx = this._printOptions.getNumPageStart() - 1;
		// Recording happens for every page before it is drawn, and a repeated key replaces the
		// earlier printable.
		this._pageToSheets.put(this._pdfWriter.getPageNumber() + optionPageStartIdx, printable);
		return true;
	}
}
