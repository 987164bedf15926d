package Util.IO;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Utilitaires de lecture de texte.
 */
public final class CvtReader
{
	private CvtReader()
	{
	}

	/**
	 * Copie tout le texte d'un flux de lecture dans un flux d'écriture. Aucun des deux n'est fermé.
	 *
	 * @param in flux lu jusqu'à sa fin
	 * @param out flux qui reçoit le texte
	 * @return le nombre de caractères copiés
	 * @throws IOException en cas d'erreur de lecture ou d'écriture
	 */
	public static long transferTo(Reader in, Writer out) throws IOException
	{
		// This reads until in reports end of stream. Neither stream is flushed or closed here.
		return in.transferTo(out);
	}
}
