/*
 * Synthesis-results command whose box is a DBoxComputationResults; the stored case analysis is
 * cast, so it must be a CaseAnalysisRisk.
 */
package Risk.Cmd;

import Computation.CmdShowSynthesisResults;
import Computation.Ihm.BoxComputationSynth;

import Cvt.Document;

import Risk.Box.DBoxComputationResults;
import Risk.Computation.CaseAnalysisRisk;

import java.awt.Window;

public class DCmdShowSynthesisResults extends CmdShowSynthesisResults {

    public DCmdShowSynthesisResults(Window parent, Document doc, CaseAnalysisRisk ca) {
        super(parent, doc, ca);
    }

    public DCmdShowSynthesisResults(Window parent, Document doc) {
        super(parent, doc);
    }

    @Override
    protected BoxComputationSynth createBox() {
        return new DBoxComputationResults(_parent, _doc, (CaseAnalysisRisk) _ca);
    }
}
