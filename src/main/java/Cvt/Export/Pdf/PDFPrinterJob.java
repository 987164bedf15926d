/*
 * Renders a Pageable into a PDF with iText instead of sending it to a printer. print() sets a wait
 * cursor, opens an iText document sized from the first page's format if none is open yet,
 * delegates page drawing to the subclass's export(), then closes in every case. The PDF is built
 * in an in-memory buffer and copied to the target stream only when close() runs. The shared font
 * mapper swaps two application fonts for their PDF base fonts. Dialog, copy-count and cancel
 * methods are no-ops or return fixed values.
 */
package Cvt.Export.Pdf;

import Cvt.Appl;
import Cvt.Res.Fonts.ResFont;

import Util.Logging.Loggeur;
import Util.Txt.TextWrapper;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.FontFactoryImp;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;

public abstract class PDFPrinterJob
		extends PrinterJob {

	/** Job name */
	private String jobName = "pdfJob";

	/** Where to output the data? */
	private OutputStream _os;

	/** Tmp stream of data */
	protected ByteArrayOutputStream _tmpOs;

	/** Printable to export */
	protected Pageable _printableDocument;

	/** iText document */
	protected Document _docIText;

	/** iText writer */
	protected PdfWriter _pdfWriter;

	/** canvas for generation pdf */
	protected PdfContentByte _canvas;

	/** Font mapper to integrate symbol truetype font */
	protected final DefaultFontMapper _mapper;

	public PDFPrinterJob(final OutputStream os) {
		this._os = os;

		// When the AWT font name matches the icon or hexagon font and its PDF base font is
		// available, that font is embedded; otherwise the default mapping is used.
		this._mapper = new DefaultFontMapper() {
			@Override
			public BaseFont awtToPdf(final Font font) {
				if (font.getName().equals(ResFont.getFontNameIcon())) {
					final BaseFont ret = ResFont.getFontPDFSymb();
					if (ret != null)
						return ret;
				}
				if (font.getName().equals(ResFont.getFontNameHexagon())) {
					final BaseFont ret = ResFont.getFontPDFHexa();
					if (ret != null)
						return ret;
				}
				return super.awtToPdf(font);
			}
		};
	}

	/** Convert HTML to PDF
	 * @param text Text
	 * @param defFont Default font
	 * @return Phrase
	 */
	public static Phrase convertHTMLToPdf(final String text,
	final com.lowagie.text.Font defFont) {

		// Requested size, style and color from the HTML are ignored: the two special fonts are
		// rebuilt with defFont's size, style and color, and any other name, or a null name, yields
		// defFont itself.
		final FontFactoryImp impl = new FontFactoryImp() {
			@Override
			public com.lowagie.text.Font getFont(final String fontname, final String encoding, final boolean embedded,
					final float size, final int style, final Color color, final boolean cached) {
				if (fontname != null) {
					if (fontname.equals(ResFont.getFontNameIcon())) {
						final BaseFont ret = ResFont.getFontPDFSymb();
						if (ret != null)
							return new com.lowagie.text.Font(ret, defFont.getSize(), defFont.getStyle(),
									defFont.getColor());
					}
					if (fontname.equals(ResFont.getFontNameHexagon())) {
						final BaseFont ret = ResFont.getFontPDFHexa();
						if (ret != null)
							return new com.lowagie.text.Font(ret, defFont.getSize(), defFont.getStyle(),
									defFont.getColor());
					}
				}

				return defFont;
			}
		};

		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("font_factory", impl);

		// Only an exact, case-sensitive "<html>" prefix counts as HTML; anything else, including
		// "<HTML>", is converted by TextWrapper first.
		String htmlString = text;
		if (!text.startsWith("<html>"))
			htmlString = TextWrapper.toHtml(text);

		try {
			final List<Element> objects = HTMLWorker.parseToList(
					new StringReader(htmlString),
					null, map);

			final Phrase p = new Phrase();
			for (final Element element : objects) {
				p.add(element);
			}
			return p;
		} catch (final IOException e) {
			// On a parse failure the original text, not the converted HTML, becomes a plain
			// phrase.
			return new Phrase(text);
		}
	}

	@Override
	public PageFormat defaultPage(final PageFormat page) {
		return page;
	}

	@Override
	public int getCopies() {
		return 1;
	}

	@Override
	public String getJobName() {
		return this.jobName;
	}

	@Override
	public String getUserName() {
		return null;
	}

	@Override
	public void cancel() {
		// Do nothing
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	public int insertDirectory(final String path) {
		return this._mapper.insertDirectory(path);
	}

	@Override
	public boolean printDialog() {
		return true;
	}

	@Override
	public PageFormat pageDialog(PageFormat page) {
		// A null page gets a freshly built PageFormat; any other page is returned untouched.
		if (page == null)
			page = new PageFormat();
		return page;
	}

	@Override
	public PageFormat validatePage(final PageFormat page) {
		return page;
	}

	@Override
	public void setCopies(final int copies) {
		// Do nothing
	}

	@Override
	public void setJobName(final String jobName) {
		this.jobName = jobName;
	}

	@Override
	public void setPrintable(final Printable painter, final PageFormat format) {
		// Do nothing
	}

	@Override
	public void setPrintable(final Printable painter) {
		// Do nothing

	}

	@Override
	public void setPageable(final Pageable document) throws NullPointerException {
		this._printableDocument = document;
	}

	/** Convert double to float */
	private static float d2f(final double value) {
		float result = new Double(value).floatValue();
		// Any value below 0.00099 becomes 0, including negatives: -2.5 gives 0, and a margin of
		// 0.0004 left by subtracting doubles also gives 0.
		if (result < 0.00099)
			result = 0;
		return result;
	}

	/** Create page size rectangle
	 * @param pf Page Format
	 * @return Rectangle
	 */
	private static Rectangle pageSize(final PageFormat pf) {
		return new Rectangle(0, 0, d2f(pf.getWidth()), d2f(pf.getHeight()));
	}

	/** Create page margin
	 * @param side string position
	 * @param pf Page Format
	 * @return margin
	 */
	private static float pageMargin(final String side, final PageFormat pf) {
		// Side codes are "L", "T", "R" and "B"; any other code returns 0. For example, a width of
		// 612, an imageable X of 72 and an imageable width of 468 give a right margin of 612 - 72
		// - 468 = 72.
		float margin = 0f;
		if (side.equals("L")) {
			margin = d2f(pf.getImageableX());
			return margin;
		}
		if (side.equals("T")) {
			margin = d2f(pf.getImageableY());
			return margin;
		}
		if (side.equals("R")) {
			margin = d2f(pf.getWidth() - pf.getImageableX() - pf.getImageableWidth());
			return margin;
		}
		if (side.equals("B")) {
			margin = d2f(pf.getHeight() - pf.getImageableY() - pf.getImageableHeight());
			return margin;
		}
		return margin;
	}

	/** Create document
	 * @param pf page format
	 * @return Document
	 */
	public static Document createNewDocument(final PageFormat pf) {
		// The iText constructor takes margins in the order left, right, top, bottom, which is why
		// R comes before T here.
		return new Document(
				pageSize(pf),
				pageMargin("L", pf),
				pageMargin("R", pf),
				pageMargin("T", pf),
				pageMargin("B", pf));
	}

	@Override
	public void print() throws PrinterException {

		// Without a pageable, print() returns silently, with no cursor change and no output.
		if (this._printableDocument != null)
			try {
				Appl.getAppl().setApplCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				// A document that is already open is reused rather than recreated.
				if (this._docIText == null) {
					open();
				}

				export();
			} catch (final Exception e) {
				Loggeur.log(Loggeur.SEVERE, e);
				// Every failure, including runtime errors from export(), is rethrown as a
				// PrinterException with the original kept as its cause.
				final PrinterException pe = new PrinterException(e.toString());
				pe.initCause(e);
				throw pe;
			} finally {
				// Runs on success and on failure alike, so whatever the buffer holds is flushed to
				// the output stream and the cursor is always restored.
				close();
				Appl.getAppl().setApplCursor(Cursor.getDefaultCursor());
			}
	}

	/** Create writer
	 * @throws DocumentException 
	 */
	protected void createWriter() throws DocumentException {
		// The size and margins of the whole document come from page 0 only; later page formats do
		// not change them.
		final PageFormat pf = this._printableDocument.getPageFormat(0);
		this._docIText = createNewDocument(pf);
		this._tmpOs = new ByteArrayOutputStream();
		// The writer targets the in-memory buffer, not _os, so nothing reaches the target stream
		// before close().
		this._pdfWriter = PdfWriter.getInstance(this._docIText, this._tmpOs);
	}

	/** Open document for export
	 * @throws DocumentException 
	 */
	protected void open() throws DocumentException {
		createWriter();
		this._docIText.open();
		// The direct content is fetched only after the document is opened.
		this._canvas = this._pdfWriter.getDirectContent();
	}

	/** Export content in PDF ouput document.
	 * @throws Exception on error
	 */
	protected abstract void export() throws Exception;

	/** Close writer */
	protected final void closeDocument() {
		try {
			if (this._docIText != null) {
				// Closing the document finishes the PDF bytes in the buffer; the fields are then
				// cleared so that a later open() starts over.
				this._docIText.close();
				this._docIText = null;

				if (this._pdfWriter != null)
					this._pdfWriter.close();
				this._pdfWriter = null;
				this._canvas = null;
			}
		} catch (final Exception e) {
			Loggeur.log(Loggeur.SEVERE, e);
		}
	}

	/** Close document */
	protected final void close() {
		closeDocument();
		// A null buffer means no writer was ever created, so there is nothing to copy to the
		// target stream.
		if (this._tmpOs == null)
			return;

		try {
			this._tmpOs.flush();
			this._os.write(this._tmpOs.toByteArray());
			this._os.flush();
			this._tmpOs.close();
			this._tmpOs = null;
			// The target stream is closed and cleared after the single write.
			this._os.close();
			this._os = null;
		} catch (final IOException e) {
			Loggeur.log(Loggeur.SEVERE, e);
		}
	}
}
