package Util.IO;

import java.io.IOException;
import java.io.Writer;

/**
 * Flux d'écriture de texte qui indente les lignes : chaque ligne non vide commence par la chaîne
 * d'indentation répétée autant de fois que le niveau courant. Le niveau se change par
 * {@link #addIndent(int)} (+1 à l'ouverture d'un élément XML, -1 à sa fermeture). Il sert à écrire
 * les documents, les résultats et les fichiers d'échange en XML.
 */
public class IndentWriter extends Writer
{
	/** Indentation par défaut : une tabulation par niveau. */
	public static final String DEFAULT_INDENT = "\t";

	protected final Writer _out;
	private final String _indentStr;
	private int _indent = 0;
	/** vrai quand le prochain caractère écrit commence une ligne */
	private boolean _lineStart = true;

	/**
	 * @param out flux de sortie, indenté d'une tabulation par niveau
	 */
	public IndentWriter(Writer out)
	{
		this(out, DEFAULT_INDENT);
	}

	/**
	 * @param out flux de sortie
	 * @param indentStr chaîne écrite une fois par niveau d'indentation au début de chaque ligne
	 */
	public IndentWriter(Writer out, String indentStr)
	{
		super(out);
		_out = out;
		// A null indent string falls back to one tab per level.
		_indentStr = indentStr == null ? DEFAULT_INDENT : indentStr;
	}

	/**
	 * Change le niveau d'indentation des lignes suivantes. Le niveau ne descend pas sous 0.
	 *
	 * @param delta nombre de niveaux ajoutés (négatif pour en retirer)
	 */
	public void addIndent(int delta)
	{
		// Closing more levels than were opened leaves the level at 0 rather than making it
		// negative.
		_indent = Math.max(0, _indent + delta);
	}

	/**
	 * @return le niveau d'indentation courant
	 */
	public int getIndent()
	{
		return _indent;
	}

	/**
	 * @return la chaîne écrite pour un niveau d'indentation
	 */
	public String getIndentString()
	{
		return _indentStr;
	}

	private void writeIndent() throws IOException
	{
		for (int i = 0; i < _indent; i++)
			_out.write(_indentStr);
	}

	@Override
	public void write(char[] cbuf, int off, int len) throws IOException
	{
		synchronized (lock)
		{
			int start = off;
			final int end = off + len;
			for (int i = off; i < end; i++)
			{
				final char c = cbuf[i];
				// Indentation is written only before a character that is not a line break, so
				// empty lines and "\r\n" endings get no trailing indentation.
				if (_lineStart && c != '\n' && c != '\r')
				{
					// The pending run of text is written first, so the text stays in order around
					// the inserted indentation.
					if (i > start)
						_out.write(cbuf, start, i - start);
					start = i;
					writeIndent();
					_lineStart = false;
				}
				// Only '\n' starts a new line, and a lone '\r' does not. _lineStart persists
				// across calls, so a line split over several writes is indented once.
				if (c == '\n')
					_lineStart = true;
			}
			if (end > start)
				_out.write(cbuf, start, end - start);
		}
	}

	@Override
	public void write(String str, int off, int len) throws IOException
	{
		// The whole string is copied, and off and len index the copy exactly as they index the
		// string.
		write(str.toCharArray(), off, len);
	}

	@Override
	public void write(int c) throws IOException
	{
		write(new char[] { (char) c }, 0, 1);
	}

	@Override
	public void flush() throws IOException
	{
		_out.flush();
	}

	@Override
	public void close() throws IOException
	{
		_out.close();
	}

	/**
	 * @return le texte du flux de sortie (le texte écrit quand c'est un StringWriter)
	 */
	@Override
	public String toString()
	{
		return _out.toString();
	}
}
