package Petro.Doc;

import Cvt.Logical.LogNode;

import Petro.Res.ResPetro;

import Util.EnumWithDesc;

/**
 * Component crossed by the flows of the document. Every component carries all the flows of the
 * document (type 89) as arrays, one element per flow; {@link #getFlowSize()} is their number.
 * <p>
 * Five arrays leave a component: K (capacity sent downstream), P (production potential sent
 * downstream), N (nominal flow sent downstream), Dr (demand sent upstream) and Dp (demand peak
 * sent upstream, a scalar). The variable names are built from the export name of the component
 * and, for the components with several neighbours on one side, from the neighbour concerned.
 */
public interface OComponentWithFlow extends OComponent {

    /**
     * Search filter keeping the targets of the process (the blocs having the property Tgt,
     * process outputs); the search goes on through every other node.
     */
    public static final LogNode.AcceptNode targets = new LogNode.AcceptNode() {
        @Override
        public boolean accept(LogNode comp) {
            // Components without flows are rejected, but the search still goes on through them.
            if (!(comp instanceof OComponentWithFlow))
                return false;
            // A missing Tgt property counts as false.
            Boolean tgt = comp.getBoolProperty("Tgt");
            return tgt != null && tgt.booleanValue();
        }

        @Override
        public boolean stop(LogNode comp, boolean accepted) {
            // The search stops at an accepted target, so targets lying beyond a target are not
            // reached through it. It goes on through every rejected node.
            return accepted;
        }
    };

    /** The flows leaving a component. */
    public enum OutputFlow {
        /** Capacity sent downstream. */
        K,
        /** Production potential sent downstream. */
        P,
        /** Nominal flow sent downstream. */
        N,
        /** Demand sent upstream. */
        Dr,
        /** Demand peak sent upstream (scalar). */
        Dp;

        /** True for the flows going downstream (K, P, N). */
        public boolean isAval() {
            // Dr and Dp go upstream, so they give false.
            return this == K || this == P || this == N;
        }
    }

    /** Direction of a flow, or side of a component. */
    public enum FlowDir implements EnumWithDesc {
        /** Upstream. */
        AMONT("DLG_FLOW_DIR_AMONT"),
        /** Downstream. */
        AVAL("DLG_FLOW_DIR_AVAL");

        private final String _desc;

        FlowDir(String desc) {
            _desc = desc;
        }

        @Override
        public String getDesc() {
            return ResPetro.getString(_desc);
        }

        @Override
        public EnumWithDesc[] getValues() {
            return values();
        }

        @Override
        public String toString() {
            return getDesc();
        }
    }

    /** Kind of flows used for the capacity calibration of a group. */
    public enum ComponentFlowType implements EnumWithDesc {
        /** Every flow. */
        ALL("DLG_FLOW_TYPE_ALL"),
        /** The liquid flows. */
        LIQUID("DLG_FLOW_TYPE_LIQUID"),
        /** The gas flows. */
        GAS("DLG_FLOW_TYPE_GAS"),
        /** The other flows. */
        OTHER("DLG_FLOW_TYPE_OTHER");

        private final String _desc;

        ComponentFlowType(String desc) {
            _desc = desc;
        }

        /** True when the flow is of this kind. */
        public boolean accept(OLogFlow flow) {
            // ALL takes the default branch and accepts every flow type.
            switch (this) {
            case LIQUID:
                return flow.getFlowType() == OLogFlow.FlowType.LIQUID;
            case GAS:
                return flow.getFlowType() == OLogFlow.FlowType.GAS;
            case OTHER:
                return flow.getFlowType() == OLogFlow.FlowType.OTHER;
            default:
                return true;
            }
        }

        @Override
        public String getDesc() {
            return ResPetro.getString(_desc);
        }

        @Override
        public EnumWithDesc[] getValues() {
            return values();
        }

        @Override
        public String toString() {
            return getDesc();
        }
    }

    /** Number of flows carried (the number of flows of the document). */
    public int getFlowSize();

    /** The flow of index i (0 based). */
    public OLogFlow getFlow(int i);

    /** Export name of the flow of index i. */
    public String getFlowName(int i);

    /** Index of the flow, -1 if unknown. */
    public int getFlowIdx(OLogFlow flow);

    /** Indexes of the flows handled by the component (all the flows by default). */
    public int[] getComponentConcernedFlowsIdx();

    /** Previous component (first upstream node), null if none. */
    public LogNode getPrevious();

    /** Next component (first downstream node), null if none. */
    public LogNode getNext();

    /** Bits of the flag of the logical (used by flow propagation). */
    public boolean matchFlag(long flag);

    /** Name of the K array sent to aval (aval may be null when there is one downstream node). */
    public String getVarNameK(OComponentWithFlow aval);

    /** Name of the P array sent to aval. */
    public String getVarNameP(OComponentWithFlow aval);

    /** Name of the N array sent to aval. */
    public String getVarNameN(OComponentWithFlow aval);

    /** Name of the Dr array sent to amont. */
    public String getVarNameDr(OComponentWithFlow amont);

    /** Name of the Dp scalar sent to amont. */
    public String getVarNameDp(OComponentWithFlow amont);

    /** Name of the variable of flow kind flow exchanged with the neighbour other. */
    public String getVarName(OutputFlow flow, OComponentWithFlow other);

    /** Name of the quantity (profile) array. */
    public String getVarNameQt();

    /** Name of the reference quantity (reference profile) array. */
    public String getVarNameQtRef();

    /** Name of the production variable of the flow of index i. */
    public String getVarNameOutputFlow(int i);
}
