package Util.Export.Pdf;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

/**
 * Table destinée uniquement à l'export pdf ({@link PdfTableWriter}) dont la mise en forme est
 * donnée par la table elle-même : {@link #configureTable(PdfPTable)} règle la table pdf et sa
 * cellule par défaut, sur laquelle chaque cellule est bâtie, puis
 * {@link #configureCell(PdfPCell, int, int)} règle chaque cellule de données. La ligne de titres
 * n'est exportée que si une colonne au moins a un nom non vide.
 */
public class JTablePDFExport extends JTable
{
	private static final long serialVersionUID = 1L;

	public JTablePDFExport(TableModel model)
	{
		super(model);
	}

	/**
	 * Règle la table pdf avant l'ajout des cellules (cellule par défaut : bordures, fond,
	 * alignement, marges...). Par défaut rien n'est changé.
	 */
	public void configureTable(PdfPTable table)
	{
	}

	/**
	 * Règle la cellule pdf de la ligne row et de la colonne column de la table (indices de la
	 * vue) ; son contenu est déjà placé. Par défaut rien n'est changé.
	 */
	public void configureCell(PdfPCell cell, int row, int column)
	{
	}

	/** @return vrai si une colonne au moins a un nom non vide */
	public boolean isWithHeader()
	{
		// Counts view columns, as the exporter does, so the test covers exactly the columns that
		// would be exported.
		for (int c = 0; c < getColumnCount(); c++)
		{
			String name = getColumnName(c);
			// A name made only of blanks counts as empty, so columns named "" or " " everywhere
			// give a table with no title row.
			if (name != null && !name.trim().isEmpty())
				return true;
		}
		return false;
	}
}
