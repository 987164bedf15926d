package Cvt.Util;

import Util.Txt.StringUtils;

import java.util.Collection;
import java.util.regex.Pattern;

/**
 * Recherche d'un nom libre parmi des noms existants.
 */
public final class FindNameUtil {

	/** Un nom terminé par un numéro : le préfixe et le numéro */
	private static final Pattern NAME_AND_NUMBER = Pattern.compile("^(.*[^0-9])([0-9]+)$");

	private FindNameUtil() {
	}

	/**
	 * @param name le nom souhaité
	 * @param existingNames les noms déjà pris (null : aucun)
	 * @return le nom souhaité s'il est libre, sinon un nom dérivé : le numéro final est augmenté
	 *         ("Panne1" donne "Panne2"), ou un numéro est ajouté ("Panne" donne "Panne_2")
	 */
	public static String getNewName(String name, Collection<String> existingNames) {
		// With no existing names, the name is returned as it is, without any check.
		if (existingNames == null || existingNames.isEmpty())
			return name;
		// The pattern needs a non-digit before the final digits, so a name made only of digits is
		// not treated as prefix plus number.
		return StringUtils.getNewName(name, candidate -> !existingNames.contains(candidate), NAME_AND_NUMBER, "_");
	}
}
