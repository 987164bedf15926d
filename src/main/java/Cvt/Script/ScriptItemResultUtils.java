package Cvt.Script;

import Util.Math.CvtUnit;
import Util.Math.NoUnit;

/**
 * Écriture des résultats des scripts de résultats.
 */
public final class ScriptItemResultUtils {

	private ScriptItemResultUtils() {
	}

	/**
	 * Ajoute le résultat d'un script, suivi de son unité
	 * @param item le script
	 * @param result reçoit le texte
	 * @param withUnit true pour ajouter le symbole de l'unité du résultat (s'il en a une)
	 */
	public static void appendResultAndUnit(ScriptItemResult item, StringBuilder result, boolean withUnit) {
		if (item == null)
			return;
		// The result text is always appended; the unit is added only when a result exists.
		result.append(item.getResult());
		if (!withUnit || !item.hasResult())
			return;
		CvtUnit unit = item.getUnit();
		// NO_UNIT is compared by identity.
		if (unit == null || unit == NoUnit.NO_UNIT)
			return;
		String symbol = unit.getSymbol();
		if (symbol != null && !symbol.isEmpty()) {
			// Writes the value, a space, then the symbol; an empty symbol adds nothing.
			result.append(" ");
			result.append(symbol);
		}
	}
}
