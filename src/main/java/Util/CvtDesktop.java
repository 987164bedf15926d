package Util;

import Util.Appl.Application;
import Util.Appl.Option.OptionsToolsInterface;
import Util.File.TemporaryFileCreator;
import Util.Logging.Loggeur;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Informations et services du poste de travail : système, mémoire, écrans et résolution, modes
 * de lancement, navigateur et client de messagerie, actions demandées par la ligne de commande.
 * <p>
 * Modes de lancement, fixés par des propriétés système :
 * <ul>
 * <li>console ({@code -Dconsole=true}, ou pas d'écran disponible) : aucune fenêtre n'est
 * affichée ;</li>
 * <li>tests unitaires ({@code -DTU=true}) ; un programme lancé par un programme en mode test reçoit
 * la variable d'environnement {@code TU=true} : c'est le mode test externe ;</li>
 * <li>documentation ({@code -Ddoc=true}) : les textes d'aide sont chargés pour générer la
 * documentation.</li>
 * </ul>
 */
public final class CvtDesktop
{
	/** Propriété système du mode console */
	public static final String CONSOLE_MODE_PROPERTY = "console";
	/** Propriété système du mode test, et variable d'environnement du mode test externe */
	public static final String TU_MODE_PROPERTY = "TU";
	/** Propriété système du mode documentation */
	public static final String DOC_MODE_PROPERTY = "doc";

	/** Résolution de référence (100 %) des écrans */
	public static final int REFERENCE_DPI = 96;

	/**
	 * Clients de messagerie utilisables pour envoyer un fichier (option "MailClient$Name", qui garde
	 * le nom de la constante).
	 */
	public enum MailClient implements EnumWithDesc
	{
		/**
		 * The option stores the constant name, so renaming a constant makes the stored option
		 * unreadable, and getMailClient then returns OUTLOOK.
		 */
		THUNDERBIRD("Thunderbird"),
		OUTLOOK("Outlook");

		private final String _desc;

		private MailClient(String desc)
		{
			_desc = desc;
		}

		@Override
		public String getDesc()
		{
			return _desc;
		}

		@Override
		public EnumWithDesc[] getValues()
		{
			return values();
		}
	}

	/**
	 * Lower-cased once at class loading; the tests below compare with lower-case text.
	 */
	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();
	private static final String OS_VERSION = System.getProperty("os.version", "");

	/**
	 * Computed once, at first use, and kept.
	 */
	private static Double __dpiScaledRatio = null;

	/** Taille et position des fenêtres avant {@link #maximize(Window)} */
	private static final Map<Window, Rectangle> __boundsBeforeMaximize = new WeakHashMap<>();

	private CvtDesktop()
	{
	}

	// <editor-fold defaultstate="collapsed" desc="Modes de lancement">
	/**
	 * @return vrai en mode console : sans fenêtre (propriété {@code console}, ou pas d'écran)
	 */
	public static boolean isConsoleMode()
	{
		// Boolean.getBoolean is true only when the property equals "true", ignoring case.
		return Boolean.getBoolean(CONSOLE_MODE_PROPERTY) || GraphicsEnvironment.isHeadless();
	}

	/**
	 * @return vrai en mode tests unitaires (propriété {@code TU})
	 */
	public static boolean isTUMode()
	{
		return Boolean.getBoolean(TU_MODE_PROPERTY);
	}

	/**
	 * @return vrai quand le programme a été lancé par un programme en mode tests unitaires
	 *         (variable d'environnement {@code TU})
	 */
	public static boolean isExternalTUMode()
	{
		// A missing variable gives null, which parseBoolean reads as false.
		return Boolean.parseBoolean(System.getenv(TU_MODE_PROPERTY));
	}

	/**
	 * @return vrai en mode documentation (propriété {@code doc})
	 */
	public static boolean isDocMode()
	{
		return Boolean.getBoolean(DOC_MODE_PROPERTY);
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Système">
	public static boolean isWindows()
	{
		return OS_NAME.startsWith("windows");
	}

	/** @return vrai sous Windows 2000, XP ou 2003 (noyau 5) */
	public static boolean isWindows5()
	{
		return isWindows() && OS_VERSION.startsWith("5.");
	}

	/** @return vrai sous Windows Vista, 7, 8 ou 8.1 (noyau 6) */
	public static boolean isWindows6()
	{
		return isWindows() && OS_VERSION.startsWith("6.");
	}

	/** @return vrai sous Windows 10 ou 11 (noyau 10) */
	public static boolean isWindows10()
	{
		return isWindows() && OS_VERSION.startsWith("10.");
	}

	public static boolean isLinux()
	{
		return OS_NAME.contains("linux");
	}

	public static boolean isMacos()
	{
		return OS_NAME.startsWith("mac") || OS_NAME.contains("darwin");
	}

	/**
	 * @return vrai pour une machine virtuelle Java 64 bits
	 */
	public static boolean is64BitsJVM()
	{
		String model = System.getProperty("sun.arch.data.model");
		if (model != null)
			return model.contains("64");
		// Fallback when the JVM does not set sun.arch.data.model: "amd64" contains "64".
		return System.getProperty("os.arch", "").contains("64");
	}

	/**
	 * @return la version majeure de Java (17 pour Java 17)
	 */
	public static int getJavaVersionRunning()
	{
		return Runtime.version().feature();
	}

	/**
	 * @return l'extension des scripts de lancement : ".bat" sous Windows, ".sh" ailleurs
	 */
	public static String getBatchFileSuffix()
	{
		return isWindows() ? ".bat" : ".sh";
	}

	/**
	 * @return l'extension des lanceurs des modules : ".exe" sous Windows, ".sh" (script lancé par sh)
	 *         ailleurs
	 */
	public static String getBinarySuffix()
	{
		return isWindows() ? ".exe" : ".sh";
	}

	/**
	 * @return la mémoire encore disponible pour la machine virtuelle, en octets : le maximum moins ce
	 *         qui est utilisé
	 */
	public static long getAvailableMemory()
	{
		Runtime rt = Runtime.getRuntime();
		// Used memory is total minus free: max 1024 MB, total 512 MB, free 128 MB gives 1024 - 384
		// = 640 MB. maxMemory is Long.MAX_VALUE when the JVM has no limit.
		return rt.maxMemory() - (rt.totalMemory() - rt.freeMemory());
	}

	/**
	 * @return le répertoire de l'utilisateur
	 */
	public static String getUserHome()
	{
		return System.getProperty("user.home");
	}

	/**
	 * @return le nom de l'utilisateur
	 */
	public static String getUserName()
	{
		return System.getProperty("user.name");
	}

	/**
	 * @return le nom du poste, ou celui donné par l'environnement s'il ne peut être obtenu
	 */
	public static String getHostName()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (Exception e)
		{
			Loggeur.log(Loggeur.FINE, "Host name not found : " + e.getMessage());
			return getHostNameByEnv();
		}
	}

	/**
	 * @return le nom du poste donné par l'environnement (COMPUTERNAME sous Windows, HOSTNAME
	 *         ailleurs), ou "localhost"
	 */
	public static String getHostNameByEnv()
	{
		String name = System.getenv(isWindows() ? "COMPUTERNAME" : "HOSTNAME");
		// The other variable is tried too before "localhost".
		if (name == null || name.isEmpty())
			name = System.getenv(isWindows() ? "HOSTNAME" : "COMPUTERNAME");
		return (name == null || name.isEmpty()) ? "localhost" : name;
	}

	/**
	 * @return le nom complet (avec le domaine) du poste, ou son nom
	 */
	public static String getCanonicalHostName()
	{
		try
		{
			return InetAddress.getLocalHost().getCanonicalHostName();
		}
		catch (Exception e)
		{
			Loggeur.log(Loggeur.FINE, "Canonical host name not found : " + e.getMessage());
			return getHostNameByEnv();
		}
	}

	/**
	 * Mémorise une valeur pour l'utilisateur, d'un lancement à l'autre (préférences Java de
	 * l'utilisateur).
	 *
	 * @param key nom de la valeur
	 * @param value la valeur
	 */
	public static void setEnv(String key, String value)
	{
		try
		{
			// All keys share the node of this class's package; flush writes them at once, and a
			// failure is only logged.
			Preferences prefs = Preferences.userNodeForPackage(CvtDesktop.class);
			prefs.put(key, value);
			prefs.flush();
		}
		catch (Exception e)
		{
			Loggeur.log(Loggeur.WARNING, "Unable to store " + key + " : " + e.getMessage());
		}
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Ecrans">
	/**
	 * @return l'écran principal
	 */
	public static GraphicsDevice getDefaultScreenDevice()
	{
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
	}

	/**
	 * @return le rapport entre la résolution de l'écran principal et la résolution de référence (96
	 *         dpi) : 1.5 pour un écran à 144 dpi ; 1 sans écran
	 */
	public static double getRealDpiScaledRatio()
	{
		if (GraphicsEnvironment.isHeadless())
			return 1.;
		try
		{
			return Toolkit.getDefaultToolkit().getScreenResolution() / (double) REFERENCE_DPI;
		}
		catch (Exception e)
		{
			return 1.;
		}
	}

	/**
	 * @return le facteur à appliquer aux tailles en pixels : le rapport de résolution de l'écran,
	 *         moins la mise à l'échelle que Java applique déjà, jamais moins de 1
	 */
	private static synchronized double getDpiScaledRatio()
	{
		if (__dpiScaledRatio == null)
		{
			double ratio = getRealDpiScaledRatio();
			if (!GraphicsEnvironment.isHeadless())
			{
				try
				{
					// Java already scales by this factor: a 144 dpi screen with Java scale 1.5
					// gives 1.5 / 1.5 = 1, so sizes are not scaled twice.
					double javaScale = getDefaultScreenDevice().getDefaultConfiguration().getDefaultTransform().getScaleX();
					if (javaScale > 0)
						ratio /= javaScale;
				}
				catch (Exception e)
				{
					// pas d'écran : pas de mise à l'échelle
				}
			}
			// Never below 1: a 72 dpi screen gives 0.75, kept at 1, so sizes never shrink.
			__dpiScaledRatio = Math.max(1., ratio);
		}
		return __dpiScaledRatio;
	}

	/**
	 * @param value une taille en pixels pour un écran à 96 dpi
	 * @return la taille pour l'écran principal
	 */
	public static int getDpiScaledValue(int value)
	{
		// 13 pixels at ratio 1.25 gives 16.25, rounded to 16.
		return (int) Math.round(value * getDpiScaledRatio());
	}

	/**
	 * Écrit dans le log la configuration des écrans.
	 */
	public static void logScreenConfig()
	{
		if (GraphicsEnvironment.isHeadless())
		{
			Loggeur.log(Loggeur.class, Loggeur.CONFIG, "Screens : none (headless)");
			return;
		}
		GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		Loggeur.log(Loggeur.class, Loggeur.CONFIG, "Screens : " + devices.length);
		for (GraphicsDevice device : devices)
		{
			GraphicsConfiguration gc = device.getDefaultConfiguration();
			Rectangle b = gc.getBounds();
			Loggeur.log(Loggeur.class, Loggeur.CONFIG, "Screen " + device.getIDstring() + " : " + b.width + "x" + b.height + " at ("
					+ b.x + "," + b.y + "), scale " + gc.getDefaultTransform().getScaleX());
		}
		Loggeur.log(Loggeur.class, Loggeur.CONFIG, "Screen resolution : " + Math.round(getRealDpiScaledRatio() * REFERENCE_DPI) + " dpi");
	}

	/**
	 * @param win une fenêtre (null pour l'écran principal)
	 * @return la partie utilisable (hors barres des tâches) de l'écran où se trouve la fenêtre
	 */
	public static Rectangle getScreenSize(Window win)
	{
		if (GraphicsEnvironment.isHeadless())
			return new Rectangle(0, 0, 1280, 1024);
		GraphicsConfiguration gc = win != null ? win.getGraphicsConfiguration() : null;
		if (gc == null)
			gc = getDefaultScreenDevice().getDefaultConfiguration();
		Rectangle bounds = gc.getBounds();
		Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
		// The insets are the taskbars and docks, removed from each side.
		return new Rectangle(bounds.x + insets.left, bounds.y + insets.top, bounds.width - insets.left - insets.right,
				bounds.height - insets.top - insets.bottom);
	}

	/**
	 * Place une fenêtre au centre d'un composant (ou de l'écran si comp est null ou non visible), en
	 * la gardant entière sur l'écran.
	 *
	 * @param win la fenêtre
	 * @param comp le composant de référence, peut être null
	 */
	public static void setLocationRelativeTo(Window win, Component comp)
	{
		// A hidden component is not a valid reference, so the window is then centered on the
		// screen.
		win.setLocationRelativeTo(comp != null && comp.isShowing() ? comp : null);
		if (GraphicsEnvironment.isHeadless())
			return;
		Rectangle screen = getScreenSize(comp != null && comp.isShowing() ? windowOf(comp) : win);
		Point p = win.getLocation();
		// Clamped so the window stays whole on the screen: screen from 0 to 1920, window 800 wide
		// at x 1500 gives min(1500, 1120) = 1120. When the window is wider than the screen, the
		// max keeps its left edge visible.
		int x = Math.max(screen.x, Math.min(p.x, screen.x + screen.width - win.getWidth()));
		int y = Math.max(screen.y, Math.min(p.y, screen.y + screen.height - win.getHeight()));
		win.setLocation(x, y);
	}

	private static Window windowOf(Component comp)
	{
		return comp instanceof Window ? (Window) comp : javax.swing.SwingUtilities.getWindowAncestor(comp);
	}

	/**
	 * Agrandit une fenêtre à toute la partie utilisable de son écran ; {@link #minimize(Window)} lui
	 * rend sa taille.
	 *
	 * @param win la fenêtre
	 */
	public static void maximize(Window win)
	{
		// Frames use the native maximized state; other windows are resized by hand and their
		// bounds saved.
		if (win instanceof Frame)
		{
			((Frame) win).setExtendedState(((Frame) win).getExtendedState() | Frame.MAXIMIZED_BOTH);
			return;
		}
		synchronized (__boundsBeforeMaximize)
		{
			__boundsBeforeMaximize.put(win, win.getBounds());
		}
		win.setBounds(getScreenSize(win));
		win.validate();
	}

	/**
	 * Rend à une fenêtre agrandie par {@link #maximize(Window)} sa taille et sa position d'avant.
	 *
	 * @param win la fenêtre
	 */
	public static void minimize(Window win)
	{
		if (win instanceof Frame)
		{
			((Frame) win).setExtendedState(((Frame) win).getExtendedState() & ~Frame.MAXIMIZED_BOTH);
			return;
		}
		Rectangle bounds;
		synchronized (__boundsBeforeMaximize)
		{
			// Removed, so the saved bounds serve for one restore only.
			bounds = __boundsBeforeMaximize.remove(win);
		}
		if (bounds == null)
		{
			// Jamais agrandie : la moitié de l'écran, au centre
			Rectangle screen = getScreenSize(win);
			// A usable area of 1920 x 1040 gives 960 x 520 at (480, 260).
			bounds = new Rectangle(screen.x + screen.width / 4, screen.y + screen.height / 4, screen.width / 2, screen.height / 2);
		}
		win.setBounds(bounds);
		win.validate();
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Ligne de commande">
	/**
	 * Lance une action demandée par la ligne de commande. Les actions sont exécutées dans le thread
	 * graphique, dans l'ordre où elles sont demandées, après la fin du démarrage en cours ; l'erreur
	 * d'une action est loggée et n'empêche pas les suivantes.
	 *
	 * @param action l'action
	 */
	public static void startActionFromCommandLine(final Runnable action)
	{
		// invokeLater runs tasks in the order they are queued, after the events already waiting.
		EventQueue.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					action.run();
				}
				catch (Throwable e)
				{
					Loggeur.log(Loggeur.SEVERE, "Error in command line action");
					Loggeur.log(e);
				}
			}
		});
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Navigateur et messagerie">
	/**
	 * Ouvre une adresse dans le navigateur. Des guillemets autour de l'adresse sont retirés ; une
	 * adresse file: peut contenir un chemin Windows et une ancre.
	 *
	 * @param url l'adresse
	 * @return vrai si le navigateur a été lancé
	 */
	public static boolean browse(String url)
	{
		if (url == null)
			return false;
		String txt = url.trim();
		// length > 1 keeps a lone quote, which both starts and ends the text, from being cut to an
		// invalid range.
		if (txt.length() > 1 && txt.startsWith("\"") && txt.endsWith("\""))
			txt = txt.substring(1, txt.length() - 1);
		URI uri;
		try
		{
			uri = toURI(txt);
		}
		catch (Exception e)
		{
			Loggeur.log(Loggeur.WARNING, "Bad address " + txt + " : " + e.getMessage());
			return false;
		}
		try
		{
			// When Desktop is unsupported or fails, the system open command is tried.
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
			{
				Desktop.getDesktop().browse(uri);
				return true;
			}
		}
		catch (Exception e)
		{
			Loggeur.log(Loggeur.FINE, "Desktop browse failed : " + e.getMessage());
		}
		return startProcess(getOpenCommand(uri.toString()));
	}

	private static URI toURI(String txt) throws Exception
	{
		if (txt.regionMatches(true, 0, "file:", 0, 5))
		{
			String path = txt.substring(5);
			while (path.startsWith("//"))
				path = path.substring(1);
			String fragment = null;
			int idx = path.lastIndexOf('#');
			if (idx >= 0)
			{
				// The anchor is split off first, since File.toURI would encode '#' as part of the
				// path.
				fragment = path.substring(idx + 1);
				path = path.substring(0, idx);
			}
			// "/C:\..." : chemin Windows derrière le "file:///"
			if (path.length() > 2 && path.charAt(0) == '/' && path.charAt(2) == ':')
				path = path.substring(1);
			// File.toURI makes the path absolute and encodes spaces and other illegal characters.
			URI fileUri = new File(path).toURI();
			// This constructor quotes illegal characters of the fragment.
			return fragment == null ? fileUri : new URI(fileUri.getScheme(), fileUri.getSchemeSpecificPart(), fragment);
		}
		return new URI(txt);
	}

	private static List<String> getOpenCommand(String target)
	{
		List<String> cmd = new ArrayList<>();
		if (isWindows())
		{
			cmd.add("rundll32");
			cmd.add("url.dll,FileProtocolHandler");
		}
		else if (isMacos())
			cmd.add("open");
		else
			cmd.add("xdg-open");
		cmd.add(target);
		return cmd;
	}

	private static boolean startProcess(List<String> cmd)
	{
		try
		{
			Loggeur.log(Loggeur.FINE, "->" + cmd);
			// Not waited for: true only means the process started.
			new ProcessBuilder(cmd).start();
			return true;
		}
		catch (IOException e)
		{
			Loggeur.log(Loggeur.WARNING, "Unable to start " + cmd + " : " + e.getMessage());
			return false;
		}
	}

	/**
	 * @return vrai si Thunderbird est installé sur le poste
	 */
	public static boolean isThunderbird()
	{
		return findThunderbird() != null;
	}

	private static String findThunderbird()
	{
		List<File> candidates = new ArrayList<>();
		if (isWindows())
		{
			// ProgramW6432 names the 64-bit folder even from a 32-bit JVM.
			for (String env : new String[] { "ProgramFiles", "ProgramFiles(x86)", "ProgramW6432" })
			{
				String dir = System.getenv(env);
				if (dir != null)
					candidates.add(new File(dir, "Mozilla Thunderbird" + File.separator + "thunderbird.exe"));
			}
		}
		else if (isMacos())
			candidates.add(new File("/Applications/Thunderbird.app/Contents/MacOS/thunderbird"));
		else
		{
			String path = System.getenv("PATH");
			if (path != null)
				for (String dir : path.split(File.pathSeparator))
					candidates.add(new File(dir, "thunderbird"));
		}
		for (File f : candidates)
			if (f.isFile())
				return f.getAbsolutePath();
		return null;
	}

	private static String findOutlook()
	{
		if (!isWindows())
			return null;
		for (String env : new String[] { "ProgramFiles", "ProgramFiles(x86)" })
		{
			String dir = System.getenv(env);
			if (dir == null)
				continue;
			File office = new File(dir, "Microsoft Office");
			// null when the folder does not exist or cannot be read.
			File[] subs = office.listFiles();
			if (subs == null)
				continue;
			// Looks one and two levels under "Microsoft Office"; the first file found wins, in
			// listing order.
			for (File sub : subs)
			{
				File exe = new File(sub, "OUTLOOK.EXE");
				if (exe.isFile())
					return exe.getAbsolutePath();
				File[] subs2 = sub.listFiles();
				if (subs2 != null)
					for (File sub2 : subs2)
					{
						File exe2 = new File(sub2, "OUTLOOK.EXE");
						if (exe2.isFile())
							return exe2.getAbsolutePath();
					}
			}
		}
		return null;
	}

	/**
	 * @return le client de messagerie choisi dans les options de l'application (Outlook par
	 *         défaut)
	 */
	private static MailClient getMailClient()
	{
		try
		{
			Application appl = Application.getApplication();
			OptionsToolsInterface opts = appl == null ? null : appl.getApplOptions();
			Object name = opts == null ? null : opts.getProperty("MailClient", "Name");
			if (name != null)
				return MailClient.valueOf(name.toString());
		}
		catch (Exception e)
		{
			Loggeur.log(Loggeur.FINE, "Mail client option not readable : " + e.getMessage());
		}
		return MailClient.OUTLOOK;
	}

	/**
	 * Prépare un message avec le client de messagerie choisi dans les options, sans destinataire.
	 *
	 * @see #sendFileEmail(File, boolean, String, String, String)
	 */
	public static boolean sendFileEmail(File file, boolean zip, String subject, String body)
	{
		return sendFileEmail(file, zip, subject, body, "");
	}

	/**
	 * Prépare un message avec le client de messagerie choisi dans les options (Thunderbird ou
	 * Outlook) ; l'utilisateur le complète et l'envoie. Sans ce client, le client de messagerie par
	 * défaut du système est ouvert, sans pièce jointe.
	 *
	 * @param file fichier (ou répertoire avec zip) joint, peut être null
	 * @param zip vrai pour joindre le fichier ou le répertoire compressé dans une archive zip
	 * @param subject sujet
	 * @param body texte du message
	 * @param to destinataires, séparés par des virgules, peut être vide
	 * @return vrai si le client de messagerie a été lancé
	 */
	public static boolean sendFileEmail(File file, boolean zip, String subject, String body, String to)
	{
		// Empty texts instead of null, so "null" never appears in the message.
		subject = subject == null ? "" : subject;
		body = body == null ? "" : body;
		to = to == null ? "" : to;
		File attachment = file;
		if (file != null && zip)
		{
			try
			{
				attachment = zipForMail(file);
			}
			catch (IOException e)
			{
				Loggeur.log(Loggeur.WARNING, "Unable to zip " + file + " : " + e.getMessage());
				// When zipping fails, a plain file is sent as it is and a folder is not sent.
				attachment = file.isFile() ? file : null;
			}
		}
		// A folder without zip, or a missing file, is not attached.
		if (attachment != null && !attachment.isFile())
			attachment = null;

		MailClient client = getMailClient();
		if (client == MailClient.THUNDERBIRD)
		{
			String exe = findThunderbird();
			if (exe != null)
			{
				StringBuilder sb = new StringBuilder();
				// Each value is in single quotes in the -compose argument; a quote inside would
				// end it early, so it becomes a space.
				sb.append("to='").append(to.replace("'", " ")).append("',");
				sb.append("subject='").append(subject.replace("'", " ")).append("',");
				sb.append("body='").append(body.replace("'", " ")).append("'");
				if (attachment != null)
					sb.append(",attachment='").append(attachment.toURI()).append("'");
				List<String> cmd = new ArrayList<>();
				cmd.add(exe);
				cmd.add("-compose");
				cmd.add(sb.toString());
				// If the launch fails, the system default client below is tried.
				if (startProcess(cmd))
					return true;
			}
		}
		else if (client == MailClient.OUTLOOK)
		{
			String exe = findOutlook();
			if (exe != null)
			{
				List<String> cmd = new ArrayList<>();
				cmd.add(exe);
				cmd.add("/c");
				cmd.add("ipm.note");
				cmd.add("/m");
				// The text after /m is a mailto line: subject and body are percent-encoded,
				// recipients are not.
				cmd.add(to + "?subject=" + encode(subject) + "&body=" + encode(body));
				if (attachment != null)
				{
					cmd.add("/a");
					cmd.add(attachment.getAbsolutePath());
				}
				if (startProcess(cmd))
					return true;
			}
		}

		// Client par défaut du système
		String mailto = "mailto:" + to + "?subject=" + encode(subject) + "&body="
				+ encode(attachment == null ? body : body + "\n\n" + attachment.getAbsolutePath());
		try
		{
			URI uri = new URI(mailto);
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL))
			{
				Desktop.getDesktop().mail(uri);
				return true;
			}
			return startProcess(getOpenCommand(mailto));
		}
		catch (Exception e)
		{
			Loggeur.log(Loggeur.WARNING, "Unable to open mail client : " + e.getMessage());
			return false;
		}
	}

	private static String encode(String txt)
	{
		try
		{
			// URLEncoder writes a space as "+", which a mailto line reads literally, so it becomes
			// %20: "a b" gives "a%20b". A real "+" is already %2B and is not touched.
			return URLEncoder.encode(txt, StandardCharsets.UTF_8.name()).replace("+", "%20");
		}
		catch (UnsupportedEncodingException e)
		{
			return txt;
		}
	}

	private static File zipForMail(File src) throws IOException
	{
		File zipFile = TemporaryFileCreator.createTempFile(src.getName(), ".zip");
		// Closing the stream writes the end of the archive, so the file is complete only after
		// this block.
		try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(zipFile.toPath())))
		{
			// Entry names start with the source name, so a folder keeps its own name inside the
			// archive.
			addToZip(zos, src, src.getName());
		}
		return zipFile;
	}

	private static void addToZip(ZipOutputStream zos, File f, String entryName) throws IOException
	{
		if (f.isDirectory())
		{
			File[] children = f.listFiles();
			// An empty or unreadable folder adds no entry.
			if (children != null)
				for (File child : children)
					addToZip(zos, child, entryName + "/" + child.getName());
			return;
		}
		zos.putNextEntry(new ZipEntry(entryName));
		Files.copy(f.toPath(), zos);
		zos.closeEntry();
	}
	// </editor-fold>
}
