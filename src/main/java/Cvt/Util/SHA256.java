package Cvt.Util;

import Cvt.Document;

import Util.IO.IndentWriter;
import Util.Logging.Loggeur;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Empreinte SHA-256 d'un document : elle est calculée sur l'écriture XML de ses Logicals et
 * permet de savoir si le modèle a été modifié hors de l'application.
 */
public final class SHA256 {

	private SHA256() {
	}

	/**
	 * @param doc le document
	 * @return l'empreinte SHA-256 de ses Logicals, en hexadécimal minuscule ("" en cas d'erreur)
	 */
	public static String generateCheckSum(Document doc) {
		StringWriter buffer = new StringWriter();
		// Closing the writer at the end of this block flushes everything into the buffer before it
		// is read.
		try (IndentWriter out = new IndentWriter(buffer)) {
			doc.getLogicalManager().writeExternalXML(out);
		} catch (IOException e) {
			Loggeur.log(e);
			// An empty string marks the failure; no partial XML is hashed.
			return "";
		}
		return generateCheckSum(buffer.toString());
	}

	/**
	 * @param text un texte
	 * @return l'empreinte SHA-256 du texte (UTF-8), en hexadécimal minuscule
	 */
	public static String generateCheckSum(String text) {
		try {
			// Every Java platform must provide SHA-256, so this exception is not expected.
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(hash.length * 2);
			for (byte b : hash)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			Loggeur.log(e);
			return "";
		}
	}
}
