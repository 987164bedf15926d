/*
 * Presents a QMocaCaseAnalysis as a tree of result nodes and names the columns of any result
 * reached through it. The root has three branches, for variable statistics, transitions and
 * places. Each node builds its children on first request and caches them, so the tree reflects the
 * analysis as it was when each branch was first opened. Node path values such as 4, TRANS_HISTO
 * and a target match the keys getCAResult takes, and getAvailableData passes a path straight to
 * getCAResult.
 */
package Petri12.Computation;

import Computation.Case.CAResult;
import Computation.Case.CAResultNode;
import Computation.Case.CAResultNodeTree;
import Computation.Case.CAResultNodeTreeLeave;
import Computation.Case.CATarget;
import Computation.Case.Point.CAPoint;
import Computation.ResultNodeLogical;
import Computation.ResultProvider;

import Moca.Computation.MocaComputeType;
import Moca.ResMoca;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public class QMocaResultProvider implements ResultProvider {
    static final ArrayList<CAResultNode> _emptyList = new ArrayList<>();
    /**
     * Root node, created on the first getRoot call and reused after that.
     */
    private ResultNodeRoot _node;
    private QMocaCaseAnalysis _ca;

    public QMocaResultProvider(QMocaCaseAnalysis ca) {
        this._ca = ca;
    }

    public CAResultNode getRoot(){
        if (_node == null) {
            _node  = new ResultNodeRoot ();
        }
        return _node;
    }

    public class ResultNodeRoot extends CAResultNodeTree {
        private List<CAResultNode> _childs;

        public String getNodeName() {
            return "/";
        }

        public CAResultNode getParentNode() {
            return null;
        }

        public Object getPathValue() {
            return null;
        }

        /**
         * The children are built once, and the order here fixes the list as variables,
         * transitions, then places.
         */
        public List<CAResultNode> getSubNode() {
            if (_childs == null) {
                _childs = new ArrayList<CAResultNode>();
                _childs.add(new ResultNodeVars(this));
                _childs.add(new ResultNodeTrans(this));
                _childs.add(new ResultNodePlaces(this));
            }
            return _childs;
        }
    }

    public class ResultNodeTrans extends CAResultNodeTree {
        private List<CAResultNode> _childs;
        private ResultNodeRoot _parent;

        public ResultNodeTrans (ResultNodeRoot parent) {
            _parent =parent;
        }

        public String getNodeName() {
            return ResMoca.getString("DLG_TRANS_TITLE");
        }

        public CAResultNode getParentNode() {
            return _parent;
        }

        /**
         * Matches the data-type key under which QMocaCaseAnalysis.getCAResult answers transition
         * frequency and histogram requests.
         */
        public Object getPathValue() {
            return 4;
        }

        public List<CAResultNode> getSubNode() {
            if (_childs == null) {
                _childs = new ArrayList<CAResultNode>();
                _childs.add(new  ResultNodeTransHst(this));
                _childs.add(new CAResultNodeTreeLeave(ResMoca.getString("DLG_TRANS_FREQ_TITLE"), this, MocaComputeType.TRANS_FREQ));
                _childs.add(new CAResultNodeTreeLeave(ResMoca.getString("DLG_TRANS_FREQ_SPECIF_TITLE"), this, MocaComputeType.TRANS_FREQ_SPECIF));
            }
            return _childs;
        }
    }


    public class ResultNodeTransHst extends CAResultNodeTree {
        private List<CAResultNode> _childs;
        private ResultNodeTrans _parent;

        public ResultNodeTransHst (ResultNodeTrans parent) {
            _parent =parent;
        }

        public String getNodeName() {
            return ResMoca.getString("DLG_TRANS_HST_TITLE");
        }

        public CAResultNode getParentNode() {
            return _parent;
        }

        public Object getPathValue() {
            return MocaComputeType.TRANS_HISTO;
        }

        /**
         * Offers one child per data-type-4 target that has a stored histogram, and leaves out
         * targets without one. The list is built on the first call only, so histograms added later
         * do not appear under this node.
         */
        public List<CAResultNode> getSubNode() {
            if (_childs == null) {
                _childs = new ArrayList<CAResultNode>();
                Collection<CATarget> tgts = _ca.getAllTargets(4);
                for (CATarget target : tgts) {
                    if (_ca.getCAResult(4, MocaComputeType.TRANS_HISTO, target) != null) {
                        _childs.add(new ResultNodeLogical (this, target));
                    }
                }
                Collections.sort(_childs, CAResultNodeTree.__comparator);
            }
            return _childs;
        }
    }

    public class ResultNodePlaces extends CAResultNodeTree {
        private List<CAResultNode> _childs;
        private ResultNodeRoot _parent;

        public ResultNodePlaces (ResultNodeRoot parent) {
            _parent =parent;
        }

        public String getNodeName() {
            return ResMoca.getString("DLG_PLACE_SOJOURN_TAB_TITLE");
        }

        public CAResultNode getParentNode() {
            return _parent;
        }

        /**
         * Matches the data-type key under which getCAResult answers the two sojourn slots.
         */
        public Object getPathValue() {
            return 3;
        }

        public List<CAResultNode> getSubNode() {
            if (_childs == null) {
                _childs = new ArrayList<CAResultNode>();
                _childs.add(new CAResultNodeTreeLeave(ResMoca.getString("DLG_PLACE_SOJOURN_ALL_PLACES"), this, MocaComputeType.PLACE_SOUJOURN));
                _childs.add(new CAResultNodeTreeLeave(ResMoca.getString("DLG_PLACE_SOJOURN_SPECIF_PLACES"), this, MocaComputeType.PLACE_SOJOURN_SPECIF));
            }
            return _childs;
        }
    }


    public class ResultNodeVars extends CAResultNodeTree {
        private List<CAResultNode> _childs;
        private ResultNodeRoot _parent;

        public ResultNodeVars (ResultNodeRoot parent) {
            _parent =parent;
        }

        @Override
        public String getNodeName() {
            return ResMoca.getString("DLG_ES_TITLE");
        }

        @Override
        public CAResultNode getParentNode() {
            return _parent;
        }

        @Override
        public Object getPathValue() {
            // QMocaCaseAnalysis.getCAResult handles only keys 3 and 4 itself, so this key is
            // passed on to its superclass.
            return 100;
        }

        @Override
        public List<CAResultNode> getSubNode() {
            if (_childs == null) {
                _childs = new ArrayList<CAResultNode>();
                MocaComputeType[] allTypes = MocaComputeType.values();
                List<MocaComputeType> varTypes = new ArrayList<MocaComputeType>();
                for (int i = 0; i < allTypes.length; i++) {
                    MocaComputeType mocaComputeType = allTypes[i];
                    if (mocaComputeType .getStatNumber() != -1) varTypes.add(mocaComputeType);
                }
                
                
                for (MocaComputeType mocaComputeType : varTypes) {
                    ResultNodeVarsType node = new ResultNodeVarsType (this, mocaComputeType);
                    if (node.getChildCount() > 0 ) {
                        _childs.add(node);
                    }
                }
                Collections.sort(_childs, CAResultNodeTree.__comparator);
            }
            return _childs;
        }
    }
    
    public class ResultNodeVarsType extends CAResultNodeTree {
        private List<CAResultNode> _childs;
        private ResultNodeVars _parent;
        private MocaComputeType _type;

        public ResultNodeVarsType (ResultNodeVars parent, MocaComputeType type) {
            _parent = parent;
            _type = type;
        }

        @Override
        public String getNodeName() {
           return _type.getResultProviderNodeName();
        }

        @Override
        public CAResultNode getParentNode() {
            return _parent;
        }

        @Override
        public Object getPathValue() {
            return _type;
        }

        @Override
        public List<CAResultNode> getSubNode() {
            // Takes the data-type-100 targets in their natural order and keeps those that have a
            // result for this node's type. The resulting nodes are then sorted with the shared
            // comparator.
            if (_childs == null) {
                _childs = new ArrayList<CAResultNode>();
                Collection<CATarget> tgts = _ca.getAllTargets(100);
                TreeSet<CATarget > sortedTgts = new TreeSet<CATarget>(tgts);               
                for (CATarget target : sortedTgts) {
                    if (_ca.getCAResult(100, _type, target) != null) {
                        _childs.add(new ResultNodeLogical (this, target));
                    }
                }
                Collections.sort(_childs, CAResultNodeTree.__comparator);
            }
            return _childs;
        }
    }    

   
    /**
     * Returns no columns for a missing or empty result. Transition histograms and STAT_HST results
     * each have two fixed column headers. Any other result takes its headers from its first point,
     * one per point column, with the analysis parameters passed along, so a point of size 3 gives
     * three names.
     */
    public String[] getAvailableData(Object[] pathToResult) {
        CAResult res = _ca.getCAResult(pathToResult);
        if (res == null || res.size() == 0) {
            return new String[0];
        }
        MocaComputeType type =(MocaComputeType) res.getComputeType();
        if (type == MocaComputeType.TRANS_HISTO) {
            String[] cols = new String[2];
            cols[0] = ResMoca.getString("DLG_TRANS_HST_HISTONUM");
            cols[1] = ResMoca.getString("DLG_TRANS_HST_TIME");
            return cols;
        }
        else if (type.getSubType() == MocaComputeType.MocaComputeSubType.STAT_HST) {
            String[] cols = new String[2];
            cols[0] = ResMoca.getString("DLG_ES_HST_NUMHST");
            cols[1] = ResMoca.getString("DLG_ES_HST_VALUEATEND");
            return cols;
        }
        else {
            // Index 0 exists here because the empty case has already returned.
            CAPoint model = (CAPoint) res.get(0);
            String[] cols = new String[model.size()];
            for (int i = 0; i < model.size(); i++) {
                cols[i] = model.getColumnName(i, _ca.getParams());
            }
            return cols;
        }
    }


}
