package Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Masquage des chiffres des nombres d'un texte (rapports confidentiels) : chaque chiffre 0 à 9
 * d'un nombre est remplacé par le caractère de même rang d'une table de 10 caractères. On peut
 * masquer la mantisse (les chiffres avant l'exposant) et/ou l'exposant. Les chiffres qui font
 * partie d'un nom (x1, lambda_2) ne sont pas des nombres et restent tels quels.
 */
public final class NumberCryptUtils
{
	/** Un nombre : mantisse puis exposant facultatif, non précédé d'une lettre, d'un chiffre ou de '_' */
	private static final Pattern NUMBER = Pattern
			.compile("(?<![\\p{L}\\p{N}_]|[\\p{L}_]\\.)(\\d+(?:[.,]\\d*)?|[.,]\\d+)(?:([eE])([+-]?)(\\d+))?");

	private NumberCryptUtils()
	{
	}

	/**
	 * Masque les chiffres des nombres d'un texte.
	 *
	 * @param txt le texte
	 * @param cryptTable les 10 caractères qui remplacent les chiffres 0 à 9
	 * @param mantissa vrai pour masquer les chiffres de la mantisse
	 * @param exp vrai pour masquer les chiffres de l'exposant
	 * @return le texte masqué
	 */
	public static String cryptString(String txt, String cryptTable, boolean mantissa, boolean exp)
	{
		// With nothing to mask, the text is returned unchanged, null included.
		if (txt == null || txt.isEmpty() || (!mantissa && !exp))
			return txt;
		// A null or short table is replaced by the default. Characters past the tenth are never
		// used.
		if (cryptTable == null || cryptTable.length() < 10)
			cryptTable = DigitsFormater.DEFAULT_CRYPT_TABLE;

		Matcher m = NUMBER.matcher(txt);
		StringBuilder sb = new StringBuilder(txt.length());
		int last = 0;
		while (m.find())
		{
			// Text between numbers is copied unchanged.
			sb.append(txt, last, m.start());
			String mant = m.group(1);
			// Only digits are mapped; the '.' or ',' separator stays in place.
			sb.append(mantissa ? cryptDigits(mant, cryptTable) : mant);
			if (m.group(2) != null)
			{
				// The 'e' or 'E' and the exponent sign are kept; only the exponent digits may be
				// masked.
				sb.append(m.group(2)).append(m.group(3));
				sb.append(exp ? cryptDigits(m.group(4), cryptTable) : m.group(4));
			}
			last = m.end();
		}
		// The text after the last number.
		sb.append(txt.substring(last));
		return sb.toString();
	}

	private static String cryptDigits(String digits, String cryptTable)
	{
		StringBuilder sb = new StringBuilder(digits.length());
		for (int i = 0; i < digits.length(); i++)
		{
			char c = digits.charAt(i);
			// The digit's value is the table index: '3' is replaced by the character at index 3.
			// Other characters, such as the separators, pass through.
			if (c >= '0' && c <= '9')
				sb.append(cryptTable.charAt(c - '0'));
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
