/*
 * Table model listing the dangerous states whose isER is true, one row each, with name,
 * description, consequence, target frequency, computed frequency in the phase given by getPhase,
 * the reduction factor freq/target and a pass or fail conclusion. createRows filters the manager's
 * states once. getValueAt then reads each cell on demand from the computed document, so the RRF
 * and conclusion columns fetch the target and frequency again rather than caching them. getPhase
 * is protected and not final, so a subclass can override it, and getFrequency passes the new phase
 * through to three columns.
 */
package Risk.Tables;

import Bool.Doc.LogConsequence;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Risk.Computation.CaseAnalysisRisk;
import Risk.Computation.DComputeHelper;
import Risk.Computation.DRequirementsDefineUtils;
import Risk.Doc.DLogState;
import Risk.Res.ResRisk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Feared events in the current risk (phase 1 of the computation, without the barriers to be
 * studied): for each dangerous state, its consequence, its frequency objective, its frequency and
 * the risk reduction it needs to meet the objective.
 */
public class DModelTableSilAssignement extends DModelTableRes2 {

    private static final long serialVersionUID = 1L;

    /**
     * Column indexes 0 to 6. getColumnCount returns 7, and getColumnName and getValueAt switch on
     * these same constants, so all three must change together.
     */
    protected static final int COL_NAME = 0;
    protected static final int COL_DESC = 1;
    protected static final int COL_CSQ = 2;
    protected static final int COL_TARGET = 3;
    protected static final int COL_FREQ = 4;
    protected static final int COL_RRF = 5;
    protected static final int COL_CONCLUSION = 6;

    public DModelTableSilAssignement(Appl appl, CaseAnalysisRisk ca) {
        super(appl, ca);
    }

    /**
     * @return the phase of the frequencies shown: "_P1" (current risk)
     */
    protected String getPhase() {
        return DComputeHelper.DAGVAR_PHASE1;
    }

    @Override
    protected List<Logical> createRows(DataManager mng) {
        List<Logical> rows = new ArrayList<Logical>();
        // Only states whose isER is true become rows, in the manager's iteration order.
        for (Iterator<? extends Logical> it = mng.iterator(DLogState.DATA_TYPE); it.hasNext();) {
            DLogState state = (DLogState) it.next();
            if (state.isER()) {
                rows.add(state);
            }
        }
        return rows;
    }

    @Override
    public int getColumnCount() {
        // Matches the seven COL_ constants above.
        return 7;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case COL_NAME:
                return ResRisk.getString("GLOBAL_RISK_FINAL_STATE");
            case COL_DESC:
                return ResCvt.getString("GLOBAL_DESCRIPTION");
            case COL_CSQ:
                return ResRisk.getString("GLOBAL_RISK_CONSEQUENCE");
            case COL_TARGET:
                return getFreqTitle("DLG_LOPA_RES_TARGET_MF");
            case COL_FREQ:
                return getFreqTitle("DLG_LOPA_RES_FREQ_MF");
            case COL_RRF:
                return ResRisk.getString("DLG_LOPA_RES_RRF");
            case COL_CONCLUSION:
                return ResRisk.getString("DLG_LOPA_RES_CONCLUSION");
            default:
                // Indexes outside 0 to 6 get an empty header.
                return "";
        }
    }

    /**
     * @param state a feared event
     * @return its frequency in the phase of the table (per hour)
     */
    protected double getFrequency(DLogState state) {
        // Passes the case analysis, the computed document and the table's phase to
        // DRequirementsDefineUtils, so overriding getPhase changes this column and the RRF and
        // conclusion columns together.
        return DRequirementsDefineUtils.getFrequency(state, _ca, getComputedDoc(), getPhase());
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        DLogState state = (DLogState) getLogical(rowIndex);
        // A row with no logical yields a null cell.
        if (state == null) {
            return null;
        }
        Document doc = getComputedDoc();
        switch (columnIndex) {
            case COL_NAME:
                return state.getProperty(Logical.PROP_NAME);
            case COL_DESC:
                return state.getProperty(Logical.PROP_DESC);
            case COL_CSQ: {
                LogConsequence csq = state.getConsequence();
                // A state without a consequence shows an empty string rather than null.
                return csq == null ? "" : csq.getExport();
            }
            case COL_TARGET:
                return formatFreq(DRequirementsDefineUtils.getTargetFrequency(state, doc));
            case COL_FREQ:
                return formatFreq(getFrequency(state));
            case COL_RRF: {
                double target = DRequirementsDefineUtils.getTargetFrequency(state, doc);
                double freq = getFrequency(state);
                // RRF is the frequency divided by the objective: a frequency of 1e-4 against a
                // target of 1e-6 gives 100. A zero, negative or NaN target fails the test and
                // gives an empty cell, which avoids dividing by zero.
                return target > 0 ? format(freq / target) : "";
            }
            case COL_CONCLUSION: {
                double target = DRequirementsDefineUtils.getTargetFrequency(state, doc);
                double freq = getFrequency(state);
                // A NaN on either side leaves the conclusion blank instead of reporting a failed
                // comparison.
                if (Double.isNaN(target) || Double.isNaN(freq)) {
                    return "";
                }
                // The objective is met when the frequency is at most the target. For example, 1e-7
                // against 1e-6 passes, and equal values also pass.
                return formatConclusion(freq <= target);
            }
            default:
                return null;
        }
    }
}
