package Cvt.TableLog.Delegates;

import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogAbstract;

/**
 * colonne texte pour une propriete du Logical
 */
public class ModelTableLogPropString extends ModelTableLogProp {

	public ModelTableLogPropString(ModelTableLogAbstract baseTableModel, String columnKeyName, String logPropKey) {
		// The column title key and the logical property key are given separately.
		super(baseTableModel, columnKeyName, logPropKey);
	}

	@Override public Class getColumnClass(int column) { return String.class; }

	/**
	 * A missing property is shown as an empty text.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object val = super.getValueAt(rowIndex, columnIndex);
		// Always returns a String: null becomes "", so a String column never receives another
		// type.
		return val == null ? "" : val.toString();
	}

	@Override public CmdLogModifier getModificationCommand(Object item, Logical log, int c) {
		// A null item clears the text.
		return new CmdLogChgDataProperty(getDoc(), log, _logPropKey, item == null ? "" : item.toString());
	}
}
