package Util.File;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * Filtre des fichiers d'un type de document, pour les boîtes de choix de fichier et les tests de
 * nom. Le suffixe est une liste de motifs séparés par ';' : "*.jbk2;*.jog", ".xlsx", "pdf". Les
 * répertoires sont acceptés (pour y naviguer). Sans suffixe, tous les fichiers sont acceptés.
 */
public class DocFileFilter extends FileFilter implements java.io.FileFilter
{
	private String _suffix;
	private List<String> _extensions = new ArrayList<>();

	/**
	 * @param suffix les motifs acceptés, ou null pour tous les fichiers
	 */
	public DocFileFilter(String suffix)
	{
		setSuffix(suffix);
	}

	/**
	 * @param suffix les motifs acceptés, ou null pour tous les fichiers
	 */
	public void setSuffix(String suffix)
	{
		_suffix = suffix;
		List<String> exts = new ArrayList<>();
		if (suffix != null)
		{
			// Both ';' and ',' separate patterns: "*.jbk2, *.JOG" gives [jbk2, jog].
			for (String part : suffix.split("[;,]"))
			{
				String e = part.trim().toLowerCase(Locale.ROOT);
				if (e.startsWith("*"))
					e = e.substring(1);
				if (e.startsWith("."))
					e = e.substring(1);
				// "*.*" reduces to "*" and is dropped, so a list holding only wildcards accepts
				// every file.
				if (!e.isEmpty() && !e.equals("*"))
					exts.add(e);
			}
		}
		// The list is built in full before it replaces the old one.
		_extensions = exts;
	}

	public String getSuffix()
	{
		return _suffix;
	}

	/**
	 * @return les extensions acceptées, sans point ni étoile
	 */
	public List<String> getExtensions()
	{
		// A copy is returned, so callers cannot change what the filter accepts.
		return new ArrayList<>(_extensions);
	}

	@Override
	public boolean accept(File f)
	{
		if (f == null)
			return false;
		// Directories are always accepted so the user can browse into them.
		if (_extensions.isEmpty() || f.isDirectory())
			return true;
		String name = f.getName().toLowerCase(Locale.ROOT);
		for (String ext : _extensions)
			if (name.endsWith("." + ext))
				return true;
		return false;
	}

	@Override
	public String getDescription()
	{
		if (_extensions.isEmpty())
			return "*.*";
		StringBuilder sb = new StringBuilder();
		for (String ext : _extensions)
		{
			if (sb.length() > 0)
				sb.append(';');
			sb.append("*.").append(ext);
		}
		return sb.toString();
	}
}
