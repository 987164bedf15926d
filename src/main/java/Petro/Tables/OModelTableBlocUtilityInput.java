/*
 * Adapts the bloc table model for utility input blocs by appending one editable text column, PSP,
 * to the columns the parent class defines. Rows are accepted only when the logical is an
 * OLogBlocUtilityInput, so getValueAt can cast each row without a check. Each column method
 * answers for index 6 itself and passes every other index to the parent. Edits at that index
 * become a parameter-compiler command on the "Psp" property, and the cell is edited through a
 * combo box fed by the shared data manager.
 */
package Petro.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Ctrl.ComboBoxCellEditorLog;
import Cvt.Ctrl.DataComboBoxModelLogWithNoValue;
import Cvt.Ctrl.JComboBoxLogWithNoValue;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petro.Cmd.CmdLogModifierFLOParamCompiler;
import Petro.Doc.Blocs.OLogBlocUtilityInput;
import Petro.Res.ResPetro;

import Util.Exception.GrifException;

import javax.swing.table.TableCellEditor;

public class OModelTableBlocUtilityInput extends OModelTableBlocAbstract {

	/***********************************************************************************************
	 * ATTRIBUTES
	 **********************************************************************************************/

	protected static final int IDX_PSP = 6;

	/**********************************************************************************************
	 * CONSTRUCTORS
	 *********************************************************************************************/

	public OModelTableBlocUtilityInput(Appl appl) {
		super(appl, 75);
	}

	/***********************************************************************************************
	 * ABSTRACTMODELTABLE IMPLEMENTATION
	 **********************************************************************************************/

	/** Pour vérifier que le logical est bien un OLogBlocUtilityInput. */
	@Override
	protected boolean isDataForMe(Logical log) {
		return (log instanceof OLogBlocUtilityInput);
	}

	@Override
	public int getColumnCount() {
		// One more column than the parent reports; that extra column is the one handled at
		// IDX_PSP.
		return super.getColumnCount() + 1;
	}

	@Override
	public int[] getDefaultCols() {
		// These indices form the default column set; index 2 and the PSP column are left out of
		// it.
		return new int[] { 0, 1, 3, 4 };
	}

	@Override
	public int getColPreferedSize(int col) {
		switch (col) {
			case IDX_PSP:
				return 80;
			default:
				return super.getColPreferedSize(col);
		}
	}

	@Override
	public Class getColumnClass(int column) {
		switch (column) {
			case IDX_PSP:
				return String.class;
			default:
				return super.getColumnClass(column);
		}
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
			case IDX_PSP:
				return ResPetro.getString("DLG_EDIT_BLOC_UTILITY_PSP");
			default:
				return super.getColumnName(column);
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		switch (columnIndex) {
			case IDX_PSP:
				return true;
			default:
				return super.isCellEditable(rowIndex, columnIndex);
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		OLogBlocUtilityInput log = (OLogBlocUtilityInput) getLogical(rowIndex);

		switch (columnIndex) {
			case IDX_PSP:
				// Returns the formatted text of the "Psp" property rather than the formula object,
				// which matches the String class reported for this column.
				return log.getFLProperty("Psp").getFormatedText();
			default:
				return super.getValueAt(rowIndex, columnIndex);
		}
	}

	@Override
	public CmdLogModifier getModificationCommand(Object value, Logical log, int columnIndex) throws GrifException {
		switch (columnIndex) {
			case IDX_PSP: {
				// A null cell value becomes an empty string before it is wrapped, so
				// FormatLogicals never receives null from this path.
				String val = (value == null ? "" : String.valueOf(value));
				FormatLogicals nFL = new FormatLogicals(val);
				CmdLogModifierFLOParamCompiler cmd = new CmdLogModifierFLOParamCompiler(getDoc(), log, "Psp", nFL);
				// These three settings control how the command compiles and checks the new text;
				// the KofN column in OModelTableConnectorConv uses parsing type 1 and check mode 1
				// instead.
				cmd.setParsingType(2);
				cmd.setTargetType(1);
				cmd.setModeCheck(0);
				return cmd;
			}
			default:
				return super.getModificationCommand(value, log, columnIndex);
		}
	}

	@Override
	public TableCellEditor getColumnCellEditor(int columnIndex) {
		switch (columnIndex) {
			case IDX_PSP:
				// A new editor, combo and model are built on each call, with the candidate values
				// read through _dataManager.
				return new ComboBoxCellEditorLog(new JComboBoxLogWithNoValue(new DataComboBoxModelLogWithNoValue(_dataManager,
						73, Boolean.FALSE)));
			default:
				return super.getColumnCellEditor(columnIndex);
		}
	}

}
