package Petro.Doc;

/**
 * Output (target) of the network: its production is computed.
 */
public interface OComponentOutput extends OComponentWithProductionLevels, OComponentWithProfile {

    /** True when the output has at least one computed flow. */
    public boolean isUseFull();
}
