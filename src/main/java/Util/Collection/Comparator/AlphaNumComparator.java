package Util.Collection.Comparator;

import java.util.Comparator;

/**
 * Comparaison de textes où les nombres sont comparés par leur valeur : "a2" vient avant "a10". Les
 * autres caractères sont comparés un à un, en ignorant la casse ou non. null vient avant tout
 * texte.
 */
public class AlphaNumComparator implements Comparator<String>
{
	/**
	 * The comparator keeps only a final flag, so one instance per case mode serves every caller.
	 */
	private static final AlphaNumComparator __ignoreCase = new AlphaNumComparator(true);
	private static final AlphaNumComparator __withCase = new AlphaNumComparator(false);

	private final boolean _ignoreCase;

	/**
	 * @param ignoreCase vrai pour ignorer la casse ("a" et "A" égaux)
	 */
	public AlphaNumComparator(boolean ignoreCase)
	{
		_ignoreCase = ignoreCase;
	}

	/**
	 * @param ignoreCase vrai pour ignorer la casse
	 * @return le comparateur partagé
	 */
	public static AlphaNumComparator getInstance(boolean ignoreCase)
	{
		return ignoreCase ? __ignoreCase : __withCase;
	}

	@Override
	public int compare(String s1, String s2)
	{
		// Covers the same reference and two nulls.
		if (s1 == s2)
			return 0;
		if (s1 == null)
			return -1;
		if (s2 == null)
			return 1;
		int i1 = 0;
		int i2 = 0;
		final int n1 = s1.length();
		final int n2 = s2.length();
		while (i1 < n1 && i2 < n2)
		{
			char c1 = s1.charAt(i1);
			char c2 = s2.charAt(i2);
			if (Character.isDigit(c1) && Character.isDigit(c2))
			{
				// Deux nombres : comparés par valeur, sans les zéros de tête
				int e1 = i1;
				while (e1 < n1 && Character.isDigit(s1.charAt(e1)))
					e1++;
				int e2 = i2;
				while (e2 < n2 && Character.isDigit(s2.charAt(e2)))
					e2++;
				int z1 = i1;
				// The scan stops one digit before the end, so "000" keeps one digit and compares
				// as "0".
				while (z1 < e1 - 1 && s1.charAt(z1) == '0')
					z1++;
				int z2 = i2;
				while (z2 < e2 - 1 && s2.charAt(z2) == '0')
					z2++;
				// Numbers are compared by their significant digits without parsing, so no length
				// overflows: "a9" against "a10" is 1 digit against 2, so "a9" comes first.
				int len1 = e1 - z1;
				int len2 = e2 - z2;
				if (len1 != len2)
					return len1 - len2;
				for (int k = 0; k < len1; k++)
				{
					int d = Character.digit(s1.charAt(z1 + k), 10) - Character.digit(s2.charAt(z2 + k), 10);
					if (d != 0)
						return d;
				}
				// Même valeur : le moins de zéros de tête d'abord ("1" avant "01")
				int zeros = (z1 - i1) - (z2 - i2);
				// "7" against "007" gives 0 - 2 = -2, so "7" comes first.
				if (zeros != 0)
					return zeros;
				i1 = e1;
				i2 = e2;
				continue;
			}
			if (c1 != c2)
			{
				if (_ignoreCase)
				{
					// Compared upper case then lower case, so letters whose case mappings are not
					// symmetric still match.
					char u1 = Character.toUpperCase(c1);
					char u2 = Character.toUpperCase(c2);
					if (u1 != u2)
					{
						char l1 = Character.toLowerCase(u1);
						char l2 = Character.toLowerCase(u2);
						if (l1 != l2)
							return l1 - l2;
					}
				}
				else
					return c1 - c2;
			}
			i1++;
			i2++;
		}
		// When one text is a prefix of the other, the shorter comes first; equal remains give 0.
		return (n1 - i1) - (n2 - i2);
	}
}
