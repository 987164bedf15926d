package Cvt.Export;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilter;

import Util.File.FileChooserUtility;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;
import Util.Swing.Table.Renderer.CvtTableCellRendererExportable;
import Util.Txt.TextWrapper;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Export d'une table de données dans un fichier texte, une ligne par ligne de la table, les
 * colonnes séparées par des tabulations, précédées d'une ligne de titres. Les cellules sont
 * écrites telles qu'affichées (texte d'export du rendu), ce qui permet de relire le fichier par
 * les imports texte des tables.
 * <p>
 * Les lignes et leur ordre sont ceux affichés ; les colonnes sont les colonnes visibles, ou toutes
 * les colonnes du modèle pour un export complet. La commande n'est pas annulable.
 */
public class CmdExportDatasTxt extends Command
{
	/** Séparateur des colonnes */
	public static final String SEPARATOR = "\t";

	private final CvtJXTable _table;
	private final boolean _full;
	private File _file;

	/**
	 * @param doc le document
	 * @param table la table exportée
	 * @param full vrai pour exporter toutes les colonnes du modèle, même masquées
	 */
	public CmdExportDatasTxt(Document doc, CvtJXTable table, boolean full)
	{
		super(doc);
		_table = table;
		_full = full;
	}

	/** Fichier d'export ; sans lui, il est demandé à l'utilisateur. */
	public void setFile(File file)
	{
		_file = file;
	}

	public File getFile()
	{
		return _file;
	}

	@Override
	public void firstdo()
	{
		Component parent = _doc.getAppl().getCurrentModal();
		// A missing or empty table writes no file and opens no file chooser; the command is then
		// marked without effect.
		if (_table == null || _table.getRowCount() == 0)
		{
			withoutEffect = true;
			return;
		}
		if (_file == null)
			_file = FileChooserUtility.chooserSaveAsFile(parent, "txt", null);
		// abandon de l'utilisateur
		if (_file == null)
		{
			withoutEffect = true;
			return;
		}

		JTable table = _table;
		if (_full)
		{
			// copie de la table qui partage le modèle et les filtres de lignes, toutes les colonnes
			// visibles
			CvtJXTable clone = _table.clone();
			// The clone shares the model and the row filters, so the rows and their order stay
			// those displayed in the source table.
			clone.setModel(_table.getModel());
			clone.copyFilters(_table);
			// A new column filter on the model makes every model column visible, hidden ones
			// included.
			clone.setColumnFilter(new CvtJXTableColumnFilter(clone.getModel()));
			table = clone;
		}

		// The file is always written in UTF-8, whatever the platform encoding; closing the writer
		// flushes the buffer, even when writing fails.
		try (Writer out = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(_file.toPath()),
				StandardCharsets.UTF_8)))
		{
			exportTxt(table, out);
		}
		catch (IOException e)
		{
			Loggeur.log(e);
			// On a write error the command is marked without effect, and the error is logged and
			// shown to the user.
			withoutEffect = true;
			CvtOptionPane.showMessageDialog(parent, ResCvt.getString("DLG_MSG_FILE_SAVE_ERROR") + "\n" + e.getMessage(),
					ResCvt.getString("GLOBAL_ERROR"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Ecrit la table telle qu'affichée : ligne de titres puis une ligne par ligne de la vue.
	 */
	public static void exportTxt(JTable table, Appendable out) throws IOException
	{
		int colCount = table.getColumnCount();
		for (int c = 0; c < colCount; c++)
		{
			if (c > 0)
				out.append(SEPARATOR);
			// Titles are stripped of HTML and cleaned like the cells, so the title line keeps one
			// line and the same column count as the data.
			out.append(clean(TextWrapper.unHtml(table.getColumnName(c))));
		}
		out.append('\n');
		for (int r = 0; r < table.getRowCount(); r++)
		{
			for (int c = 0; c < colCount; c++)
			{
				if (c > 0)
					out.append(SEPARATOR);
				out.append(clean(getText(table, r, c)));
			}
			out.append('\n');
		}
	}

	/** Texte d'une cellule : celui d'export du rendu, sinon celui affiché, sinon la valeur. */
	private static String getText(JTable table, int row, int col)
	{
		Object value = table.getValueAt(row, col);
		TableCellRenderer renderer = table.getCellRenderer(row, col);
		if (renderer instanceof CvtTableCellRendererExportable)
		{
			// A null export text falls back to the displayed text, then to the value.
			String txt = ((CvtTableCellRendererExportable) renderer).getTextExportTxt(table, value, row, col);
			if (txt != null)
				return txt;
		}
		if (renderer != null)
		{
			// The renderer is asked for an unselected, unfocused cell, so the selection never
			// changes the exported text.
			Component comp = renderer.getTableCellRendererComponent(table, value, false, false, row, col);
			if (comp instanceof JLabel)
				return TextWrapper.unHtml(((JLabel) comp).getText());
		}
		return value == null ? "" : TextWrapper.unHtml(value.toString());
	}

	/** Une cellule tient sur une ligne et ne contient pas de tabulation. */
	private static String clean(String txt)
	{
		if (txt == null)
			return "";
		// The "\r\n" pair is replaced first, so a Windows line end gives one space, not two:
		// "a\r\nb" becomes "a b".
		return txt.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ').replace('\t', ' ');
	}

	@Override
	public void undo()
	{
	}

	@Override
	public void redo()
	{
	}

	@Override
	public boolean isUndoable()
	{
		return false;
	}
}
