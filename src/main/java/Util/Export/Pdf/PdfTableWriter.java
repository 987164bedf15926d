package Util.Export.Pdf;

import Cvt.Appl;
import Cvt.Export.Pdf.CellStyleProvider;
import Cvt.Export.Pdf.PDFPrinterJob;

import Util.CvtDesktop;
import Util.DigitsFormater;
import Util.Export.TableWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Écriture de tables dans un document pdf (iText) : une table par appel, précédée de son titre.
 * <p>
 * Les valeurs des cellules sont mises en forme par un {@link CellStyleProvider} (renderer
 * exportable, texte du renderer, nombres, dates...). Une {@link JTablePDFExport} règle elle-même
 * sa table et ses cellules.
 */
public class PdfTableWriter implements TableWriter
{
	/** Fond des cellules de titre */
	public static final Color TITLE_BACKGROUND = new Color(230, 230, 230);

	private final PdfWriter _writer;
	private final Document _pdfDoc;

	public PdfTableWriter(PdfWriter writer, Document pdfDoc)
	{
		_writer = writer;
		_pdfDoc = pdfDoc;
	}

	public PdfWriter getWriter()
	{
		return _writer;
	}

	public Document getPdfDoc()
	{
		return _pdfDoc;
	}

	// ------------------------------------------------------------------------------------------
	// TableWriter

	/**
	 * Ajoute au document le titre puis la table du modèle. Rien n'est écrit (et false est rendu)
	 * si le modèle est vide et exportIfEmpty faux.
	 */
	@Override
	public boolean writeTable(String title, TableModel model, boolean exportIfEmpty) throws Exception
	{
		if (model == null)
			return false;
		// A null model writes nothing; an empty model with exportIfEmpty true still writes the
		// title and the row of column names.
		if (model.getRowCount() == 0 && !exportIfEmpty)
			return false;
		// Without a JTable the raw model is exported: model column order, no renderers, and equal
		// column widths.
		PdfPTable table = exportTable(_writer, null, model, checkForProvider());
		addToDoc(title, table);
		return true;
	}

	/**
	 * Ajoute au document le titre puis la table telle qu'affichée. Rien n'est écrit (et false est
	 * rendu) si la table est vide et exportIfEmpty faux.
	 */
	@Override
	public boolean writeTable(String title, JTable table, boolean exportIfEmpty) throws Exception
	{
		if (table == null)
			return false;
		if (table.getRowCount() == 0 && !exportIfEmpty)
			return false;
		addToDoc(title, exportTable(_writer, table, checkForProvider()));
		return true;
	}

	private void addToDoc(String title, PdfPTable table) throws DocumentException
	{
		Paragraph paragraph = new Paragraph();
		if (title != null && !title.isEmpty())
		{
			paragraph.add(new Phrase(title, new Font(CellStyleProvider.FONT_DEFAULT, 10, Font.BOLD)));
			paragraph.add(Chunk.NEWLINE);
		}
		paragraph.add(table);
		paragraph.add(Chunk.NEWLINE);
		_pdfDoc.add(paragraph);
	}

	// ------------------------------------------------------------------------------------------
	// Outils statiques

	/**
	 * Mise en forme à utiliser : celle des nombres du document courant de l'application s'il y
	 * en a un, sinon {@link CellStyleProvider#DEFAULT_STYLE_PROVIDER}.
	 */
	public static CellStyleProvider checkForProvider()
	{
		// Console mode never reads the application document, so batch exports always use the
		// default formats.
		if (CvtDesktop.isConsoleMode())
			return CellStyleProvider.DEFAULT_STYLE_PROVIDER;
		Appl appl = Appl.getAppl();
		if (appl == null)
			return CellStyleProvider.DEFAULT_STYLE_PROVIDER;
		Cvt.Document doc = appl.getDocument();
		if (doc == null || doc.getDocOptions() == null)
			return CellStyleProvider.DEFAULT_STYLE_PROVIDER;
		DigitsFormater df = doc.getDocOptions().getFormater();
		if (df == null)
			return CellStyleProvider.DEFAULT_STYLE_PROVIDER;
		return new CellStyleProvider(df);
	}

