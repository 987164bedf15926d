/*
 * Fills LOPA table columns with the barrier laws of each row's barriers and turns cell edits into
 * barrier commands. The column count is at least the "Lopa"/"BarMinima" option, so rows with fewer
 * barriers show empty cells where a barrier can be added. An edit that fills an empty cell inserts
 * a barrier between the rightmost barrier (or CI) and ER, and an edit on an occupied cell replaces
 * its law or passes a null law. The cell editor is a combo of barrier laws plus actions to create
 * a new law or to change the link after a barrier.
 */
package Risk.Tables.Delegates;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Ctrl.DataComboBoxModelLog;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogWithDelegates;
import Cvt.TableLog.TableCellEditorHelper;
import Cvt.Util.Swing.CvtComboBoxStatic;
import Cvt.Util.Swing.table.editor.ComboBoxModelWithActions;
import Cvt.Util.Swing.table.editor.CvtComboAction;
import Cvt.Util.Swing.table.editor.CvtComboBoxEditorWithActions;

import ETree.Cmd.ECmdCreateBarrierLaw;
import ETree.Doc.ELogBarrierLaw;

import Risk.Cmd.DCmdEditBarrier;
import Risk.Cmd.DCmdEditLink;
import Risk.Cmd.DCmdLogModifierBarrier;
import Risk.Doc.DLogBarrierNode;
import Risk.Doc.DLogLink;
import Risk.Doc.DLogLopaDetailed;
import Risk.Doc.DNetManager;

import Util.Bean.CvtBool;
import Util.Exception.GrifException;

import java.awt.event.ActionEvent;

import javax.swing.table.TableCellEditor;

public class DModelTableDelegateLopaELogBarriers extends DModelTableDelegateLopaBarriersAll
{

	public DModelTableDelegateLopaELogBarriers(ModelTableLogWithDelegates baseTableModel)
	{
		super(baseTableModel);
	}
	
