/*
 * Lists the kinds of final element an actuator of a SIF can be, each with a resource key for its
 * text, an instrument category and a valve flag. getDesc turns the key into text through the SIL
 * resources, and toString returns that text, so any list showing these constants shows the
 * localised name. getValues hands out every constant for code that handles types through the
 * shared interface.
 */
package SIL;

import SIL.Res.ResSIL;

import Util.EnumWithDesc;

/**
 * Types of actuators ("TypeInstru" of the primary and secondary actuators). The first fifteen
 * types are valves (drawn as valves on the SIF); the others are drives, outputs, relays and
 * miscellaneous final elements.
 */
public enum ActuatorsType implements SComponentType {
    /**
     * Only the fifteen constants from here to TYPE15 pass true for the valve flag, and all of them
     * use the VALVE category; declaration order is the order values() returns.
     */
    VALVE_SOLENOID_DE_ENERGIZE("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE1", InstrumentCat.VALVE, true),
    TYPE2("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE2", InstrumentCat.VALVE, true),
    TYPE3("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE3", InstrumentCat.VALVE, true),
    TYPE4("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE4", InstrumentCat.VALVE, true),
    TYPE5("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE5", InstrumentCat.VALVE, true),
    TYPE6("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE6", InstrumentCat.VALVE, true),
    TYPE7("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE7", InstrumentCat.VALVE, true),
    TYPE8("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE8", InstrumentCat.VALVE, true),
    TYPE9("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE9", InstrumentCat.VALVE, true),
    TYPE10("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE10", InstrumentCat.VALVE, true),
    TYPE11("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE11", InstrumentCat.VALVE, true),
    TYPE12("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE12", InstrumentCat.VALVE, true),
    TYPE13("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE13", InstrumentCat.VALVE, true),
    TYPE14("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE14", InstrumentCat.VALVE, true),
    TYPE15("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE15", InstrumentCat.VALVE, true),
    VARIABLE_SPEED_DRIVE("DLG_SIFCOMP_ACTUATOR_TYPE_VARIABLE_SPEED_DRIVE", InstrumentCat.MISC, false),
    DIGITAL_OUTPUT("DLG_SIFCOMP_ACTUATOR_TYPE_DIGITAL_OUTPUT", InstrumentCat.OUPUT, false),
    CONTACTOR("DLG_SIFCOMP_ACTUATOR_TYPE_CONTACTOR", InstrumentCat.RELAY, false),
    CIRCUIT_BREAKER("DLG_SIFCOMP_ACTUATOR_TYPE_CIRCUIT_BREAKER", InstrumentCat.RELAY, false),
    HARDWIRED_MOTOR_CONTROL_LOGIC("DLG_SIFCOMP_ACTUATOR_TYPE_HARDWIRED_MOTOR_CONTROL_LOGIC", InstrumentCat.MISC, false),
    DIGITAL_MOTOR_CONTROL_LOGIC("DLG_SIFCOMP_ACTUATOR_TYPE_DIGITAL_MOTOR_CONTROL_LOGIC", InstrumentCat.MISC, false),
    SAFETY_RELAY("DLG_SIFCOMP_ACTUATOR_TYPE_SAFETY_RELAY", InstrumentCat.RELAY, false),
    PNEUMATIC_HYDRAULIC_SUPPLY("DLG_SIFCOMP_ACTUATOR_TYPE_PNEUMATIC_HYDRAULIC_SUPPLY", InstrumentCat.MISC, false),
    ENERGIZE_TO_TRIP_LINK("DLG_SIFCOMP_ACTUATOR_TYPE_ENERGIZE_TO_TRIP_LINK", InstrumentCat.MISC, false),
    OUTPUT_CARD("DLG_SIFCOMP_ACTUATOR_TYPE_OUTPUT_CARD", InstrumentCat.OUPUT, false),
    /**
     * These last two keys use the COMP_TYPE prefix rather than ACTUATOR_TYPE, so they are looked
     * up under those names.
     */
    MISCELLANEOUS_CONVERTER("DLG_SIFCOMP_COMP_TYPE_MISCELLANEOUS_CONVERTER", InstrumentCat.MISC, false),
    SURGE_PROTECTOR("DLG_SIFCOMP_COMP_TYPE_SURGE_PROTECTOR", InstrumentCat.MISC, false);

    private final boolean _valve;

    /**
     * The key and category fields are declared below, which Java allows; every final field must
     * still be set here.
     */
    private ActuatorsType(String key, InstrumentCat category, boolean valve) {
        _key = key;
        _category = category;
        _valve = valve;
    }

    /**
     * @return true for the valves, drawn with the valve symbol
     */
    public boolean isValveType() {
        return _valve;
    }

    private final String _key;
    private final InstrumentCat _category;

    @Override
    public String getKey() {
        return _key;
    }

    @Override
    public InstrumentCat getCategory() {
        return _category;
    }

    @Override
    public String getDesc() {
        // The text is fetched on each call rather than stored, so it is whatever the resources
        // return at that moment.
        return ResSIL.getString(_key);
    }

    @Override
    public EnumWithDesc[] getValues() {
        // values() builds a new array on each call, so changing the result leaves the enum
        // untouched.
        return values();
    }

    @Override
    public String toString() {
        return getDesc();
    }
}
