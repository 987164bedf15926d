/*
 * Turns a name component_prodLevel_i into a target holding the component and the level number, and
 * rebuilds that name from the component's export name and the level. createTarget keeps the quoted
 * input name as the engine ID until updateEngineID replaces it with the unquoted rebuilt form.
 */
package Petro.Computation;

import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;
import Computation.Case.CaseAnalysis;

import Cvt.Logical.Logical;

import Moca.Computation.MocaEngineManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cible d'un calcul : l'indicatrice "la production du composant est au niveau i" (niveaux de
 * production), variable exportée sous le nom <code>composant_prodLevel_i</code>.
 */
public class CATargetProductionLevel extends CATargetLogical {

	/**
	 * The digits may be any length, so "P1_prodLevel_3" gives component "P1" and level 3.
	 */
	private static final Pattern PATTERN = Pattern.compile("^(.+)_prodLevel_(\\d+)$");

	private final int _level;

	public CATargetProductionLevel(Logical component, int level, String engineID) {
		super(component, engineID);
		_level = level;
	}

	public static CATargetProductionLevel createTarget(CaseAnalysis ca, String nameInGRIF) {
		Matcher m = PATTERN.matcher(nameInGRIF);
		if (!m.matches()) {
			return null;
		}
		Logical comp = CATargetComponentState.findComponent(ca, m.group(1));
		if (comp == null) {
			return null;
		}
		// parseInt throws NumberFormatException for a digit run beyond the int range, such as
		// eleven digits. Leading zeros are dropped, so "_prodLevel_03" is rebuilt as
		// "_prodLevel_3".
		return new CATargetProductionLevel(comp, Integer.parseInt(m.group(2)), MocaEngineManager.quote(nameInGRIF));
	}

	/** @return le numéro du niveau de production */
	public int getLevel() {
		return _level;
	}

	public static String getTargetEngineId(Logical component, int level) {
		return component.getExport() + "_prodLevel_" + level;
	}

	@Override
	public void updateEngineID() {
		_engineID = getTargetEngineId(_logical, _level);
	}

	@Override
	public CATarget clone() {
		return new CATargetProductionLevel(_logical, _level, _engineID);
	}

	@Override
	public String getUserFriendlyExport() {
		return getTargetName() + " ( " + _level + " )";
	}
}
