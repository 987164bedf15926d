package Cvt.Export.Pdf;

import Cvt.Export.PrintOptions;
import Cvt.Res.ResCvt;

import Util.Graphics.TextPaintConfiguration;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.util.Date;

/**
 * Page events of a pdf export: header (file name of the document, its version), footer (date,
 * "page n of N") and page border, as set in the print options.
 * <p>
 * The header and the footer are written in the page margins: the header just above the content
 * area, the footer just below it, {@link #getMarginIn()} points away from it. The total page count
 * is only known at the end, so it is written in a template filled when the document is closed
 * (with the count given by {@link #setTotalPageCount(int)} or, if greater, the count of pages
 * actually written).
 */
public class HeaderFooterListener extends PdfPageEventHelper {

	/** Distance between the content area and the header or footer text, in points */
	private static final float MARGIN_IN = 6f;
	/** Height kept for a header or footer line, in points */
	private static final float LINE_HEIGHT = 12f;

	private final Cvt.Document _doc;
	private final PrintOptions _printOptions;

	private boolean _withPagination = false;
	private boolean _withBorder;
	/**
	 * -1 means not set; Math.max with the count of written pages then always keeps the written
	 * count.
	 */
	private int _totalPageCount = -1;

	/** Template holding the total page count, shared by every footer */
	private PdfTemplate _totalTemplate;
	private Font _footerFont;
	private Font _headerFont;

	/**
	 * Last page decorated and closing done: the listener may be registered twice on a writer (it
	 * is then called twice per event), each page is decorated once.
	 */
	private int _lastPageDone = -1;
	private boolean _closed = false;

	public HeaderFooterListener(final Cvt.Document doc, final PrintOptions printOptions) {
		_doc = doc;
		// Falls back on the document's options, then on default ones.
		_printOptions = printOptions != null ? printOptions : (doc != null ? doc.getPrintOptions() : new PrintOptions());
		_withBorder = _printOptions.getDisplayBorder();
		_withPagination = _printOptions.getDisplayNumPage();
	}

	/** Writes (or not) "page n of N" in the footer. */
	public void setWithPagination(final boolean withPagination) {
		_withPagination = withPagination;
	}

	public boolean isWithPagination() {
		return _withPagination;
	}

	/** Draws (or not) a border around the content area of each page. */
	public void setWithBorder(final boolean withBorder) {
		_withBorder = withBorder;
	}

	/**
	 * Total count of pages written after "page n of"; without it (or if fewer than the pages
	 * written), the count of pages written is used.
	 */
	public void setTotalPageCount(final int totalPageCount) {
		_totalPageCount = totalPageCount;
	}

	// ----------------------------------------------------------------------------------------
	// Outils partagés avec DocExport (numérotation en deux passes)

	/**
	 * @return the pdf font of a text configuration (the export's base font with its size, style
	 *         and colour)
	 */
	public static Font getFont(final TextPaintConfiguration conf) {
		final BaseFont base = DocExport.getBaseFont();
		if (conf == null)
			return new Font(base, 9, Font.NORMAL, Color.BLACK);
		int style = Font.NORMAL;
		if (conf.isFontBold())
			style |= Font.BOLD;
		if (conf.isFontItalic())
			style |= Font.ITALIC;
		if (conf.isUnderlined())
			style |= Font.UNDERLINE;
		// A size of zero or less uses the default font size.
		final int size = conf.getFontSize() > 0 ? conf.getFontSize() : TextPaintConfiguration.DEFAULT_FONT_SIZE;
		final Color color = conf.getColor() != null ? conf.getColor() : Color.BLACK;
		return new Font(base, size, style, color);
	}

	/**
	 * @return distance between the content area and the header or footer text, in points
	 */
	public static float getMarginIn() {
		return MARGIN_IN;
	}

	/**
	 * Footer band of the pages of a document, in pdf coordinates (y upwards): as wide as the
	 * content area, just below it. Its minY is the baseline of the footer text, its maxX the right
	 * end of the text.
	 */
	public static Rectangle2D getFooterRect(final Document doc, final float margin) {
		// Example: bottom 72 and margin 6 give top 66, baseline 54 and height 12. The clamps keep
		// the band on the page when the bottom margin is too small.
		final float top = Math.max(0f, doc.bottom() - margin);
		final float baseline = Math.max(2f, top - LINE_HEIGHT);
		return new Rectangle2D.Float(doc.left(), baseline, doc.right() - doc.left(), Math.max(0f, top - baseline));
	}

	/**
	 * Header band of the pages of a document, in pdf coordinates (y upwards): as wide as the
	 * content area, just above it. Its minY is the baseline of the header text.
	 */
	public static Rectangle2D getHeaderRect(final Document doc, final float margin) {
		final float baseline = doc.top() + margin;
		// Example: top 770 and margin 6 on a page 842 high give baseline 776 and top 788. The top
		// is kept at least 2 points below the page edge.
		final float top = Math.min(doc.getPageSize().getHeight() - 2f, baseline + LINE_HEIGHT);
		return new Rectangle2D.Float(doc.left(), baseline, doc.right() - doc.left(), Math.max(0f, top - baseline));
	}

