package Cvt.Util;

import Cvt.Util.File.GrifDirectories;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Outils pour le fichier de configuration d'une application (fichier .ini) : les exemples
 * livrés, proposés dans la liste des derniers fichiers au premier démarrage.
 */
public final class FileIniUtils {

	/** Nom du répertoire des exemples */
	public static final String EXAMPLES_DIR = "Examples";

	private FileIniUtils() {
	}

	/**
	 * @return les répertoires où sont cherchés les exemples d'une application : le répertoire
	 *         "Examples/&lt;application&gt;" de l'installation, à défaut "Examples" à côté du module
	 */
	private static List<File> getExamplesDirectories(String applID) {
		List<File> dirs = new ArrayList<>();
		File install = GrifDirectories.getGRIFInstallDir();
		// With a null applID only the directory next to the module is searched.
		if (applID != null)
			dirs.add(new File(new File(install, EXAMPLES_DIR), applID));
		dirs.add(new File(GrifDirectories.getModuleExecutionPath(), EXAMPLES_DIR));
		return dirs;
	}

	/**
	 * @param recursive true pour chercher aussi dans les sous-répertoires
	 * @param applID l'identifiant de l'application
	 * @return les fichiers d'exemples de l'application (triés), vide s'il n'y en a pas
	 */
	public static Set<File> getExamplesFiles(boolean recursive, String applID) {
		// A TreeSet keeps the files sorted by path and drops duplicates.
		Set<File> files = new TreeSet<>();
		for (File dir : getExamplesDirectories(applID)) {
			if (dir.isDirectory()) {
				collect(dir, recursive, files);
				// The first directory that yields any file wins; later directories are used only
				// when earlier ones give nothing.
				if (!files.isEmpty())
					break;
			}
		}
		return files;
	}

	private static void collect(File dir, boolean recursive, Set<File> files) {
		File[] children = dir.listFiles();
		// listFiles returns null when the directory cannot be read; it is then skipped.
		if (children == null)
			return;
		List<File> sorted = new ArrayList<>(Arrays.asList(children));
		Collections.sort(sorted);
		for (File child : sorted) {
			// Entries whose name starts with a dot are skipped, including whole directories.
			if (child.getName().startsWith("."))
				continue;
			if (child.isDirectory()) {
				if (recursive)
					collect(child, true, files);
			} else if (child.isFile()) {
				files.add(child);
			}
		}
	}
}
