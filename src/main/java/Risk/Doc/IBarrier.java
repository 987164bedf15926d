package Risk.Doc;

import ETree.Doc.ELogBarrierLaw;

import Util.Appl.Option.OptionsToolsInterface;

import java.io.IOException;

/**
 * A barrier met on the path of a LOPA scenario, as it is written in the "_BARS" variables of the
 * LOPA: the failure (or, for a success branch, the success) of a barrier law.
 */
public interface IBarrier {

    /**
     * @return the barrier law, never null
     */
    ELogBarrierLaw getBarrierLaw();

    /**
     * @return true when the scenario takes the success branch of the barrier
     */
    boolean isSuccess();

    /**
     * Writes the term of this barrier in a conjunction of barriers: the variable of the barrier
     * law, negated for a success branch.
     *
     * @param formulaWriter the formulas part of the DAG
     * @param opts the computation options
     * @throws IOException when writing fails
     */
    void printEquation(Appendable formulaWriter, OptionsToolsInterface opts) throws IOException;
}
