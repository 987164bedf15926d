package Util.Update;

import Util.Collection.Comparator.AlphaNumComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Contenu du fichier des mises à jour : les fichiers apportés par chaque version.
 */
public class Updates
{
	private final List<UpdateFile> _files = new ArrayList<>();

	/**
	 * @param file fichier apporté par une version
	 */
	public void addUpdateFile(UpdateFile file)
	{
		if (file != null)
			_files.add(file);
	}

	/**
	 * @return tous les fichiers décrits
	 */
	public List<UpdateFile> getUpdateFiles()
	{
		// The internal list itself is returned, so any change the caller makes to it changes this
		// object.
		return _files;
	}

	/**
	 * @param versionFrom version installée
	 * @param versionTo version visée, vide ou null pour la dernière
	 * @return les fichiers à télécharger pour passer de versionFrom à versionTo : ceux des versions
	 *         postérieures à versionFrom et au plus égales à versionTo ; un fichier apporté par
	 *         plusieurs versions n'est pris qu'une fois, dans sa version la plus récente
	 */
	public Collection<UpdateFile> getUpdatesFilesForVersion(String versionFrom, String versionTo)
	{
		Map<String, UpdateFile> byPath = new LinkedHashMap<>();
		for (UpdateFile f : _files)
		{
			String v = f.getVersion();
			// A file without a version is never selected.
			if (v == null)
				continue;
			// versionFrom is excluded and versionTo is included: from 15.9.0 to 15.10.0, a file of
			// 15.9.0 is skipped while one of 15.10.0 is taken.
			if (versionFrom != null && compareVersions(v, versionFrom) <= 0)
				continue;
			if (versionTo != null && !versionTo.isEmpty() && compareVersions(v, versionTo) > 0)
				continue;
			// The os and arch are part of the key, so the Windows and Linux variants of the same
			// path are each kept.
			String key = f.getLocalRelativPath() + "|" + f.getOS() + "|" + f.getArch();
			UpdateFile old = byPath.get(key);
			// Only the newest version of a key is kept. LinkedHashMap keeps the key at the
			// position where it was first seen, even when its file is replaced.
			if (old == null || compareVersions(v, old.getVersion()) > 0)
				byPath.put(key, f);
		}
		return new ArrayList<>(byPath.values());
	}

	private static final Comparator<String> VERSION_COMPARATOR = AlphaNumComparator.getInstance(true);

	/**
	 * Compare deux versions numéro par numéro ("15.9.0" avant "15.10.0").
	 */
	private static int compareVersions(String v1, String v2)
	{
		return VERSION_COMPARATOR.compare(v1.replace(".", "_"), v2.replace(".", "_"));
	}
}
