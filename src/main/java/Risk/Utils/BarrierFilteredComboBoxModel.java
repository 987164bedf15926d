/*
 * Builds a combo box model over a data manager's log entries, filtered to barrier laws of one
 * barrier type.
 */
package Risk.Utils;

import Cvt.Ctrl.DataComboBoxModelLog;
import Cvt.Logical.DataManager;
import Cvt.TableLog.FilterDataComboBoxModelWithNoValue;

import ETree.Doc.ELogBarrierLaw;

public class BarrierFilteredComboBoxModel extends FilterDataComboBoxModelWithNoValue {
	
	public BarrierFilteredComboBoxModel(DataManager mng, final ELogBarrierLaw.BarrierType type, boolean logListener) {
		DataComboBoxModelLog model = new DataComboBoxModelLog(mng, logListener, 48);
		model.setNoValue(null);

		FilterWithNoValue filter = new FilterDataComboBoxModelWithNoValue.FilterWithNoValue() {
			public boolean matchFilterEx(Object obj) {
				// A null type turns filtering off, so every entry matches and the cast below is
				// never reached.
				if(type == null) return true;
				ELogBarrierLaw log = (ELogBarrierLaw)obj;
				return (log.getBarrierType() == type);
			}
		};
		
		// The model and the filter are both set before initFilteredModel runs.
		setDataComboBoxModelLogWithNoValue(model);
		setFilterWithNoValue(filter);

		initFilteredModel();		
	}
}
