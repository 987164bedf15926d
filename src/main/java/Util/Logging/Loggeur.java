/*
 * Sends text and throwables to java.util.logging loggers named after a class, and loads the
 * logging configuration on the first log call. loadConfig sets the configuration-file system
 * property, resets LogManager and reads the configuration again. If reading fails, _consoleOnly
 * sends later output to standard output. Extra ILogger instances per class, a shared Swing
 * text-area handler and a system-information dump all go through the same log entry point.
 */
package Util.Logging;

import Util.Appl.Application;
import Util.CvtDesktop;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.swing.JTextArea;

/**
 * Classe statique permettant de loguer tous les messages de l'application.
 * Les loggeur permettent de dissocier l'affichage logguer et le message à l'utilisateur.
 * par exemple on peut loguer une exception alors que l'on montre un message exploitable à l'utilisateur.
 * Les messages sont categorises suivant les niveaux de la class Level.
 */
public class Loggeur
{

	/**
	 * This is the standard java.util.logging system property that names the file
	 * LogManager.readConfiguration reads.
	 */
	public static final String PROP_LOG = "java.util.logging.config.file";
	
	public static final Level SEVERE = Level.SEVERE;
	public static final Level WARNING = Level.WARNING;
	public static final Level INFO = Level.INFO;
	public static final Level CONFIG = Level.CONFIG;
	public static final Level FINE = Level.FINE;
	public static final Level FINER = Level.FINER;
	public static final Level FINEST = Level.FINEST;


	/**
	 * Set by loadConfig, and log checks it so that the configuration is loaded only once.
	 */
	public static boolean _loaded = false;
	
	/**
	 * True after a failed configuration read, and log then prints to System.out and skips both the
	 * java logger and the extra loggers.
	 */
	public static boolean _consoleOnly = false;
	
	
	/**
	 * Chemin du fichier properties pour la creation du logguer (si on veut modifier logguer).
	 */
	public final static String DEFAULT_LOG_PROP = "log.properties";

	
	/**
	 * Charge la configuration
	 * @param logFile
	 */
	public static void loadConfig(File logFile)
	{
		// The property is taken from logFile when nothing set it before the first load, or on any
		// later reload, so a path set from outside before the first load is kept.
		if ((System.getProperty(PROP_LOG)==null) || _loaded)
		{
			try
			{
				System.setProperty(PROP_LOG, logFile.getCanonicalPath());
			}
			catch (IOException e)
			{
				// If getting the canonical path fails, the property keeps its earlier value and
				// loading goes on anyway.
				e.printStackTrace();
			}
		}
		
		 // reset closes and removes the handlers of every logger, so a text-area handler added
		 // through displayConsole is dropped and must be added again.
		 LogManager.getLogManager().reset(); 
		try 
		{
			LogManager.getLogManager().readConfiguration();
			_consoleOnly = false;
		}
		catch (final SecurityException e)
		{ 
			System.err.println(e.getMessage());
			_consoleOnly = true;
		}
		catch (final IOException e)
		{
			System.err.println(e.getMessage());
			_consoleOnly = true;
		} 
		
		// This is set even when reading failed, so log does not retry a failed load.
		_loaded = true;
	}
	
	
	/**
	 * Charge la configuration (à partir de l'application ou du current path ).
	 */
	public static void loadConfig(Application appl)
	{
		// Without an application, the file log.properties in the current working directory is
		// used.
		if (appl!=null)
			loadConfig(new File(appl.getLogPropertiesPath()));
		else
			loadConfig(new File(new File("."), DEFAULT_LOG_PROP));

	}
	
	
	/**
	 * Log un message.
	 * @param classe  nom de classe.
	 * @param level   niveau de log.
	 * @param txt     message à débugger.
	 */
	public static void log( final Class        classe
			              , final Level        level
			              , final Object       txt
			                )
	{
		// The first log call loads the configuration from Application.getApplication(), or from
		// the current directory when that returns null.
		if (!_loaded)
			loadConfig(Application.getApplication());
		
		String txtToBeLogged;
		// A null message becomes a fixed placeholder, and a throwable is logged with its full
		// stack trace instead of its toString.
		if (txt == null)
			txtToBeLogged = "no available information";
		else if (txt instanceof Throwable)
			txtToBeLogged = printStackTrace((Throwable)txt);
		else
			txtToBeLogged = txt.toString();

		
		if (!_consoleOnly)
		{
			getJavaLogger(classe).log(level, txtToBeLogged);
			
			// An extra logger registered under exactly this class also receives the same level and
			// text.
			ILogger logger = __additionnalLogs.get(classe);
			if (logger!=null)
				logger.log(level, txtToBeLogged);
		}
		else
		{
			System.out.println(txtToBeLogged);
		}
	}

	
	/**
	 * Log un message de la class Loggeur.
	 * @param level
	 * @param txt
	 */
	public static void log( final Level        level
			              , final Object       txt
			                )
	{
		log(Loggeur.class, level, txt);
	}

	
	/**
	 * Log automatique d'une exception.
	 * @param ex
	 */
	public static void log( Throwable ex )
	{
		log(Loggeur.class, Level.SEVERE, ex);
	}


