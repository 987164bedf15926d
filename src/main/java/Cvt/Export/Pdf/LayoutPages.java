package Cvt.Export.Pdf;

import Cvt.Document;
import Cvt.Res.Fonts.ResFont;

import com.lowagie.text.ImgTemplate;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.FontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/** Class for layout pages into document object
 * 
 */
public abstract class LayoutPages {

	/** Printable document */
	private final Document _printableDoc;

	/** Output document */
	private final com.lowagie.text.Document _doc;

	/** Pdf canvas for create template etc... */
	private final PdfContentByte _canvas;

	/** Mapper for create graphics */
	private FontMapper _mapper;

	/** Protected constructor
	 * @param printableDoc Printable document (input)
	 * @param doc Output document
	 * @param canvas Pdf canvas
	 * @param mapper Font mapper
	 */
	protected LayoutPages(final Document printableDoc, final com.lowagie.text.Document doc,
			final PdfContentByte canvas, final FontMapper mapper) {
		super();
		this._printableDoc = printableDoc;
		this._doc = doc;
		this._canvas = canvas;
		this._mapper = mapper;
	}

	/** Constructor
	 * @param printableDoc Printable document (input)
	 * @param doc Output document
	 * @param canvas Pdf canvas
	 */
	public LayoutPages(final Document printableDoc, final com.lowagie.text.Document doc,
			final PdfContentByte canvas) {
		// Swap in the bundled PDF fonts for the icon and hexagon AWT font names; if either bundled
		// font is null, fall through to the default mapping.
		this(printableDoc, doc, canvas, new DefaultFontMapper() {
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
		});
	}

	/** Export content in PDF ouput document.
	 * @throws Exception */
	public void export() throws Exception {
		final int numPages = this._printableDoc.getNumberOfPages();

		// A document with no pages still gets one blank paragraph, so the PDF has content to close
		// with.
		if (numPages == 0)
			this._doc.add(new Paragraph(" "));
		for (int i = 0; i < numPages; i++) {
			final Printable printable = this._printableDoc.getPrintable(i);
			final boolean ok = checkPage(printable);
			if (ok) {
				final PageFormat pf = this._printableDoc.getPageFormat(i);
				// State is saved around template creation so graphics state changes stay out of
				// the page canvas.
				this._canvas.saveState();

				// The template covers only the imageable area; the margins come from the document,
				// so the origin is 0,0 rather than the imageable X and Y.
				final Rectangle2D area = new Rectangle2D.Double(0, 0, (float) pf.getImageableWidth(),
						(float) pf.getImageableHeight());
				final PdfTemplate template = this._canvas.createTemplate((float) area.getWidth(),
						(float) area.getHeight());
				final Graphics2D g2 = template.createGraphics((float) area.getWidth(), (float) area.getHeight(),
						this._mapper);

				// Except to be override
				printGraphics(printable, g2, pf, i);

				// The template is wrapped as an image, so the document places it at the current
				// position inside the margins.
				final ImgTemplate imgToolTemplate = new ImgTemplate(template);
				this._canvas.restoreState();
				this._doc.add(imgToolTemplate);
				// Every printed page ends with a new page, so each printable gets its own PDF
				// page.
				this._doc.newPage();
			}
		}

	}

	/** Except to be override
	 * @param printable Printable instance
	 * @param g2 Graphics 2D
	 * @param pf Page format
	 * @param i Index printable
	 * @throws PrinterException 
	 */
	protected void printGraphics(final Printable printable, final Graphics2D g2, final PageFormat pf, final int i)
			throws PrinterException {
		// The graphics is disposed after printing so its drawing is written to the template before
		// the template is added.
		printable.print(g2, pf, i);
		g2.dispose();
	}

	/** Check if page to print
	 * @param printable Printable instance
	 * @return true if page must to print
	 */
	protected abstract boolean checkPage(Printable printable);
}
