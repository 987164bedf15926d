package Util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Codage Base64 des données binaires écrites dans les fichiers XML (images, fichiers de
 * résultats, coupes). Il s'appuie sur {@link java.util.Base64}. Le décodage ignore les caractères
 * qui ne sont pas du Base64 (fins de ligne et indentation ajoutées dans le XML).
 */
public final class Base64
{
	private Base64()
	{
	}

	/**
	 * @param data des octets
	 * @return leur codage Base64, sur une seule ligne
	 */
	public static String encode(byte[] data)
	{
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Écrit le codage Base64 d'une partie d'un tableau d'octets.
	 *
	 * @param data les octets
	 * @param off position du premier octet
	 * @param len nombre d'octets
	 * @param out reçoit le texte codé, sur une seule ligne
	 * @throws IOException en cas d'erreur d'écriture
	 */
	public static void encode(byte[] data, int off, int len, Appendable out) throws IOException
	{
		// Par blocs de 3 x 16 Ko, qui se codent sans caractère de remplissage intermédiaire
		final int chunk = 3 * 16 * 1024;
		java.util.Base64.Encoder encoder = java.util.Base64.getEncoder();
		int pos = off;
		final int end = off + len;
		while (pos < end)
		{
			// Every block but the last holds a multiple of 3 bytes, so only the end of the text
			// gets '=' padding. For example, 100000 bytes give blocks of 49152, 49152 and 1696.
			int n = Math.min(chunk, end - pos);
			byte[] part = new byte[n];
			System.arraycopy(data, pos, part, 0, n);
			out.append(new String(encoder.encode(part), StandardCharsets.US_ASCII));
			pos += n;
		}
	}

	/**
	 * @param data un texte codé en Base64 (les blancs et fins de ligne sont ignorés)
	 * @return les octets
	 * @throws IllegalArgumentException si le texte n'est pas du Base64
	 */
	public static byte[] decode(CharSequence data)
	{
		// A null text decodes to an empty array rather than failing.
		if (data == null)
			return new byte[0];
		// The MIME decoder skips characters outside the Base64 alphabet, such as the line breaks
		// and indentation added in the XML.
		return java.util.Base64.getMimeDecoder().decode(data.toString());
	}
}
