package Util.Export.Excel;

import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.Bean.CvtNumber;
import Util.Export.TableWriter;
import Util.Graphics.TextPaintConfiguration;
import Util.Graphics.UtilDrawText;
import Util.Logging.Loggeur;
import Util.Swing.Table.Renderer.CvtTableCellRendererExportable;
import Util.Txt.TextWrapper;

import java.awt.Color;
import java.awt.Component;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Écriture d'un classeur au format "XML Spreadsheet 2003" (SpreadsheetML), lisible par Excel et
 * par les autres tableurs, directement dans un flux texte : rien n'est gardé en mémoire hormis les
 * styles. Seuls des caractères ASCII sont écrits (les autres en références numériques), le flux
 * peut donc avoir n'importe quel encodage.
 * <p>
 * Usage : addStyle (facultatif), startWorkbook, puis pour chaque feuille startWorkSheet,
 * startRow / addCell... / endRow, endWorkSheet (ou writeTable pour une table entière), et
 * endWorkbook. Les styles sont écrits en tête du classeur, à l'ouverture de la première feuille :
 * ils doivent donc être déclarés avant celle-ci. Une cellule qui nomme un style inconnu (ou
 * déclaré trop tard) est écrite sans style. Le flux n'est pas fermé par cette classe.
 */
public class XlsXML2003Writer implements TableWriter
{
	/** Style des lignes de titres écrites par writeTable */
	public static final String STYLE_TITLE = "sTitle";
	/** Style des dates */
	public static final String STYLE_DATE = "sDate";

	private static final int XLS_MAX_SHEET_NAME = 31;
	private static final char[] ILLEGAL_SHEET_CHARS = new char[]{'[', ']', '*', '/', '\\', '?', ':'};

	private final Writer _out;

	/** Styles déclarés, écrits à l'ouverture de la première feuille */
	private final Map<String, TextPaintConfiguration> _styles = new LinkedHashMap<String, TextPaintConfiguration>();
	/** Styles effectivement écrits dans le classeur */
	private final Set<String> _writtenStyles = new HashSet<String>();
	/** Noms de feuilles déjà utilisés (en minuscules, Excel ne distingue pas la casse) */
	private final Set<String> _sheetNames = new HashSet<String>();
	/**
	 * There is one counter per truncated base name, so suffixes keep increasing: "~2", "~3", and
	 * so on.
	 */
	private final Map<String, Integer> _sheetNamesCount = new HashMap<String, Integer>();

	private boolean _workbookStarted;
	private boolean _stylesWritten;
	private boolean _inSheet;
	private boolean _inRow;

	public XlsXML2003Writer(Writer out)
	{
		_out = out;
	}

	/**
	 * Déclare un style de cellule : police (nom, taille, gras, italique, souligné), couleur du
	 * texte et alignement horizontal de la configuration.
	 */
	public void addStyle(String id, TextPaintConfiguration style)
	{
		if (id == null || style == null)
			return;
		if (_stylesWritten)
		{
			Loggeur.log(Loggeur.WARNING, "XlsXML2003Writer: style " + id + " declared after the first worksheet, ignored");
			return;
		}
		_styles.put(id, style.clone());
	}

	/** Écrit l'en-tête du classeur. */
	public void startWorkbook() throws IOException
	{
		if (_workbookStarted)
			return;
		_workbookStarted = true;
		_out.write("<?xml version=\"1.0\"?>\n");
		_out.write("<?mso-application progid=\"Excel.Sheet\"?>\n");
		_out.write("<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\"\n");
		_out.write(" xmlns:o=\"urn:schemas-microsoft-com:office:office\"\n");
		_out.write(" xmlns:x=\"urn:schemas-microsoft-com:office:excel\"\n");
		_out.write(" xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\"\n");
		_out.write(" xmlns:html=\"http://www.w3.org/TR/REC-html40\">\n");
	}

	/** Termine la feuille et la ligne en cours puis le classeur, et vide le flux. */
	public void endWorkbook() throws IOException
	{
		if (!_workbookStarted)
			startWorkbook();
		writeStyles();
		endWorkSheet();
		// Reached when no sheet was ever started, so the default sheet is written after the styles
		// above.
		if (_sheetNames.isEmpty())
		{
			// un classeur doit contenir au moins une feuille
			startWorkSheet("Sheet1");
			endWorkSheet();
		}
		_out.write("</Workbook>\n");
		_out.flush();
		_workbookStarted = false;
	}

