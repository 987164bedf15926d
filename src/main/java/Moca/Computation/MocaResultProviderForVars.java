/*
 * Exposes per-variable Moca statistics as a lazily built four-level tree for browsing results: a
 * root "/" holds one statistics directory, which holds one node per MocaComputeType that has a
 * statistic number, which in turn holds one ResultNodeLogical per target that has a result. Each
 * level builds its child list on the first getSubNode call and then reuses it, so the tree
 * reflects the case analysis as it was at that moment. The directory's path value 100 is the same
 * key passed to the case analysis when targets and results are looked up. getAvailableData turns a
 * result path into the column names of its first point.
 */
package Moca.Computation;

import Computation.Case.CAResult;
import Computation.Case.CAResultNode;
import Computation.Case.CAResultNodeTree;
import Computation.Case.CATarget;
import Computation.Case.Point.CAPoint;
import Computation.ResultNodeLogical;
import Computation.ResultProvider;

import Moca.ResMoca;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Result provider Statistic Numeric for Moca
 */
public class MocaResultProviderForVars implements ResultProvider {
        
    /**
     * Case analysis
     */
    private MocaCaseAnalysis _ca;
    
    /**
     * Root node
     */
    private ResultNodeRoot _node;
    
    /**
     * Constructor
     */
    public MocaResultProviderForVars(MocaCaseAnalysis ca) {
        _ca = ca;
    }
    
    /**
     * Return the root node of this result provider
     */
    public CAResultNode getRoot() {
        // Created on first request and then reused, so every caller sees the same root and its
        // cached children.
        if (_node == null) _node = new ResultNodeRoot();
        return _node;
    }
    
    /**
     * Node "/" of the results tree for analysis records
     */
    public class ResultNodeRoot extends CAResultNodeTree {
        private List<CAResultNode> _childs;
        
        /** @see CAResultNode#getNodeName */
        public String getNodeName() {
            return "/";
        }
        
        /** @see CAResultNode#getParentNode */
        public CAResultNode getParentNode() {
            return null;
        }
        
        /** @see CAResultNode#getPathValue */
        public Object getPathValue() {
            return null;
        }
        
        /** 
         * Children = only a statistical directory
         * @see CAResultNode#getSubNode
         */    
        public List<CAResultNode> getSubNode() {
            if (_childs == null) {
                // Exactly one child, the statistics directory, which gets this root as its parent.
                _childs = new ArrayList();
                _childs.add(new ResultNodeVars(this));
            }
            return _childs;
        }
    }
    
    
    /**
     * Statistical directory
     */
    public class ResultNodeVars extends CAResultNodeTree {
        private List<CAResultNode> _childs;
        private ResultNodeRoot _parent;

        public ResultNodeVars(ResultNodeRoot parent) {
            _parent = parent;
        }

        /** @see CAResultNode#getNodeName */
        public String getNodeName() {
            return ResMoca.getString("DLG_ES_TITLE");
        }

        /** @see CAResultNode#getParentNode */
        public CAResultNode getParentNode() {
            return _parent;
        }

        /** @see CAResultNode#getPathValue */
        public Object getPathValue() {
            // This 100 matches the key the type nodes pass to getAllTargets and getCAResult, so
            // they must be changed together.
            return 100;
        }

        /** 
         * Children = one variety of each statistics choices
         * @see CAResultNode#getSubNode
         */         
        public List<CAResultNode> getSubNode() {
            if (_childs == null) {
                _childs = new ArrayList();
                MocaComputeType[] allTypes = MocaComputeType.values();
                List<MocaComputeType> varTypes = new ArrayList();
                for (int i=0 ; i<allTypes.length ; i++) {
                    MocaComputeType mocaComputeType = allTypes[i];
                    // Only compute types whose statistic number is not -1 become candidate child
                    // nodes.
                    if (mocaComputeType.getStatNumber()!=-1) varTypes.add(mocaComputeType);
                }
                for (Iterator ite= varTypes.iterator() ; ite.hasNext() ; ) {
                    MocaComputeType mocaComputeType = (MocaComputeType) ite.next();

                    ResultNodeVarsType node = new ResultNodeVarsType(this,mocaComputeType);
                    // A type node is kept only when getChildCount is positive; its children are
                    // the targets that have a result for this type, so types with no result at all
                    // stay out of the tree.
                    if (node.getChildCount()>0) _childs.add(node);
                }
                // Sort all children nodes
                Collections.sort(_childs,CAResultNodeTree.__comparator);
            }
            return _childs;
        }
    }

    
    /**
     * Variety of statistics
     */    
    public class ResultNodeVarsType extends CAResultNodeTree {
        private List<CAResultNode> _childs;
        private ResultNodeVars _parent;
        private MocaComputeType _type;
        public ResultNodeVarsType(ResultNodeVars parent, MocaComputeType type) {
            _parent = parent;
            _type = type;
        }

        /** @see CAResultNode#getNodeName */
        public String getNodeName() {
            return _type.getResultProviderNodeName();
        }

        /** @see CAResultNode#getParentNode */
        public CAResultNode getParentNode() {
            return _parent;
        }

        /** @see CAResultNode#getPathValue */
        public Object getPathValue() {
            return _type;
        }

        /** 
         * Children = targets
         * @see CAResultNode#getSubNode
         */         
        public List<CAResultNode> getSubNode() {
            if (_childs == null) {
                _childs = new ArrayList();
                Collection<CATarget> tgts = _ca.getAllTargets(100);
                // The targets for key 100 go through a TreeSet, which drops duplicates by natural
                // ordering before the final comparator sort.
                TreeSet<CATarget> sortedTgts = new TreeSet<CATarget>(tgts);
                for (Iterator ite= sortedTgts.iterator() ; ite.hasNext() ;) {
                    CATarget target = (CATarget) ite.next();
                    // Only targets with a non-null result for this type and key become leaves.
                    if (_ca.getCAResult(100,_type,target) != null)
                        _childs.add(new ResultNodeLogical(this,target));
                }
                // Sort all children nodes
                Collections.sort(_childs,CAResultNodeTree.__comparator);
            }
            return _childs;
        }
    }
    
    /** 
     * @see ResultProvider#getAvailableData
     */
    public String[] getAvailableData(Object[] pathToResult) {
        CAResult res = _ca.getCAResult(pathToResult);
        // A missing or empty result yields an empty array rather than null.
        if (res==null || res.size()==0) return new String[0];
        // Only the first point is read, and its size sets the column count: a point of size 3
        // gives three names, each from getColumnName with the analysis parameters.
        CAPoint model = (CAPoint) res.get(0);
        String[] cols = new String[model.size()];
        for (int i=0 ; i<model.size() ; i++) {
            cols[i] = model.getColumnName(i,_ca.getParams());
        }
        return cols;
    }
}
