package SIL;

import Util.EnumWithDesc;

/**
 * Type of instrument of a SIL component ("TypeInstru" property): a type of sensor
 * ({@link SensorsType}), of actuator ({@link ActuatorsType}) or of logic solver
 * ({@link SolverType}). Each type belongs to a category of instruments, used to filter the
 * component database.
 */
public interface SComponentType extends EnumWithDesc {

    /**
     * @return the category of instruments of the type
     */
    InstrumentCat getCategory();

    /**
     * @return the resource key of the description of the type
     */
    String getKey();
}