	/**
	 * Ouvre une nouvelle feuille (la précédente est fermée si besoin). Le nom est rendu conforme
	 * aux règles d'Excel (31 caractères, sans []*?/\:) et unique dans le classeur.
	 */
	public void startWorkSheet(String name) throws IOException
	{
		if (!_workbookStarted)
			startWorkbook();
		// SpreadsheetML needs the Styles section before the first Worksheet, so styles are written
		// here, once. Styles declared after this point cannot be used.
		writeStyles();
		if (_inSheet)
			endWorkSheet();
		_out.write(" <Worksheet ss:Name=\"");
		_out.write(escape(createSheetName(name)));
		_out.write("\">\n  <Table>\n");
		_inSheet = true;
	}

	/** Ferme la feuille en cours (sans effet si aucune n'est ouverte). */
	public void endWorkSheet() throws IOException
	{
		if (!_inSheet)
			return;
		if (_inRow)
			endRow();
		_out.write("  </Table>\n </Worksheet>\n");
		_inSheet = false;
	}

	public void startRow() throws IOException
	{
		if (!_inSheet)
			startWorkSheet("Sheet1");
		if (_inRow)
			endRow();
		_out.write("   <Row>\n");
		_inRow = true;
	}

	public void endRow() throws IOException
	{
		if (!_inRow)
			return;
		_out.write("   </Row>\n");
		_inRow = false;
	}

	/** Ajoute une cellule à la ligne en cours. styleID peut être null. */
	public void addCell(Object value, String styleID) throws IOException
	{
		addCell(value, styleID, 0);
	}

	/**
	 * Ajoute une cellule à la ligne en cours, fusionnée avec les mergeAcross cellules suivantes
	 * de la ligne. La cellule suivante est placée après la zone fusionnée.
	 */
	public void addCell(Object value, String styleID, int mergeAcross) throws IOException
	{
		if (!_inRow)
			startRow();
		value = toCellValue(value);
		String type;
		String data;
		if (value == null)
		{
			type = null;
			data = null;
		}
		else if (value instanceof Number)
		{
			double d = ((Number) value).doubleValue();
			// NaN and infinities are not valid Number data, so they are written as the text "NaN"
			// or "Infinity".
			if (Double.isNaN(d) || Double.isInfinite(d))
			{
				type = "String";
				data = String.valueOf(d);
			}
			else
			{
				type = "Number";
				data = formatNumber((Number) value);
			}
		}
		else if (value instanceof Boolean)
		{
			type = "Boolean";
			data = ((Boolean) value) ? "1" : "0";
		}
		else if (value instanceof Date)
		{
			type = "DateTime";
			// The time is local to the default time zone and written without an offset. A new
			// formatter is made per call because SimpleDateFormat is not thread-safe.
			data = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format((Date) value);
			// A date with no style would show as a serial number, hence the default date style.
			if (styleID == null)
				styleID = STYLE_DATE;
		}
		else
		{
			type = "String";
			data = TextWrapper.unHtml(value.toString());
		}

		_out.write("    <Cell");
		// Only styles already written may be referenced. Naming any other one would point to a
		// style absent from the Styles section.
		if (styleID != null && _writtenStyles.contains(styleID))
		{
			_out.write(" ss:StyleID=\"");
			_out.write(escape(styleID));
			_out.write('"');
		}
		if (mergeAcross > 0)
		{
			_out.write(" ss:MergeAcross=\"");
			_out.write(String.valueOf(mergeAcross));
			_out.write('"');
		}
		// Null or empty text gives an empty cell element. It still carries its style and merge, so
		// the column position advances.
		if (type == null || (data.isEmpty() && "String".equals(type)))
		{
			_out.write("/>\n");
			return;
		}
		_out.write("><Data ss:Type=\"");
		_out.write(type);
		_out.write("\">");
		_out.write(escape(data));
		_out.write("</Data></Cell>\n");
	}

	/** Ajoute une cellule numérique à la ligne en cours. */
	public void addCell(double value, String styleID) throws IOException
	{
		addCell(Double.valueOf(value), styleID, 0);
	}

