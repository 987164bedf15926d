/*
 * Table model over the document's states, assembled from delegates. These are the basic columns,
 * an inner delegate for the consequence and frequency objective, and two script delegates that
 * show each state's frequency variable in phase 1 and in phase 2. The two script delegates are
 * registered under keys that getGroups, isGrouped and getGroupKey use to place each column under a
 * current-risk or revised-risk header. Frequency headers and objective values use the rate unit
 * from the document's display options, with RateUnit.HOUR_1 when none is set.
 */
package Risk.Tables;

import Bool.Doc.LogConsequence;
import Bool.Tables.Delegates.ModelTableScriptDelegate;
import Bool.Tables.ModelTableWithScriptItemResultProvider;

import Cvt.Appl;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.Option.OptionsTools;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.GroupableCol.ModelTableLogWithDelegateWithGroupedCol;
import Cvt.TableLog.ModelTableLogDelegateInterface;
import Cvt.TableLog.ModelTableLogWithDelegates;

import Risk.Computation.DComputeHelper;
import Risk.Computation.DRequirementsDefineUtils;
import Risk.Doc.DLogState;
import Risk.Res.ResRisk;

import Util.DigitsFormater;
import Util.Math.RateUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Verification of the feared events (the dangerous states of the document; the panel filters
 * them): the consequence and frequency objective of each one, and its frequency computed in the
 * current risk and in the revised risk, grouped under the phase.
 */
public class DModelTableVerifER extends ModelTableLogWithDelegates
        implements ModelTableLogWithDelegateWithGroupedCol, ModelTableWithScriptItemResultProvider {

    /**
     * Resource keys of the group headers; getGroupName looks them up in ResRisk.
     */
    private static final String GROUP_CURRENT = "DLG_RESULT_CURRENT_RISK";
    private static final String GROUP_REVISED = "DLG_RESULT_REVISED_RISK";
    /**
     * Each delegate key is its group key plus "#0". getGroups lists each key under its group, and
     * getGroupKey maps a key back to its group.
     */
    private static final String DELEGATE_CURRENT = GROUP_CURRENT + "#0";
    private static final String DELEGATE_REVISED = GROUP_REVISED + "#0";

    public DModelTableVerifER(Appl appl) {
        super(appl, DLogState.DATA_TYPE);
    }

    @Override
    protected void addDelegates() {
        // Delegate order sets column order: basic columns, then consequence and objective, then
        // current and revised frequencies.
        addDelegate(new ModelTableLogBasic(this));
        addDelegate(new ObjectiveDelegate(this));
        addDelegate(DELEGATE_CURRENT, createFreqDelegate(DComputeHelper.DAGVAR_PHASE1));
        addDelegate(DELEGATE_REVISED, createFreqDelegate(DComputeHelper.DAGVAR_PHASE2));
    }

    private ModelTableScriptDelegate createFreqDelegate(final String phase) {
        return new ModelTableScriptDelegate(this, createUFIAvgScript()) {
            @Override
            protected String getEngineId(Logical log) {
                // For each row, the script reads the variable named from the phase tag and the
                // state's export name. The phase-1 and phase-2 delegates therefore show different
                // values for the same row.
                return DComputeHelper.getVariableName(phase, log.getExport());
            }

            @Override
            public String getColumnName(int column) {
                // The header carries the symbol of the preferred rate unit.
                return ResRisk.msgFormat("DLG_LOPA_RES_FREQ_MF", getRateUnit().getSymbol());
            }
        };
    }

    private RateUnit getRateUnit() {
        // Reads option "PreferredUnitRate" in section "Display". A missing document, missing
        // options or missing value all fall back to HOUR_1. The option is read again at every
        // call, so a changed option takes effect at the next call.
        OptionsTools opts = getDoc() == null ? null : getDoc().getDocOptions();
        Object unit = opts == null ? null : opts.getProperty("Display", "PreferredUnitRate");
        return unit == null ? RateUnit.HOUR_1 : RateUnit.getUnit(unit.toString());
    }

    @Override
    public Map<String, List<String>> getGroups() {
        // A new map is built at each call, and each group holds a single delegate key.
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
        // A column is grouped only when its delegate was registered under one of the two frequency
        // keys. The basic and objective columns return false.
        String key = getDelegateKey(getDelegate(col));
        return DELEGATE_CURRENT.equals(key) || DELEGATE_REVISED.equals(key);
    }

    @Override
    public String getGroupKey(int col) {
        if (!isGrouped(col)) {
            return null;
        }
        // Any grouped column whose key is not the current one is treated as revised. This holds
        // because only the two frequency keys pass isGrouped.
        return DELEGATE_CURRENT.equals(getDelegateKey(getDelegate(col))) ? GROUP_CURRENT : GROUP_REVISED;
    }

    @Override
    public String getGroupName(String groupKey) {
        return ResRisk.getString(groupKey);
    }

    /**
     * The consequence and the frequency objective of the feared event.
     */
    private final class ObjectiveDelegate extends ModelTableLogDelegate {

        ObjectiveDelegate(ModelTableLogWithDelegates base) {
            super(base);
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int column) {
            // Column 0 is the consequence, and every other index is the objective, whose header
            // carries the rate unit symbol.
            return column == 0 ? ResRisk.getString("GLOBAL_RISK_CONSEQUENCE")
                    : ResRisk.msgFormat("DLG_LOPA_RES_TARGET_MF", getRateUnit().getSymbol());
        }

        @Override
        public Class getColumnClass(int column) {
            return String.class;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            Logical log = getLogical(rowIndex);
            // Rows that are not states show empty text.
            if (!(log instanceof DLogState)) {
                return "";
            }
            DLogState state = (DLogState) log;
            if (columnIndex == 0) {
                LogConsequence csq = state.getConsequence();
                return csq == null ? "" : csq.getExport();
            }
            // The objective comes in the standard unit and is converted with fromStandardValue to
            // the preferred unit before formatting. A NaN objective shows as empty text.
            double target = DRequirementsDefineUtils.getTargetFrequency(state, getDoc());
            if (Double.isNaN(target)) {
                return "";
            }
            double value = getRateUnit().fromStandardValue(target);
            DigitsFormater formater = getDigitsFormater();
            // Without a digits formatter, the plain String.valueOf of the double is shown.
            return formater == null ? String.valueOf(value) : formater.formatValue(value);
        }

        @Override
        public boolean isCellEditable(int r, int c) {
            // Both columns are read only, and getModificationCommand returns null to match.
            return false;
        }

        @Override
        public CmdLogModifier getModificationCommand(Object item, Logical log, int col) {
            return null;
        }
    }

    /**
     * @return the delegate of a column (for the groups)
     */
    @Override
    public ModelTableLogDelegateInterface getDelegate(int col) {
        // Only calls the superclass; isGrouped and getGroupKey use it to find the delegate behind
        // a column.
        return super.getDelegate(col);
    }
}
