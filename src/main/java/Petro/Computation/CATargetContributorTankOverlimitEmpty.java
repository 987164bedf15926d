package Petro.Computation;

import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;
import Computation.Case.CaseAnalysis;

import Cvt.Logical.Logical;

import Moca.Computation.MocaEngineManager;

import Petro.Res.ResPetro;

/**
 * Cible d'un calcul : l'indicatrice "le réservoir est vide et ne peut plus fournir", variable exportée sous le nom <code>reservoir_OverlimitEmpty</code>.
 */
public class CATargetContributorTankOverlimitEmpty extends CATargetLogical {

	/** Suffixe du nom de la variable exportée. */
	public static final String SUFFIX = "_OverlimitEmpty";

	public CATargetContributorTankOverlimitEmpty(Logical component, String engineID) {
		super(component, engineID);
	}

	/** @return la cible si le nom est "composant_OverlimitEmpty" pour un composant du document, null sinon */
	public static CATargetContributorTankOverlimitEmpty createTarget(CaseAnalysis ca, String nameInGRIF) {
		// The second test rejects the bare suffix, which would leave an empty component name. This
		// suffix and "_OverlimitFull" do not end with each other, so at most one tank target
		// matches a name.
		if (!nameInGRIF.endsWith(SUFFIX) || nameInGRIF.length() == SUFFIX.length()) {
			return null;
		}
		Logical comp = CATargetComponentState.findComponent(ca, nameInGRIF.substring(0, nameInGRIF.length() - SUFFIX.length()));
		if (comp == null) {
			return null;
		}
		// The engine ID keeps the name as read, passed through MocaEngineManager.quote.
		// updateEngineID rebuilds it from getExport() plus the suffix, with no quote call.
		return new CATargetContributorTankOverlimitEmpty(comp, MocaEngineManager.quote(nameInGRIF));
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
		return new CATargetContributorTankOverlimitEmpty(_logical, _engineID);
	}

	@Override
	public String getUserFriendlyExport() {
		return getTargetName() + " ( " + ResPetro.getString("DLG_RESULT_TANK_OVERLIMIT_EMPTY") + " )";
	}
}
