package Petro.Doc;

/**
 * Equipment started and stopped by conditions: the condition to start and the condition to stop
 * (properties "CondToStart" and "CondToStop", condition sets) give the condition to run.
 */
public interface OComponentWithConditionsToRun extends OComponent {

    /** Condition set to start the equipment. */
    public static final String PROP_CONDITION_TO_START = "CondToStart";

    /** Condition set to stop the equipment. */
    public static final String PROP_CONDITION_TO_STOP = "CondToStop";

    /** Name of the boolean variable "the equipment may run". */
    public String getVarNameConditionToRun();

    /** Name of the boolean variable "the start condition holds". */
    public String getVarNameConditionToStart();

    /** Name of the boolean variable "the stop condition holds". */
    public String getVarNameConditionToStop();
}
