package Util.File;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

/**
 * Parcours récursif d'une arborescence de fichiers.
 */
public final class FileSearch
{
	private FileSearch()
	{
	}

	/**
	 * Applique une action à chaque fichier d'un répertoire et de ses sous-répertoires dont
	 * l'extension est l'une de celles données. Les fichiers d'un répertoire sont pris par ordre
	 * alphabétique.
	 *
	 * @param dir le répertoire
	 * @param extensions extensions acceptées, sans le point ("java") ; null ou vide pour tous les
	 *            fichiers
	 * @param action l'action
	 */
	public static void actionOnDir(File dir, String[] extensions, FileSearchAction action)
	{
		// This is null when dir is not a readable directory; nothing is done then.
		File[] files = dir.listFiles();
		if (files == null)
			return;
		// Files and subdirectories are taken in sorted order. Each subdirectory is walked
		// completely before the next entry.
		Arrays.sort(files);
		for (File f : files)
		{
			if (f.isDirectory())
				actionOnDir(f, extensions, action);
			else if (hasExtension(f, extensions))
				action.doAction(f);
		}
	}

	private static boolean hasExtension(File f, String[] extensions)
	{
		if (extensions == null || extensions.length == 0)
			return true;
		String name = f.getName().toLowerCase(Locale.ROOT);
		for (String ext : extensions)
		{
			String e = ext.toLowerCase(Locale.ROOT);
			// "*.java", ".java" and "java" all become ".java". Matching ignores case, so "A.JAVA"
			// matches.
			if (e.startsWith("*"))
				e = e.substring(1);
			if (!e.startsWith("."))
				e = "." + e;
			if (name.endsWith(e))
				return true;
		}
		return false;
	}
}
