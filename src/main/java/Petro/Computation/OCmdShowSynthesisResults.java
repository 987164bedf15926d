/*
 * Opens the synthesis-results window for one case analysis after checkErrors reads the engine's
 * StdErr file and decides whether the results can be used. The comparison command uses checkErrors
 * as well. firstdo runs it with loop search and, on success, makes the command non-modal and
 * defers to the base command, which shows the box from createBox.
 */
package Petro.Computation;

import Computation.CmdShowSynthesisResults;
import Computation.Ihm.BoxComputationSynth;

import Cvt.Box.BoxLaunchError;
import Cvt.Document;
import Cvt.Res.ResCvt;

import Moca.Computation.MocaCaseAnalysisForVars;
import Moca.MocaLoopFinder;

import Petro.Box.OBoxLoopAnalysis;
import Petro.Computation.Ihm.OBoxComputationResults;

import Util.File.FileCopyUtility;
import Util.Logging.Loggeur;

import java.awt.Window;
import java.io.File;
import java.io.IOException;

public class OCmdShowSynthesisResults extends CmdShowSynthesisResults {

    public OCmdShowSynthesisResults(Window parent, Document doc, MocaCaseAnalysisForVars ca) {
        super(parent, doc, ca);
    }

    public OCmdShowSynthesisResults(Window parent, Document doc) {
        super(parent, doc);
    }

    private static void displayErrors(Window parent, String errors) {
        BoxLaunchError errbox = new BoxLaunchError(parent, ResCvt.getString("GLOBAL_ERROR"));
        errbox.append(errors);
        errbox.DoModal();
    }

    /**
     * Rules, in order: no error text means results are usable only if a last computation exists.
     * With ContinueOnError set and at least one history done, the answer is true. A found
     * allocation loop opens the loop-analysis window and gives false. Text containing "Balance
     * allocation not nul" gives true with no message. Otherwise the errors are shown, and the
     * answer is whether any history was done.
     */
    public static boolean checkErrors(Window parent, Document doc, MocaCaseAnalysisForVars ca, boolean checkLoop) {
        StringBuilder errors = new StringBuilder();
        File err = null;
        try {
            err = ca.getFile("StdErr");
            // A read failure is only logged, and whatever text was read, possibly none, is judged
            // by the rules that follow.
            FileCopyUtility.readTextFile(err, errors);
        }
        catch (IOException e) {
            Loggeur.log(e);
        }
        if (errors.length() == 0) {
            return ca.getLastComputing() != null;
        }
        // NbHstDone must be strictly positive; a missing or zero count means no usable histories.
        boolean histoDones = ca.getParams().getLongProperty("Moca", "NbHstDone") > 0l;
        if (ca.getParams().isProperty("Moca", "ContinueOnError") && histoDones) {
            return true;
        }
        if (checkLoop) {
            // Recherche des boucles d'allocation
            // Si boucle trouvée => ouverture de la fenêtre d'analyse des boucles
            MocaLoopFinder finder = new MocaLoopFinder();
            try {
                // A parse failure of the error file is logged and gives false, without the error
                // box.
                finder.parseFile(err);
            }
            catch (Exception e) {
                Loggeur.log(e);
                return false;
            }
            if (finder.loopError()) {
                finder.run();
                OBoxLoopAnalysis loopbox = new OBoxLoopAnalysis(parent, doc);
                loopbox.setMocaLoopFinder(finder);
                loopbox.DoVisible();
                return false;
            }
        }
        if (errors.toString().contains("Balance allocation not nul")) {
            return true;
        }
        displayErrors(parent, errors.toString());
        return histoDones;
    }

    @Override
    public void firstdo() {
        MocaCaseAnalysisForVars ca = (MocaCaseAnalysisForVars) _ca;
        // Loop search is on here, so an allocation loop opens the loop-analysis window instead of
        // the results.
        if (!checkErrors(_parent, _doc, ca, true)) {
            return;
        }
        setModal(false);
        super.firstdo();
    }

    @Override
    protected BoxComputationSynth createBox() {
        return new OBoxComputationResults(_parent, _doc, (MocaCaseAnalysisForVars) _ca);
    }
}
