/*
 * Non-batchable color column: cells use ColorTableCellEditor, the value class is CvtColor, and an
 * edit is passed to the property-change command unchanged.
 */
package Cvt.TableLog.Delegates;

import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogAbstract;

import Util.Bean.CvtColor;
import Util.Swing.Table.Editor.ColorTableCellEditor;

import javax.swing.table.TableCellEditor;

public class ModelTableLogPropCvtColor extends ModelTableLogProp {


	public ModelTableLogPropCvtColor(ModelTableLogAbstract baseTableModel, String columnKeyName, String logPropKey) {
		super(baseTableModel, columnKeyName, logPropKey);
		// Turns off batch editing, so getBatchMofiableColumns returns an empty array for this
		// column.
		setBatchable(false);
	}

	@Override public Class getColumnClass(int column) { return CvtColor.class; }
	
	/**
	 * A new editor instance is created on each call.
	 */
	@Override public TableCellEditor getColumnCellEditor(int column) {
		return new ColorTableCellEditor();
	}
	
	@Override public int getColPreferedSize(int col) {
		return 40;
	}

	@Override public CmdLogModifier getModificationCommand(Object item, Logical log, int c) {
		// The item must be null or already a CvtColor; unlike in the bool and long columns, it is
		// not wrapped.
		assert item == null || item instanceof CvtColor;
		return new CmdLogChgDataProperty(getDoc(), log, _logPropKey, item, true);
	}

}