	// ----------------------------------------------------------------------------------------
	// Evénements

	@Override
	public void onOpenDocument(final PdfWriter writer, final Document document) {
		// Runs only once, even when called again by a second registration or by onEndPage.
		if (_totalTemplate != null)
			return;
		_footerFont = getFont(_printOptions.getFooterTxtConf());
		_headerFont = getFont(_printOptions.getHeaderTxtConf());
		final float size = _footerFont.getSize();
		// room for up to 5 digits
		final float width = _footerFont.getBaseFont().getWidthPoint("00000", size);
		// The template is 1.5 font sizes high to leave room below and above the raised text.
		_totalTemplate = writer.getDirectContent().createTemplate(width, size * 1.5f);
	}

	@Override
	public void onEndPage(final PdfWriter writer, final Document document) {
		// A second call for the same page number, from a second registration, draws nothing.
		if (writer.getPageNumber() == _lastPageDone)
			return;
		_lastPageDone = writer.getPageNumber();
		// If the open event was missed, the fonts and template are created on the first page.
		if (_totalTemplate == null)
			onOpenDocument(writer, document);
		final PdfContentByte cb = writer.getDirectContent();
		// The state is saved and restored, so the border's line width and colour never leak into
		// the page content.
		cb.saveState();
		try {
			if (_withBorder) {
				cb.setLineWidth(0.5f);
				cb.setColorStroke(Color.BLACK);
				cb.rectangle(document.left(), document.bottom(), document.right() - document.left(),
						document.top() - document.bottom());
				cb.stroke();
			}
			writeHeader(cb, document);
			writeFooter(writer, cb, document);
		} finally {
			cb.restoreState();
		}
	}

	@Override
	public void onCloseDocument(final PdfWriter writer, final Document document) {
		if (_totalTemplate == null || _closed)
			return;
		// Set before writing, so the second call of a double registration leaves the template as
		// written.
		_closed = true;
		// The page number is one past the last page when the document closes.
		final int written = writer.getPageNumber() - 1;
		final int count = Math.max(_totalPageCount, written);
		// Example: start page 3, 10 pages written, no total set: count 10, total 12, matching the
		// first footer, which reads page 3.
		final int total = _printOptions.getNumPageStart() - 1 + count;
		_totalTemplate.beginText();
		_totalTemplate.setFontAndSize(_footerFont.getBaseFont(), _footerFont.getSize());
		if (_footerFont.getColor() != null)
			_totalTemplate.setColorFill(_footerFont.getColor());
		// The text is raised half a font size in the template, and the template is placed half a
		// font size lower, so its baseline matches the footer text.
		_totalTemplate.setTextMatrix(0, _footerFont.getSize() * 0.5f);
		_totalTemplate.showText(String.valueOf(total));
		_totalTemplate.endText();
	}

	// ----------------------------------------------------------------------------------------

	/** File name on the left, version on the right. */
	private void writeHeader(final PdfContentByte cb, final Document document) {
		final Rectangle2D header = getHeaderRect(document, MARGIN_IN);
		final float y = (float) header.getMinY();
		if (_doc != null) {
			// an unsaved document has no file name ("null")
			final String name = _doc.getFileName();
			if (name != null && !"null".equals(name))
				ColumnText.showTextAligned(cb, Element.ALIGN_LEFT, new Phrase(name, _headerFont),
						(float) header.getMinX(), y, 0);
			if (_printOptions.getDisplayVersion()) {
				final String version = ResCvt.getString("GLOBAL_VERSION") + " " + _doc.getVersion();
				ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Phrase(version, _headerFont),
						(float) header.getMaxX(), y, 0);
			}
		}
	}

	/** Date on the left, "page n of N" on the right. */
	private void writeFooter(final PdfWriter writer, final PdfContentByte cb, final Document document) {
		final Rectangle2D footer = getFooterRect(document, MARGIN_IN);
		final float y = (float) footer.getMinY();
		if (_printOptions.getDisplayDate()) {
			Date date = _printOptions.getCurrentDate();
			if (date == null)
				date = new Date();
			// Long date format in the locale of the application resources.
			final String txt = DateFormat.getDateInstance(DateFormat.LONG, ResCvt.getLocale()).format(date);
			ColumnText.showTextAligned(cb, Element.ALIGN_LEFT, new Phrase(txt, _footerFont), (float) footer.getMinX(), y, 0);
		}
		if (_withPagination) {
			// With a start page of 1, PDF page n is numbered n.
			final int num = _printOptions.getNumPageStart() - 1 + writer.getPageNumber();
			final String txt = ResCvt.msgFormat("DLG_PRINT_OPTION_PAGE_OF", num) + ' ';
			// The total goes in the template placed after the text, at the right end.
			final float xTotal = (float) footer.getMaxX() - _totalTemplate.getWidth();
			ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, new Phrase(txt, _footerFont), xTotal, y, 0);
			cb.addTemplate(_totalTemplate, xTotal, y - _footerFont.getSize() * 0.5f);
		}
	}
}
