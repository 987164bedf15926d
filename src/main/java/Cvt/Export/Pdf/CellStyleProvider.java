/*
 * Supplies the fonts, the number, percent and date formats, and the cell padding used when table
 * cells are written to PDF, and turns a cell value into something a PDF cell can hold. formatValue
 * tries the table's exporting renderer first, then the text of the renderer's label, and only then
 * formats the raw value by its type. Every provider built with the no-argument constructor shares
 * one static digit formatter, while each instance makes its own percent and date formats. The date
 * layout and the boolean letters depend on whether the locale's language is French.
 */
package Cvt.Export.Pdf;

import Cvt.Appl;
import Cvt.Res.Fonts.ResFont;

import Util.CvtDesktop;
import Util.DigitsFormater;
import Util.Export.Pdf.PdfTableWriter;
import Util.Swing.Table.Renderer.CvtTableCellRendererExportable;
import Util.Txt.TextWrapper;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.ImgTemplate;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class CellStyleProvider {

	/**
	 * These fonts are built when the class loads, so ResFont is asked for the PDF font at that
	 * point.
	 */
	public static final BaseFont FONT_DEFAULT = ResFont.getFontPDF(false);
	public static final Font FONT_CELL = new Font(FONT_DEFAULT, 7);
	public static final Font FONT_CELL_TITLE = new Font(FONT_DEFAULT, 9, Font.BOLD);

	private static final DigitsFormater FORMATTER_DIGIT_DEFAULT = new DigitsFormater(0.01, 1000.);
	static {
		// This block runs before DEFAULT_STYLE_PROVIDER below is built, because static
		// initializers run in source order, so the default provider always gets the fully
		// configured formatter.
		FORMATTER_DIGIT_DEFAULT.setDigitsAfterSeparator(16);
		FORMATTER_DIGIT_DEFAULT.setDigitsAfterSeparatorOptional(true);
		FORMATTER_DIGIT_DEFAULT.reconstructDF();
	}
	
	/**
	 * Built when the class loads. Outside console mode its constructor reads the locale from
	 * Appl.getAppl().
	 */
	public static CellStyleProvider DEFAULT_STYLE_PROVIDER = new CellStyleProvider();

	private final NumberFormat FORMATTER_DIGIT;
	private final NumberFormat FORMATTER_PERCENT;
	private final DateFormat FORMATTER_DATE;

	public CellStyleProvider() {
		this(FORMATTER_DIGIT_DEFAULT);
	}

	public CellStyleProvider(DigitsFormater df) {
		FORMATTER_DIGIT = df;
		// US percent format with 0 to 2 fraction digits: 0.5 gives '50%' and 0.1234 gives
		// '12.34%'.
		NumberFormat pformat = NumberFormat.getPercentInstance(Locale.US);
		pformat.setMinimumFractionDigits(0);
		pformat.setMaximumFractionDigits(2);
		FORMATTER_PERCENT = pformat;
		// The locale is the JVM default in console mode and the application's locale otherwise.
		Locale loc = Locale.getDefault();
		if (! CvtDesktop.isConsoleMode())
			loc = Appl.getAppl().getLocale();
		// The comparison is by language, so any French locale, such as fr_FR, picks day-first
		// dates.
		SimpleDateFormat sdf = new SimpleDateFormat(Locale.FRENCH.getLanguage().equals(loc.getLanguage()) ? "dd/MM/yyyy" : "MM/dd/yyyy");
		FORMATTER_DATE = sdf;
	}

	public Font getFontCell() {
		return FONT_CELL;
	}

	public Font getFontCellTitle() {
		return FONT_CELL_TITLE;
	}

	public NumberFormat getDigitFormatter() {
		return FORMATTER_DIGIT;
	}

	public NumberFormat getPercentFormatter() {
		return FORMATTER_PERCENT;
	}

	public DateFormat getDateFormat() {
		return FORMATTER_DATE;
	}

	/**
	 * Returns a Chunk, a Color, a PDF table, an image template or a String. When a table is given,
	 * an exporting renderer may supply the result directly. If it returns null or a type not
	 * handled below, the renderer's component is asked instead, and a JLabel yields its text. The
	 * raw value is formatted by its type only when there is no table or the component is not a
	 * JLabel.
	 */
	public Object formatValue(final PdfWriter writer, final JTable jTable, final int tableRow, final int tableCol, final Object value) {
		if (jTable != null) {
			final TableCellRenderer renderer = jTable.getCellRenderer(tableRow, tableCol);
			if (renderer instanceof CvtTableCellRendererExportable) {
				CvtTableCellRendererExportable rendererExportable = (CvtTableCellRendererExportable) renderer;
				Object o = rendererExportable.getTextExportPdf(jTable,  value, tableRow, tableCol);
				if (o != null) {
					if (o instanceof Color)
						return o;
					if (o instanceof String)
						return PDFPrinterJob.convertHTMLToPdf((String)o, getFontCell());
					if (o instanceof JComponent) {
						// A nested table is written as a full PDF table with this same provider,
						// so its cells follow the same formatting rules.
						if (o instanceof JTable) {
								return PdfTableWriter.exportTable(writer, (JTable) o, this);
						} else {
							JComponent component = (JComponent) o;
							final PdfContentByte canvas = writer.getDirectContent();
							canvas.saveState();

							//print area at the component size
							final Rectangle2D area = new Rectangle2D.Double(0, 0, component.getWidth(), component.getHeight());
							final PdfTemplate tp = canvas.createTemplate((float) area.getWidth(), (float) area.getHeight());
							final Graphics2D g2 = tp.createGraphics((float) area.getWidth(), (float) area.getHeight(), new DefaultFontMapper());
							component.print(g2);
							g2.dispose();
							canvas.restoreState();
							ImgTemplate imgToolTemplate = null;
							try {
								imgToolTemplate = new ImgTemplate(tp);
							} catch (BadElementException e) {
							}
							// If the template cannot be turned into an image, an empty string is
							// returned in its place.
							return imgToolTemplate == null? "": imgToolTemplate;
						}
					}
				}
			}
			final Component component = renderer.getTableCellRendererComponent(jTable, value, false, false, tableRow, tableCol);
			if (component instanceof JLabel) {
				return ((JLabel) component).getText();
			}
		} 
		if (value instanceof Chunk) {
			return value;
		} else if (value instanceof Number) {
			final Number val = (Number) value;
			// Every number goes through doubleValue, so a long larger than 2^53 is rounded before
			// it is formatted.
			return getDigitFormatter().format(val.doubleValue());
		} else if (value instanceof Calendar) {
			final Calendar date = (Calendar) value;
			return getDateFormat().format(date.getTime());
		} else if (value instanceof Boolean) {
			final Boolean val = (Boolean) value;
			Locale locale = CvtDesktop.isConsoleMode() ? Locale.getDefault() : Appl.getAppl().getLocale();
			// Compared by language, as for dates: any French locale gets "O" for true.
			if (Locale.FRENCH.getLanguage().equals(locale.getLanguage()))
				return val ? "O" : "N";
			else
				return val ? "Y" : "N";
		} else if (value != null) {
			final String strVal = value.toString();
			return TextWrapper.unHtml(strVal);
		} else {
			// A null value reaches this point only when no table is given or the table's renderer
			// gave no usable result. It trips the assertion when assertions are enabled and
			// otherwise gives an empty cell.
			assert(false);
			return "";
		}
	}

	/** Configure une cellule de titre du pdf. */
	public void configureCellTitle(PdfPCell cell) {
		cell.setPaddingBottom(4f);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	}

	/** Configure une cellule du pdf. */
	public void configureCell(PdfPCell cell) {
		// Body cells get 2 points of padding above and below, while title cells get 4 points below
		// only.
		cell.setPaddingTop(2f);
		cell.setPaddingBottom(2f);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	}

}