	/**
	 * This is the same option key that DTableLopa's column dialog reads, and it is read on every
	 * call.
	 */
	private int getDocMinimalColCount(DataManager mng)
	{
		return mng.getDoc().getDocOptions().getIntProperty("Lopa", "BarMinima"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	//
	// / TableModel
	//

	/**
	 Nombre de barrières qui apparaitront dans la "fonction "getColumnCount()"
	*/
	@Override
	public int getColumnCount()
	{
		// Without a DNetManager a fixed count of 3 columns is returned.
		DNetManager mng = DNetManager.getDNetManager(getDataManager());
		if (mng == null)
			return 3;  // Le répertoire n'est pas chargé
		
		// With the option at 4 and the inherited count at 2, the table gets 4 columns, and the
		// last two show null cells.
		return Math.max(getDocMinimalColCount(mng), 
				super.getColumnCount());
	}
	
	@Override
	public Class getColumnClass(int column)
	{
		// Every column reports ELogBarrierLaw, whatever its index.
		return ELogBarrierLaw.class;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// A column beyond the row's barriers has no entry and shows as an empty cell.
		DLogLopaDetailed.LopaBarrier b = (DLogLopaDetailed.LopaBarrier) getBarrier(rowIndex, columnIndex);
		if (b == null)
			return null;

		// The cell shows the law of the barrier node (E1); the link (E2) is used only by the combo
		// actions.
		return b.getE1().getBarrierLaw();
	}

	@Override
	public boolean isCellEditable(int r, int c)
	{
		// Every cell is editable, including empty ones, which is how barriers are appended.
		return true;
	}

	//
	// / Conversion
	//

	@Override
	public Object convertStringToModelObject(String value, Class expectedClass, int modelRowIdx, int modelColIdx) throws GrifException
	{
		DataManager mng = getDoc().getLogicalManager();
		// The lookup uses the same code 48 that the combo model in getColumnCellEditor uses.
		return mng.findByName(48, value);
	}

	@Override
	public CmdLogModifier getModificationCommand(Object item, Logical log, int columnIndex)
	{
		DLogLopaDetailed lopa = (DLogLopaDetailed) log;

		DLogLopaDetailed.LopaBarrier entry = (DLogLopaDetailed.LopaBarrier) getBarrier(lopa, columnIndex);
		DLogBarrierNode logBarrier = entry == null ? null : entry.getE1();

		// Clearing a cell that is already empty produces no command.
		if (logBarrier == null && item == null)
			return null;

		// This picks up any commands that the "addNewBarrier" action stored for this item
		// (creation plus edit), so they travel with the barrier command.
		CmdArray otherCmds = TableCellEditorHelper.getInstance().getCommand(item);
		// The model is blocked before the command is built, as each combo action also does before
		// running its command.
		getBaseModel().setBlockModel(true);

		DCmdLogModifierBarrier cmd = null;
		if (logBarrier == null)
		{
			// The column index plays no part here: filling any empty cell appends after the
			// rightmost barrier, or after CI when there is none, and before ER.
			LogNode left = lopa.getMostRightBarrier();
			if (left == null)
				left = lopa.getCI();
			LogNode right = lopa.getER();
			cmd = new DCmdLogModifierBarrier(getDoc(), left, right, (ELogBarrierLaw) item);
		}
		else
		{
			// An empty item on an occupied cell is passed on as a null law for that barrier node.
			if (item == null)
				cmd = new DCmdLogModifierBarrier(getDoc(), logBarrier, null);
			else
				cmd = new DCmdLogModifierBarrier(getDoc(), logBarrier, (ELogBarrierLaw) item);
		}

		cmd.setOtherCmds(otherCmds);
		return cmd;
	}

	/**
	 * Editeur
	 *
	 */
	@Override
	public TableCellEditor getColumnCellEditor(int column)
	{
		// There is no editor until a data manager is present.
		if (getDataManager() == null)
			return null;

		DataComboBoxModelLog innerModel = new DataComboBoxModelLog(getDataManager(), true, 48);
		// null is registered as the no-value choice, matching the null item that
		// getModificationCommand handles.
		innerModel.setNoValue(null);
		ComboBoxModelWithActions comboModel = new ComboBoxModelWithActions(innerModel);

		comboModel.addAction("addNewBarrier", new CvtComboAction("DLG_ACTION_ADD_BARRIER") //$NON-NLS-1$ //$NON-NLS-2$
		        {

			        @Override
			        public void actionPerformed(ActionEvent e)
			        {
				        getBaseModel().setBlockModel(true);
				        ECmdCreateBarrierLaw cmd = new ECmdCreateBarrierLaw(getDoc());
				        cmd.setOptionKey("RiskBarrierNode"); //$NON-NLS-1$
				        // The creation runs at once, and a command with no effect ends the action
				        // with nothing stored.
				        cmd.firstdo();

				        if (cmd.noEffect())
					        return;

				        ELogBarrierLaw b = cmd.getCreatedLog();
				        DCmdEditBarrier cmdEdit = new DCmdEditBarrier(getDoc(), b);
				        cmdEdit.firstdo();

				        // Cancelling the edit undoes the creation, so the new law does not stay in
				        // the document.
				        if (cmdEdit.isCanceled())
				        {
					        cmd.undo();
					        return;
				        }

				        CmdArray cmds = new CmdArray(getDoc());
				        cmds.add(cmd);
				        cmds.add(cmdEdit);

				        // Both commands are neither undone nor recorded here; they are stored
				        // under the new law, and getModificationCommand attaches them to the
				        // barrier command once the edit is committed.
				        setCellEditorValue(b);
				        TableCellEditorHelper.getInstance().storeCommands(b, cmds);
			        }
		        });

		comboModel.addAction("chgLinkSucess", new CvtComboAction("DLG_ACTION_CHG_LINK_SUCCESS_BAR") //$NON-NLS-1$ //$NON-NLS-2$
		        {

			        @Override
			        public void actionPerformed(ActionEvent e)
			        {
				        DLogLopaDetailed lopa = (DLogLopaDetailed) getLogical(getModelRow());
				        // getModelCol counts over the whole table, so the delegate's starting
				        // index is subtracted; a delegate starting at 5 with model column 7 gives
				        // barrier index 2.
				        int delegateIdx = getBaseModel().getDelegateStartingIdx(DModelTableDelegateLopaELogBarriers.this);
				        DLogLopaDetailed.LopaBarrier entry = (DLogLopaDetailed.LopaBarrier) getBarrier(lopa, getModelCol()-delegateIdx);
				        if (entry == null)
					        return;
				        
				        // E2 is the link after this barrier, and the change is recorded in undo
				        // history directly instead of going through getModificationCommand.
				        DLogLink logLink = entry.getE2();
				        getBaseModel().setBlockModel(true);
				        CmdLogChgDataProperty cmd = new CmdLogChgDataProperty(getDoc(), logLink, "Success", new CvtBool(true)); //$NON-NLS-1$ //$NON-NLS-2$
				        cmd.firstdo();
				        getDoc().addCommandUndo(cmd);
			        }
		        });

		comboModel.addAction("chgLinkFail", new CvtComboAction("DLG_ACTION_CHG_LINK_FAILURE_BAR") //$NON-NLS-1$ //$NON-NLS-2$
		        {

			        @Override
			        public void actionPerformed(ActionEvent e)
			        {
				        DLogLopaDetailed lopa = (DLogLopaDetailed) getLogical(getModelRow());
				        int delegateIdx = getBaseModel().getDelegateStartingIdx(DModelTableDelegateLopaELogBarriers.this);
				        DLogLopaDetailed.LopaBarrier entry = (DLogLopaDetailed.LopaBarrier) getBarrier(lopa, getModelCol()-delegateIdx);
				        if (entry == null)
					        return;
				        // This mirrors the success action but sets "Success" to false.
				        DLogLink logLink = entry.getE2();
				        getBaseModel().setBlockModel(true);
				        CmdLogChgDataProperty cmd = new CmdLogChgDataProperty(getDoc(), logLink, "Success", new CvtBool(false)); //$NON-NLS-1$ //$NON-NLS-2$
				        cmd.firstdo();
				        getDoc().addCommandUndo(cmd);
			        }
		        });

		comboModel.addAction("chgLinkProba", new CvtComboAction("DLG_ACTION_CHG_LINK_PROB") //$NON-NLS-1$ //$NON-NLS-2$
		        {
			        @Override
			        public void actionPerformed(ActionEvent e)
			        {
				        DLogLopaDetailed lopa = (DLogLopaDetailed) getLogical(getModelRow());
				        int delegateIdx = getBaseModel().getDelegateStartingIdx(DModelTableDelegateLopaELogBarriers.this);
				        DLogLopaDetailed.LopaBarrier entry = (DLogLopaDetailed.LopaBarrier) getBarrier(lopa, getModelCol()-delegateIdx);
				        if (entry == null)
					        return;
				        DLogLink logLink = entry.getE2();
				        getBaseModel().setBlockModel(true);
				        // The link is edited through DCmdEditLink, and the command is recorded in
				        // undo history once it has run.
				        DCmdEditLink cmd = new DCmdEditLink(getDoc(), logLink);
				        cmd.firstdo();
				        getDoc().addCommandUndo(cmd);
			        }
		        });

		// The editor wraps the action-enabled combo model in a static combo box.
		return new CvtComboBoxEditorWithActions(new CvtComboBoxStatic(comboModel));
	}
}
