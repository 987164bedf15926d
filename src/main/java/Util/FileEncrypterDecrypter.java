package Util;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Lecture des fichiers de données protégés (base de composants chiffrée). Le format et la clé de
 * ces fichiers appartiennent à leur fournisseur et ne sont pas livrés avec l'application : le
 * déchiffrement est refusé, et l'appelant le signale à l'utilisateur.
 */
public class FileEncrypterDecrypter
{
	/**
	 * @param key texte de la clé fournie par la licence du fichier
	 */
	public FileEncrypterDecrypter(String key)
	{
		// Aucune clé n'est conservée : aucun déchiffrement n'est possible ici.
	}

	/**
	 * Déchiffrement d'un fichier protégé : refusé, aucune clé n'étant disponible.
	 *
	 * @param path chemin du fichier chiffré
	 * @return jamais
	 * @throws GeneralSecurityException toujours (pas de clé)
	 * @throws IOException jamais
	 */
	public byte[] decrypt(String path) throws GeneralSecurityException, IOException
	{
		// This always throws, whatever the path. Callers must treat GeneralSecurityException as
		// the normal outcome.
		throw new GeneralSecurityException("No key available to read the protected file : " + path);
	}
}
