package Bool.Tables;

import Bool.Cmd.CmdEditScriptOfTable;

import Cvt.Action.GrifAbstractAction;
import Cvt.Document;
import Cvt.Res.ResIcon;
import Cvt.TableLog.PanelEditLog;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

/**
 * Action of the panels of tables of logicals: edits the script that chooses the result shown in
 * the column of results of the table.
 */
public class EditScriptColumnAction extends GrifAbstractAction
{
	private static final long serialVersionUID = 1L;

	private final PanelEditLog _panel;

	/**
	 * @param panel the panel of the table (its model is a
	 *        {@link ModelTableWithScriptItemResultProvider})
	 */
	public EditScriptColumnAction(final PanelEditLog panel)
	{
		super("DLG_EDIT_SCRIPT_COLUMN", ResIcon.getIcon("EDIT_SCRIPT"));
		_panel = panel;
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		final Document doc = _panel.getDocument();
		// The action needs a document, a model that provides a script and a result bank. Without
		// any of them it only beeps.
		if (doc == null || !(_panel.getModel() instanceof ModelTableWithScriptItemResultProvider)
				|| doc.getResultBank() == null)
		{
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		final CmdEditScriptOfTable cmd = new CmdEditScriptOfTable(doc,
				(ModelTableWithScriptItemResultProvider) _panel.getModel());
		// The command is done at once and added to undo only when it changed something, so a
		// cancelled edit leaves no undo step.
		cmd.firstdo();
		if (!cmd.noEffect())
			doc.addCommandUndo(cmd);
	}
}