	/**
	 * Log automatique du message de l'exception.
	 * @param ex
	 */
	public static void logExMessage( Throwable ex )
	{
		// Only the message text is logged, without a stack trace, so a throwable with a null
		// message logs the placeholder.
		log(Loggeur.class, Level.SEVERE, ex.getMessage());
	}

	private static Logger getJavaLogger(Class classe)
	{
		Logger logg = Logger.getLogger(classe.getName());
		// A logger with no level of its own is opened to ALL, leaving filtering to its handlers,
		// while a level set by the configuration is kept.
		if ((logg.getLevel()==null) || (logg.getLevel().equals(Level.ALL)))
			logg.setLevel(Level.ALL);
		return logg;
	}

	
	/**
	 * Holds at most one extra logger per class, and registering another one for the same class
	 * replaces it.
	 */
	private static Map<Class,ILogger> __additionnalLogs = new HashMap<>();
	public static void setAdditionalLogger(Class clazz, ILogger logger)
	{
		__additionnalLogs.put(clazz, logger);
	}
	

	public static void main(String[] args)
	{
		System.out.println("Vérifier que le consoleHandler est bien positionner");
		logSystemConfig();
	}

	
	public static String printStackTrace(Throwable e)
	{
		StringWriter out = new StringWriter();
		// The stack trace is written into memory so it can be logged as a single text entry.
		e.printStackTrace(new PrintWriter(out));
		return out.toString();
}


	public static void printStackTrace()
	{
		// Each frame of the current thread's stack is logged on its own at FINEST, starting from
		// the top.
		for (StackTraceElement ste : Thread.currentThread().getStackTrace())
			Loggeur.log(FINEST, ste);
	}

	
	
	/**
	 * One handler is shared by displayConsole and hideConsole, and it is attached only to the
	 * logger named after Loggeur.
	 */
	private static final TextAreaLogHandler __textAreaHandler = new TextAreaLogHandler();


	/**
	 * Affiche les logs dans une zone de texte.
	 * @param textComponent  composant graphique réceptionant le message.
	 */
	public static void displayConsole(JTextArea textComponent)
	{
		Logger logger = getJavaLogger(Loggeur.class);
		__textAreaHandler.setTextArea(textComponent);
		// Removing the handler before adding it keeps it attached once, even when displayConsole
		// is called again with another text area.
		logger.removeHandler(__textAreaHandler);
		logger.addHandler(__textAreaHandler);
	}


	public static void hideConsole()
	{
		Logger logger = getJavaLogger(Loggeur.class);
		logger.removeHandler(__textAreaHandler);
	}



