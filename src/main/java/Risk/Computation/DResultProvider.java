/*
 * Result provider for CaseAnalysisRisk that adds phase detail to the result tree. A consequence
 * target with a phase becomes a node named after its export plus the bracketed phase label, and
 * its path value holds the target and the phase. A risk-matrix target with results for more than
 * one phase gets one child node per phase, read from the study's phase map.
 */
package Risk.Computation;

import Bool.Computation.BDDCAResult;
import Bool.Computation.BDDResultWithRiskProvider;

import Computation.Case.CAResultNode;
import Computation.Case.CAResultNodeTree;
import Computation.Case.CATarget;
import Computation.ResultNodeLogical;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DResultProvider extends BDDResultWithRiskProvider {

    public DResultProvider(CaseAnalysisRisk ca) {
        super(ca);
    }

    @Override
    protected CAResultNode createResultNodeRiskFreqConseq(CAResultNodeTree nodeOwner, CATarget conseqTgt) {
        if (conseqTgt instanceof CATargetWithPhase) {
            final CATargetWithPhase tgtWithPhase = (CATargetWithPhase) conseqTgt;
            final int phase = tgtWithPhase.getPhase();
            // An anonymous node, so the phase can go into both the displayed name and the path
            // value; the middle path entry is null.
            return new ResultNodeLogical(nodeOwner, conseqTgt) {
                public String getNodeName() {
                    return tgtWithPhase.getUserFriendlyExport() + " " + CATargetWithPhase.getPhaseDisplayName(phase, true);
                }

                public Object getPathValue() {
                    return new Object[]{tgtWithPhase, null, phase};
                }
            };
        }
        return super.createResultNodeRiskFreqConseq(nodeOwner, conseqTgt);
    }


    protected List<CAResultNode> createResultNodeRiskMatSubNode(CAResultNodeTree nodeOwner, CATarget matTgt) {
        CaseAnalysisRisk caRisk = (CaseAnalysisRisk) _ca;
        List<CAResultNode> childs = new ArrayList<CAResultNode>();

        // The map is read from the study cast to CaseAnalysisRisk; with phases 1 and 2 present,
        // two children are made in ascending phase order, and a single phase gives an empty list.
        Map<Integer, BDDCAResult> matResults = caRisk.getRiskMatPhaseMap().get(matTgt);
        if (matResults.size() > 1) {
            for (Integer phase : matResults.keySet()) {
                childs.add(new ResultNodeRiskMatPhase(nodeOwner, phase));
            }
        }
        return childs;
    }

    /**
     * Tree node for one phase under a risk-matrix node; its path value holds a null followed by
     * the phase.
     */
    public class ResultNodeRiskMatPhase extends CAResultNodeTree {

        private List<CAResultNode> _childs;
        private CAResultNodeTree _parent;
        private int _phase;

        public ResultNodeRiskMatPhase(CAResultNodeTree parent, int phase) {
            _parent = parent;
            _phase = phase;
        }

        public String getNodeName() {
            return CATargetWithPhase.getPhaseDisplayName(_phase, true);
        }

        public CAResultNode getParentNode() {
            return _parent;
        }

        public Object getPathValue() {
            return new Object[]{null, _phase};
        }

        public List<CAResultNode> getSubNode() {
            // Created on first call and empty; later calls return the same list.
            if (_childs == null) {
                _childs = new ArrayList<CAResultNode>();
            }
            return _childs;
        }
    }

}
