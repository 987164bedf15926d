package Petro.Cmd;

import Computation.Case.CaseAnalysis;
import Computation.ResultDisplayer;

import Cvt.Document;

import Petri12.Cmd.QCmdComputeMoca;

import Petro.Computation.Ihm.OResultDisplayer;

import java.awt.Window;

/**
 * Lancement du calcul Moca d'un document Petro : le document est exporté en modèle Petri12, calculé,
 * puis ses résultats sont affichés par la synthèse Petro.
 */
public class OCmdComputeMoca extends QCmdComputeMoca {

	public OCmdComputeMoca(Document doc, CaseAnalysis dest) {
		super(doc, dest);
	}

	public OCmdComputeMoca(Document doc, Window parent, CaseAnalysis dest) {
		super(doc, parent, dest);
	}

	public OCmdComputeMoca(Document doc, Window parent, CaseAnalysis caCompute, CaseAnalysis caDest) {
		super(doc, parent, caCompute, caDest);
	}

	@Override
	protected ResultDisplayer getResultDisplayer(Document doc, CaseAnalysis caCompute, CaseAnalysis caDest) {
		// The only override: results are displayed by OResultDisplayer, which receives both the
		// computed case and the destination case.
		return new OResultDisplayer(doc, caCompute, caDest);
	}
}
