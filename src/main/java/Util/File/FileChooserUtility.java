package Util.File;

import Cvt.Res.ResCvt;

import Util.CvtDesktop;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Boîtes de choix de fichiers et de répertoires. Elles rendent null quand l'utilisateur annule.
 * <p>
 * Les extensions se donnent sous la forme "xml", ".xlsx", "*.jpp" ou "*.jbk2;*.jog" ; null
 * accepte tous les fichiers. À l'enregistrement, l'extension (la première de la liste) est
 * ajoutée au nom choisi s'il ne l'a pas, et le remplacement d'un fichier existant est confirmé.
 */
public final class FileChooserUtility
{
	private FileChooserUtility()
	{
	}

	/**
	 * Shows the box. Without screen (console mode, unit tests, headless) no box can be shown: the
	 * answer is the one of a cancelled box, as for the message boxes ({@link CvtOptionPane}).
	 */
	private static int show(JFileChooser chooser, Component parent, boolean save)
	{
		// Without a screen the result is CANCEL_OPTION, so every public method returns null as if
		// the user had cancelled.
		if (GraphicsEnvironment.isHeadless() || CvtDesktop.isConsoleMode() || CvtDesktop.isTUMode())
		{
			Loggeur.log(Loggeur.INFO, "No file box without screen: " + (save ? "save" : "open") + " cancelled");
			return JFileChooser.CANCEL_OPTION;
		}
		return save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
	}

	private static JFileChooser createChooser(String dir)
	{
		// An empty string is treated the same as null.
		File d = (dir == null || dir.isEmpty()) ? null : new File(dir);
		return createChooser(d);
	}

	private static JFileChooser createChooser(File dir)
	{
		JFileChooser chooser = new JFileChooser();
		if (dir != null)
		{
			if (dir.isDirectory())
				chooser.setCurrentDirectory(dir);
			else
			{
				// When given a file path, the box opens in its folder and preselects the file only
				// if it exists.
				File parent = dir.getAbsoluteFile().getParentFile();
				if (parent != null && parent.isDirectory())
					chooser.setCurrentDirectory(parent);
				if (dir.isFile())
					chooser.setSelectedFile(dir);
			}
		}
		return chooser;
	}

	private static void setFilter(JFileChooser chooser, String ext)
	{
		DocFileFilter filter = new DocFileFilter(ext);
		// Without extensions no filter is added, so the chooser keeps its own "all files" choice.
		if (!filter.getExtensions().isEmpty())
		{
			chooser.addChoosableFileFilter(filter);
			chooser.setFileFilter(filter);
		}
	}

	/**
	 * Choix d'un fichier à ouvrir.
	 *
	 * @param parent fenêtre parente
	 * @param ext extensions acceptées, ou null pour tous les fichiers
	 * @param dir répertoire (ou fichier) proposé, peut être null
	 * @return le fichier choisi, ou null
	 */
	public static File chooserOpenFile(Component parent, String ext, String dir)
	{
		JFileChooser chooser = createChooser(dir);
		setFilter(chooser, ext);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		if (show(chooser, parent, false) != JFileChooser.APPROVE_OPTION)
			return null;
		return chooser.getSelectedFile();
	}

	/**
	 * Choix d'un fichier à ouvrir, avec un filtre donné.
	 *
	 * @param parent fenêtre parente
	 * @param filter filtre des fichiers proposés, peut être null
	 * @param dir répertoire (ou fichier) proposé, peut être null
	 * @return le fichier choisi, ou null
	 */
	public static File chooserOpenFileChooser(Component parent, FileFilter filter, String dir)
	{
		File[] files = chooserOpenFilesChooser(parent, filter, dir, false);
		// Single selection, so the array holds at most one file.
		return files == null || files.length == 0 ? null : files[0];
	}

	/**
	 * Choix de fichiers à ouvrir, avec un filtre donné.
	 *
	 * @param parent fenêtre parente
	 * @param filter filtre des fichiers proposés, peut être null
	 * @param dir répertoire (ou fichier) proposé, peut être null
	 * @param multiSelection vrai pour permettre de choisir plusieurs fichiers
	 * @return les fichiers choisis, ou null
	 */
	public static File[] chooserOpenFilesChooser(Component parent, FileFilter filter, String dir, boolean multiSelection)
	{
		JFileChooser chooser = createChooser(dir);
		if (filter != null)
		{
			chooser.addChoosableFileFilter(filter);
			chooser.setFileFilter(filter);
		}
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(multiSelection);
		if (show(chooser, parent, false) != JFileChooser.APPROVE_OPTION)
			return null;
		if (multiSelection)
		{
			File[] files = chooser.getSelectedFiles();
			// An empty multiple selection is reported as a cancel.
			return files == null || files.length == 0 ? null : files;
		}
		File f = chooser.getSelectedFile();
		return f == null ? null : new File[] { f };
	}

