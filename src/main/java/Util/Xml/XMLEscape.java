package Util.Xml;

/**
 * Échappement des textes écrits dans les fichiers XML (valeurs d'attributs et contenus) et
 * opération inverse.
 * <ul>
 * <li>{@code & < > " '} deviennent {@code &amp; &lt; &gt; &quot; &#39;} ;</li>
 * <li>avec escapeCR, les fins de ligne et tabulations deviennent {@code &#10; &#13; &#9;}, sans
 * quoi la normalisation des valeurs d'attributs les changerait en espaces à la relecture ;</li>
 * <li>les autres caractères de contrôle, interdits en XML 1.0, sont écrits {@code &#n;}.</li>
 * </ul>
 */
public final class XMLEscape
{
	private XMLEscape()
	{
	}

	/**
	 * Échappe un texte pour le XML, fins de ligne et tabulations laissées telles quelles.
	 *
	 * @param txt le texte, null donnant ""
	 * @return le texte échappé
	 */
	public static String toXML(String txt)
	{
		return toXML(txt, false);
	}

	/**
	 * Échappe un texte pour le XML.
	 *
	 * @param txt le texte, null donnant ""
	 * @param escapeCR vrai pour échapper aussi les fins de ligne et tabulations (valeurs d'attributs)
	 * @return le texte échappé
	 */
	public static String toXML(String txt, boolean escapeCR)
	{
		if (txt == null)
			return "";
		// The builder is made only at the first character that needs escaping. Text with none is
		// returned as the same String.
		StringBuilder sb = null;
		final int len = txt.length();
		for (int i = 0; i < len; i++)
		{
			final char c = txt.charAt(i);
			final String rep = escape(c, escapeCR);
			if (rep != null)
			{
				if (sb == null)
				{
					sb = new StringBuilder(len + 16);
					// Copies the unchanged prefix once: "a<b" gives "a", then "&lt;", then "b".
					sb.append(txt, 0, i);
				}
				sb.append(rep);
			}
			else if (sb != null)
				sb.append(c);
		}
		return sb == null ? txt : sb.toString();
	}

	private static String escape(char c, boolean escapeCR)
	{
		switch (c)
		{
			case '&':
				return "&amp;";
			case '<':
				return "&lt;";
			case '>':
				return "&gt;";
			case '"':
				return "&quot;";
			case '\'':
				// &#39; plutôt que &apos;, inconnu du HTML 3.2 des composants Swing
				return "&#39;";
			case '\n':
			case '\r':
			case '\t':
				// Without escapeCR these stay literal, and in an attribute they would read back as
				// spaces. With it, '\n' gives "&#10;".
				return escapeCR ? "&#" + (int) c + ";" : null;
			default:
				// Other controls below 0x20 become numeric references: char 1 gives "&#1;".
				if (c < 0x20)
					return "&#" + (int) c + ";";
				return null;
		}
	}

	/**
	 * Remplace les entités d'un texte échappé par les caractères qu'elles désignent.
	 *
	 * @param txt le texte échappé, null donnant ""
	 * @return le texte
	 */
	public static String fromXML(String txt)
	{
		return fromXML(txt, false);
	}

	/**
	 * Remplace les entités d'un texte échappé par {@link #toXML(String, boolean)} par les caractères
	 * qu'elles désignent : entités nommées ({@code &amp; &lt; &gt; &quot; &apos;}) et références
	 * numériques ({@code &#10;}, {@code &#xA;}), ce qui rend aussi les fins de ligne et tabulations
	 * échappées avec escapeCR. Une entité inconnue est laissée telle quelle.
	 *
	 * @param txt le texte échappé, null donnant ""
	 * @param escapeCR vrai si le texte a été écrit avec escapeCR (les références numériques étant
	 *            toutes relues, le résultat est le même)
	 * @return le texte
	 */
	public static String fromXML(String txt, boolean escapeCR)
	{
		if (txt == null)
			return "";
		// No '&' means no entity, so the text is returned as it is.
		if (txt.indexOf('&') < 0)
			return txt;

		final int len = txt.length();
		final StringBuilder sb = new StringBuilder(len);
		int i = 0;
		while (i < len)
		{
			final char c = txt.charAt(i);
			if (c == '&')
			{
				final int end = txt.indexOf(';', i + 1);
				// The entity body must be non-empty and at most 9 characters (end - i <= 10).
				// "&#x10FFFF;" fits. A longer or unterminated one is copied literally, and
				// scanning resumes just after the '&'.
				if (end > i + 1 && end - i <= 10)
				{
					final String ent = txt.substring(i + 1, end);
					final String val = unescape(ent);
					if (val != null)
					{
						sb.append(val);
						// Resumes after the ';', so a replacement is never rescanned: "&amp;lt;"
						// gives "&lt;", not "<".
						i = end + 1;
						continue;
					}
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	private static String unescape(String ent)
	{
		switch (ent)
		{
			case "amp":
				return "&";
			case "lt":
				return "<";
			case "gt":
				return ">";
			case "quot":
				return "\"";
			case "apos":
				return "'";
			default:
				break;
		}
		// "#x" passes this check, but the empty hex then throws and is caught, so it stays
		// literal.
		if (ent.length() > 1 && ent.charAt(0) == '#')
		{
			try
			{
				final int code;
				if (ent.charAt(1) == 'x' || ent.charAt(1) == 'X')
					code = Integer.parseInt(ent.substring(2), 16);
				else
					code = Integer.parseInt(ent.substring(1));
				// Out-of-range codes such as "&#1114112;" or "&#-5;" stay literal. Supplementary
				// code points give two chars.
				if (Character.isValidCodePoint(code))
					return new String(Character.toChars(code));
			}
			catch (NumberFormatException e)
			{
				// pas une référence numérique : laissée telle quelle
			}
		}
		return null;
	}
}
