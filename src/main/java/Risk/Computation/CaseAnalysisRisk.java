/*
 * Risk case analysis that keeps risk-matrix results split by phase, next to the results held by
 * its parent class. addResult routes each RISK CAResultWithPhase into a map keyed by matrix target
 * and then by phase. getCAResult, getCAPointRiskMatrix and DResultProvider read from that map, and
 * clearResults and copy keep it in step with the base results. containsRiskResult reports whether
 * both phases appear. Results are shown through ResultBoxRisk and DResultProvider.
 */
package Risk.Computation;

import Bool.Computation.BDDCAResult;
import Bool.Computation.BDDComputeTypes;
import Bool.Computation.BDDDefaultCaseAnalysis;
import Bool.Computation.Ihm.BoolBoxComputationResults;
import Bool.Computation.Riskmatrix.CAPointRiskMatrix;
import Bool.Computation.Riskmatrix.CAResultWithPhase;
import Bool.Computation.Riskmatrix.CaseAnalysisRiskMatrix;
import Bool.Doc.LogConsequence;
import Bool.Doc.LogMatrixModel;

import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.EngineComputeHelper;
import Computation.Ihm.CAResultBox;
import Computation.ResultProvider;
import Computation.WrongResultsComputationException;

import Cvt.Document;

import Risk.Box.DPanelResultsMatrice;
import Risk.Box.ResultBoxRisk;

import Util.Collection.CvtCollections;
import Util.Swing.Table.CvtDefaultTableModel;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.table.TableModel;

public class CaseAnalysisRisk extends CaseAnalysisRiskMatrix {

    public static final String FILE_LOPA_RES = "LopaRes";

    /**
     * Matrix target to phase to result; a TreeMap with no comparator, so targets are ordered by
     * their natural ordering.
     */
    private Map<CATarget, Map<Integer, BDDCAResult>> _riskByPhases = new TreeMap<>();

    /**
     * Constructeur
     *
     * @param engineID : type de moteur lié à l'étude
     * @param caType   : type d'étude
     */
    public CaseAnalysisRisk(String engineID, String caType) {
        super(engineID, caType);

        // Each new study gets the result display options and the risk-matrix options in its
        // parameters.
        BoolBoxComputationResults.createOptionsResult(_params);
        DPanelResultsMatrice.addRiskMatrixOptions(_params);
    }



    @Override
    public BDDDefaultCaseAnalysis clone() {
        // Built with the same engine ID and type, then filled by copy, which also brings over the
        // phase map.
        BDDDefaultCaseAnalysis clone = new CaseAnalysisRisk(_engineID, _caseType);
        clone.copy(this);

        return clone;
    }

    @Override
    public void copy(CaseAnalysis src) {
        super.copy(src);

        CaseAnalysisRisk Src = (CaseAnalysisRisk) src;

        CvtCollections.shallowCopy(Src._riskByPhases, _riskByPhases);
    }

    @Override
    public void clearResults() {
        super.clearResults();

        // Cleared together with the base results, so phase results from an earlier run do not
        // survive a new one.
        _riskByPhases.clear();
    }

    public CAResultBox getResultBox(Window parent, Document doc) {
        return new ResultBoxRisk(parent, doc, this);
    }

    public TableModel getFactorisedModel() {
        return new CvtDefaultTableModel();
    }

    @Override
    public void addResult(CAResult caResult) {
        Object computeType = caResult.getComputeType();
        assert (computeType != null);

        CATarget target = caResult.getTarget();
        // Only RISK results that are CAResultWithPhase go into the phase map; RISK results without
        // a phase and all other types go to the base class.
        if (computeType.equals(BDDComputeTypes.RISK) && (caResult instanceof CAResultWithPhase)) {
            Map<Integer, BDDCAResult> results = _riskByPhases.get(target);
            if (results == null) {
                results = new TreeMap<>();
                _riskByPhases.put(target, results);
            }
            // Each target may take each phase once; the assert checks this, and with assertions
            // off a later put replaces the earlier result.
            assert (!results.containsKey(((CAResultWithPhase) caResult).getPhase()));
            results.put(((CAResultWithPhase) caResult).getPhase(), (CAResultWithPhase) caResult);
        } else {
            super.addResult(caResult);
        }
    }

