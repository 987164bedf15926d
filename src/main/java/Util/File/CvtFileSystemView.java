package Util.File;

import java.io.File;
import java.io.IOException;

/**
 * Utilitaires sur l'arborescence des fichiers.
 */
public final class CvtFileSystemView
{
	private CvtFileSystemView()
	{
	}

	/**
	 * @param file un fichier
	 * @param dir un répertoire
	 * @return vrai si le fichier est dans le répertoire ou l'un de ses sous-répertoires (chemins
	 *         canoniques : les liens et les ".." sont résolus)
	 */
	public static boolean isChildOf(File file, File dir)
	{
		if (file == null || dir == null)
			return false;
		File d;
		File f;
		try
		{
			// Canonical paths resolve links and "..", so dir/a/../../x is not inside dir. If
			// resolving fails, absolute paths are compared with ".." left in place.
			d = dir.getCanonicalFile();
			f = file.getCanonicalFile();
		}
		catch (IOException e)
		{
			d = dir.getAbsoluteFile();
			f = file.getAbsoluteFile();
		}
		// The search starts at the parent, so a directory is never a child of itself: isChildOf(d,
		// d) is false.
		for (File p = f.getParentFile(); p != null; p = p.getParentFile())
			if (p.equals(d))
				return true;
		return false;
	}
}
