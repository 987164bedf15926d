/*
 * Barrier table variant that adds one boolean column, bound to the toStudy property, after all
 * inherited columns.
 */
package Risk.Tables;

import Cvt.Appl;
import Cvt.TableLog.Delegates.ModelTableLogPropCvtBool;

public class DModelTableBarrierNormal extends DModelTableBarrier {
	public DModelTableBarrierNormal(Appl parent) {
		super(parent);
	}

	@Override
	protected void addDelegates() {
		super.addDelegates();
		addDelegate(new ModelTableLogPropCvtBool(this, "DLG_LOPA_COL_TOSTUDY", "toStudy"));
	}
}
