package Util.Txt;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Découpe d'un texte selon un séparateur, comme {@link java.util.StringTokenizer}, mais les
 * morceaux vides sont rendus : "a\t\tb" donne "a", "" et "b", et "a\n" donne "a" et "". Les
 * colonnes d'une ligne gardent ainsi leur rang et les lignes vides d'un texte sont comptées.
 */
public class StringTokenizerDelim implements Enumeration<Object>
{
	private final String _str;
	private final String _delim;
	/** début du prochain morceau, ou -1 quand tous ont été rendus */
	private int _pos;

	/**
	 * @param str le texte (null est vu comme vide)
	 * @param delim le séparateur (une chaîne, pas un ensemble de caractères)
	 */
	public StringTokenizerDelim(String str, String delim)
	{
		_str = str == null ? "" : str;
		_delim = delim;
		_pos = 0;
	}

	public boolean hasMoreTokens()
	{
		// _pos becomes -1 only once the last piece has been returned. A trailing delimiter leaves
		// _pos at the text length, so one empty piece still follows: "a\n" gives "a" then "".
		return _pos >= 0;
	}

	/**
	 * @return le morceau suivant
	 * @throws NoSuchElementException s'il n'y en a plus
	 */
	public String nextToken()
	{
		if (_pos < 0)
			throw new NoSuchElementException();
		// With a null or empty delimiter, the whole remaining text is a single piece.
		int idx = _delim == null || _delim.isEmpty() ? -1 : _str.indexOf(_delim, _pos);
		String token;
		if (idx < 0)
		{
			token = _str.substring(_pos);
			_pos = -1;
		}
		else
		{
			token = _str.substring(_pos, idx);
			// Skips the whole delimiter string, not just one character.
			_pos = idx + _delim.length();
		}
		return token;
	}

	/**
	 * @return le nombre de morceaux restants
	 */
	public int countTokens()
	{
		if (_pos < 0)
			return 0;
		if (_delim == null || _delim.isEmpty())
			return 1;
		// n remaining delimiters give n+1 pieces, for example "a\t\tb" gives 3. An empty text
		// still counts as one empty piece.
		int count = 1;
		int idx = _str.indexOf(_delim, _pos);
		while (idx >= 0)
		{
			count++;
			idx = _str.indexOf(_delim, idx + _delim.length());
		}
		return count;
	}

	@Override
	public boolean hasMoreElements()
	{
		return hasMoreTokens();
	}

	@Override
	public Object nextElement()
	{
		return nextToken();
	}
}
