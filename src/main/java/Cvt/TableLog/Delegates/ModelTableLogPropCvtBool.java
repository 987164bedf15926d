/*
 * Column showing a Logical property as a Boolean: it reads with getBoolProperty and writes back a
 * CvtBool built from the edited value.
 */
package Cvt.TableLog.Delegates;

import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogAbstract;

import Util.Bean.CvtBool;

/**
 * colonne booleenne pour une propriete du Logical
 */
public class ModelTableLogPropCvtBool extends ModelTableLogProp {

	public ModelTableLogPropCvtBool(ModelTableLogAbstract baseTableModel, String columnKeyName, String logPropKey) {
		super(baseTableModel, columnKeyName, logPropKey);
	}

	@Override public Class getColumnClass(int column) { return Boolean.class; }

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Logical log = getLogical(rowIndex);
		return log.getBoolProperty(_logPropKey);
	}
	
	@Override public CmdLogModifier getModificationCommand(Object item, Logical log, int c) {
		// The raw edited item is wrapped in a CvtBool before it reaches the property-change
		// command.
		return new CmdLogChgDataProperty(getDoc(), log, _logPropKey, new CvtBool(item));
	}

}
