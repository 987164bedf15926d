/*
 * Shows a FormatLogicals property as its formatted text and lets the user edit it as a string.
 * ModelTableLogUtils turns the edited text into a command, and the cell editor is an expression
 * editor bound to the data manager.
 */
package Cvt.TableLog.Delegates;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogUtils;

import javax.swing.table.TableCellEditor;

/**
 * permet l'edition d'un formatLogical directement comme string
 */
public class ModelTableLogPropFL extends ModelTableLogProp {

	public ModelTableLogPropFL(ModelTableLogAbstract baseTableModel, String columnKeyName, String logPropKey) {
		super(baseTableModel, columnKeyName, logPropKey);
	}

	@Override public Class getColumnClass(int column) { return String.class; }


	@Override public Object getValueAt(int rowIndex, int columnIndex) {
		Logical log = getLogical(rowIndex);
		FormatLogicals fl = log.getFLProperty(_logPropKey);
		// A missing FormatLogicals shows as an empty string rather than null.
		return fl != null ? fl.getFormatedText() : "";
	}

	@Override public CmdLogModifier getModificationCommand(Object item, Logical log, int c) {
		// The edited item is cast to String, matching the String column class.
		return ModelTableLogUtils.getFLCmdLogModifier(log, _logPropKey, (String) item);
	}

	@Override public TableCellEditor getColumnCellEditor(int column) {
		// A new editor is built on each call from the table's data manager.
		return ModelTableLogUtils.createExprEditor(getDataManager(), true);
	}
}
