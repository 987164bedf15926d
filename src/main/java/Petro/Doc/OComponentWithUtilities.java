package Petro.Doc;

/** Component with flows for utilities. */
public interface OComponentWithUtilities extends OComponentWithFlow {

    /** Condition set of utilities (Bloc, Plug). */
    public static final String PROP_UTILITIES = "Utilities";

    /** For external, internal name.
     */
    public String getVarNameConditionUtilitiesK();

    /** For external, internal name.
     */
    public String getVarNameConditionUtilitiesP();

    /** For external, internal name of temperature. */
    public String getVarNameDuc();

    /** Type flow for utilities. */
    public enum UtilityFlow {

        /** Capital costs of utilities (Bloc & Plug). */
        condition_utilities_K,

        /** Operating costs of utilities (Bloc & Plug). */
        condition_utilities_P,

        /** Temperature differences for mass flows (Bloc & Plug). */
        Duc

    }


}
