package SIL.Doc;

/**
 * An element of a SIF that can trip spuriously (its safe failures make the safety function act
 * without demand). Its spurious trips are written in the DAG as a variable of their own, whose
 * frequency gives the number of spurious trips.
 */
public interface WithSpuriousTrip {

    /** Prefix of the variables of the spurious trips in the DAG. */
    String SPURIOUS_PREFIX = "SPURIOUS_";

    /**
     * @return the name of the variable of the spurious trips of this element in the DAG
     */
    String getSpuriousVarName();

    /**
     * @return the expression that stands for the spurious trip of this element in the formula of
     *         its parent (its spurious variable, or the safe failure modes of a component)
     */
    String getSpuriousValue();
}
