/*
 * Column whose values are constants of an EnumWithDesc enum given at construction. The cell editor
 * is a combo built from that enum's constants, and the selected constant is passed unchanged to
 * the property-change command.
 */
package Cvt.TableLog.Delegates;

import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogUtils;

import Util.EnumWithDesc;

import javax.swing.table.TableCellEditor;

/** determine la class de type enum qui doit etre utilisee
 *  */
public class ModelTableLogPropEnum extends ModelTableLogProp {

	/**
	 * Raw Class from the constructor, stored unchecked; getColumnClass returns it and
	 * getColumnCellEditor lists its constants.
	 */
	private Class<? extends EnumWithDesc> _clazz;
	
	public ModelTableLogPropEnum(ModelTableLogAbstract baseTableModel, String columnKeyName, String logPropKey, Class clazz) {
		super(baseTableModel, columnKeyName, logPropKey);
		_clazz = clazz;
	}

	@Override public Class getColumnClass(int column) { return _clazz; } 

	@Override public CmdLogModifier getModificationCommand(Object item, Logical log, int c) {
		return new CmdLogChgDataProperty(getDoc(), log, _logPropKey, item);
	}
	
	@Override public TableCellEditor getColumnCellEditor(int column) {
		// getEnumConstants gives the constants in declaration order, or null if the class is not
		// an enum.
		return ModelTableLogUtils.createEnumCombo(_clazz.getEnumConstants());
	}
}
