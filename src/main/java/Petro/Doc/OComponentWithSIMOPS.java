package Petro.Doc;

/**
 * Equipment stopped during simultaneous operations (SIMOPS) of its geographic zone.
 */
public interface OComponentWithSIMOPS extends OComponent {

    /** Property (CvtBool): the equipment is concerned by the SIMOPS. */
    public static final String PROP_WITH_SIMOPS = "WithSIMOPS";

    /** Name of the boolean variable "the equipment is stopped for SIMOPS". */
    public String getVarNameConditionToSimops();
}
