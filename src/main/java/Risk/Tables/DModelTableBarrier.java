/*
 * Builds the column delegates of the barrier table for logicals of type 48. On top of the
 * failure-mode columns, it hides the default law-parameter columns and adds behavior and
 * barrier-mode enum columns plus factor, source and remark columns. The script result column is
 * set to the script from createPrAvgScript.
 */
package Risk.Tables;

import Bool.Doc.ComputeBehavior;
import Bool.Tables.Delegates.ModelTableLogFactorDelegate;
import Bool.Tables.ModelTableForFailureMode;
import Bool.Tables.ModelTableWithScriptItemResult;

import Cvt.Appl;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.CmdLogTypeModifier;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLawParamDelegate;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.Delegates.ModelTableLogPropDesc;
import Cvt.TableLog.Delegates.ModelTableLogPropEnum;

import ETree.Doc.BarrierMode;

import java.util.List;

public class DModelTableBarrier extends ModelTableForFailureMode {

	public DModelTableBarrier(Appl parent) {
		super(parent, 48);
	}

	@Override
	protected void addDelegates() {
		// The parent delegates must exist first, because the law-parameter and script delegates
		// are looked up by key below.
		super.addDelegates();
		ModelTableLawParamDelegate paramsTableModel = (ModelTableLawParamDelegate) getDelegate(
				"LawParamTableModel");
		paramsTableModel.setWithDefaultCols(false);
		//By default false
		ModelTableLogPropEnum behavior = new ModelTableLogPropEnum(this, "DLG_BEHAVIOR",
				"Behavior", ComputeBehavior.class);
		behavior.setDefault(false);
		addDelegate(behavior);
		// Barrier mode cannot be edited on several rows at once, and each change goes through a
		// CmdLogTypeModifier on conditionalEvent instead of the inherited command.
		ModelTableLogPropEnum barrierMode = new ModelTableLogPropEnum(this,
				"DLG_BARRIER_MODE", "conditionalEvent", BarrierMode.class) {

			@Override
			public boolean isMultipleEditAllowed(int col, List<Integer> selectedRows) {
				return false;
			}

			@Override
			public CmdLogModifier getModificationCommand(Object item, Logical log, int c) {
				// The assertions state the preconditions: a data manager, create mode and a
				// non-null logical.
				assert _dataManager != null;
				assert _appl.getCurrentMode().isCreateMode();
				assert log != null;
				Document doc = _appl.getDocument();
				BarrierMode mode = (BarrierMode) item;
				return new CmdLogTypeModifier(doc, log, "conditionalEvent", mode);
			}
		};
		barrierMode.setDefault(true);
		addDelegate(barrierMode);
		addDelegate(new ModelTableLogFactorDelegate(this));
		addDelegate(new DModelTableLogPropSource(this, "GLOBAL_SOURCE",
				"datasource"));
		addDelegate(new ModelTableLogPropDesc(this, "GLOBAL_REMARK",
				"remark"));
		ModelTableWithScriptItemResult resultTableModel = (ModelTableWithScriptItemResult) getDelegate(
				"ScriptTableModel");
		resultTableModel.setScript(createPrAvgScript());
	}

	@Override
	protected ModelTableLogDelegate createModelTableLogBasic() {
		return new ModelTableLogBasic(this, ModelTableLogBasic.PageColCfg.NO_PAGE);
	}
}
