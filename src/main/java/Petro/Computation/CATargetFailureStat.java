package Petro.Computation;

import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;
import Computation.Case.CaseAnalysis;

import Cvt.Logical.Logical;

import Moca.Computation.MocaEngineManager;

import Petro.Util.FailureStatCode;

/**
 * Statistique d'une défaillance d'un composant (place du modèle exporté dont le nom est <code>composant_FS_code</code>, par exemple "P1_FS_C" ou "P1_FS_A2") : ses temps de séjour donnent le nombre et la durée des défaillances.
 */
public class CATargetFailureStat extends CATargetLogical {

	/** Séparateur entre le nom du composant et le code de la défaillance. */
	public static final String SEP = "_FS_";

	private final FailureStatCode _failure;

	public CATargetFailureStat(Logical component, FailureStatCode failure, String engineID) {
		super(component, engineID);
		_failure = failure;
	}

	/**
	 * @return la cible si le nom est "composant_FS_code" pour un composant du document et un code
	 *         de défaillance ({@link FailureStatCode#getCode()}), null sinon
	 */
	public static CATargetFailureStat createTarget(CaseAnalysis ca, String nameInGRIF) {
		// lastIndexOf keeps a "_FS_" inside the component name: "A_FS_B_FS_C" gives component
		// "A_FS_B" and code "C". idx <= 0 rejects a missing separator and an empty component name.
		int idx = nameInGRIF.lastIndexOf(SEP);
		if (idx <= 0) {
			return null;
		}
		// The code is parsed before the component is looked up. Either failure returns null, so no
		// target is built from half a match.
		FailureStatCode code = FailureStatCode.parse(nameInGRIF.substring(idx + SEP.length()));
		if (code == null) {
			return null;
		}
		Logical comp = CATargetComponentState.findComponent(ca, nameInGRIF.substring(0, idx));
		if (comp == null) {
			return null;
		}
		return new CATargetFailureStat(comp, code, MocaEngineManager.quote(nameInGRIF));
	}

	/** @return le code de la défaillance */
	public FailureStatCode getFailure() {
		return _failure;
	}

	public static String getTargetEngineId(Logical component, FailureStatCode failure) {
		return component.getExport() + SEP + failure.getCode();
	}

	@Override
	public void updateEngineID() {
		_engineID = getTargetEngineId(_logical, _failure);
	}

	@Override
	public CATarget clone() {
		// Passes _failure.clone() rather than the same reference.
		return new CATargetFailureStat(_logical, _failure.clone(), _engineID);
	}

	@Override
	public String getUserFriendlyExport() {
		return getTargetName() + " ( " + _failure + " )";
	}
}
