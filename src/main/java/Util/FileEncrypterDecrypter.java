package Util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Chiffrement de fichiers de données par AES (mode CBC, remplissage PKCS5) avec une clé dérivée
 * d'un texte (SHA-256). Un fichier chiffré contient le vecteur d'initialisation (16 octets) puis
 * les données chiffrées. Le déchiffrement se fait en mémoire.
 */
public class FileEncrypterDecrypter
{
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private final SecretKeySpec _key;

	/**
	 * @param key texte de la clé
	 */
	public FileEncrypterDecrypter(String key)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			_key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
		}
		catch (GeneralSecurityException e)
		{
			// SHA-256 fait partie de toute machine virtuelle Java
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Chiffre des données dans un fichier.
	 *
	 * @param content les données
	 * @param path chemin du fichier écrit
	 * @throws GeneralSecurityException en cas d'erreur de chiffrement
	 * @throws IOException en cas d'erreur d'écriture
	 */
	public void encrypt(byte[] content, String path) throws GeneralSecurityException, IOException
	{
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, _key, new IvParameterSpec(iv));
		byte[] enc = cipher.doFinal(content);
		byte[] out = new byte[IV_LENGTH + enc.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(enc, 0, out, IV_LENGTH, enc.length);
		Files.write(Paths.get(path), out);
	}

	/**
	 * Déchiffre un fichier écrit par {@link #encrypt(byte[], String)}.
	 *
	 * @param path chemin du fichier chiffré
	 * @return les données
	 * @throws GeneralSecurityException si la clé n'est pas la bonne ou le fichier n'est pas chiffré
	 * @throws IOException en cas d'erreur de lecture
	 */
	public byte[] decrypt(String path) throws GeneralSecurityException, IOException
	{
		byte[] all = Files.readAllBytes(Paths.get(path));
		if (all.length < IV_LENGTH)
			throw new GeneralSecurityException("Not an encrypted file : " + path);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, _key, new IvParameterSpec(all, 0, IV_LENGTH));
		return cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
	}
}
