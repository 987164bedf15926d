package Risk.Box;

import Bool.Computation.BDDCAResult;
import Bool.Doc.LogMatrixModel;

import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.Case.CATargetLogical;

import Cvt.Document;
import Cvt.Logical.Logical;

import ETree.Box.Result.EPanelResultsMatrice;

import Risk.Computation.CaseAnalysisRisk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Risk matrices of the results of a risk model: each matrix shows the consequences in the two
 * phases of the computation, the current risk (phase 1) and the revised risk (phase 2).
 */
public class DPanelResultsMatrice extends EPanelResultsMatrice {

    private static final long serialVersionUID = 1L;

    /**
     * @param doc the document of the study
     * @param ca the case analysis
     * @param caDoc the document computed by the case analysis
     */
    public DPanelResultsMatrice(Document doc, CaseAnalysis ca, Document caDoc) {
        super(doc, ca, caDoc);
    }

    /**
     * The matrices with results by phase, then the others.
     */
    @Override
    protected Collection<LogMatrixModel> getMatrices() {
        // The set keeps insertion order, so matrices with results by phase come first. A matrix
        // that super also returns is kept only once, at its first place.
        Set<LogMatrixModel> matrices = new LinkedHashSet<LogMatrixModel>();
        if (_ca instanceof CaseAnalysisRisk) {
            for (CATarget tgt : ((CaseAnalysisRisk) _ca).getRiskMatPhaseMap().keySet()) {
                if (tgt instanceof CATargetLogical) {
                    Logical log = ((CATargetLogical) tgt).getLogical();
                    if (log instanceof LogMatrixModel) {
                        matrices.add((LogMatrixModel) log);
                    }
                }
            }
        }
        matrices.addAll(super.getMatrices());
        return new ArrayList<LogMatrixModel>(matrices);
    }

    /**
     * The phases that hold a result for the matrix, in order.
     */
    @Override
    protected int[] getPhases(LogMatrixModel matrix) {
        if (!(_ca instanceof CaseAnalysisRisk)) {
            return super.getPhases(matrix);
        }
        // The first target that is this matrix and has a non-empty phase map gives the phases, in
        // that map's key order. A null or empty map is skipped.
        for (Map.Entry<CATarget, Map<Integer, BDDCAResult>> entry : ((CaseAnalysisRisk) _ca).getRiskMatPhaseMap()
                .entrySet()) {
            CATarget tgt = entry.getKey();
            if (tgt instanceof CATargetLogical && ((CATargetLogical) tgt).getLogical() == matrix
                    && entry.getValue() != null && !entry.getValue().isEmpty()) {
                List<Integer> phases = new ArrayList<Integer>(entry.getValue().keySet());
                int[] res = new int[phases.size()];
                for (int i = 0; i < res.length; i++) {
                    res[i] = phases.get(i).intValue();
                }
                return res;
            }
        }
        // This is reached when no risk target holds phases for this matrix, for example when the
        // matrix is not in the phase map.
        return super.getPhases(matrix);
    }
}
