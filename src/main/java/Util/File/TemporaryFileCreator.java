package Util.File;

import Util.Logging.Loggeur;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Création des fichiers et répertoires temporaires de l'application. Ils sont créés dans un
 * répertoire propre à chaque lancement, sous le répertoire temporaire du système, et supprimés à
 * la sortie de la machine virtuelle.
 */
public final class TemporaryFileCreator
{
	/** Préfixe du répertoire temporaire d'un lancement */
	public static final String TMP_DIR_PREFIX = "GRIF-";

	private static File __tmpDir;

	private TemporaryFileCreator()
	{
	}

	/**
	 * @return le répertoire temporaire de ce lancement, créé au premier appel (supprimé à la sortie
	 *         avec son contenu)
	 */
	public static synchronized File getTmpDir()
	{
		// The directory is created again if it disappears during the run. Each new directory gets
		// its own shutdown hook.
		if (__tmpDir == null || !__tmpDir.isDirectory())
		{
			try
			{
				__tmpDir = Files.createTempDirectory(TMP_DIR_PREFIX).toFile();
			}
			catch (IOException e)
			{
				// Répertoire non créable : le répertoire temporaire du système
				Loggeur.log(Loggeur.WARNING, "Temporary directory not created : " + e.getMessage());
				// The fallback is the system temporary directory itself. No hook is registered for
				// it, so it is never deleted, and later calls keep it because it exists.
				__tmpDir = new File(System.getProperty("java.io.tmpdir"));
				return __tmpDir;
			}
			// The hook captures this directory, not the field, so a later re-creation does not
			// redirect the cleanup.
			final File dir = __tmpDir;
			Runtime.getRuntime().addShutdownHook(new Thread("TemporaryFileCleaner")
			{
				@Override
				public void run()
				{
					delete(dir);
				}
			});
		}
		return __tmpDir;
	}

	private static void delete(File f)
	{
		// Children are deleted first because File.delete fails on a non-empty directory. Failures
		// are ignored.
		File[] children = f.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		f.delete();
	}

	/**
	 * Crée un fichier temporaire vide, supprimé à la sortie.
	 *
	 * @param prefix début du nom (complété s'il fait moins de 3 caractères)
	 * @param suffix fin du nom, avec son point (".xml") ; null donne ".tmp"
	 * @return le fichier créé
	 * @throws IOException si le fichier ne peut être créé
	 */
	public static File createTempFile(String prefix, String suffix) throws IOException
	{
		return createTempFile(prefix, suffix, true);
	}

	/**
	 * Crée un fichier temporaire vide.
	 *
	 * @param prefix début du nom (complété s'il fait moins de 3 caractères)
	 * @param suffix fin du nom, avec son point (".xml") ; null donne ".tmp"
	 * @param deleteOnExit vrai pour le supprimer à la sortie ; sinon il est créé dans le répertoire
	 *            temporaire du système, pour qu'il reste après la sortie
	 * @return le fichier créé
	 * @throws IOException si le fichier ne peut être créé
	 */
	public static File createTempFile(String prefix, String suffix, boolean deleteOnExit) throws IOException
	{
		// Characters forbidden in Windows file names become '_'. File.createTempFile needs a
		// prefix of at least 3 characters, so "a" becomes "a__".
		String pref = prefix == null ? "tmp" : prefix.replaceAll("[\\\\/:*?\"<>|]", "_");
		while (pref.length() < 3)
			pref = pref + "_";
		File dir = deleteOnExit ? getTmpDir() : new File(System.getProperty("java.io.tmpdir"));
		File f = File.createTempFile(pref, suffix, dir);
		// This is on top of the directory's shutdown hook.
		if (deleteOnExit)
			f.deleteOnExit();
		return f;
	}

	/**
	 * Crée un répertoire temporaire vide, supprimé à la sortie avec son contenu.
	 *
	 * @param name début du nom du répertoire
	 * @return le répertoire créé
	 * @throws IOException si le répertoire ne peut être créé
	 */
	public static File createTempDir(String name) throws IOException
	{
		// createTempDirectory has no minimum prefix length, so no padding is needed here.
		String pref = name == null ? "tmp" : name.replaceAll("[\\\\/:*?\"<>|]", "_");
		return Files.createTempDirectory(getTmpDir().toPath(), pref).toFile();
	}
}
