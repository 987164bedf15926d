package Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Proposition de noms libres : à partir d'un nom, trouve un nom correct qu'aucun objet ne porte
 * encore, en incrémentant le numéro qui le termine ("calcul_1" donne "calcul_2", "Groupe" donne
 * "Groupe_1").
 */
public abstract class NameGenerator
{
	/**
	 * The reluctant prefix leaves all trailing digits to group 2: "calc12" splits into "calc" and
	 * "12".
	 */
	private static final Pattern NUMBERED = Pattern.compile("^(.*?)(\\d+)$");

	/**
	 * @param name un nom
	 * @return l'objet qui porte ce nom, ou null si le nom est libre
	 */
	public abstract Object findByName(String name);

	/**
	 * @param name un nom
	 * @return vrai si le nom est permis
	 */
	public abstract boolean isCorrect(String name);

	/**
	 * @param name nom de départ
	 * @return le nom de départ s'il est libre et correct, sinon le premier nom libre obtenu en
	 *         incrémentant son numéro final (ou en lui ajoutant "_1") ; ce nom n'est pas correct si
	 *         le nom de départ ne l'était pas, l'appelant le vérifie par {@link #isCorrect(String)}
	 */
	public String getNewName(String name)
	{
		// Null is treated as "". The empty name is never free, so it yields "_1" or the first free
		// number after it.
		String base = name == null ? "" : name;
		if (isFree(base))
			return base;
		String prefix;
		long num;
		Matcher m = NUMBERED.matcher(base);
		// Fewer than 18 digits keeps the value plus 1 inside long. Leading zeros are lost: "a007"
		// continues with "a8".
		if (m.matches() && m.group(2).length() < 18)
		{
			prefix = m.group(1);
			num = Long.parseLong(m.group(2)) + 1;
		}
		else
		{
			// A name without a final number gets "_1": "Groupe" gives "Groupe_1".
			prefix = base + "_";
			num = 1;
		}
		while (true)
		{
			String candidate = prefix + num;
			// Candidates are checked only for being free, not with isCorrect. The loop ends only
			// when a free name is found.
			if (findByName(candidate) == null)
				return candidate;
			num++;
		}
	}

	private boolean isFree(String name)
	{
		return !name.isEmpty() && isCorrect(name) && findByName(name) == null;
	}
}
