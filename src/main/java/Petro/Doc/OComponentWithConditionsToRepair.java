package Petro.Doc;

/**
 * Equipment whose repairs wait for conditions: before the failure to start (FTS) repairs, and
 * before the repairs of degraded (D), critical (C) and additional (A) failures.
 */
public interface OComponentWithConditionsToRepair extends OComponent {

    /** Name of the boolean variable "the repair of a failure to start may begin". */
    public String getVarNameConditionToRepearFTS();

    /** Name of the boolean variable "the repair of a degraded failure may begin". */
    public String getVarNameConditionToRepearD();

    /** Name of the boolean variable "the repair of a critical failure may begin". */
    public String getVarNameConditionToRepearC();

    /** Name of the boolean variable "the repair of an additional failure may begin". */
    public String getVarNameConditionToRepearA();
}
