package Util.Network.AutoDetect;

import Util.Logging.Loggeur;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Textes de la recherche automatique du proxy. Chaque valeur est égale au nom de sa constante.
 */
public class ResProxy
{
	/**
	 * Nom du paquet de ressources, construit à partir du paquet de la classe :
	 * "Util.Network.AutoDetect.ProxyStringResources".
	 */
	public static final String RESOURCES = ResProxy.class.getPackage().getName() + ".ProxyStringResources";

	/**
	 * Each value equals its constant name and is the key in the resource bundle.
	 */
	public static final String DISPLAY_LOG = "DISPLAY_LOG";
	public static final String LOG_PANEL_TITLE = "LOG_PANEL_TITLE";
	public static final String SEARCH = "SEARCH";
	public static final String URL_ERROR_MESSAGE = "URL_ERROR_MESSAGE";
	public static final String URL_ERROR_TITLE = "URL_ERROR_TITLE";
	public static final String SEARCH_START_MF = "SEARCH_START_MF";
	public static final String SEARCH_TRY_MF = "SEARCH_TRY_MF";
	public static final String SEARCH_FAILED_MF = "SEARCH_FAILED_MF";
	public static final String SEARCH_FOUND_MF = "SEARCH_FOUND_MF";
	public static final String SEARCH_NOT_FOUND = "SEARCH_NOT_FOUND";

	/**
	 * Loaded bundle; null means not yet loaded or not found. Access is guarded by the class lock.
	 */
	private static ResourceBundle __resBundle;

	private ResProxy()
	{
	}

	/**
	 * Charge les textes d'une langue.
	 *
	 * @param locale la langue (null : langue par défaut)
	 */
	public static synchronized void updateLocale(Locale locale)
	{
		try
		{
			// A null locale uses the JVM default.
			__resBundle = ResourceBundle.getBundle(RESOURCES, locale == null ? Locale.getDefault() : locale);
		}
		catch (MissingResourceException e)
		{
			Loggeur.log(Loggeur.WARNING, "Resources not found : " + RESOURCES);
			// Reset to null so the next getString tries loading again.
			__resBundle = null;
		}
	}

	/**
	 * @param key clé du texte
	 * @return le texte, ou "[key]" s'il n'existe pas
	 */
	public static synchronized String getString(String key)
	{
		// Lazy load. While the bundle is missing, every call retries loading.
		if (__resBundle == null)
			updateLocale(null);
		if (__resBundle != null)
		{
			try
			{
				return __resBundle.getString(key);
			}
			catch (MissingResourceException e)
			{
				// texte absent : la clé est rendue
			}
		}
		// The bracketed key makes a missing text visible in the log instead of failing.
		return "[" + key + "]";
	}

	/**
	 * @param key clé d'un texte à paramètres ({0}, {1}...)
	 * @param arguments les paramètres
	 * @return le texte avec ses paramètres
	 */
	public static String msgFormat(String key, Object... arguments)
	{
		String pattern = getString(key);
		try
		{
			// MessageFormat treats single quotes as escapes. An invalid pattern makes it throw,
			// and the raw text is then returned.
			return MessageFormat.format(pattern, arguments);
		}
		catch (IllegalArgumentException e)
		{
			return pattern;
		}
	}
}
