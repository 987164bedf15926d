package Petro.Doc;

/**
 * Component whose failures are counted for each output when it stops it (contribution count of
 * failures).
 */
public interface OComponentWithContributionCountFailures extends OComponentWithRdp {

    /** Name of the state variable of the component. */
    public String getVarNameState();
}
