/*
 * Opens the window that compares results of case analyses across several documents, but only when
 * every analysis has a last computation that passes OCmdShowSynthesisResults.checkErrors. firstdo
 * checks all analyses and, if any fails, shows one error dialog and stops. Otherwise it makes the
 * command non-modal and hands over to the base command, which shows the box returned by createBox.
 */
package Petro.Computation;

import Computation.CmdShowComparedResults;
import Computation.Ihm.BoxComputationCompared;

import Cvt.Document;
import Cvt.Res.ResCvt;

import Moca.Computation.MocaCaseAnalysisForVars;

import Petro.Computation.Ihm.Compared.OBoxComputationComparedResults;

import java.awt.Window;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class OCmdShowComparedResults extends CmdShowComparedResults<OMocaCaseAnalysis> {

    /**
     * Private, and the shown code only ever sets it to false, so after one failed check every
     * later firstdo on this command also stops at the dialog.
     */
    private boolean doFirstDo = true;

    /**
     * Ce constructeur prend en paramètre les {@link OMocaCaseAnalysis}.
     */
    public OCmdShowComparedResults(final Window parent, final Document doc,
            final Map<Document, List<OMocaCaseAnalysis>> caseAnalysis) {
        super(parent, doc, caseAnalysis);

    }

    @Override
    public void firstdo() {
        // The walk goes on after a failure, so each remaining analysis is still checked.
        // checkErrors runs without loop search, yet it can open its own error box for each failing
        // analysis before the summary dialog appears.
        _caseAnalysis.values().stream().flatMap(Collection::stream).forEach(c -> {
            MocaCaseAnalysisForVars ca=(MocaCaseAnalysisForVars)c;
            if (ca == null || ca.getLastComputing() == null) {
                doFirstDo = false;
            }
            else {
                if (!OCmdShowSynthesisResults.checkErrors(_parent, _doc, ca, false)) {
                    doFirstDo = false;
                }
            }
        });
        if (!doFirstDo) {
            JOptionPane.showMessageDialog(_parent, ResCvt.getString("DLG_COMPARE_RESULT_NOT_VALID_ERROR_MESSAGE"),
                    ResCvt.getString("DLG_COMPARE_RESULT_NOT_VALID_ERROR_TITLE"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        setModal(false);
        super.firstdo();
    }

    @Override
    protected BoxComputationCompared createBox() {
        return new OBoxComputationComparedResults(_parent, _doc, _caseAnalysis);
    }
}
