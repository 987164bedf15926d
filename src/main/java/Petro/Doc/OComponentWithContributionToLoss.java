package Petro.Doc;

/**
 * Component whose stops count in the contributions to the production losses (contributors,
 * data type 93).
 */
public interface OComponentWithContributionToLoss extends OComponentWithFlow {

    /** Name of the boolean variable "the component contributes to the current losses". */
    public String getVarNameConditionToContrib();
}