	/**
	 * Écrit le modèle dans une nouvelle feuille : une ligne de titres (noms des colonnes) puis une
	 * ligne par ligne du modèle.
	 */
	@Override
	public boolean writeTable(String title, TableModel model, boolean exportIfEmpty) throws Exception
	{
		if (model == null)
			return false;
		// An empty model writes no sheet unless exportIfEmpty is set.
		if (model.getRowCount() == 0 && !exportIfEmpty)
			return false;
		startWorkSheet(title);
		int colCount = model.getColumnCount();
		startRow();
		for (int c = 0; c < colCount; c++)
			addCell(model.getColumnName(c), STYLE_TITLE);
		endRow();
		for (int r = 0; r < model.getRowCount(); r++)
		{
			startRow();
			for (int c = 0; c < colCount; c++)
				addCell(model.getValueAt(r, c), null);
			endRow();
		}
		endWorkSheet();
		return true;
	}

	/**
	 * Écrit la table telle qu'affichée (ordre et colonnes visibles) dans une nouvelle feuille. Les
	 * valeurs sont celles d'export du renderer s'il en fournit, sinon les nombres bruts, sinon le
	 * texte affiché par le renderer.
	 */
	@Override
	public boolean writeTable(String title, JTable table, boolean exportIfEmpty) throws Exception
	{
		if (table == null)
			return false;
		if (table.getRowCount() == 0 && !exportIfEmpty)
			return false;
		startWorkSheet(title);
		int colCount = table.getColumnCount();
		startRow();
		for (int c = 0; c < colCount; c++)
			addCell(table.getColumnName(c), STYLE_TITLE);
		endRow();
		for (int r = 0; r < table.getRowCount(); r++)
		{
			startRow();
			for (int c = 0; c < colCount; c++)
				addCell(getExportValue(table, r, c), null);
			endRow();
		}
		endWorkSheet();
		return true;
	}

	// ------------------------------------------------------------------------------------------

	private Object getExportValue(JTable table, int row, int col)
	{
		Object value = table.getValueAt(row, col);
		TableCellRenderer renderer = table.getCellRenderer(row, col);
		if (renderer instanceof CvtTableCellRendererExportable)
			return ((CvtTableCellRendererExportable) renderer).getTextExportXls(table, value, row, col);
		// Numbers are kept raw so they stay numeric cells rather than formatted text.
		if (value != null && CvtNumber.isNumberClass(value.getClass()))
			return value;
		if (renderer != null)
		{
			// Rendered as unselected and without focus, so the exported text does not depend on
			// the current selection.
			Component component = renderer.getTableCellRendererComponent(table, value, false, false, row, col);
			if (component instanceof JLabel)
				return ((JLabel) component).getText();
		}
		return value;
	}

	/** Ramène les types du projet aux types écrits (Number, Boolean, Date, String). */
	private static Object toCellValue(Object value)
	{
		if (value instanceof CvtFloat)
			return ((CvtFloat) value).Float();
		if (value instanceof CvtLong)
			return ((CvtLong) value).Long();
		if (value instanceof CvtBool)
			return ((CvtBool) value).Bool();
		if (value instanceof Calendar)
			return ((Calendar) value).getTime();
		return value;
	}

	private static String formatNumber(Number n)
	{
		if (n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte)
			return n.toString();
		double d = n.doubleValue();
		// Whole doubles below 1e15 are written without a fractional part: 3.0 gives "3".
		if (d == Math.rint(d) && Math.abs(d) < 1e15)
			return Long.toString((long) d);
		// Float.toString avoids the noise from widening to double: 0.1f gives "0.1", not
		// "0.10000000149011612".
		return n instanceof Float ? Float.toString(n.floatValue()) : Double.toString(d);
	}

