package Cvt.TableLog;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Logging.Loggeur;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * Recherche et remplacement de texte dans les cellules d'une table de logicals.
 * Sans texte à chercher, la boîte {@link FindReplacePanel} le demande, avec les lignes et colonnes
 * concernées (toutes, filtrées ou sélectionnées). Seules les colonnes de recherche/remplacement
 * ({@link ModelTableLogInterface#isFindReplaceColumn(int)}) et les cellules éditables sont modifiées ;
 * les modifications forment une seule commande.
 */
public class CmdFindReplaceInTableLog extends CmdArray
{
	private final CvtJXTableLog _table;
	private String _findTxt;
	private String _replaceTxt;
	private boolean _useRegExpr;
	/**
	 * Both modes default to everything. A command built with a find text never opens the dialog,
	 * so it searches every row and every find/replace column.
	 */
	private int _rowsMode = FindReplacePanel.MODE_ALL;
	private int _colsMode = FindReplacePanel.MODE_ALL;

	/**
	 * @param doc le document
	 * @param table la table
	 * @param findTxt le texte cherché, null pour le demander à l'utilisateur
	 * @param replaceTxt le texte de remplacement
	 * @param useRegExpr vrai si le texte cherché est une expression régulière
	 */
	public CmdFindReplaceInTableLog(Document doc, CvtJXTableLog table, String findTxt, String replaceTxt, boolean useRegExpr)
	{
		super(doc);
		_table = table;
		_findTxt = findTxt;
		_replaceTxt = replaceTxt;
		_useRegExpr = useRegExpr;
	}

	//------------------------------------------------------------------------------------------
	// ranges
	//------------------------------------------------------------------------------------------

	/**
	 * @param table la table
	 * @param forRows vrai pour les lignes, faux pour les colonnes
	 * @return toutes les lignes du modèle, ou toutes les colonnes de recherche/remplacement du modèle
	 */
	public static List<Integer> getAllElements(JTable table, boolean forRows)
	{
		final TableModel model = table.getModel();
		final List<Integer> res = new ArrayList<Integer>();
		final int count = forRows ? model.getRowCount() : model.getColumnCount();
		for (int i = 0; i < count; i++)
		{
			// Every row is kept. Only columns are limited to the find/replace ones.
			if (forRows || isFindReplaceColumn(model, i))
				res.add(i);
		}
		return res;
	}

	/**
	 * @param table la table
	 * @param forRows vrai pour les lignes, faux pour les colonnes
	 * @return les lignes affichées (après filtre), ou les colonnes de recherche/remplacement affichées, en indices du modèle
	 */
	public static List<Integer> getFilteredElements(JTable table, boolean forRows)
	{
		final List<Integer> res = new ArrayList<Integer>();
		// These are view counts, so rows removed by the filter and hidden columns are left out.
		// Each index is converted to a model index because the model is read with model indices.
		final int count = forRows ? table.getRowCount() : table.getColumnCount();
		for (int i = 0; i < count; i++)
		{
			final int modelIdx = forRows ? table.convertRowIndexToModel(i) : table.convertColumnIndexToModel(i);
			if (forRows || isFindReplaceColumn(table.getModel(), modelIdx))
				res.add(modelIdx);
		}
		return res;
	}

	/**
	 * @param table la table
	 * @param forRows vrai pour les lignes, faux pour les colonnes
	 * @return les lignes sélectionnées, ou les colonnes de recherche/remplacement sélectionnées, en indices du modèle
	 */
	public static List<Integer> getSelectedElements(JTable table, boolean forRows)
	{
		final List<Integer> res = new ArrayList<Integer>();
		// Selection indices are view indices and are converted before use.
		final int[] selected = forRows ? table.getSelectedRows() : table.getSelectedColumns();
		for (int i : selected)
		{
			final int modelIdx = forRows ? table.convertRowIndexToModel(i) : table.convertColumnIndexToModel(i);
			if (forRows || isFindReplaceColumn(table.getModel(), modelIdx))
				res.add(modelIdx);
		}
		return res;
	}

	private static boolean isFindReplaceColumn(TableModel model, int col)
	{
		if (model instanceof ModelTableLogInterface)
			return ((ModelTableLogInterface) model).isFindReplaceColumn(col);
		// For other models, only String columns are searched.
		return model.getColumnClass(col) == String.class;
	}

	private List<Integer> getElements(boolean forRows, int mode)
	{
		switch (mode)
		{
			case FindReplacePanel.MODE_FILTERED: return getFilteredElements(_table, forRows);
			case FindReplacePanel.MODE_SELECTED: return getSelectedElements(_table, forRows);
			// Any other mode value falls back to the whole table.
			default: return getAllElements(_table, forRows);
		}
	}

	//------------------------------------------------------------------------------------------
	// command
	//------------------------------------------------------------------------------------------

	/**
	 * Asks the user for the texts and ranges.
	 * @return false if the user cancelled
	 */
	private boolean askUser()
	{
		final FindReplacePanel panel = new FindReplacePanel();
		panel.setTable(_table);
		panel._findTxt = _findTxt;
		panel._replaceTxt = _replaceTxt;
		panel._useRegExpr = _useRegExpr;
		final DefaultBoxDialogEx box = new DefaultBoxDialogEx(SwingUtilities.getWindowAncestor(_table), panel);
		box.setTitle(ResCvt.getString("DLG_PANEL_FIND_REPLACE_ON_TABLE"));
		// On cancel the fields keep their values and the command does nothing.
		if (!box.DoModal())
			return false;
		_findTxt = panel._findTxt;
		_replaceTxt = panel._replaceTxt;
		_useRegExpr = panel._useRegExpr;
		_rowsMode = panel.getMode(true);
		_colsMode = panel.getMode(false);
		return true;
	}

	/**
	 * @param txt le texte d'une cellule
	 * @return le texte après remplacement
	 */
	private String replace(String txt, Pattern pattern)
	{
		// A null replacement deletes the matches.
		final String replaceTxt = _replaceTxt == null ? "" : _replaceTxt;
		if (pattern != null)
			return pattern.matcher(txt).replaceAll(replaceTxt);
		// In plain mode, every literal occurrence is replaced.
		return txt.replace(_findTxt, replaceTxt);
	}

	@Override
	public void firstdo()
	{
		// The dialog opens only when no find text was given.
		if (_findTxt == null && !askUser())
			return;
		// An empty plain text would match between every character ("ab" would become "xaxbx" with
		// "x"), so it is rejected. An empty regex is let through.
		if (_findTxt == null || (_findTxt.isEmpty() && !_useRegExpr))
			return;

		Pattern pattern = null;
		if (_useRegExpr)
		{
			try
			{
				// An invalid expression is logged and nothing is changed.
				pattern = Pattern.compile(_findTxt);
			}
			catch (PatternSyntaxException e)
			{
				Loggeur.log(e);
				return;
			}
		}

		final ModelTableLogDocListener model = _table.getModelTableLog();
		final List<Integer> rows = getElements(true, _rowsMode);
		final List<Integer> cols = getElements(false, _colsMode);
		// Changes are sent one column at a time, as one batch per column. If a batch is refused,
		// the loop stops, but the commands of earlier columns stay in this array.
		for (Integer col : cols)
		{
			final List<Logical> logs = new ArrayList<Logical>();
			final List<Object> values = new ArrayList<Object>();
			for (Integer row : rows)
			{
				if (!model.isCellEditable(row, col))
					continue;
				final Object value = model.getValueAt(row, col);
				// Empty cells are skipped. Other values are compared through their toString text.
				if (value == null)
					continue;
				final String oldTxt = value.toString();
				final String newTxt = replace(oldTxt, pattern);
				// Only cells whose text actually changes are sent, so unchanged logicals get no
				// command.
				if (!newTxt.equals(oldTxt))
				{
					logs.add(model.getLogical(row));
					values.add(newTxt);
				}
			}
			// Each command is run and added to this array by the model.
			if (!logs.isEmpty() && !model.setValuesForLogs(logs, values, col, this))
				break;
		}
	}
}