	/** Cellule de titre de colonne : police de titre, fond gris, centrée. */
	public static PdfPCell formatCellTitle(PdfWriter writer, CellStyleProvider provider, String title)
	{
		if (provider == null)
			provider = CellStyleProvider.DEFAULT_STYLE_PROVIDER;
		Phrase phrase;
		// Titles starting with "<html" in any case are Swing HTML labels and are converted, so the
		// markup is not printed as text.
		if (title != null && title.toLowerCase().startsWith("<html"))
			phrase = PDFPrinterJob.convertHTMLToPdf(title, provider.getFontCellTitle());
		else
			phrase = new Phrase(title == null ? "" : title, provider.getFontCellTitle());
		PdfPCell cell = new PdfPCell(phrase);
		cell.setBackgroundColor(TITLE_BACKGROUND);
		provider.configureCellTitle(cell);
		return cell;
	}

	/**
	 * Cellule d'une valeur, mise en forme par le provider (nombre, date, booléen, texte...) ; une
	 * Phrase, un Chunk, une table pdf, une image ou une couleur (fond de la cellule) sont placés
	 * tels quels.
	 */
	public static PdfPCell formatCell(PdfWriter writer, CellStyleProvider provider, Object value)
	{
		if (provider == null)
			provider = CellStyleProvider.DEFAULT_STYLE_PROVIDER;
		PdfPCell cell = new PdfPCell();
		fillCell(cell, provider, toPdfContent(writer, provider, null, -1, -1, value));
		provider.configureCell(cell);
		return cell;
	}

	/** Table pdf de la table telle qu'affichée (ordre, colonnes visibles, renderers). */
	public static PdfPTable exportTable(PdfWriter writer, JTable jTable, CellStyleProvider provider)
	{
		return exportTable(writer, jTable, jTable == null ? null : jTable.getModel(), provider);
	}

	/**
	 * Table pdf d'une table : si jTable n'est pas null, la table telle qu'affichée (model est alors
	 * son modèle), sinon le modèle brut. Une ligne de titres, répétée en haut de chaque page, porte
	 * les noms de colonnes ; une {@link JTablePDFExport} sans nom de colonne n'en a pas.
	 */
	public static PdfPTable exportTable(PdfWriter writer, JTable jTable, TableModel model, CellStyleProvider provider)
	{
		if (provider == null)
			provider = CellStyleProvider.DEFAULT_STYLE_PROVIDER;
		// With a JTable, counts come from the view, so hidden columns and filtered rows are left
		// out; r and c below are view indices.
		final int colCount = jTable != null ? jTable.getColumnCount() : (model == null ? 0 : model.getColumnCount());
		final int rowCount = jTable != null ? jTable.getRowCount() : (model == null ? 0 : model.getRowCount());

		// PdfPTable needs at least one column, so a table with no columns becomes one empty
		// borderless cell.
		if (colCount == 0)
		{
			PdfPTable empty = new PdfPTable(1);
			empty.setWidthPercentage(100);
			PdfPCell cell = new PdfPCell(new Phrase(""));
			cell.setBorder(Rectangle.NO_BORDER);
			empty.addCell(cell);
			return empty;
		}

		PdfPTable table = new PdfPTable(colCount);
		table.setWidthPercentage(100);
		if (jTable != null)
			setRelativeWidths(table, jTable);

		JTablePDFExport custom = jTable instanceof JTablePDFExport ? (JTablePDFExport) jTable : null;
		// configureTable runs before any cell is added, so its default-cell settings reach every
		// data cell built below; title cells do not start from the default cell.
		if (custom != null)
			custom.configureTable(table);

		// ligne de titres
		boolean withHeader = custom == null || custom.isWithHeader();
		if (withHeader)
		{
			for (int c = 0; c < colCount; c++)
			{
				// When jTable is null, colCount > 0 implies model is not null here.
				String name = jTable != null ? jTable.getColumnName(c) : model.getColumnName(c);
				table.addCell(formatCellTitle(writer, provider, name));
			}
			// The first row is repeated at the top of each page. It is set only when a title row
			// exists, otherwise the first data row would repeat.
			table.setHeaderRows(1);
		}

		// données
		for (int r = 0; r < rowCount; r++)
		{
			for (int c = 0; c < colCount; c++)
			{
				Object value = jTable != null ? jTable.getValueAt(r, c) : model.getValueAt(r, c);
				Object content = toPdfContent(writer, provider, jTable, r, c, value);
				PdfPCell cell;
				if (custom != null)
				{
					// les cellules partent de la cellule par défaut réglée par configureTable
					cell = new PdfPCell(table.getDefaultCell());
					fillCell(cell, provider, content);
					custom.configureCell(cell, r, c);
				}
				else
				{
					cell = new PdfPCell();
					fillCell(cell, provider, content);
					provider.configureCell(cell);
				}
				table.addCell(cell);
			}
		}
		return table;
	}

