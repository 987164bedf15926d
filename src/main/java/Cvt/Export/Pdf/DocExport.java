/*
 * Drives the export of a document report to PDF. init sets up the iText document, the writer and
 * the target stream from the document's options. export then opens the document, lets the subclass
 * write the content and the table of contents, and finishes the page numbering. When a summary is
 * requested, the PDF is built in memory, the summary pages are moved to the front and the page
 * numbers are stamped afterwards; otherwise the header/footer listener numbers pages as they are
 * written. Files attached to the document can then be appended as annexes. init must run before
 * export, because export uses the writer, document and options that init sets.
 */
package Cvt.Export.Pdf;

import Cvt.Export.PrintOptions;
import Cvt.File.LogFile;
import Cvt.File.Wrapper.WrapperContent;
import Cvt.File.Wrapper.WrapperFile;
import Cvt.Option.OptionsTools;
import Cvt.Res.Fonts.ResFont;
import Cvt.Res.ResCvt;

import Util.DigitsFormater;
import Util.Graphics.TextPaintConfiguration;
import Util.Logging.Loggeur;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.draw.LineSeparator;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public abstract class DocExport {
	protected Document _docIText;
	protected PdfWriter _pdfWriter;
	protected OutputStream _pdfOs;	

	protected File _dstFile;
	protected boolean _externReport;
	protected Locale _lgg;
	protected Cvt.Document _doc;
	protected PrintOptions _printOptions;
	protected PageFormat _pageFormat;
	
	protected boolean _withPagination = false;
	/**
	 * init sets _twoPassNecessary equal to _withSummary. It selects the in-memory stream and the
	 * final rewrite in export.
	 */
	protected boolean _withSummary = false, _twoPassNecessary = false;
	private static final boolean __addPaginationOnSummary = true;

	public static final Color BLUE_DARK = new Color(31, 73, 125);
	public static final Color BLUE_BORDER = new Color(79, 129, 189);
	public static final Color BLUE_LIGHT = new Color(219, 229, 241);
	public static final Color BLUE_LIGHT_2 = new Color(237, 242, 248);
	public static final Color LIGHT_GRAY = Color.LIGHT_GRAY;
	public static final Color VERY_LIGHT_GRAY = new Color(220, 220, 220);
	
	private DigitsFormater _dFormater;
	private NumberFormat _pFormater;
	
	/**
	 * Filled on first use by getBaseFont. It is declared above CHAPTER_TITLE_FONT, so its null
	 * initializer runs first and the font loaded while CHAPTER_TITLE_FONT is built is kept.
	 */
	private static BaseFont FONT_DEFAULT = null;
	
	public static BaseFont getBaseFont() {
		if (FONT_DEFAULT == null) FONT_DEFAULT = ResFont.getFontPDF(false);
		return FONT_DEFAULT;
	}

	public void init(final Cvt.Document doc, final File dstFile, final boolean externReport, final PageFormat pageFormat,
			final PrintOptions printOptions, final Locale lgg) throws Exception {
		if (doc == null)
			throw new IllegalArgumentException("The document can not be null.");
		
		_lgg = lgg;
		_doc = doc;
		_dstFile = dstFile;
		_externReport = externReport;
		// A null page format or null print options fall back to the document's own; the page
		// format used is that of its page 0.
		_pageFormat = pageFormat != null ? pageFormat : doc.getPageFormat(0);
		_printOptions = printOptions != null? printOptions : doc.getPrintOptions();
		_withSummary = doc.getDocOptions().isProperty("Export", "Summary");
		_withPagination = _printOptions.getDisplayNumPage() || _withSummary;
		_twoPassNecessary = _withSummary;

		// The two-pass export needs the whole PDF in memory so it can be read back and rewritten
		// to dstFile; otherwise pages go straight to the file.
		if (_twoPassNecessary)
			_pdfOs = new ByteArrayOutputStream();
		else
			_pdfOs = new FileOutputStream(dstFile);

		_docIText = PDFPrinterJob.createNewDocument(_pageFormat);
		_pdfWriter = PdfWriter.getInstance(_docIText, _pdfOs);
		
		// Numbers from this exporter always show two decimals, unlike the optional fraction digits
		// of CellStyleProvider's default formatter.
		_dFormater = new DigitsFormater(0.1, 1000000.);
		_dFormater.setDigitsAfterSeparator(2);
		_dFormater.setDigitsAfterSeparatorOptional(false);
		_dFormater.reconstructDF();
		_pFormater = NumberFormat.getPercentInstance(Locale.US);
		_pFormater.setMinimumFractionDigits(0);
		_pFormater.setMaximumFractionDigits(2);
	}

	protected abstract HeaderFooterListener createHeaderFooterListener();

	protected abstract boolean exportContent() throws DocumentException, IOException;
	
	public void export() throws DocumentException, IOException {

		final HeaderFooterListener hfl = createHeaderFooterListener();
		
		// In the two-pass case the listener writes no page numbers, because the final numbers are
		// known only after the summary is placed; they are stamped at the end.
		hfl.setWithPagination(_withPagination && !_twoPassNecessary);
		_pdfWriter.setPageEvent(hfl);
		_docIText.open();
		_pdfWriter.setLinearPageMode();

		// If the subclass reports a cancel, the document is closed and no summary, numbering or
		// annex is produced.
		if (!exportContent()) {
			if (_docIText != null && _docIText.isOpen())
				_docIText.close();
			return; //cancel
		}
		
		try {
			if (_withSummary) {
				if (!_twoPassNecessary) {
					//le sommaire se charge, à la fin, de calculer les numéros de page (N+pagesSommaire).
					_pdfWriter.setPageEvent(null);
					// This is the page where the summary starts; after 8 content pages it is 9.
					int tocStartPage = _pdfWriter.getPageNumber();
					exportSummary(-1);
					int total = _pdfWriter.reorderPages(null);//le nb de pages total
					hfl.setTotalPageCount(tocStartPage -1);//le nb de pages sans sommaire
					_pdfWriter.setPageEvent(hfl);//reprise de la gestion de la pagination
					//on replace le sommaire en premier
					int [] order = new int[total];
					// Rotates the pages so the summary comes first: with 10 pages and the summary
					// starting at 9, the order is 9, 10, 1, 2, ..., 8.
					for (int i = 0; i < total; i++) {
						order[i] = tocStartPage + i;
						if (order[i] > total) order[i] -= total; //replace chaque page au début
					}
					_pdfWriter.reorderPages(order);
					_docIText.close();
				} else {
					//export du sommaire
					int tocStartPage = _pdfWriter.reorderPages(null);
					exportSummary(-1);
					
					//récupérer le nombre de pages exportées pour le summary
					int total = _pdfWriter.reorderPages(null);
					// The first summary is written only to learn how long it is. For example, 2
					// pages take the total to 10; the second summary, given that length, takes it
					// to 12.
					int tocSize = total - tocStartPage;
					
					exportSummary(tocSize);//puis maintenant que l'on connait le nombre de pages exportées
					total = _pdfWriter.reorderPages(null);//le nb total de pages
					
					_pdfWriter.setPageEvent(hfl);
					// The document must be closed before its bytes are read back, so that the
					// buffered PDF is complete.
					_docIText.close();
					
					//enfin, on ne garde que le dernier sommaire puis les pages du document
					List<Integer> pageToKeep = new ArrayList<Integer>();
					
					// With 8 content pages, a 2-page summary and a total of 12, this keeps pages
					// 11 and 12 and then 1 to 8, dropping the draft summary on pages 9 and 10.
					for (int i = total -tocSize; i < total; i++) pageToKeep.add(i + 1);
					for (int i = 0; i < tocStartPage; i++) pageToKeep.add(i + 1);
					
					PdfReader reader = new PdfReader(((ByteArrayOutputStream)_pdfOs).toByteArray());
					reader.selectPages(pageToKeep);
					PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(_dstFile));
					
					int n = reader.getNumberOfPages();
				    TextPaintConfiguration footerConf = _printOptions.getFooterTxtConf();
				    // The numbering is shifted by the start page in the print options: with a
				    // start of 1 and n of 10, the pages are labelled 1 to 10; with a start of 3,
				    // they are labelled 3 to 12.
				    int firstPage = _printOptions.getNumPageStart()-1;
			        Font footerFont = HeaderFooterListener.getFont(footerConf);
			        Rectangle2D footer = HeaderFooterListener.getFooterRect(_docIText, HeaderFooterListener.getMarginIn());
			        float x = (float) footer.getMaxX();
			        float y = (float) footer.getMinY();
			        for (int i = 1; i <= n; i++) {
				    	// Each page gets the resource message formatted with its own number,
				    	// followed by the last number, right-aligned at the right edge and bottom
				    	// of the footer rectangle.
				    	String text = ResCvt.msgFormat("DLG_PRINT_OPTION_PAGE_OF", firstPage + i) + ' ' + (firstPage + n);
				    	ColumnText.showTextAligned(stamper.getOverContent(i), Element.ALIGN_RIGHT, new Phrase(text, footerFont), x, y, 0);
				    }
			        
			        stamper.close();
			        reader.close();
					
				}	
				
			} else {
				// Without a summary, the listener is detached while the page count is read, then
				// given the total before the document closes in the finally block.
				_pdfWriter.setPageEvent(null);
				int total = _pdfWriter.reorderPages(null);//le nb de pages total
				hfl.setTotalPageCount(total);
				_pdfWriter.setPageEvent(hfl);//reprise de la gestion de la pagination
			}
		} finally {
			if (_docIText != null && _docIText.isOpen())
				_docIText.close();
		}
		// Annexes are appended to the finished file only after the PDF stream has been closed.
		if (getOptions().isProperty("Export", "ExportDocFiles"))
			exportFile();
	}
	
	protected abstract void exportSummary(int tocSize)  throws DocumentException;
	
	private final void exportFile() throws DocumentException, IOException {
		//section Annexes
		Paragraph title = createTitlePhrase(ResCvt.getString("DLG_ANNEXES"));
		new WrapperContent(title).appendToPDF(_dstFile, _pageFormat, null);
		// Each log file from the logical manager that has a wrapper is appended. A file that fails
		// is logged and skipped, so the remaining files are still added.
		Iterator<LogFile> it = (Iterator<LogFile>) _doc.getLogicalManager().iterator(109);
		while (it.hasNext()) {
			LogFile logFile = it.next();
			WrapperFile wrapper = logFile.getWrapper();
			if (wrapper == null)
				continue; //pas de fichier associé
			try {
				logFile.waitImport(10);
				wrapper.appendToPDF(_dstFile, _pageFormat, logFile);
			} catch (Exception e) {
				Loggeur.log(e);
			}
		}
	}
	
	private final static Font CHAPTER_TITLE_FONT = new Font(getBaseFont(), 16, Font.NORMAL, BLUE_DARK);
	
	
	public static void addTitle(final String title, final Document iTextDoc) throws DocumentException {
		iTextDoc.add(createTitlePhrase(title));
	}
	
	/**
	 * Builds a chapter title: the text in a 16-point dark blue font, a blue rule drawn 5 points
	 * below the baseline, then a line break.
	 */
	public static Paragraph createTitlePhrase(final String title) {
		final Phrase f  = new Phrase(title, CHAPTER_TITLE_FONT);
		LineSeparator sep = new LineSeparator();
		sep.setLineColor(BLUE_BORDER);
		sep.setOffset(-5f);
		Paragraph p1 = new Paragraph();
		p1.add(f); p1.add(sep); p1.add(Chunk.NEWLINE);
		return p1;
	}

	public Document getItextDoc() {
		return _docIText;
	}
	public PdfWriter getPdfWriter() {
		return _pdfWriter;
	}
	
	public Cvt.Document getCvtDoc() {
		return _doc;
	}

	public boolean isReportExtern() {
		return _externReport;
	}
	
	public NumberFormat getFormatPrct() {
		return _pFormater;
	}
	
	public DigitsFormater getFormatDigits() {
		return _dFormater;
	}
	
	public OptionsTools getOptions() {
		return _doc.getDocOptions();
	}

	public Locale getLocale() {
		return _lgg;
	}
	
}
