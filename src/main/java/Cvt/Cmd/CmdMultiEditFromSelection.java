package Cvt.Cmd;

import Cvt.Box.BoxEditMultiLog;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.TableLog.CvtJXTableLog;
import Cvt.TableLog.ModelTableLogDocListener;
import Cvt.TableLog.PanelEditLog;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Édition simultanée, dans le tableau de leur type, des données des graphiques sélectionnés.
 * <p>
 * Les données retenues sont celles du type de la première ; le tableau de ce type est affiché et la boite
 * d'édition multiple porte sur toutes ses colonnes ou sur les seules colonnes visibles. Les modifications
 * forment une seule commande.
 */
public class CmdMultiEditFromSelection extends AbstractContextualCommand
{
	private final boolean _filteredCols;
	private CmdArrayUpdateTableSelection _cmds;

	/**
	 * @param doc le document.
	 * @param filteredCols true pour n'éditer que les colonnes visibles du tableau.
	 */
	public CmdMultiEditFromSelection(Document doc, boolean filteredCols)
	{
		super(doc);
		_filteredCols = filteredCols;
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public void firstdo()
	{
		// Starts as without effect so that every early return (empty selection, no panel, no
		// visible row, cancel) leaves the command out of the history.
		withoutEffect = true;
		List<Logical> selected = getSelectedLogs();
		if (selected.isEmpty())
			return;
		int type = selected.get(0).getDataType();
		List<Logical> logs = new ArrayList<Logical>();
		for (Logical log : selected)
		{
			// Only data of the first item's type is kept, and each item once, so no row is edited
			// twice.
			if (log.getDataType() == type && !logs.contains(log))
				logs.add(log);
		}
		_doc.getAppl().displayTabbedPanelEdit(type);
		PanelEditLog panel = _doc.getAppl().getTabbedPanelEdit(type);
		if (panel == null)
			return;
		CvtJXTableLog table = (CvtJXTableLog) panel.getTable();
		ModelTableLogDocListener model = table.getModelTableLog();
		List<Integer> rows = new ArrayList<Integer>();
		for (Logical log : logs)
		{
			// Items missing from the table model get -1 and are skipped.
			int modelIdx = model.indexOf(log);
			if (modelIdx >= 0)
			{
				// A row hidden by the table's filter converts to -1 and is left out.
				int viewIdx = table.convertRowIndexToView(modelIdx);
				if (viewIdx >= 0)
					rows.add(viewIdx);
			}
		}
		if (rows.isEmpty())
			return;
		int[] viewRows = new int[rows.size()];
		for (int i = 0; i < viewRows.length; i++)
		{
			viewRows[i] = rows.get(i);
		}
		_cmds = new CmdArrayUpdateTableSelection(_doc, logs, panel);
		BoxEditMultiLog box = BoxEditMultiLog.create(SwingUtilities.getWindowAncestor(panel), _cmds, table, viewRows,
				!_filteredCols);
		if (!box.DoModal())
		{
			// On cancel, changes already applied through the box are undone and dropped.
			_cmds.undo();
			_cmds.clear();
			return;
		}
		panel.select(logs);
		// The command counts only if the box really changed something.
		withoutEffect = _cmds.noEffect();
	}

	@Override
	public void undo()
	{
		_cmds.undo();
	}

	@Override
	public void redo()
	{
		_cmds.redo();
	}
}