	/**
	 * Choix d'un répertoire existant.
	 *
	 * @param parent fenêtre parente
	 * @param dir répertoire proposé, peut être null
	 * @return le répertoire choisi, ou null
	 */
	public static File chooserOpenDirectory(Component parent, File dir)
	{
		JFileChooser chooser = createChooser(dir);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (show(chooser, parent, false) != JFileChooser.APPROVE_OPTION)
			return null;
		return chooser.getSelectedFile();
	}

	/**
	 * Choix d'un répertoire où enregistrer, créé s'il n'existe pas.
	 *
	 * @see #chooserSaveAsDirectory(Component, File, boolean)
	 */
	public static File chooserSaveAsDirectory(Component parent, File dir)
	{
		return chooserSaveAsDirectory(parent, dir, true);
	}

	/**
	 * Choix d'un répertoire où enregistrer.
	 *
	 * @param parent fenêtre parente
	 * @param dir répertoire proposé, peut être null
	 * @param create vrai pour créer le répertoire choisi s'il n'existe pas
	 * @return le répertoire choisi, ou null
	 */
	public static File chooserSaveAsDirectory(Component parent, File dir, boolean create)
	{
		JFileChooser chooser = createChooser(dir);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (show(chooser, parent, true) != JFileChooser.APPROVE_OPTION)
			return null;
		File f = chooser.getSelectedFile();
		// The directory is created only when create is true and it is missing; the mkdirs result
		// is not checked.
		if (f != null && create && !f.exists())
			f.mkdirs();
		return f;
	}

	/**
	 * Choix d'un fichier où enregistrer.
	 *
	 * @param parent fenêtre parente
	 * @param ext extension du fichier (ajoutée au nom s'il ne l'a pas), ou null
	 * @param dir répertoire (ou fichier) proposé, peut être null
	 * @return le fichier choisi, ou null
	 */
	public static File chooserSaveAsFile(Component parent, String ext, String dir)
	{
		return chooserSaveAsFile(parent, ext, dir, null);
	}

	/**
	 * Choix d'un fichier où enregistrer.
	 *
	 * @param parent fenêtre parente
	 * @param ext extension du fichier (ajoutée au nom s'il ne l'a pas), ou null
	 * @param dir répertoire (ou fichier) proposé, peut être null
	 * @param defaultFile nom proposé, peut être null
	 * @return le fichier choisi, ou null
	 */
	public static File chooserSaveAsFile(Component parent, String ext, String dir, File defaultFile)
	{
		return chooserSaveAsFile(parent, ext, (dir == null || dir.isEmpty()) ? null : new File(dir), defaultFile);
	}

	/**
	 * Choix d'un fichier où enregistrer.
	 *
	 * @param parent fenêtre parente
	 * @param ext extension du fichier (ajoutée au nom s'il ne l'a pas), ou null
	 * @param dir répertoire (ou fichier) proposé, peut être null
	 * @param defaultFile nom proposé (placé dans dir s'il n'a pas de répertoire), peut être null
	 * @return le fichier choisi, ou null
	 */
	public static File chooserSaveAsFile(Component parent, String ext, File dir, File defaultFile)
	{
		JFileChooser chooser = createChooser(dir);
		// A separate filter with the same extensions is used to check and complete the chosen name
		// after the box closes.
		DocFileFilter filter = new DocFileFilter(ext);
		setFilter(chooser, ext);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		if (defaultFile != null)
		{
			File def = defaultFile;
			// A bare name is placed in the current folder so the box shows it there.
			if (def.getParentFile() == null && chooser.getCurrentDirectory() != null)
				def = new File(chooser.getCurrentDirectory(), def.getName());
			chooser.setSelectedFile(def);
		}
		// The box reopens each time the user declines to replace an existing file.
		while (true)
		{
			if (show(chooser, parent, true) != JFileChooser.APPROVE_OPTION)
				return null;
			File f = chooser.getSelectedFile();
			if (f == null)
				return null;
			List<String> exts = filter.getExtensions();
			// A name without an accepted extension gets the first one. With "*.pdf;*.txt",
			// "report" becomes "report.pdf" and "report.txt" is kept.
			if (!exts.isEmpty() && !filter.accept(f))
				f = new File(f.getPath() + "." + exts.get(0));
			// Only an existing file, checked after completing the name, needs confirmation.
			if (!f.exists())
				return f;
			int res = JOptionPane.showConfirmDialog(parent, ResCvt.msgFormat("DLG_MSG_FILE_SAVE_OVERWRITE_MF", f.getAbsolutePath()),
					ResCvt.getString("GLOBAL_WARNING"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			if (res == JOptionPane.YES_OPTION)
				return f;
			// Yes keeps the file; Cancel or closing the dialog returns null; No reopens the box
			// with the completed name.
			if (res != JOptionPane.NO_OPTION)
				return null;
			chooser.setSelectedFile(f);
		}
	}
}
