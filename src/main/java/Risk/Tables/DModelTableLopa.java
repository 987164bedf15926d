/*
 * Table model for logicals of type 303 whose columns come from delegates. The columns cover LOPA
 * details, the scenario's barriers and the average barrier probability, plus two average frequency
 * columns: one per scenario and one for the ER state's export. The barrier list and
 * barrier-probability columns are registered under keys so the grouped-column interface can place
 * them under one header, DLG_LOPA_COL_BARRIERS, whose display name comes from the risk resources.
 */
package Risk.Tables;

import Bool.Computation.BDDComputeTypes;
import Bool.Tables.Delegates.ModelTableScriptDelegate;

import Cvt.Appl;
import Cvt.Logical.Logical;
import Cvt.Option.OptionsTools;
import Cvt.Res.ResCvt;
import Cvt.Script.ScriptItemResult;
import Cvt.TableLog.GroupableCol.ModelTableLogWithDelegateWithGroupedCol;
import Cvt.TableLog.ModelTableLogDelegateInterface;
import Cvt.TableLog.ModelTableLogWithDelegates;

import Risk.Computation.DComputeHelper;
import Risk.Doc.DLogLopaDetailed;
import Risk.Doc.ILopa;
import Risk.Res.ResRisk;
import Risk.Tables.Delegates.DModelTableDelegateLopa;
import Risk.Tables.Delegates.DModelTableDelegateLopaELogBarriers;

import Util.Swing.Table.Renderer.CvtDigitsTableCellRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableCellRenderer;

public class DModelTableLopa extends ModelTableLogWithDelegates
		implements ModelTableLogWithDelegateWithGroupedCol {

	private static final String DELEGATE_BARS = "BARS";
	private static final String DELEGATE_BARS_UAVG = "BARS_UAVG";

	public DModelTableLopa(Appl parent) {
		super(parent, 303);
	}

	@Override
	protected void addDelegates() {
		addDelegate(new DModelTableDelegateLopa(this));
		// The keys tie these delegates to getGroups and isGrouped; only the two keyed delegates
		// are ever grouped.
		addDelegate(DELEGATE_BARS, new DModelTableDelegateLopaELogBarriers(this));
		//Average probability of the barriers of each scenario
		ScriptItemResult proba = new ScriptItemResult(null, new Object[] { 100, BDDComputeTypes.PR, null }, "value",
				"avg", null);
		// Each script column reads the avg of value for the engine variable that getEngineId
		// builds from the row's logical.
		addDelegate(DELEGATE_BARS_UAVG, new ModelTableScriptDelegate(this, proba) {
			@Override
			public String getColumnName(int column) {
				return ResRisk.getString("DLG_LOPA_COL_U_BAR");
			}

			@Override
			public String getHeaderToolTip(int col) {
				return ResRisk.getString("DLG_LOPA_COL_U_BAR_TOOLTIP");
			}

			@Override
			protected String getEngineId(Logical log) {
				// Variables take a DETAILED_ prefix and a per-column suffix, _BARS here and
				// _SCENARIO below; the row must implement ILopa or the cast fails.
				return DComputeHelper.getVariableName("DETAILED_", (ILopa) log, "_BARS");
			}
		});
		//We do the same thing except for the UF Frequency
		ScriptItemResult freqSil = new ScriptItemResult(null, new Object[] { 100, BDDComputeTypes.UFI, null }, "value",
				"avg", null);
		addDelegate(new ModelTableScriptDelegate(this, freqSil) {
			@Override
			public String getColumnName(int column) {
				// The header embeds the symbol of the preferred rate unit, so it follows that
				// setting.
				return ResCvt.msgFormat("DLG_LOPA_COL_W", getPreferedRateUnit().getSymbol());
			}

			@Override
			public String getHeaderToolTip(int col) {
				return ResRisk.getString("DLG_LOPA_COL_W_TOOLTIP");
			}

			@Override
			protected String getEngineId(Logical log) {
				return DComputeHelper.getVariableName("DETAILED_", (ILopa) log, "_SCENARIO");
			}

			@Override
			public TableCellRenderer getColumnCellRenderer(int column) {
				// Frequencies use a digits renderer built from the document options, which are
				// null when no document is loaded.
				return new CvtDigitsTableCellRenderer(DModelTableLopa.this.getOptions());
			}
		});
		ScriptItemResult freqSilTotal = new ScriptItemResult(null, new Object[] { 100, BDDComputeTypes.UFI, null },
				"value", "avg", null);
		addDelegate(new ModelTableScriptDelegate(this, freqSilTotal) {
			@Override
			public String getColumnName(int column) {
				return ResCvt.msgFormat("DLG_LOPA_COL_W_ER", getPreferedRateUnit().getSymbol());
			}

			@Override
			public String getHeaderToolTip(int col) {
				return ResRisk.getString("DLG_LOPA_COL_W_ER_TOOLTIP");
			}

			@Override
			protected String getEngineId(Logical log) {
				// This column reads the ER state's export variable with no prefix, so rows must be
				// DLogLopaDetailed.
				DLogLopaDetailed lopa = (DLogLopaDetailed) log;
				return DComputeHelper.getVariableName("", lopa.getERState().getExport());
			}

			@Override
			public TableCellRenderer getColumnCellRenderer(int column) {
				return new CvtDigitsTableCellRenderer(DModelTableLopa.this.getOptions());
			}
		});
	}

	private OptionsTools getOptions() {
		if (getDoc() == null)
			return null;
		return getDoc().getDocOptions();
	}

	@Override
	public Map<String, List<String>> getGroups() {
		// A fresh map holding the single group is built on each call.
		Map<String, List<String>> groups = new HashMap<>();
		List<String> groupKeys;
		groupKeys = new ArrayList<>();
		groupKeys.add(DELEGATE_BARS);
		groupKeys.add(DELEGATE_BARS_UAVG);
		groups.put("DLG_LOPA_COL_BARRIERS", groupKeys);
		return groups;
	}

	@Override
	public boolean isGrouped(int modelColIdx) {
		ModelTableLogDelegateInterface deleg = getDelegate(modelColIdx);
		String delegKey = getDelegateKey(deleg);
		// A column belongs to the barrier group only when its delegate carries one of the two
		// keys.
		if (!DELEGATE_BARS.equals(delegKey) && !DELEGATE_BARS_UAVG.equals(delegKey))
			return false;
		return true;
	}

	@Override
	public String getGroupKey(int col) {
		if (isGrouped(col))
			return "DLG_LOPA_COL_BARRIERS";
		return null;
	}

	@Override
	public String getGroupName(String groupKey) {
		return ResRisk.getString(groupKey);
	}

}