	/**
	 * Écrit la table telle qu'affichée dans un fichier pdf (A4, en paysage si la table a plus de
	 * six colonnes).
	 */
	public static void writeTable(JTable table, File file) throws Exception
	{
		// More than six columns, for example 7, gives landscape A4; the 36 pt margins are half an
		// inch.
		Rectangle pageSize = table.getColumnCount() > 6 ? PageSize.A4.rotate() : PageSize.A4;
		Document pdfDoc = new Document(pageSize, 36, 36, 36, 36);
		try (OutputStream out = new FileOutputStream(file))
		{
			PdfWriter writer = PdfWriter.getInstance(pdfDoc, out);
			pdfDoc.open();
			pdfDoc.add(exportTable(writer, table, checkForProvider()));
			// Closing inside the try writes the pdf before the stream closes; the finally block
			// closes only a document left open by an exception.
			pdfDoc.close();
		}
		finally
		{
			if (pdfDoc.isOpen())
				pdfDoc.close();
		}
	}

	// ------------------------------------------------------------------------------------------

	/** Contenu pdf d'une valeur : ce que le provider en fait, sauf pour les objets déjà pdf. */
	private static Object toPdfContent(PdfWriter writer, CellStyleProvider provider, JTable jTable, int row, int col,
			Object value)
	{
		// Ready-made pdf objects and nested JTables pass through only for a raw model; with a
		// JTable every value goes through the provider, renderer included.
		if (jTable == null && (value instanceof Phrase || value instanceof PdfPTable || value instanceof Image
				|| value instanceof Color))
			return value;
		if (jTable == null && value instanceof JTable)
			return exportTable(writer, (JTable) value, provider);
		return provider.formatValue(writer, jTable, row, col, value);
	}

	/** Place le contenu dans la cellule (texte, phrase, chunk, table, image, couleur de fond). */
	private static void fillCell(PdfPCell cell, CellStyleProvider provider, Object content)
	{
		if (content == null)
		{
			cell.setPhrase(new Phrase("", provider.getFontCell()));
		}
		else if (content instanceof Phrase)
		{
			cell.setPhrase((Phrase) content);
		}
		else if (content instanceof Chunk)
		{
			Phrase phrase = new Phrase();
			phrase.add(content);
			cell.setPhrase(phrase);
		}
		else if (content instanceof PdfPTable)
		{
			PdfPTable inner = (PdfPTable) content;
			// The phrase is cleared so that only the nested table shows; padding 0 lets it fill
			// the cell to the edges.
			cell.setPhrase(null);
			cell.setPadding(0);
			cell.addElement(inner);
		}
		else if (content instanceof Image)
		{
			cell.setPhrase(null);
			cell.setImage((Image) content);
		}
		else if (content instanceof Color)
		{
			// A colour value is shown as the cell background, with no text.
			cell.setPhrase(new Phrase("", provider.getFontCell()));
			cell.setBackgroundColor((Color) content);
		}
		else
		{
			// Any other value is printed with toString in the cell font.
			cell.setPhrase(new Phrase(content.toString(), provider.getFontCell()));
		}
	}

	/** Largeurs relatives des colonnes pdf d'après celles de la table affichée. */
	private static void setRelativeWidths(PdfPTable table, JTable jTable)
	{
		TableColumnModel cm = jTable.getColumnModel();
		int n = cm.getColumnCount();
		// Any difference between the two column counts leaves the pdf columns at equal widths.
		if (n != table.getNumberOfColumns())
			return;
		float[] widths = new float[n];
		for (int i = 0; i < n; i++)
		{
			// Screen widths become proportions, for example 100 and 300 pixels give a quarter and
			// three quarters of the page width.
			int w = cm.getColumn(i).getWidth();
			if (w <= 0)
				return; // table jamais affichée : largeurs égales
			widths[i] = w;
		}
		try
		{
			// setWidths rejects an array of the wrong length; the table then keeps equal widths.
			table.setWidths(widths);
		}
		catch (DocumentException e)
		{
			// largeurs égales
		}
	}
}
