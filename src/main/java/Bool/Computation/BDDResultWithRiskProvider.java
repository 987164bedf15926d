/*
 * Builds a lazily expanded result tree for a risk-matrix case analysis, on top of the BDD result
 * provider. A single root node holds up to three category nodes: general nodes, risk matrices and
 * risk-frequency matrices. The matrix-only flag drops the first and last of these. Each node
 * builds its child list on the first getSubNode call, sorts it with the shared comparator and
 * keeps it for later calls. Risk-frequency matrices list one node per consequence target through
 * an overridable factory. Risk-matrix children come from a second factory, which returns an empty
 * list here.
 */
package Bool.Computation;

import Bool.Computation.Riskmatrix.CaseAnalysisRiskMatrix;

import Computation.Case.CAResultNode;
import Computation.Case.CAResultNodeTree;
import Computation.Case.CATarget;
import Computation.Case.Point.CAPoint;
import Computation.ResultNodeLogical;

import ETree.Res.ResETree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BDDResultWithRiskProvider extends BDDResultProvider {

    /**
     * When true, the root lists only the risk-matrix category. It must be set before the root
     * first builds its children, because that list is cached and is not rebuilt when the flag
     * changes.
     */
    private boolean _onlyMatrixProvider = false;

    public BDDResultWithRiskProvider(CaseAnalysisRiskMatrix ca) {
        super(ca);
    }

    public void setOnlyMatrixProvider(boolean onlyMat) {
        this._onlyMatrixProvider = onlyMat;
    }

    @Override
    public CAResultNode getRoot() {
        // The root is created once and reused, so children it has already cached survive later
        // getRoot calls.
        if (_node==null)
            _node = new ResultNodeRootWithRisk();
        return _node;
    }

    public class ResultNodeRootWithRisk extends CAResultNodeTree {
        private List<CAResultNode> _childs;

        @Override
        public String getNodeName() {
            return "/";
        }

        @Override
        public CAResultNode getParentNode() {
            return null;
        }

        @Override
        public Object getPathValue() {
            return null;
        }

        @Override
        public List<CAResultNode> getSubNode() {
            // Children are built only once, in the order nodes, risk, risk frequency. A category
            // is added only if it has at least one child, so empty categories never appear under
            // the root.
            if (_childs == null) {
                _childs = new ArrayList<>();
                if (!_onlyMatrixProvider) {
                    CAResultNodeTree node = new ResultNodeNodes(this);
                    if (node.getChildCount() > 0)
                        _childs.add(node);
                }
                CAResultNodeTree node = new ResultNodeRisk(this);
                if (node.getChildCount() > 0)
                    _childs.add(node);
                if (!_onlyMatrixProvider) {
                    node = new ResultNodeRiskFreq(this);
                    if (node.getChildCount() > 0)
                        _childs.add(node);
                }
            }
            return _childs;
        }

    }

    public class ResultNodeRiskFreq extends CAResultNodeTree {
        private List<CAResultNode> _childs;
        private CAResultNodeTree _parent;

        public ResultNodeRiskFreq(CAResultNodeTree parent) {
            this._parent = parent;
        }

        @Override
        public String getNodeName() {
            return ResETree.getString("DLG_DATABOX_RISK_FREQ");
        }

        @Override
        public CAResultNode getParentNode() {
            return _parent;
        }

        @Override
        public Object getPathValue() {
            return new Object[]{44, BDDComputeTypes.RISKFRQ};
        }

        @Override
        public List<CAResultNode> getSubNode() {
            if (_childs == null) {
                _childs = new ArrayList<CAResultNode>();
                // The cast relies on the case analysis held by the base provider being the
                // CaseAnalysisRiskMatrix given to the constructor. Any other type would throw
                // ClassCastException here.
                CaseAnalysisRiskMatrix caRisk = (CaseAnalysisRiskMatrix) _ca;
                Set<CATarget> matrixTgts = caRisk.getRiskFreqMap().keySet();
                for (CATarget matrixTgt : matrixTgts) {
                    ResultNodeRiskFreqMat node = new ResultNodeRiskFreqMat(this, matrixTgt);
                    // A matrix target whose node reports no children is left out. A target mapped
                    // to an empty consequence map therefore does not appear.
                    if (node.getChildCount() > 0)
                        _childs.add(node);
                }
                // Sorting after all nodes are added makes the displayed order independent of the
                // map's iteration order.
                Collections.sort(_childs, CAResultNodeTree.__comparator);
            }
            return _childs;
        }

    }

    public class ResultNodeRiskFreqMat extends CAResultNodeTree {
        private List<CAResultNode> _childs;
        private CAResultNodeTree _parent;
        private CATarget _logTgt;

        public ResultNodeRiskFreqMat(CAResultNodeTree parent, CATarget sys) {
            this._parent = parent;
            _logTgt = sys;
        }

        @Override
        public String getNodeName() {
            return _logTgt.getUserFriendlyExport();
        }

        @Override
        public CAResultNode getParentNode() {
            return _parent;
        }

        @Override
        public Object getPathValue() {
            return _logTgt;
        }

        @Override
        public List<CAResultNode> getSubNode() {
            if (_childs == null) {
                _childs = new ArrayList<CAResultNode>();
                CaseAnalysisRiskMatrix caRisk = (CaseAnalysisRiskMatrix) _ca;
                // The parent took _logTgt from the key set of this same map, so the lookup finds
                // an entry as long as the map has not changed in between. A missing key would give
                // null and fail on keySet.
                Map<CATarget, BDDCAResult<CAPoint>> conseqResults = caRisk.getRiskFreqMap().get(_logTgt);
                Set<CATarget> conseqs = conseqResults.keySet();
                for (CATarget conseqTgt : conseqs) {
                    // Each consequence node comes from the factory, so subclasses can change the
                    // node type without changing the traversal.
                    _childs.add(createResultNodeRiskFreqConseq(this, conseqTgt));
                }
                Collections.sort(_childs, CAResultNodeTree.__comparator);
            }
            return _childs;
        }
    }


    /**
     * Default factory: it wraps the consequence target in a ResultNodeLogical owned by the
     * frequency-matrix node.
     */
    protected CAResultNode createResultNodeRiskFreqConseq(CAResultNodeTree nodeOwner, CATarget conseqTgt) {
        return new ResultNodeLogical(nodeOwner, conseqTgt);
    }

    public class ResultNodeRisk extends CAResultNodeTree {
        private List<CAResultNode> _childs;
        private CAResultNodeTree _parent;

        public ResultNodeRisk(CAResultNodeTree parent) {
            this._parent = parent;
        }

        @Override
        public String getNodeName() {
            return ResETree.getString("DLG_DATABOX_RISK");
        }

        @Override
        public CAResultNode getParentNode() {
            return _parent;
        }

        @Override
        public Object getPathValue() {
            return new Object[]{57, BDDComputeTypes.RISK};
        }

        @Override
        public List<CAResultNode> getSubNode() {
            if (_childs == null) {
                _childs = new ArrayList<CAResultNode>();
                CaseAnalysisRiskMatrix caRisk = (CaseAnalysisRiskMatrix) _ca;
                Set<CATarget> matrixTgts = caRisk.getCAResultsMap(BDDComputeTypes.RISK).keySet();
                for (CATarget matrixTgt : matrixTgts) {
                    // Unlike the frequency branch, every risk-matrix target is added whatever its
                    // child count. With the default factory these nodes have no children.
                    ResultNodeRiskMat node = new ResultNodeRiskMat(this, matrixTgt);
                    _childs.add(node);
                }
                Collections.sort(_childs, CAResultNodeTree.__comparator);
            }
            return _childs;
        }

    }

    /**
     * Hook for subclasses that fills a risk-matrix node. The default gives a fresh, modifiable,
     * empty list, so risk matrices stay leaves unless this is overridden.
     */
    protected List<CAResultNode> createResultNodeRiskMatSubNode(CAResultNodeTree nodeOwner, CATarget matTgt) {
        return new ArrayList<>();
    }

    public class ResultNodeRiskMat extends CAResultNodeTree {
        private List<CAResultNode> _childs;
        private CAResultNodeTree _parent;
        private CATarget _logTgt;

        public ResultNodeRiskMat(CAResultNodeTree parent, CATarget matTgt) {
            this._parent = parent;
            _logTgt = matTgt;
        }

        @Override
        public String getNodeName() {
            return _logTgt.getUserFriendlyExport();
        }

        @Override
        public CAResultNode getParentNode() {
            return _parent;
        }

        @Override
        public Object getPathValue() {
            return _logTgt;
        }

        @Override
        public List<CAResultNode> getSubNode() {
            if (_childs == null) {
                // The list returned by the factory is sorted in place and kept as this node's
                // children. Overrides must therefore return a modifiable list that is not shared
                // elsewhere.
                _childs = createResultNodeRiskMatSubNode(this, _logTgt);
                Collections.sort(_childs, CAResultNodeTree.__comparator);
            }
            return _childs;
        }
    }
}