	private void writeStyles() throws IOException
	{
		if (_stylesWritten)
			return;
		_stylesWritten = true;
		_out.write(" <Styles>\n");
		_out.write("  <Style ss:ID=\"Default\" ss:Name=\"Normal\"><Alignment ss:Vertical=\"Bottom\"/></Style>\n");
		_out.write("  <Style ss:ID=\"" + STYLE_TITLE + "\"><Font ss:Bold=\"1\"/></Style>\n");
		_out.write("  <Style ss:ID=\"" + STYLE_DATE + "\"><NumberFormat ss:Format=\"General Date\"/></Style>\n");
		_writtenStyles.add(STYLE_TITLE);
		_writtenStyles.add(STYLE_DATE);
		for (Map.Entry<String, TextPaintConfiguration> entry : _styles.entrySet())
		{
			String id = entry.getKey();
			// addStyle cannot redefine the built-in sTitle and sDate styles or the reserved
			// Default id.
			if (_writtenStyles.contains(id) || "Default".equals(id))
				continue;
			TextPaintConfiguration conf = entry.getValue();
			StringBuilder sb = new StringBuilder(128);
			sb.append("  <Style ss:ID=\"").append(escape(id)).append("\">");
			String align;
			switch (conf.getXAlignment())
			{
				case UtilDrawText.CENTER_X_ALIGNMENT:
					align = "Center";
					break;
				case UtilDrawText.RIGHT_ALIGNMENT:
					align = "Right";
					break;
				default:
					align = "Left";
			}
			sb.append("<Alignment ss:Horizontal=\"").append(align).append("\"/>");
			sb.append("<Font");
			if (conf.getFontName() != null)
				sb.append(" ss:FontName=\"").append(escape(conf.getFontName())).append('"');
			sb.append(" ss:Size=\"").append(conf.getFontSize()).append('"');
			if (conf.isFontBold())
				sb.append(" ss:Bold=\"1\"");
			if (conf.isFontItalic())
				sb.append(" ss:Italic=\"1\"");
			if (conf.isUnderlined())
				sb.append(" ss:Underline=\"Single\"");
			Color color = conf.getColor();
			if (color != null)
				sb.append(" ss:Color=\"").append(String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue())).append('"');
			sb.append("/></Style>\n");
			_out.write(sb.toString());
			_writtenStyles.add(id);
		}
		_out.write(" </Styles>\n");
	}

	private String createSheetName(String originalName)
	{
		// A null or blank name becomes "Sheet".
		String result = originalName == null || originalName.trim().isEmpty() ? "Sheet" : originalName.trim();
		for (char c : ILLEGAL_SHEET_CHARS)
			result = result.replace(c, '_');
		// place gardée pour un suffixe "~n"
		int maxSize = XLS_MAX_SHEET_NAME - 4;
		if (result.length() > maxSize)
			result = result.substring(0, maxSize);
		String name = result;
		String key = result.toLowerCase();
		// Names are compared in lower case because Excel does not distinguish case: "Data" then
		// "data" gives "data~2".
		while (_sheetNames.contains(name.toLowerCase()))
		{
			Integer count = _sheetNamesCount.get(key);
			count = count == null ? 2 : count + 1;
			_sheetNamesCount.put(key, count);
			name = result + '~' + count;
		}
		_sheetNames.add(name.toLowerCase());
		return name;
	}

	/** Échappe un texte pour le XML ; les fins de ligne sont gardées dans les cellules. */
	private static String escape(String s)
	{
		StringBuilder sb = new StringBuilder(s.length() + 16);
		// Steps by code point, so a character outside the BMP becomes one reference: U+1F600 gives
		// "&#128512;".
		for (int i = 0; i < s.length(); i += Character.charCount(s.codePointAt(i)))
		{
			int c = s.codePointAt(i);
			switch (c)
			{
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '&':
					sb.append("&amp;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				case '\n':
					// Written as a reference so line breaks survive in attribute values, where a
					// raw newline would be normalised to a space.
					sb.append("&#10;");
					break;
				case '\r':
					// Carriage returns are dropped, so "\r\n" gives a single line break.
					break;
				case '\t':
					sb.append('\t');
					break;
				default:
					// caractères de contrôle interdits en XML 1.0 ; les autres caractères non ASCII
					// sont écrits en références numériques, le flux pouvant avoir n'importe quel
					// encodage
					if (c >= 0x80)
					{
						// caractère isolé d'une paire de substitution : illisible, ignoré
						if (c < 0xD800 || c > 0xDFFF)
							sb.append("&#").append(c).append(';');
					}
					else if (c >= 0x20)
						sb.append((char) c);
			}
		}
		return sb.toString();
	}
}