    /**
     * Test se l'étude de calcul de la matrice des résultats Pi,Pii est disponible dans les données de l'étude de calculs
     * pas de vérification sur le contenu
     *
     * @return si l'étude contient ou non les résultas de la matrice Pi,Pii
     */
    public boolean containsRiskResult() {
        // Phases are pooled across all targets: if target A holds only phase 1 and target B only
        // phase 2, the union {1, 2} reaches size 2 and the method returns true.
        Collection<Map<Integer, BDDCAResult>> resultByPhases = _riskByPhases.values();
        Set<Integer> phases = new TreeSet<>();
        for (Map<Integer, BDDCAResult> map : resultByPhases) {
            if (map != null && !map.isEmpty()) {
                phases.addAll(map.keySet());
                if (phases.size() == 2)
                    return true;
            }
        }
        return false;
    }

    @Override
    public CAResult getCAResult(Object... params) {
        // Parameter layout used here: index 1 is the compute type, 2 the target and 4 the phase;
        // with fewer than three parameters there is no answer.
        if (params.length < 3) return null;

        CATarget tgt = (CATarget) params[2];
        if (tgt == null) return null;

        Object computeType = params[1];

        // With five or more parameters, a RISK lookup is answered only from the phase map; a
        // missing target or phase gives null and never falls back to the base class.
        if ((params.length >= 5) && computeType.equals(BDDComputeTypes.RISK)) {
            Map<Integer, BDDCAResult> results = _riskByPhases.get(tgt);
            if ((results != null) && !results.isEmpty()) {
                Integer phase = (Integer) params[4];
                return results.get(phase);
            }
            return null;
        }

        return super.getCAResult(params);
    }

    public Map<CATarget, Map<Integer, BDDCAResult>> getRiskMatPhaseMap() {
        // Returns the field itself, so changes made by callers act on this study's map.
        return _riskByPhases;
    }

    public Collection<BDDCAResult> getRiskPhaseResults() {
        // Flattens every phase result, going through targets in map order and phases in ascending
        // order.
        List<BDDCAResult> lst = new ArrayList<>();
        Collection<Map<Integer, BDDCAResult>> values = _riskByPhases.values();
        for (Map<Integer, BDDCAResult> map : values) {
            lst.addAll(map.values());
        }
        return lst;
    }

    @Override
    public ResultProvider createResultProvider() {
        return new DResultProvider(this);
    }

    @Override
    public CAPointRiskMatrix getCAPointRiskMatrix(LogMatrixModel matrix, LogConsequence csq, String phase) {
        CATarget matrixTgt = null;
        CATarget csqTgt = null;
        // Both targets are resolved through the document's compute helper; if either name fails to
        // resolve, no point is returned.
        try {
            EngineComputeHelper helper = csq.getDoc().getLogicalManager().getComputeHelper();
            matrixTgt = getTarget(helper, matrix.getVariableName());
            String eid = DComputeHelper.getVariableName(phase, csq.getExport());
            csqTgt = getTarget(helper, eid);
        } catch (WrongResultsComputationException e) {
            return null;
        }
        Map<Integer, BDDCAResult> resultsForMatrix = _riskByPhases.get(matrixTgt);
        if (resultsForMatrix == null) return null;

        // The phase string is parsed the same way as the engine ID suffix, so "_P1" selects phase
        // 1 and any other string selects phase 2.
        BDDCAResult resultRisk = resultsForMatrix.get(CATargetWithPhase.getPhase(phase));
        if (resultRisk != null) {
            Iterator<CAPointRiskMatrix> it = resultRisk.iterator();
            while (it.hasNext()) {
                CAPointRiskMatrix pt = it.next();
                // Points are matched by the consequence target's engine ID, and the first match is
                // returned.
                if (pt.getConsequenceTgt().getEngineID().equals(csqTgt.getEngineID())) {
                    return pt;
                }
            }
        }
        return null;
    }
}
