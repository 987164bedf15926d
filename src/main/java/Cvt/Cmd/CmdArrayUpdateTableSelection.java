package Cvt.Cmd;

import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.TableLog.PanelEditLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Liste de commandes issues d'une édition dans un tableau de données : après chaque annulation ou
 * rétablissement, les données éditées sont de nouveau sélectionnées dans le tableau (les modifications peuvent
 * avoir réordonné ou refiltré ses lignes).
 */
public class CmdArrayUpdateTableSelection extends CmdArray
{
	private final List<Logical> _logs;
	private final PanelEditLog _panel;

	/**
	 * @param doc le document.
	 * @param logs les données éditées.
	 * @param panel le tableau où elles sont sélectionnées.
	 */
	public CmdArrayUpdateTableSelection(Document doc, List<? extends Logical> logs, PanelEditLog panel)
	{
		super(doc);
		// The list is copied so later changes to the caller's list do not change what is selected
		// again.
		_logs = new ArrayList<Logical>(logs);
		_panel = panel;
	}

	@Override
	public void undo()
	{
		super.undo();
		// The selection is restored after the undo, so the table rows already show the restored
		// data.
		updateSelection();
	}

	@Override
	public void redo()
	{
		super.redo();
		updateSelection();
	}

	private void updateSelection()
	{
		// With no panel or no data there is nothing to select.
		if (_panel != null && !_logs.isEmpty())
			_panel.select(_logs);
	}
}
