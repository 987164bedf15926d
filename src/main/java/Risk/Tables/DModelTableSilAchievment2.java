package Risk.Tables;

import Bool.Computation.BDDComputeTypes;

import Cvt.Appl;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import ETree.Doc.ELogBarrierLaw;

import Risk.Computation.CaseAnalysisRisk;
import Risk.Computation.DRequirementsDefineUtils;
import Risk.Doc.DLogLopaSimplBarStudy;
import Risk.Res.ResRisk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * SIL achievement of the barriers to be studied (revised risk): for each scenario through a
 * barrier studied, the probability of failure on demand of the barrier, the risk reduction it
 * achieves and its SIL, compared with the SIL retained.
 */
public class DModelTableSilAchievment2 extends DModelTableRes2 {

    private static final long serialVersionUID = 1L;

    protected static final int COL_BARRIER = 0;
    protected static final int COL_ER = 1;
    protected static final int COL_CI = 2;
    protected static final int COL_PFD = 3;
    protected static final int COL_RRF = 4;
    protected static final int COL_SIL = 5;
    protected static final int COL_REQ_SIL = 6;
    protected static final int COL_CONCLUSION = 7;

    public DModelTableSilAchievment2(Appl appl, CaseAnalysisRisk ca) {
        super(appl, ca);
    }

    @Override
    protected List<Logical> createRows(DataManager mng) {
        List<Logical> rows = new ArrayList<Logical>();
        // Every logical of type 307 becomes a row, with no filtering; getValueAt casts each one to
        // DLogLopaSimplBarStudy, so only that class may be stored under this type.
        for (Iterator<? extends Logical> it = mng.iterator(307); it.hasNext();) {
            rows.add(it.next());
        }
        return rows;
    }

    @Override
    public int getColumnCount() {
        return 8;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case COL_BARRIER:
                return ResRisk.getString("DLG_LOPA_RES_BARRIER");
            case COL_ER:
                return ResRisk.getString("DLG_LOPA_ER");
            case COL_CI:
                return ResRisk.getString("DLG_LOPA_CI");
            case COL_PFD:
                return ResRisk.getString("DLG_LOPA_RES_PFD");
            case COL_RRF:
                return ResRisk.getString("DLG_LOPA_RES_RRF_ACHIEVED");
            case COL_SIL:
                return ResRisk.getString("DLG_LOPA_RES_SIL_ACHIEVED");
            case COL_REQ_SIL:
                return ResRisk.getString("DLG_LOPA_RES_SIL_RETAINED");
            case COL_CONCLUSION:
                return ResRisk.getString("DLG_LOPA_RES_CONCLUSION");
            default:
                return "";
        }
    }

    /**
     * @param lopa a LOPA of a barrier studied
     * @return the probability of failure on demand of the barrier
     */
    private double getPFD(DLogLopaSimplBarStudy lopa) {
        ELogBarrierLaw law = lopa.getStudiedBarrier();
        if (law == null) {
            // NaN marks a scenario without a studied barrier: the RRF, SIL and conclusion cells
            // then stay empty.
            return Double.NaN;
        }
        return DRequirementsDefineUtils.getValue(_ca, getComputedDoc(), law.getVariableName(), BDDComputeTypes.PR);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        DLogLopaSimplBarStudy lopa = (DLogLopaSimplBarStudy) getLogical(rowIndex);
        if (lopa == null) {
            return null;
        }
        // Computed once per cell, even for the columns that do not use it.
        double pfd = getPFD(lopa);
        switch (columnIndex) {
            case COL_BARRIER:
                // With no studied barrier, the scenario's own name is shown instead.
                return lopa.getStudiedBarrier() == null ? lopa.getProperty(Logical.PROP_NAME)
                        : lopa.getStudiedBarrier().getProperty(Logical.PROP_NAME);
            case COL_ER:
                return lopa.getERState() == null ? "" : lopa.getERState().getProperty(Logical.PROP_NAME);
            case COL_CI:
                return lopa.getCIState() == null ? "" : lopa.getCIState().getProperty(Logical.PROP_NAME);
            case COL_PFD:
                return format(pfd);
            case COL_RRF:
                // A zero or NaN PFD gives no reduction factor. For example, a PFD of 0.005 gives
                // an RRF of 200.
                return pfd > 0 ? format(1.0 / pfd) : "";
            case COL_SIL:
                return Double.isNaN(pfd) ? "" : formatSIL(DRequirementsDefineUtils.getSILFromPFD(pfd));
            case COL_REQ_SIL:
                return formatSIL(lopa.getRequiredSIL());
            case COL_CONCLUSION:
                if (Double.isNaN(pfd)) {
                    return "";
                }
                // The barrier passes when the achieved SIL is at least the retained one. For
                // example, achieved 2 against retained 2 passes, and achieved 1 against retained 2
                // fails.
                return formatConclusion(DRequirementsDefineUtils.getSILFromPFD(pfd) >= lopa.getRequiredSIL());
            default:
                return null;
        }
    }
}
