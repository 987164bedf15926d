package SIL.Doc;

import Bool.Doc.DagVariable;

/**
 * An element whose results are reported in the SIL result tables and reports: a SIF, or a system
 * of SIFs. It is computed as a whole (its own case analysis in the result bank carries its
 * variable name) and gives its PFD or PFH, the SIL reached and a conclusion.
 */
public interface WithReportProp extends DagVariable {

    /**
     * @return true when the element is computed on demand (low demand mode, PFDavg), false when it
     *         is computed in high demand or continuous mode (PFH)
     */
    boolean isPFD();

    /**
     * @return true when the element was modified since its last computation, so its results are no
     *         longer valid
     */
    boolean isInvalidate();

    /**
     * @return the SIL given by the computed PFD (or PFH), -1 when there is no result
     */
    int getComputedSil();

    /**
     * @return the risk reduction factor, 1/PFDavg
     */
    double getComputedRRF();

    /**
     * @return the highest SIL that the architecture allows (hardware fault tolerance)
     */
    int getMaxSILOfArchitecture();

    /**
     * @return the SIL reached: the lowest of the architectural limit and of the SIL given by the
     *         PFD or PFH
     */
    int getAchievedSIL();

    /**
     * @param var a variable of the element (itself or one of its sub-variables)
     * @return the PFDavg of the variable in PFD mode, its PFH otherwise
     */
    double getPFDorPFH(DagVariable var);

    /**
     * @return the PFDavg of the element in PFD mode, its PFH otherwise
     */
    double getPFDorPFH();

    /**
     * @return the conclusion (requirement reached or not) shown to the user
     */
    String getConclusion();

    /**
     * @return the remarks explaining what limits the SIL reached
     */
    String getRemark();
}