	public static void logSystemConfig()
	{
		 Loggeur.log(Loggeur.class, Loggeur.CONFIG, "OS : " + System.getProperty("os.name"));
		 Loggeur.log(Loggeur.class, Loggeur.CONFIG, "Java Version : " + System.getProperty("java.version"));
		 Loggeur.log(Loggeur.class, Loggeur.CONFIG, "Java Arch : " + System.getProperty("sun.arch.data.model") + " bits");
		 Loggeur.log(Loggeur.class, Loggeur.CONFIG, "PATH : " + System.getenv("PATH"));
		 Loggeur.log(Loggeur.class, Loggeur.CONFIG, "java.library.path : " + System.getProperty("java.library.path"));
		 if (CvtDesktop.isLinux())
		 {
			 Loggeur.log(Loggeur.class, Loggeur.CONFIG, "LD_LIBRARY_PATH : " + System.getenv("LD_LIBRARY_PATH"));	 
		 }
	     String mocaDll = System.getProperty("MocaDllPath");
	     if (mocaDll!=null)
			 Loggeur.log(Loggeur.class, Loggeur.FINEST, "MocaDllPath : " + mocaDll);
		 // Byte counts are divided by 1024*1024 to show megabytes; for example, 268435456 bytes
		 // prints as 256 MB.
		 Loggeur.log(Loggeur.class, Loggeur.CONFIG, "Max memory : " + Runtime.getRuntime().maxMemory()  / (1024 * 1024) + " MB");
		 Loggeur.log(Loggeur.class, Loggeur.CONFIG, "Available memory (init): " + CvtDesktop.getAvailableMemory()  / (1024 * 1024) + " MB");
		 

		 Loggeur.log(Loggeur.class, Loggeur.CONFIG, "Current : " + new File(".").getAbsolutePath());
		 Loggeur.log(Loggeur.class, Loggeur.CONFIG, "User : " + System.getProperty("user.name"));

		 Loggeur.log(Loggeur.class, Loggeur.CONFIG, "Host : " + CvtDesktop.getHostName());
		 Loggeur.log(Loggeur.class, Loggeur.FINEST, "Hostname : " + CvtDesktop.getHostName().toUpperCase());
		 Loggeur.log(Loggeur.class, Loggeur.FINEST, "HostnameByEnv : " + CvtDesktop.getHostNameByEnv());
		 Loggeur.log(Loggeur.class, Loggeur.FINEST, "CanonicalHostName : " + CvtDesktop.getCanonicalHostName());

		 
		 Loggeur.log(Loggeur.class, Loggeur.CONFIG, "Home : " + System.getProperty("user.home"));
		 Loggeur.log(Loggeur.class, Loggeur.CONFIG, "CorpHome : " + System.getenv("CorpHomePath"));

		 Date date = new Date();
		 String datePattern = "yyyy/MM/dd HH:mm:ss zzz";
		 SimpleDateFormat gmtFormat = new SimpleDateFormat(datePattern); 
		 // The same instant is formatted twice, once in GMT and once in the default time zone, so
		 // the two lines show the local offset.
		 gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		 Loggeur.log(Loggeur.class, Loggeur.CONFIG, "GMT Time : "+ gmtFormat.format(date));
		 Loggeur.log(Loggeur.class, Loggeur.CONFIG, "Local Time : " + new SimpleDateFormat(datePattern).format(date));
		 
		 
		 
		 Loggeur.log(Loggeur.class, Loggeur.CONFIG, "DPI coef : " + CvtDesktop.getRealDpiScaledRatio());

		 CvtDesktop.logScreenConfig();
	}


	public static void closeLogger()
	{
		Logger logger = getJavaLogger(Loggeur.class);
		// Only handlers attached directly to the Loggeur logger are closed, and they stay attached
		// afterwards.
		Handler[] handlers = logger.getHandlers();
		for  (Handler h : handlers)
		{
			try
			{
				// A SecurityException from one handler is ignored so that the remaining handlers
				// are still closed.
				h.close();
			}
			catch (SecurityException e)
			{
				// RAS
			}
		}
	}
	
}
