package Computation;

import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;

import Util.Exception.GrifException;
import Util.Logging.GRIFMessages;

import java.io.IOException;

/**
 * What an engine needs from a model (a document's data manager) to compute it: checking the
 * model, writing it in the engine's language, and linking the engine's identifiers back to the
 * objects of the document.
 */
public interface EngineComputeHelper
{
    /**
     * Checks that the model can be computed with the options of the case analysis.
     * @param ca the case analysis to compute
     * @param sb receives the errors and warnings found
     * @return false when the model can't be computed
     */
    boolean verifyModel(CaseAnalysis ca, GRIFMessages sb);

    /**
     * Writes the model in the engine's input language.
     */
    void writeDataEngine(CaseAnalysis ca, Appendable wr) throws IOException, GrifException;

    /**
     * Makes the target of a result read from the engine.
     * @param ca the computed case analysis
     * @param dataType type of the objects the engine identifier refers to
     * @param engineID identifier of the target in the engine
     * @param onComputedDoc true to look for the objects in the document saved with the case
     * @return a target linked to the matching object, or a target not connected
     */
    CATarget createTarget(CaseAnalysis ca, int dataType, String engineID, boolean onComputedDoc);

    /**
     * Fills the connections of the case analysis between engine identifiers and objects
     * (CaseAnalysis.addConnection).
     */
    void createConnectionMap(CaseAnalysis ca);
}
