package Petro.Cmd;

import Cvt.Document;

import Petri12.Cmd.QCmdVarChgFL;

import Petro.Doc.OLogVar;

/**
 * Changement de la définition (ou de la valeur) d'une variable Petro. La variable d'un document
 * Petro suit les règles des variables des modèles Petri12 : une valeur numérique en fait une
 * constante de valeur initiale, une expression devient sa définition.
 */
public class OCmdLogChgLF extends QCmdVarChgFL {

	public OCmdLogChgLF(Document doc, OLogVar log, String code) {
		super(doc, log, code);
	}

	public OCmdLogChgLF(Document doc) {
		super(doc);
	}

	@Override
	public OCmdLogChgLF clone() {
		// The clone targets the same variable with the same code.
		return new OCmdLogChgLF(_doc, (OLogVar) _log, _code);
	}

	@Override
	public String getXMLID() {
		return "Petro.Cmd.OCmdLogChgLF";
	}
}
