package Petro.Tables.Editors;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Cmd.CmdArray;
import Cvt.Logical.Logical;
import Cvt.TableLog.DefaultBoxDialogExEditor;
import Cvt.TableLog.DialogLogTableCellEditor;
import Cvt.TableLog.TableCellEditorHelper;
import Cvt.TableLog.TableModelWithDataManager;

import Petro.Box.OPanelEditConditions;
import Petro.Doc.LogProp.OConditionSet;
import Petro.Res.ResPetro;

import Util.Exception.DialogException;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JDialog;

/**
 * Editeur de cellule d'un ensemble de conditions sur le process ({@link OConditionSet}) : les
 * conditions sont éditées dans une boîte ({@link OPanelEditConditions}). Les commandes lancées
 * pendant l'édition (création de variables...) sont transmises avec la nouvelle valeur par
 * {@link TableCellEditorHelper}.
 */
public class ConditionProcessTableCellEditor extends DialogLogTableCellEditor
{
	/** Conditions sur les utilities (sinon sur le process). */
	private final boolean _utility;

	private ConditionsPanel _panel;

	/** Panneau de la boîte : les conditions, relues à la validation. */
	@SuppressWarnings("serial")
	private class ConditionsPanel extends BoxDialogEXPanel
	{
		private OPanelEditConditions _conditions;
		private OConditionSet _result;
		private CmdArray _cmds;

		@Override
		public void doCreate()
		{
			_conditions = new OPanelEditConditions();
			_conditions.setPreferredSize(new Dimension(600, 300));
			add(_conditions, new GBC(0, 0).setFill(GBC.BOTH).setWeight(100, 100).setInsets(2));
		}

		void init(Object value, Logical log)
		{
			// Each edit gets a fresh command list, so cancel undoes only the commands run in this
			// dialog.
			_cmds = new CmdArray(_tablemodel.getDataManager().getDoc());
			// The panel edits a clone, so the cell value stays unchanged when the dialog is
			// cancelled.
			OConditionSet set = value instanceof OConditionSet ? ((OConditionSet) value).clone() : new OConditionSet();
			if (_utility)
				_conditions.initUtility(_tablemodel.getDataManager(), log, set, _cmds);
			else
				_conditions.init(_tablemodel.getDataManager(), log, set, _cmds);
		}

		@Override
		public void copyToCtrl()
		{
		}

		@Override
		public void copyFromCtrl() throws DialogException
		{
			_result = _conditions.getOConditionSet();
		}

		@Override
		public void onCancel()
		{
			// Cancel undoes the commands run during editing, such as variable creation.
			if (_cmds != null)
				_cmds.undo();
		}

		@Override
		public String getTitle()
		{
			return ResPetro.getString(_utility ? "DLG_CONDITIONS_UTILITY_TITLE" : "DLG_CONDITIONS_PROCESS_TITLE");
		}
	}

	/**
	 * @param tablemodel le modèle de la table (donne le gestionnaire de données)
	 * @param utility vrai pour des conditions sur les utilities
	 */
	public ConditionProcessTableCellEditor(TableModelWithDataManager tablemodel, boolean utility)
	{
		super(tablemodel);
		_utility = utility;
	}

	@Override
	protected JDialog createBox(Window owner)
	{
		_panel = new ConditionsPanel();
		// The panel is built here and the dialog is told so, so it is not built twice. createBox
		// must run before initialiseDialogBox, which uses _panel.
		_panel.doCreate();
		DefaultBoxDialogExEditor dlg = new DefaultBoxDialogExEditor(owner, _panel, this);
		dlg.setTitle(_panel.getTitle());
		dlg.setPanelAlreadyConstructed(true);
		return dlg;
	}

	@Override
	protected void initialiseDialogBox(Object value, Logical log)
	{
		_panel.init(value, log);
	}

	@Override
	protected Object retrieveObjectFromDialogBox()
	{
		OConditionSet result = _panel._result;
		// The commands travel with the result, so they are applied together with the new value.
		TableCellEditorHelper.getInstance().storeCommands(result, _panel._cmds);
		return result;
	}

	@Override
	protected String getCellText(Object value)
	{
		return value instanceof OConditionSet ? ((OConditionSet) value).getFormatedText() : super.getCellText(value);
	}
}
