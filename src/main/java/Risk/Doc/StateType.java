package Risk.Doc;

import Bool.Doc.GateType;

import Util.EnumWithDesc;

/**
 * How a state node of a risk model combines its incoming links: one of them, all of them, or K of
 * them (K is the "KofN" property of the node, N its number of incoming links). The name of each
 * constant is the form written in the files ("Type" attribute of a state node).
 */
public enum StateType implements EnumWithDesc {
    /** The state is reached when one incoming link at least is true. */
    OR(GateType.OR),
    /** The state is reached when all the incoming links are true. */
    AND(GateType.AND),
    /** The state is reached when K incoming links at least out of N are true. */
    KOFN(GateType.KOFN);

    private final GateType _gateType;

    /**
     * The constant names are the "Type" values in the files, so renaming one breaks reading them.
     */
    private StateType(GateType gateType) {
        _gateType = gateType;
    }

    /**
     * @return the gate written in the DAG for this type
     */
    public GateType getGateType() {
        return _gateType;
    }

    @Override
    public String getDesc() {
        // The description is that of the matching gate, so a state type and its gate show the same
        // text.
        return _gateType.getDesc();
    }

    @Override
    public EnumWithDesc[] getValues() {
        return values();
    }

    @Override
    public String toString() {
        // toString gives the gate's description, not the name written in the files.
        return getDesc();
    }
}
