package Risk.Doc;

import Cvt.Res.ResCvt;

import Util.EnumWithDesc;

/**
 * Behaviour of a state node in the computation (property "BehaviorState" of the node, written by
 * name in the files).
 * <ul>
 * <li>DEFAULT: the node is the combination of its incoming links.</li>
 * <li>FORCED: the node does not depend on its incoming links; its value is the "forced" variable
 * of its state (the state name followed by "_Forced"), which takes the law of the state. The node
 * is then an initiator of the scenarios that leave it.</li>
 * </ul>
 */
public enum StateBehavior implements EnumWithDesc {
    DEFAULT("DLG_BEHAVIOR_DEFAULT"),
    /**
     * The constants are written by name in the files, so renaming one stops existing files from
     * reading.
     */
    FORCED("DLG_STATE_BEHAVIOR_FORCED");

    private final String _descKey;

    private StateBehavior(String descKey) {
        _descKey = descKey;
    }

    @Override
    public String getDesc() {
        return ResCvt.getString(_descKey);
    }

    @Override
    public EnumWithDesc[] getValues() {
        return values();
    }

    @Override
    public String toString() {
        // toString gives the translated description, not the name written in the files.
        return getDesc();
    }
}
