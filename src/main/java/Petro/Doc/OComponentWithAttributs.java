package Petro.Doc;

import Petro.Res.ResPetro;

import Util.EnumWithDesc;

import java.awt.Color;

/**
 * Equipment of the network having a state (working, failed, in repair...) and attributes ("Atts").
 * Its Petri12 model publishes the state variable and the capacities Ak (available capacity), Pk
 * (production capacity) and Nk (nominal capacity).
 */
public interface OComponentWithAttributs extends OComponentWithFlow {

    /**
     * States of an equipment. The value is the code held by the "state" variable of the
     * Petri12 models of the components.
     */
    public enum ComponentState implements EnumWithDesc {
        /**
         * The codes are explicit, so reordering the constants does not change them, but
         * getValues() lists them in declaration order. Changing a code alters the meaning of the
         * "state" variable in the Petri12 models.
         */
        Work(0, "DLG_COMPONENT_STATE_WORK", new Color(0, 200, 0)),
        StandBy(1, "DLG_COMPONENT_STATE_STANDBY", new Color(0, 160, 255)),
        DegradedFailure(2, "DLG_COMPONENT_STATE_DEGRADED_FAILURE", Color.ORANGE),
        CriticalFailure(3, "DLG_COMPONENT_STATE_CRITICAL_FAILURE", Color.RED),
        HiddenFailure(4, "DLG_COMPONENT_STATE_HIDDEN_FAILURE", new Color(160, 0, 160)),
        PreventiveMaintenance(5, "DLG_COMPONENT_STATE_PREVENTIVE_MAINTENANCE", new Color(120, 120, 255)),
        Reperation(6, "DLG_COMPONENT_STATE_REPERATION", new Color(200, 0, 0)),
        Restart(7, "DLG_COMPONENT_STATE_RESTART", Color.YELLOW),
        ByPass(8, "DLG_COMPONENT_STATE_BYPASS", Color.LIGHT_GRAY),
        Simops(9, "DLG_COMPONENT_STATE_SIMOPS", Color.PINK);

        private final int _value;
        private final String _desc;
        private final Color _color;

        ComponentState(int value, String desc, Color color) {
            _value = value;
            _desc = desc;
            _color = color;
        }

        /** Code of the state in the Petri12 models. */
        public int getValue() {
            return _value;
        }

        /** Color of the component drawn in this state during a simulation. */
        public Color getColor() {
            return _color;
        }

        public String getDescKey() {
            return _desc;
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

        /** The state of the code, null if the code is unknown. */
        public static ComponentState getComponentState(int value) {
            // Linear scan over the ten constants; an unknown code gives null, not an exception.
            for (ComponentState state : values())
                if (state._value == value)
                    return state;
            return null;
        }
    }

    /** Variables published by the model of an equipment. */
    public enum ComponentVar implements EnumWithDesc {
        /**
         * The lower-case "state" is kept as the constant name.
         */
        state("DLG_SIMUL_STATE"),
        Ak("DLG_SIMUL_AK"),
        Pk("DLG_SIMUL_PK"),
        Nk("DLG_SIMUL_NK");

        private final String _desc;

        ComponentVar(String desc) {
            _desc = desc;
        }

        public String getDescKey() {
            return _desc;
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

    /** Name of the state variable. */
    public String getVarNameState();

    /** Name of the real state variable (null when the model has none). */
    public String getVarNameRealState();

    /** Name of the available capacity. */
    public String getVarNameAk();

    /** Name of the production capacity. */
    public String getVarNamePk();

    /** Name of the nominal capacity. */
    public String getVarNameNk();
}
