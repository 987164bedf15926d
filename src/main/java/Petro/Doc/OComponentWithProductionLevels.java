package Petro.Doc;

/**
 * Output component whose production levels are histogrammed (percentage of the reference
 * production reached).
 */
public interface OComponentWithProductionLevels extends OComponentWithFlow {

    /** Name of the variable summing the produced flows. */
    public String getVarNameFlowSum();

    /** Name of the variable summing the reference flows. */
    public String getVarNameFlowRef();
}
