package Risk.Box;

import Bool.Computation.Riskmatrix.ResultBoxRiskMatrix;

import Cvt.Document;

import Risk.Computation.CaseAnalysisRisk;

import java.awt.Window;

/**
 * Box of the results of a computation of a risk model: the results of the boolean computation
 * and the positions of the consequences in the risk matrices, each of them in the two phases of
 * the computation (current and revised risk, see {@link Risk.Computation.CATargetWithPhase}).
 */
public class ResultBoxRisk extends ResultBoxRiskMatrix {

    /**
     * @param parent the parent window
     * @param doc the document
     * @param ca the case analysis of the risk model
     */
    public ResultBoxRisk(Window parent, Document doc, CaseAnalysisRisk ca) {
        // Only a CaseAnalysisRisk is accepted here. Everything else, including the risk matrix
        // positions, comes from ResultBoxRiskMatrix.
        super(parent, doc, ca);
    }
}
