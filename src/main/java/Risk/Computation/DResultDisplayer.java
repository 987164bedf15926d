package Risk.Computation;

import Computation.Bank.BankTree;
import Computation.Case.CaseAnalysis;
import Computation.DefaultResultDisplayer;
import Computation.Ihm.LoadCasesBoxWaiting;

import Cvt.Document;

import Risk.Cmd.DCmdShowSynthesisResults;

import Util.Action.Action;

import java.awt.Window;

public class DResultDisplayer extends DefaultResultDisplayer {


    public DResultDisplayer(Document doc, CaseAnalysis ca, CaseAnalysis defaultDest) {
        super(doc, ca, defaultDest);
    }

    public DResultDisplayer() {
    }

    /**
     * Permet d'afficher un résultat. Le résultat à afficher doit indiquer son type.
     * Par défaut le résultat affiché est celui du calcul saisi dans les options.
     *
     * @param parent Composant par lequel le résultat doit être représenté
     * @param action Action provoquant l'ouverture du résultat
     * @return zero
     * @see #getCA
     */
    public long showResult(Window parent, Action action) {
        // Uses the destination analysis when the compute manager allows it, otherwise the current
        // one. Both are cast to CaseAnalysisRisk.
        CaseAnalysisRisk ca = canDisplayCADestFromComputeManager(action) ? (CaseAnalysisRisk) getCADest() : (CaseAnalysisRisk) getCA();
        DCmdShowSynthesisResults cmd = new DCmdShowSynthesisResults(parent, getDocument(), ca);
        // Non-modal, so the result window does not block the caller. The method always returns 0.
        cmd.setModal(false);
        cmd.firstdo();
        return 0L;
    }


    /**
     * Permet d'afficher directement une étude de calcul
     *
     * @param parent : composant par lequel le résultat doit être représenté
     * @param doc    : document courant
     * @param ca     : étude de calcul correspondant au résultat à afficher
     * @param tree   : tree pour lequel le résultat doit être affiché
     */
    public void displaySynthesisResults(Window parent, Document doc, CaseAnalysis ca, BankTree tree) {
        // An unloaded analysis is loaded first through a modal waiting box, so the synthesis opens
        // with its data.
        if (!ca.isLoaded()) {
            LoadCasesBoxWaiting box = new LoadCasesBoxWaiting(doc, ca, tree);
            box.DoModal();
        }
        DCmdShowSynthesisResults cmd = new DCmdShowSynthesisResults(parent, doc, (CaseAnalysisRisk) ca);
        cmd.setModal(false);
        cmd.firstdo();
    }

}
