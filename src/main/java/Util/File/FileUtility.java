package Util.File;

import Cvt.Res.ResCvt;

import Util.CvtDesktop;
import Util.Logging.Loggeur;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * Utilitaires sur les fichiers : ouverture avec l'application associée, copie, noms et tailles.
 */
public final class FileUtility
{
	/**
	 * Sizes beyond TB stay in TB, with a larger number.
	 */
	private static final String[] MEMORY_UNITS = { "B", "KB", "MB", "GB", "TB" };

	private FileUtility()
	{
	}

	/**
	 * Ouvre un fichier avec l'application que le système lui associe (un répertoire avec le
	 * gestionnaire de fichiers). En cas d'échec, l'erreur est loggée et signalée à l'utilisateur
	 * (sauf en mode console).
	 *
	 * @param file le fichier ou répertoire
	 * @return vrai si le fichier a été ouvert
	 */
	public static boolean open(File file)
	{
		// A null or missing file is reported like a failed open.
		if (file == null || !file.exists())
		{
			showOpenError(file, "file not found");
			return false;
		}
		try
		{
			// Desktop is tried first. If it is unsupported or throws, the platform command below
			// is used instead.
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
			{
				Desktop.getDesktop().open(file);
				return true;
			}
		}
		catch (Exception e)
		{
			Loggeur.log(Loggeur.FINE, "Desktop open failed for " + file + " : " + e.getMessage());
		}
		List<String> cmd = new ArrayList<>();
		if (CvtDesktop.isWindows())
		{
			cmd.add("rundll32");
			cmd.add("url.dll,FileProtocolHandler");
		}
		else if (CvtDesktop.isMacos())
			cmd.add("open");
		else
			cmd.add("xdg-open");
		cmd.add(file.getAbsolutePath());
		try
		{
			// Success means only that the command started. Its exit status is not checked.
			new ProcessBuilder(cmd).start();
			return true;
		}
		catch (IOException e)
		{
			showOpenError(file, e.getMessage());
			return false;
		}
	}

	private static void showOpenError(File file, String reason)
	{
		Loggeur.log(Loggeur.WARNING, "Unable to open " + file + " : " + reason);
		// Without a screen, or in console or TU mode, the error is only logged.
		if (CvtDesktop.isConsoleMode() || CvtDesktop.isTUMode() || GraphicsEnvironment.isHeadless())
			return;
		JOptionPane.showMessageDialog(null, ResCvt.getString("DLG_MSG_FILE_OPEN_ERROR") + " " + (file == null ? "" : file.getAbsolutePath()),
				ResCvt.getString("GLOBAL_ERROR"), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Copie un fichier (ou un répertoire), en remplaçant la destination.
	 *
	 * @see FileCopyUtility#copyFile(File, File)
	 */
	public static void copyFile(File src, File dst) throws IOException
	{
		FileCopyUtility.copyFile(src, dst);
	}

	/**
	 * @param size une taille en octets
	 * @return la taille lisible : "512 B", "1.5 KB", "12.3 MB"...
	 */
	public static String formatMemory(long size)
	{
		double val = size;
		int unit = 0;
		// Math.abs lets negative sizes scale too. Example: 1536 / 1024 = 1.5, giving "1.5 KB";
		// 1023 stays "1023 B".
		while (Math.abs(val) >= 1024 && unit < MEMORY_UNITS.length - 1)
		{
			val /= 1024;
			unit++;
		}
		// Plain bytes show no decimals. English symbols force '.' as the decimal separator
		// whatever the locale.
		DecimalFormat df = new DecimalFormat(unit == 0 ? "0" : "0.#", new DecimalFormatSymbols(Locale.ENGLISH));
		return df.format(val) + " " + MEMORY_UNITS[unit];
	}

	/**
	 * @param path un chemin, avec des séparateurs '/' ou '\'
	 * @return le nom du fichier : la fin du chemin après le dernier séparateur ("" pour null)
	 */
	public static String getFileName(String path)
	{
		if (path == null)
			return "";
		// Both separators are checked, so Windows and Unix paths work on any platform. "a/b\c.txt"
		// gives "c.txt"; a trailing separator gives "".
		int idx = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return idx < 0 ? path : path.substring(idx + 1);
	}

	/**
	 * @param name un nom ou un chemin
	 * @return le nom entre guillemets (inchangé s'il y est déjà), pour une ligne de commande
	 */
	public static String quoteName(String name)
	{
		if (name == null)
			return "\"\"";
		// The length test keeps a lone quote from counting as already quoted. Quotes inside the
		// name are not escaped.
		if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\""))
			return name;
		return "\"" + name + "\"";
	}

	/**
	 * @param f un fichier
	 * @return vrai si le fichier existe et n'est pas vide
	 */
	public static boolean existAndNotEmpty(File f)
	{
		// A directory gives false.
		return f != null && f.isFile() && f.length() > 0;
	}

	/**
	 * Vérifie qu'un fichier existe.
	 *
	 * @param path chemin du fichier
	 * @param msg message de l'erreur (le chemin y est ajouté)
	 * @return le fichier
	 * @throws IOException si le fichier n'existe pas
	 */
	public static File verifyFile(String path, String msg) throws IOException
	{
		// A null path throws, with "null" at the end of the message.
		File f = path == null ? null : new File(path);
		if (f == null || !f.isFile())
			throw new IOException(msg + " " + path);
		return f;
	}
}
