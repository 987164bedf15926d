package Petro.Cmd;

import Cvt.Cmd.CmdLogChgPropertyEX;
import Cvt.Document;
import Cvt.Logical.Logical;

import Petro.Doc.LogProp.OTabProfile;
import Petro.Util.Compiler.OCompilHelper;

/**
 * Modifie le profil de production (table de profils et coefficient) d'un composant : le profil est
 * compilé pour le composant, puis remplace l'ancien.
 */
public class CmdLogModifierProfile extends CmdLogChgPropertyEX {

	public CmdLogModifierProfile(Document doc) {
		super(doc);
	}

	public CmdLogModifierProfile(Document doc, Logical log, String key, OTabProfile newVal) {
		super(doc, log, key, newVal);
	}

	@Override
	public void firstdo() {
		if (_nVal instanceof OTabProfile) {
			OCompilHelper oCompil = new OCompilHelper();
			oCompil.init(_doc.getLogicalManager(), _log);
			// Parsing type and target are left to OTabProfile.compile. The profile is compiled
			// before super.firstdo stores it.
			OTabProfile.compile(_doc, _log, (OTabProfile) _nVal, oCompil);
		}
		super.firstdo();
	}

	@Override
	public CmdLogModifierProfile clone() {
		return new CmdLogModifierProfile(_doc, _log, _key, (OTabProfile) _nVal);
	}

	@Override
	public String getXMLID() {
		return "Petro.Cmd.CmdLogModifierProfile";
	}
}
