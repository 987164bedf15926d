package SIL;

import SIL.Res.ResSIL;

import Util.EnumWithDesc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Category of instruments, gathering the types of instruments ({@link SComponentType}) of the
 * components: sensors, switches, detectors, inputs, relays, transmitters, outputs, valves and
 * miscellaneous instruments. Used to filter the component database by category, then by type.
 */
public enum InstrumentCat implements EnumWithDesc {
    SENSOR("DLG_SIFCOMP_COMP_CAT_SENSOR"),
    SWITCH("DLG_SIFCOMP_COMP_CAT_SWITCH"),
    DETECTOR("DLG_SIFCOMP_COMP_CAT_DETECTOR"),
    TRANSMITTER("DLG_SIFCOMP_COMP_CAT_TRANSMITTER"),
    INPUT("DLG_SIFCOMP_COMP_CAT_INPUT"),
    RELAY("DLG_SIFCOMP_COMP_CAT_RELAY"),
    OUPUT("DLG_SIFCOMP_COMP_CAT_OUPUT"),
    VALVE("DLG_SIFCOMP_COMP_CAT_VALVE"),
    MISC("DLG_SIFCOMP_COMP_CAT_MISC");

    private final String _key;

    private InstrumentCat(String key) {
        _key = key;
    }

    public String getKey() {
        return _key;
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
     * Lists and combo boxes show the translated description. Code that needs the constant's name
     * must call name(), not toString().
     */
    @Override
    public String toString() {
        return getDesc();
    }

    /**
     * @param typeClass the enumeration of the types looked for (sensors, actuators or solvers)
     * @return the types of this enumeration in this category, sorted by description
     */
    public List<SComponentType> getInstruments(Class<? extends SComponentType> typeClass) {
        List<SComponentType> result = new ArrayList<>();
        // getEnumConstants gives null when the class is not an enum, and this returns an empty
        // list instead of failing.
        SComponentType[] types = typeClass.getEnumConstants();
        if (types == null) {
            return result;
        }
        for (SComponentType type : types) {
            // Enum constants are single instances, so identity is enough. A type whose category is
            // null is never in any category.
            if (type.getCategory() == this) {
                result.add(type);
            }
        }
        return EnumWithDesc.getSortedEnums(result);
    }

    /**
     * @param types types of instruments (the same type may be given several times, null is skipped)
     * @return the categories of these types, each once, sorted by description
     */
    public static List<InstrumentCat> getCategories(Collection<? extends SComponentType> types) {
        // The EnumSet keeps each category once, however many types share it. Its order is then
        // replaced by the sort on descriptions.
        Set<InstrumentCat> cats = EnumSet.noneOf(InstrumentCat.class);
        for (SComponentType type : types) {
            // Null types and types without a category are skipped instead of failing.
            if (type != null && type.getCategory() != null) {
                cats.add(type.getCategory());
            }
        }
        return EnumWithDesc.getSortedEnums(cats);
    }
}
