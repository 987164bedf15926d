package Petro.Computation.Ihm;

import Computation.Bank.BankTree;
import Computation.Case.CaseAnalysis;
import Computation.Ihm.LoadCasesBoxWaiting;

import Cvt.Document;

import Moca.Computation.DefaultMocaResultDisplayer;
import Moca.Computation.MocaCaseAnalysisForVars;

import Petro.Computation.OCmdShowComparedResults;
import Petro.Computation.OCmdShowSynthesisResults;
import Petro.Computation.OMocaCaseAnalysis;

import Util.Action.Action;

import java.awt.Window;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Affichage des résultats d'un calcul Petro : la synthèse de disponibilité de production
 * (production, contributions aux pertes, coûts...) et la comparaison de plusieurs calculs.
 */
public class OResultDisplayer extends DefaultMocaResultDisplayer {

	public OResultDisplayer(Document doc, CaseAnalysis ca, CaseAnalysis defaultDest) {
		super(doc, ca, defaultDest);
	}

	public OResultDisplayer() {
		super();
	}

	/**
	 * Ouvre la synthèse du calcul (ou du cas de destination quand le gestionnaire de calculs l'a
	 * déjà mis à jour), sans bloquer l'appelant.
	 */
	@Override
	public long showResult(Window parent, Action action) {
		// The destination case is shown only when one is set and the compute manager allows it.
		// Otherwise the computed case is shown.
		boolean dest = getCADest() != null && canDisplayCADestFromComputeManager(action);
		CaseAnalysis ca = dest ? getCADest() : getCA();
		// Cases without variables fall back to the inherited display.
		if (!(ca instanceof MocaCaseAnalysisForVars)) {
			return super.showResult(parent, action);
		}
		OCmdShowSynthesisResults cmd = new OCmdShowSynthesisResults(parent, getDocument(), (MocaCaseAnalysisForVars) ca);
		// The window is non-modal, so this returns at once with 0.
		cmd.setModal(false);
		cmd.firstdo();
		return 0L;
	}

	@Override
	public void displaySynthesisResults(Window parent, Document doc, CaseAnalysis ca, BankTree tree) {
		// An unloaded case is first loaded through a modal waiting box, before the synthesis is
		// opened.
		if (!ca.isLoaded()) {
			LoadCasesBoxWaiting box = new LoadCasesBoxWaiting(doc, ca, tree);
			box.DoModal();
		}
		if (!(ca instanceof MocaCaseAnalysisForVars)) {
			super.displaySynthesisResults(parent, doc, ca, tree);
			return;
		}
		OCmdShowSynthesisResults cmd = new OCmdShowSynthesisResults(parent, doc, (MocaCaseAnalysisForVars) ca);
		cmd.setModal(false);
		cmd.firstdo();
	}

	/**
	 * Compare les calculs Petro donnés (les autres sont ignorés) ; ceux qui ne sont pas chargés le
	 * sont d'abord.
	 */
	@Override
	public void displayCompareResults(Window parent, Map<Document, List<CaseAnalysis>> caDests, BankTree tree) {
		// Insertion order keeps the documents in caDests order. firstDoc is the first document
		// that has a Petro case.
		Map<Document, List<OMocaCaseAnalysis>> cases = new LinkedHashMap<>();
		Document firstDoc = null;
		for (Map.Entry<Document, List<CaseAnalysis>> entry : caDests.entrySet()) {
			List<OMocaCaseAnalysis> lst = new ArrayList<>();
			for (CaseAnalysis ca : entry.getValue()) {
				if (!(ca instanceof OMocaCaseAnalysis)) {
					continue;
				}
				if (!ca.isLoaded()) {
					LoadCasesBoxWaiting box = new LoadCasesBoxWaiting(entry.getKey(), ca, tree);
					box.DoModal();
				}
				lst.add((OMocaCaseAnalysis) ca);
			}
			// Documents without any Petro case are left out.
			if (!lst.isEmpty()) {
				cases.put(entry.getKey(), lst);
				if (firstDoc == null) {
					firstDoc = entry.getKey();
				}
			}
		}
		// Without a Petro case there is nothing to compare, so no window opens.
		if (cases.isEmpty()) {
			return;
		}
		OCmdShowComparedResults cmd = new OCmdShowComparedResults(parent, firstDoc, cases);
		cmd.firstdo();
	}
}
