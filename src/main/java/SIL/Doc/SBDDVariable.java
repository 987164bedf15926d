package SIL.Doc;

import Bool.Doc.DagVariable;

/**
 * Variable of the architecture of a SIF: the SIF itself, its parts, their chanels, the groups of
 * actuators and the components. Each one is a variable of the DAG written for the boolean engine
 * and sits under a parent, up to the SIF which has none.
 */
public interface SBDDVariable extends DagVariable {

    /**
     * @return the variable holding this one, null for a SIF (or a variable not yet placed)
     */
    SBDDVariable getParent();

    /**
     * @return the code of the variable in its SIF (for example "S1.2" for a sensor), null for a
     *         SIF
     */
    String getCode();
}
