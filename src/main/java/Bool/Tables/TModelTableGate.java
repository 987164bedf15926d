package Bool.Tables;

import Bool.Doc.ComputeBehavior;
import Bool.Tables.Delegates.ModelTableScriptDelegate;

import Cvt.Appl;
import Cvt.Att.Tables.ModelTableAttValuesDelegate;
import Cvt.TableLog.ModelTableLogWithDelegates;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.Delegates.ModelTableLogPropCvtBool;
import Cvt.TableLog.Delegates.ModelTableLogPropEnum;

import Tree.Tables.ModelTableGateSpecTable;

/**
 * Table of the gates of the fault trees (data type 11): name, identifier, description and page,
 * the type of gate (with the K of a K out of N gate and the upper bound of a cardinality gate) and
 * whether it is an initiator, its behaviour (normal or forced), the observed columns, the script
 * results and the attributes.
 */
@SuppressWarnings("serial")
public class TModelTableGate extends ModelTableLogWithDelegates implements ModelTableWithScriptItemResultProvider
{
	public TModelTableGate(final Appl appl)
	{
		// 11 is the data type of the gates.
		super(appl, 11);
	}

	@Override
	protected void addDelegates()
	{
		// The delegates are added in the order in which the class description lists the columns.
		addDelegate("BasicTableModel", new ModelTableLogBasic(this));
		addDelegate("GateSpec", new ModelTableGateSpecTable(this));
		final ModelTableLogPropEnum behavior = new ModelTableLogPropEnum(this, "DLG_BEHAVIOR", "Behavior",
				ComputeBehavior.class);
		behavior.setDefault(false);
		addDelegate("Behavior", behavior);
		addDelegate(new ModelTableLogPropCvtBool(this, "GLOBAL_OBSERVED", "Observed").setDefault(false));
		addDelegate(new ModelTableLogPropCvtBool(this, "DLG_EDIT_TIME_SPENT_COLUMN_TITLE", "ObservedTimeSpent")
				.setDefault(false));
		// This key must equal SCRIPT_DELEGATE_KEY: under any other key, getTableModelWithScripts
		// returns null for this table.
		addDelegate("ScriptTableModel", new ModelTableScriptDelegate(this));
		addDelegate(new ModelTableAttValuesDelegate(this));
	}
}
