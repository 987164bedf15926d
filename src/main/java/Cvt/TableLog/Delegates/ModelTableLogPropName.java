package Cvt.TableLog.Delegates;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogUtils;

import Util.Exception.GrifException;

import java.util.List;

/**
 * colonne du nom ("Name") du Logical ; le nom doit rester unique, il n'est pas modifiable par lot.
 */
public class ModelTableLogPropName extends ModelTableLogProp {

	public ModelTableLogPropName(ModelTableLogAbstract baseTableModel) {
		super(baseTableModel, "GLOBAL_NAME", "Name");
		// Batch edit is off because one name given to several logicals would no longer be unique.
		setBatchable(false);
	}

	@Override public Class getColumnClass(int column) { return String.class; }

	@Override
	public int getColPreferedSize(int col) {
		return 40;
	}

	@Override
	public boolean isMultipleEditAllowed(int col, List<Integer> selectedRows) {
		// Two logicals cannot get the same name.
		return false;
	}

	@Override public CmdLogModifier getModificationCommand(Object item, Logical log, int c) throws GrifException {
		// A rename goes through the node name command of ModelTableLogUtils, not through a plain
		// property change.
		return ModelTableLogUtils.getNodeNameModificationCommand(item, log);
	}
}
