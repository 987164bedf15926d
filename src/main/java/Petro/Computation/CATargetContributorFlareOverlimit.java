package Petro.Computation;

import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;
import Computation.Case.CaseAnalysis;

import Cvt.Logical.Logical;

import Moca.Computation.MocaEngineManager;

import Petro.Res.ResPetro;

/**
 * Cible d'un calcul : l'indicatrice "la torche (flare) reçoit plus que sa capacité", variable exportée sous le nom <code>torche_Overlimit</code>.
 */
public class CATargetContributorFlareOverlimit extends CATargetLogical {

	/** Suffixe du nom de la variable exportée. */
	public static final String SUFFIX = "_Overlimit";

	public CATargetContributorFlareOverlimit(Logical component, String engineID) {
		super(component, engineID);
	}

	/** @return la cible si le nom est "composant_Overlimit" pour un composant du document, null sinon */
	public static CATargetContributorFlareOverlimit createTarget(CaseAnalysis ca, String nameInGRIF) {
		// The second test rejects the bare suffix, which would leave an empty component name.
		// Names ending in _OverlimitEmpty or _OverlimitFull do not end with "_Overlimit", so they
		// never match here.
		if (!nameInGRIF.endsWith(SUFFIX) || nameInGRIF.length() == SUFFIX.length()) {
			return null;
		}
		Logical comp = CATargetComponentState.findComponent(ca, nameInGRIF.substring(0, nameInGRIF.length() - SUFFIX.length()));
		if (comp == null) {
			return null;
		}
		// The engine ID keeps the name as read, passed through MocaEngineManager.quote.
		// updateEngineID rebuilds it from getExport() plus the suffix, with no quote call.
		return new CATargetContributorFlareOverlimit(comp, MocaEngineManager.quote(nameInGRIF));
	}

	public static String getTargetEngineId(Logical component) {
		return component.getExport() + SUFFIX;
	}

	@Override
	public void updateEngineID() {
		_engineID = getTargetEngineId(_logical);
	}

	@Override
	public CATarget clone() {
		return new CATargetContributorFlareOverlimit(_logical, _engineID);
	}

	@Override
	public String getUserFriendlyExport() {
		return getTargetName() + " ( " + ResPetro.getString("DLG_RESULT_FLARE_OVERLIMIT") + " )";
	}
}
