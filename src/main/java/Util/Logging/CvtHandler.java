package Util.Logging;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.LogManager;
import java.util.logging.SimpleFormatter;

/**
 * Handler de log fichier de l'application, à nommer dans log.properties
 * ({@code handlers=Util.Logging.CvtHandler}). Les fichiers sont écrits dans le sous-répertoire
 * "log" de la racine donnée par {@link #setLogRoot(File)} (le répertoire utilisateur du module),
 * qui doit être positionnée avant le chargement de la configuration.
 * <p>
 * Propriétés lues dans log.properties, en plus de celles de {@link FileHandler} (level, formatter,
 * encoding, filter) préfixées par {@code Util.Logging.CvtHandler} :
 * <ul>
 * <li>{@code .pattern} : nom des fichiers dans le répertoire log (défaut {@value #DEFAULT_PATTERN},
 * %g étant le numéro de rotation et %u un numéro d'unicité) ;</li>
 * <li>{@code .limit} : taille maximale d'un fichier en octets (défaut {@value #DEFAULT_LIMIT}) ;</li>
 * <li>{@code .count} : nombre de fichiers de la rotation (défaut {@value #DEFAULT_COUNT}) ;</li>
 * <li>{@code .append} : ajout aux fichiers existants (défaut false).</li>
 * </ul>
 * Le format par défaut est celui de {@link SimpleFormatter}.
 */
public class CvtHandler extends FileHandler
{
	public static final String LOG_DIR = "log";
	public static final String DEFAULT_PATTERN = "grif%u-%g.log";
	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes per file.
	 */
	public static final int DEFAULT_LIMIT = 5 * 1024 * 1024;
	public static final int DEFAULT_COUNT = 5;

	/**
	 * The field is volatile, so a root set by one thread is seen by the thread that loads the
	 * logging configuration.
	 */
	private static volatile File __logRoot;

	/**
	 * Crée le handler sur les fichiers du répertoire log de la racine.
	 *
	 * @throws IOException si le fichier de log ne peut être créé
	 */
	public CvtHandler() throws IOException
	{
		// The FileHandler constructor must run first, so its arguments come from static helpers. A
		// count below 1 becomes 1 because FileHandler rejects it.
		super(getPattern(), getIntProperty("limit", DEFAULT_LIMIT), Math.max(1, getIntProperty("count", DEFAULT_COUNT)),
				Boolean.parseBoolean(getProperty("append", "false")));
		// FileHandler reads its properties under this class's name and defaults to XMLFormatter.
		// Without a configured formatter, SimpleFormatter replaces it.
		if (getProperty("formatter", null) == null)
			setFormatter(new SimpleFormatter());
	}

	/**
	 * Positionne la racine des fichiers de log ; le répertoire log y est créé.
	 *
	 * @param root répertoire racine (répertoire utilisateur du module)
	 */
	public static void setLogRoot(File root)
	{
		__logRoot = root;
		if (root != null)
			new File(root, LOG_DIR).mkdirs();
	}

	/**
	 * @return le répertoire des fichiers de log : le répertoire log de la racine, ou du répertoire
	 *         temporaire quand aucune racine n'est positionnée
	 */
	public static File getLogDir()
	{
		File root = __logRoot;
		if (root == null)
			root = new File(System.getProperty("java.io.tmpdir"));
		return new File(root, LOG_DIR);
	}

	private static String getProperty(String name, String defaultValue)
	{
		String val = LogManager.getLogManager().getProperty(CvtHandler.class.getName() + "." + name);
		// Blank values count as unset, and other values are trimmed.
		return (val == null || val.trim().isEmpty()) ? defaultValue : val.trim();
	}

	private static int getIntProperty(String name, int defaultValue)
	{
		try
		{
			// A value that does not parse, such as "5M", falls back to the default.
			return Integer.parseInt(getProperty(name, String.valueOf(defaultValue)));
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	private static String getPattern()
	{
		File dir = getLogDir();
		// The directory is created here because the pattern points inside it.
		dir.mkdirs();
		// FileHandler attend des '/' comme séparateurs dans son motif
		String dirPath = dir.getAbsolutePath().replace(File.separatorChar, '/').replace("%", "%%");
		return dirPath + "/" + getProperty("pattern", DEFAULT_PATTERN);
	}
}
