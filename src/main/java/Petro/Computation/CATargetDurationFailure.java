package Petro.Computation;

import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;
import Computation.Case.CaseAnalysis;

import Cvt.Logical.Logical;

import Moca.Computation.MocaEngineManager;

import Petro.Res.ResPetro;
import Petro.Util.FailureStatCode;

/**
 * Cible d'un calcul : la durée des défaillances, variable exportée sous le nom
 * <code>composant_Duration_code</code> pour une défaillance d'un composant (par exemple "P1_Duration_C",
 * "P1_Duration_A2"), ou <code>sortie_Duration_total</code> / <code>sortie_Duration_partial</code> pour
 * les défaillances totales ou partielles d'une sortie (durée de chaque défaillance, voir
 * Petro.Export.OExportDurationFailures).
 */
public class CATargetDurationFailure extends CATargetLogical {

	/** Séparateur entre le nom du composant et le code de la défaillance. */
	public static final String SEP = "_Duration_";
	/** Code des défaillances totales d'une sortie. */
	public static final String TOTAL = "total";
	/** Code des défaillances partielles d'une sortie. */
	public static final String PARTIAL = "partial";

	/** Défaillance du composant, null pour les défaillances d'une sortie. */
	private final FailureStatCode _failure;
	/** Pour une sortie : défaillances totales (true) ou partielles (false) ; null pour un composant. */
	private final Boolean _total;

	public CATargetDurationFailure(Logical component, FailureStatCode failure, String engineID) {
		super(component, engineID);
		_failure = failure;
		_total = null;
	}

	/**
	 * @param output la sortie
	 * @param total défaillances totales (true) ou partielles (false)
	 */
	public CATargetDurationFailure(Logical output, boolean total, String engineID) {
		super(output, engineID);
		_failure = null;
		_total = Boolean.valueOf(total);
	}

	/**
	 * @return la cible si le nom est "composant_Duration_code" pour un composant du document et un code
	 *         de défaillance ({@link FailureStatCode#getCode()}) ou "total" / "partial", null sinon
	 */
	public static CATargetDurationFailure createTarget(CaseAnalysis ca, String nameInGRIF) {
		// lastIndexOf lets a component name contain the separator: "A_Duration_B_Duration_C" gives
		// component "A_Duration_B" and code "C". idx <= 0 rejects a missing separator (-1) and an
		// empty component name (0).
		int idx = nameInGRIF.lastIndexOf(SEP);
		if (idx <= 0) {
			return null;
		}
		// A name ending with the separator leaves an empty code. That code is not "total" or
		// "partial", so it goes to FailureStatCode.parse.
		String code = nameInGRIF.substring(idx + SEP.length());
		// The component is looked up before the code is checked, so an unknown component returns
		// null whatever the code.
		Logical comp = CATargetComponentState.findComponent(ca, nameInGRIF.substring(0, idx));
		if (comp == null) {
			return null;
		}
		// "total" and "partial" are tested before parse, so these two words are never read as
		// failure codes.
		if (TOTAL.equals(code) || PARTIAL.equals(code)) {
			return new CATargetDurationFailure(comp, TOTAL.equals(code), MocaEngineManager.quote(nameInGRIF));
		}
		FailureStatCode failure = FailureStatCode.parse(code);
		if (failure == null) {
			return null;
		}
		return new CATargetDurationFailure(comp, failure, MocaEngineManager.quote(nameInGRIF));
	}

	/** @return le code de la défaillance, null pour les défaillances d'une sortie */
	public FailureStatCode getFailure() {
		return _failure;
	}

	/** @return true pour les défaillances d'une sortie (totales ou partielles) */
	public boolean isOutputFailure() {
		return _total != null;
	}

	/** @return true pour les défaillances totales d'une sortie */
	public boolean isTotal() {
		return _total != null && _total.booleanValue();
	}

	public static String getTargetEngineId(Logical component, FailureStatCode failure) {
		return component.getExport() + SEP + failure.getCode();
	}

	public static String getTargetEngineId(Logical output, boolean total) {
		return output.getExport() + SEP + (total ? TOTAL : PARTIAL);
	}

	@Override
	public void updateEngineID() {
		// The two constructors set one of _failure and _total and leave the other null. _failure
		// decides which of the two ID forms is rebuilt.
		_engineID = _failure != null ? getTargetEngineId(_logical, _failure) : getTargetEngineId(_logical, isTotal());
	}

	@Override
	public CATarget clone() {
		if (_failure == null) {
			return new CATargetDurationFailure(_logical, isTotal(), _engineID);
		}
		// Passes _failure.clone() rather than the same reference. The output form is rebuilt from
		// isTotal().
		return new CATargetDurationFailure(_logical, _failure.clone(), _engineID);
	}

	@Override
	public String getUserFriendlyExport() {
		if (_failure == null) {
			return getTargetName() + " ( " + ResPetro.getString(isTotal() ? "DLG_RESULT_FAILURE_TOTAL" : "DLG_RESULT_FAILURE_PARTIAL") + " )";
		}
		return getTargetName() + " ( " + _failure + " )";
	}
}
