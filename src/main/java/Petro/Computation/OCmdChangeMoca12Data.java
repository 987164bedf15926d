package Petro.Computation;

import Computation.Case.CaseAnalysis;

import Cvt.Document;

import Petri12.Cmd.QCmdChangeMoca12Data;

/**
 * Edition des paramètres du calcul Moca d'un document Petro (options du document ou d'un cas de
 * calcul). Les paramètres propres à Petro (contributions aux pertes, coûts, statistiques) sont
 * dans la même catégorie "Moca" que ceux du moteur.
 */
public class OCmdChangeMoca12Data extends QCmdChangeMoca12Data {

	public OCmdChangeMoca12Data(Document doc) {
		super(doc);
	}

	public OCmdChangeMoca12Data(Document doc, CaseAnalysis ca) {
		super(doc, ca);
	}

	@Override
	public String getXMLID() {
		// The identifier is this class's qualified name written as a fixed string. Moving or
		// renaming the class leaves it unchanged.
		return "Petro.Computation.OCmdChangeMoca12Data";
	}
}
