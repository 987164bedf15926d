/*
 * Edit panel that shows the solicitation frequency of each barrier law (ELogBarrierLaw data type)
 * in phase 1 and phase 2, as two grouped columns. createModelLog installs the nested model, and
 * createTable casts the model back to ModelTableBarrierSol to build a grouped-column table, so the
 * two methods must stay paired. The panel offers no add action and no delete action. The nested
 * model uses the same grouping scheme as DModelTableVerifER: each script delegate is registered
 * under a key that maps to a current-risk or revised-risk header group.
 */
package Risk.Tables;

import Bool.Tables.Delegates.ModelTableScriptDelegate;
import Bool.Tables.ModelTableWithScriptItemResultProvider;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Logical.Logical;
import Cvt.Option.OptionsTools;
import Cvt.TableLog.CvtJXTableLog;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.GroupableCol.CvtJXTableLogWithGroupedCol;
import Cvt.TableLog.GroupableCol.ModelTableLogWithDelegateWithGroupedCol;
import Cvt.TableLog.ModelTableLogDocListener;
import Cvt.TableLog.ModelTableLogWithDelegates;
import Cvt.TableLog.PanelEditLog;

import ETree.Doc.ELogBarrierLaw;

import Risk.Computation.DComputeHelper;
import Risk.Res.ResRisk;

import Util.Math.RateUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Solicitation of the barriers: for each barrier law, the frequency at which it is solicited (its
 * "SOL_" variable: one of its barrier nodes is reached) in the current risk and in the revised
 * risk.
 */
public class DPanelResBarrierSol extends PanelEditLog {

    private static final long serialVersionUID = 1L;

    public DPanelResBarrierSol(Appl appl) {
        super(appl, true, true, false);
    }

    @Override
    protected void createModelLog() {
        // The model must be a ModelTableBarrierSol, because createTable casts to that class.
        m_modelLog = new ModelTableBarrierSol(m_appl);
    }

    @Override
    protected CvtJXTableLog createTable(ModelTableLogDocListener model) {
        // The cast gives the grouped-column table a model that implements
        // ModelTableLogWithDelegateWithGroupedCol.
        return new CvtJXTableLogWithGroupedCol((ModelTableBarrierSol) model);
    }

    @Override
    protected GrifAbstractAction createAddAction() {
        // No add action is offered: the rows are the document's barrier laws and are not created
        // from this panel.
        return null;
    }

    @Override
    protected boolean withDelAction() {
        return false;
    }

    /**
     * Barrier laws with the frequency of their solicitation in the two phases.
     */
    public static class ModelTableBarrierSol extends ModelTableLogWithDelegates
            implements ModelTableLogWithDelegateWithGroupedCol, ModelTableWithScriptItemResultProvider {

        /**
         * Same resource keys as in DModelTableVerifER, so both tables show the same group titles.
         */
        private static final String GROUP_CURRENT = "DLG_RESULT_CURRENT_RISK";
        private static final String GROUP_REVISED = "DLG_RESULT_REVISED_RISK";
        /**
         * Each delegate key is its group key plus "#0", which getGroups and getGroupKey rely on.
         */
        private static final String DELEGATE_CURRENT = GROUP_CURRENT + "#0";
        private static final String DELEGATE_REVISED = GROUP_REVISED + "#0";

        public ModelTableBarrierSol(Appl appl) {
            super(appl, ELogBarrierLaw.DATA_TYPE);
        }

        @Override
        protected void addDelegates() {
            // Delegate order sets column order: basic columns, then current and then revised
            // solicitation.
            addDelegate(new ModelTableLogBasic(this));
            addDelegate(DELEGATE_CURRENT, createSolDelegate(DComputeHelper.DAGVAR_PHASE1));
            addDelegate(DELEGATE_REVISED, createSolDelegate(DComputeHelper.DAGVAR_PHASE2));
        }

        private ModelTableScriptDelegate createSolDelegate(final String phase) {
            return new ModelTableScriptDelegate(this, createUFIAvgScript()) {
                @Override
                protected String getEngineId(Logical log) {
                    // The variable name joins the solicitation prefix, the phase tag and the law's
                    // export name, giving one variable per law and phase.
                    return DComputeHelper.getVariableName(DComputeHelper.VARNAME_SOL, phase, log.getExport());
                }

                @Override
                public String getColumnName(int column) {
                    // The header carries the symbol of the preferred rate unit.
                    return ResRisk.msgFormat("DLG_BARRIER_SOL_MF", getRateUnit().getSymbol());
                }
            };
        }

        private RateUnit getRateUnit() {
            // Reads "PreferredUnitRate" in section "Display" at each call, and falls back to
            // HOUR_1 when the document, the options or the value is missing.
            OptionsTools opts = getDoc() == null ? null : getDoc().getDocOptions();
            Object unit = opts == null ? null : opts.getProperty("Display", "PreferredUnitRate");
            return unit == null ? RateUnit.HOUR_1 : RateUnit.getUnit(unit.toString());
        }

        @Override
        public Map<String, List<String>> getGroups() {
            // A new map is built at each call, and each group holds its single delegate key.
            Map<String, List<String>> groups = new HashMap<String, List<String>>();
            List<String> current = new ArrayList<String>();
            current.add(DELEGATE_CURRENT);
            groups.put(GROUP_CURRENT, current);
            List<String> revised = new ArrayList<String>();
            revised.add(DELEGATE_REVISED);
            groups.put(GROUP_REVISED, revised);
            return groups;
        }

        @Override
        public boolean isGrouped(int col) {
            // Only the two solicitation delegates are grouped; the basic columns are not.
            String key = getDelegateKey(getDelegate(col));
            return DELEGATE_CURRENT.equals(key) || DELEGATE_REVISED.equals(key);
        }

        @Override
        public String getGroupKey(int col) {
            if (!isGrouped(col)) {
                return null;
            }
            // Any grouped column whose key is not the current one belongs to the revised group.
            return DELEGATE_CURRENT.equals(getDelegateKey(getDelegate(col))) ? GROUP_CURRENT : GROUP_REVISED;
        }

        @Override
        public String getGroupName(String groupKey) {
            return ResRisk.getString(groupKey);
        }
    }
}
