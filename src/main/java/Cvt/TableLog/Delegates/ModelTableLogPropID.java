package Cvt.TableLog.Delegates;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogUtils;

import Util.Bean.CvtLong;
import Util.Exception.GrifException;

import java.util.List;

/**
 * colonne du numero ("ID") du Logical ; le numero doit rester unique, il n'est pas modifiable par lot.
 */
public class ModelTableLogPropID extends ModelTableLogProp {

	public ModelTableLogPropID(ModelTableLogAbstract baseTableModel) {
		super(baseTableModel, "GLOBAL_NUMBER", "ID");
		// Batch edit is off because giving one number to several logicals would break the
		// uniqueness of IDs.
		setBatchable(false);
	}

	@Override public Class getColumnClass(int column) { return CvtLong.class; }

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Reads the fixed "ID" key. The value is declared to the table as a CvtLong.
		return getLogical(rowIndex).getProperty("ID");
	}

	@Override
	public int getColPreferedSize(int col) {
		return 25;
	}

	@Override
	public boolean isMultipleEditAllowed(int col, List<Integer> selectedRows) {
		// Two logicals cannot get the same number.
		return false;
	}

	@Override public CmdLogModifier getModificationCommand(Object item, Logical log, int c) throws GrifException {
		// A number change goes through the node ID command of ModelTableLogUtils, not through a
		// plain property change.
		return ModelTableLogUtils.getNodeIDModificationCommand(item, log);
	}
}
