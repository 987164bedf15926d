/*
 * Turns an exported engine variable name, component_inFailure_total or
 * component_inFailure_partial, into a computation target on a document component, and can rebuild
 * that name from the component. createTarget parses the name with a regular expression, looks up
 * the component and keeps the quoted input name as the engine ID. updateEngineID later replaces
 * that ID with an unquoted name built from the component's export name and the total flag.
 */
package Petro.Computation;

import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;
import Computation.Case.CaseAnalysis;

import Cvt.Logical.Logical;

import Moca.Computation.MocaEngineManager;

import Petro.Res.ResPetro;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cible d'un calcul : l'indicatrice "le composant est en défaillance", totale (plus de
 * production) ou partielle, variable exportée sous le nom
 * <code>composant_inFailure_total</code> ou <code>composant_inFailure_partial</code>.
 */
public class CATargetInFailure extends CATargetLogical {

	/**
	 * The greedy first group takes everything before the last "_inFailure_", so
	 * "A_inFailure_x_inFailure_total" gives component "A_inFailure_x"; the anchors require the
	 * suffix to end the name.
	 */
	private static final Pattern PATTERN = Pattern.compile("^(.+)_inFailure_(total|partial)$");

	private final boolean _total;

	public CATargetInFailure(Logical component, boolean total, String engineID) {
		super(component, engineID);
		_total = total;
	}

	public static CATargetInFailure createTarget(CaseAnalysis ca, String nameInGRIF) {
		Matcher m = PATTERN.matcher(nameInGRIF);
		if (!m.matches()) {
			return null;
		}
		// Returns null when no component matches the prefix, so callers can try another target
		// kind.
		Logical comp = CATargetComponentState.findComponent(ca, m.group(1));
		if (comp == null) {
			return null;
		}
		// Group two can only be "total" or "partial", so any result other than "total" means
		// partial failure.
		return new CATargetInFailure(comp, "total".equals(m.group(2)), MocaEngineManager.quote(nameInGRIF));
	}

	/** @return true pour la défaillance totale, false pour la défaillance partielle */
	public boolean isTotal() {
		return _total;
	}

	public static String getTargetEngineId(Logical component, boolean total) {
		return component.getExport() + "_inFailure_" + (total ? "total" : "partial");
	}

	@Override
	public void updateEngineID() {
		_engineID = getTargetEngineId(_logical, _total);
	}

	@Override
	public CATarget clone() {
		return new CATargetInFailure(_logical, _total, _engineID);
	}

	@Override
	public String getUserFriendlyExport() {
		return getTargetName() + " ( " + ResPetro.getString(_total ? "DLG_RESULT_FAILURE_TOTAL" : "DLG_RESULT_FAILURE_PARTIAL") + " )";
	}
}
