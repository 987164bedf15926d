package SIL.Import;

import SIL.ActuatorsType;
import SIL.Res.ResSIL;

import Util.EnumWithDesc;

/**
 * Types of actuators of the files written before the 2016 version (DTD version below 12). They
 * are read as such, then converted to the current {@link ActuatorsType}.
 */
public enum ActuatorsTypeBeforeGRIF2016 implements EnumWithDesc {
    /**
     * The first old type becomes the de-energized solenoid valve rather than a TYPE1, and that is
     * also the result for a null old type. Every other old type maps to the current type with its
     * own number.
     */
    TYPE1("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE1", ActuatorsType.VALVE_SOLENOID_DE_ENERGIZE),
    TYPE2("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE2", ActuatorsType.TYPE2),
    TYPE3("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE3", ActuatorsType.TYPE3),
    TYPE4("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE4", ActuatorsType.TYPE4),
    TYPE5("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE5", ActuatorsType.TYPE5),
    TYPE6("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE6", ActuatorsType.TYPE6),
    TYPE7("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE7", ActuatorsType.TYPE7),
    TYPE8("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE8", ActuatorsType.TYPE8),
    TYPE9("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE9", ActuatorsType.TYPE9),
    TYPE10("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE10", ActuatorsType.TYPE10),
    TYPE11("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE11", ActuatorsType.TYPE11),
    TYPE12("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE12", ActuatorsType.TYPE12),
    TYPE13("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE13", ActuatorsType.TYPE13),
    TYPE14("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE14", ActuatorsType.TYPE14),
    TYPE15("DLG_SIFCOMP_ACTUATOR_TYPE_TYPE15", ActuatorsType.TYPE15);

    /**
     * Resource key of the description. getDesc reads it on every call, so the text follows the
     * resources in use at that moment.
     */
    private final String _key;
    private final ActuatorsType _newType;

    private ActuatorsTypeBeforeGRIF2016(String key, ActuatorsType newType) {
        _key = key;
        _newType = newType;
    }

    @Override
    public String getDesc() {
        return ResSIL.getString(_key);
    }

    @Override
    public EnumWithDesc[] getValues() {
        return values();
    }

    /**
     * @param old an old type, possibly null
     * @return the current type matching it; the de-energized solenoid valve when the old type is
     *         unknown
     */
    public static ActuatorsType convertToActuatorsType(ActuatorsTypeBeforeGRIF2016 old) {
        // Null, for instance when no type was read, falls back to the same type as TYPE1.
        if (old == null) {
            return ActuatorsType.VALVE_SOLENOID_DE_ENERGIZE;
        }
        return old._newType;
    }
}
