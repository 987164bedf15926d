package Petro.Cmd;

import Cvt.Cmd.CmdLogChgPropertyEX;
import Cvt.Document;
import Cvt.Logical.Logical;

import Petro.Doc.Blocs.OLogRotatingMachine;

import Util.Bean.CvtLong;

/**
 * Modifie la référence de la capacité relative d'un équipement (propriété "NkRelTo" : niveau de
 * l'ensemble de composants auquel la capacité relative est rapportée).
 */
public class CmdLogModifierNkRelTo extends CmdLogChgPropertyEX {

	public CmdLogModifierNkRelTo(Document doc) {
		super(doc);
	}

	public CmdLogModifierNkRelTo(Document doc, OLogRotatingMachine log, CvtLong nkRelTo) {
		super(doc, log, OLogRotatingMachine.PROP_NK_REL_TO, nkRelTo);
	}

	/**
	 * Used by clone, where the value is only known as Object. Outside callers must go through the
	 * public constructor and pass a CvtLong.
	 */
	private CmdLogModifierNkRelTo(Document doc, Logical log, Object nkRelTo) {
		super(doc, log, OLogRotatingMachine.PROP_NK_REL_TO, nkRelTo);
	}

	@Override
	public CmdLogModifierNkRelTo clone() {
		return new CmdLogModifierNkRelTo(_doc, _log, _nVal);
	}

	@Override
	public String getXMLID() {
		return "Petro.Cmd.CmdLogModifierNkRelTo";
	}
}
