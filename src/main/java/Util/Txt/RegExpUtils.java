package Util.Txt;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Remplacements de texte sûrs : les caractères spéciaux des expressions régulières ($, \, ., ...)
 * du texte cherché et du texte de remplacement sont pris tels quels.
 */
public final class RegExpUtils
{
	private RegExpUtils()
	{
	}

	/**
	 * Remplace toutes les occurrences d'un texte.
	 *
	 * @param src le texte (null donne null)
	 * @param target le texte cherché, pris littéralement
	 * @param replacement le texte de remplacement, pris littéralement (null donne "")
	 * @return le texte après remplacement
	 */
	public static String replaceAllSafe(String src, String target, String replacement)
	{
		// An empty target would match between every pair of characters, so src is returned
		// unchanged in that case, as it is for a null target.
		if (src == null || target == null || target.isEmpty())
			return src;
		// quote makes the target literal, and quoteReplacement keeps '$' and '\' in the
		// replacement from being read as group references.
		return Pattern.compile(Pattern.quote(target)).matcher(src)
				.replaceAll(Matcher.quoteReplacement(replacement == null ? "" : replacement));
	}
}
