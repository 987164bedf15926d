package Util;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * Filtre des fichiers image lisibles par l'application (PNG, JPEG, GIF, BMP et SVG), pour les
 * boîtes de choix de fichier. Les répertoires sont acceptés pour y naviguer.
 */
public class ImageFileFilter extends FileFilter implements java.io.FileFilter
{
	/** Extensions acceptées */
	public static final String[] EXTENSIONS = { "png", "jpg", "jpeg", "gif", "bmp", "svg" };

	/**
	 * The class implements both the Swing and the java.io FileFilter, so this accept serves both
	 * file choosers and File.listFiles.
	 */
	@Override
	public boolean accept(File f)
	{
		if (f == null)
			return false;
		if (f.isDirectory())
			return true;
		String name = f.getName().toLowerCase(Locale.ROOT);
		for (String ext : EXTENSIONS)
			if (name.endsWith("." + ext))
				return true;
		return false;
	}

	@Override
	public String getDescription()
	{
		// This builds "*.png;*.jpg;*.jpeg;*.gif;*.bmp;*.svg".
		StringBuilder sb = new StringBuilder();
		for (String ext : EXTENSIONS)
		{
			if (sb.length() > 0)
				sb.append(';');
			sb.append("*.").append(ext);
		}
		return sb.toString();
	}
}
