package Risk.Doc;

import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import ETree.Doc.ELogBarrierLaw;

import Risk.Computation.DComputeHelper;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtPair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Detailed LOPA (data type 303): one path of the graph from a node of an initiating cause (CI)
 * to a node of a feared event (ER), with the barrier nodes met and the links taken. It is a row of
 * the LOPA table; its variables in the DAG start with "DETAILED_".
 */
public class DLogLopaDetailed extends DLogLopaWithoutIntermediate {

    static final long serialVersionUID = 1L;

    /** First node of the path */
    private DLogStateNode _ciNode;
    /** Last node of the path */
    private DLogStateNode _erNode;
    /** The links and barrier nodes of the path, in order */
    private final List<Logical> _scenario = new ArrayList<Logical>();

    public DLogLopaDetailed() {
        super();
    }

    /**
     * @param ciNode the first node of the path
     * @param erNode the last node of the path
     */
    public DLogLopaDetailed(DLogStateNode ciNode, DLogStateNode erNode) {
        // Both nodes are dereferenced here, so a null node throws NullPointerException. The base
        // keeps their states and this class keeps the nodes themselves.
        super(ciNode.getState(), erNode.getState());
        _ciNode = ciNode;
        _erNode = erNode;
    }

    @Override
    public int getDataType() {
        return 303;
    }

    @Override
    public Logical clone() {
        DLogLopaDetailed clone = new DLogLopaDetailed();
        clone.copy(this);
        return clone;
    }

    @Override
    public void copy(Logical src) {
        super.copy(src);
        if (src instanceof DLogLopaDetailed) {
            DLogLopaDetailed lopa = (DLogLopaDetailed) src;
            // The nodes and the scenario elements are shared with the source. Only the list
            // holding them is new. The barriers are copied by super.copy.
            _ciNode = lopa._ciNode;
            _erNode = lopa._erNode;
            _scenario.clear();
            _scenario.addAll(lopa._scenario);
        }
    }

    @Override
    public String getVariablePrefix() {
        return DComputeHelper.VARNAME_LOPA_DETAILED;
    }

    /**
     * @return the node of the initiating cause
     */
    public DLogStateNode getCI() {
        return _ciNode;
    }

    /**
     * @return the node of the feared event
     */
    public DLogStateNode getER() {
        return _erNode;
    }

    /**
     * Adds the next step of the path.
     *
     * @param link the link taken
     * @param barrierLink when the link leaves a barrier node: that link
     */
    public void addStep(DLogLink link) {
        LogNode src = link.getSrc();
        // A barrier node goes into the scenario just before the link that leaves it, so the
        // scenario reads node, link, in path order.
        if (src instanceof DLogBarrierNode) {
            DLogBarrierNode barrier = (DLogBarrierNode) src;
            _scenario.add(barrier);
            // A barrier node without a law stays in the scenario but is not counted as a barrier.
            // getBarrierCount can therefore be lower than the number of barrier nodes in the
            // scenario.
            if (barrier.getBarrierLaw() != null) {
                addBarrier(new LopaBarrier(barrier, link));
            }
        }
        _scenario.add(link);
    }

    /**
     * @return the links and barrier nodes of the path, in order
     */
    public List<Logical> getScenario() {
        return Collections.unmodifiableList(_scenario);
    }

    /**
     * @param law a barrier law
     * @return the barrier nodes of the path with this law, in order
     */
    public List<DLogBarrierNode> getBarrierNodes(ELogBarrierLaw law) {
        List<DLogBarrierNode> res = new ArrayList<DLogBarrierNode>();
        for (IBarrier b : _barriers) {
            // Every barrier of a detailed LOPA must be a LopaBarrier. Any other IBarrier passed to
            // addBarrier makes this cast throw ClassCastException.
            LopaBarrier lb = (LopaBarrier) b;
            if (lb.getBarrierLaw() == law) {
                res.add(lb.getE1());
            }
        }
        return res;
    }

    /**
     * @param idx the rank of a barrier of the path
     * @return the barrier, null past the last one
     */
    public LopaBarrier getBarrier(int idx) {
        // A negative rank or one past the end gives null instead of throwing.
        return idx >= 0 && idx < _barriers.size() ? (LopaBarrier) _barriers.get(idx) : null;
    }

    /**
     * @return the number of barriers of the path
     */
    public int getBarrierCount() {
        return _barriers.size();
    }

    /**
     * @return the last barrier node of the path, null when there is none
     */
    public LogNode getMostRightBarrier() {
        return _barriers.isEmpty() ? null : ((LopaBarrier) _barriers.get(_barriers.size() - 1)).getE1();
    }

    @Override
    public boolean contains(Logical logical) {
        if (super.contains(logical)) {
            return true;
        }
        // The two ends are matched by identity. The scenario is matched through List.contains,
        // which uses equals.
        return logical == _ciNode || logical == _erNode || _scenario.contains(logical);
    }

    @Override
    public String toStringDebug() {
        return super.toStringDebug() + " " + _scenario;
    }

    /**
     * A barrier node of the path and the link that leaves it on the path (its failure or its
     * success).
     */
    public static class LopaBarrier extends CvtPair<DLogBarrierNode, DLogLink> implements IBarrier {

        public LopaBarrier(DLogBarrierNode barrier, DLogLink link) {
            super(barrier, link);
        }

        @Override
        public ELogBarrierLaw getBarrierLaw() {
            return getE1().getBarrierLaw();
        }

        @Override
        public boolean isSuccess() {
            // A barrier without a leaving link counts as a failure.
            return getE2() != null && getE2().getBoolProperty(DLogLink.PROP_SUCCESS);
        }

        @Override
        public void printEquation(Appendable formulaWriter, OptionsToolsInterface opts) throws IOException {
            // A success is written as the law variable with a leading "-". A failure is written as
            // the variable alone.
            if (isSuccess()) {
                formulaWriter.append("-");
            }
            formulaWriter.append(getBarrierLaw().getVariableName());
        }
    }
}
