/*
 * Numeric column: it reads the raw property and writes edits back as a CvtLong built from the
 * edited value.
 */
package Cvt.TableLog.Delegates;

import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogAbstract;

import Util.Bean.CvtLong;

public class ModelTableLogPropCvtLong extends ModelTableLogProp {

	public ModelTableLogPropCvtLong(ModelTableLogAbstract baseTableModel, String columnKeyName, String logPropKey) {
		super(baseTableModel, columnKeyName, logPropKey);
	}

	@Override public Class getColumnClass(int column) { return CvtLong.class; }


	@Override public Object getValueAt(int rowIndex, int columnIndex) {
		Logical log = getLogical(rowIndex);
		// Reads getProperty directly, without the WithTrueProperty lookup used by the parent.
		return log.getProperty(_logPropKey);
	}

	@Override public CmdLogModifier getModificationCommand(Object item, Logical log, int c) {
		// Wraps the edited item in a CvtLong before building the command.
		return new CmdLogChgDataProperty(getDoc(), log, _logPropKey, new CvtLong(item));
	}
}
