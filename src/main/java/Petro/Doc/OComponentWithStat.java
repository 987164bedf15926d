package Petro.Doc;

/**
 * Equipment stopped by a statistics bloc (shutdown events).
 */
public interface OComponentWithStat extends OComponent {

    /** Name of the boolean variable "the equipment is shut down". */
    public String getVarNameConditionToShutdown();
}
