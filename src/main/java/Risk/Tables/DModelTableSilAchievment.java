package Risk.Tables;

import Cvt.Appl;

import Risk.Computation.CaseAnalysisRisk;
import Risk.Computation.DComputeHelper;

/**
 * Feared events in the revised risk (phase 2 of the computation, with all the barriers): the same
 * columns as the current risk, the frequencies taking the barriers studied into account.
 */
public class DModelTableSilAchievment extends DModelTableSilAssignement {

    private static final long serialVersionUID = 1L;

    public DModelTableSilAchievment(Appl appl, CaseAnalysisRisk ca) {
        super(appl, ca);
    }

    /**
     * Only the phase changes here: rows, columns and values are those of the current risk table,
     * read from the phase 2 variables.
     */
    @Override
    protected String getPhase() {
        return DComputeHelper.DAGVAR_PHASE2;
    }
}
