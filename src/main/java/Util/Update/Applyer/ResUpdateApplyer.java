package Util.Update.Applyer;

import Util.Logging.Loggeur;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Textes des mises à jour. Chaque valeur est égale au nom de sa constante.
 */
public class ResUpdateApplyer
{
	/**
	 * Nom du paquet de ressources, construit à partir du paquet de la classe :
	 * "Util.Update.Applyer.UpdateApplyerStringResources".
	 */
	public static final String RESOURCES = ResUpdateApplyer.class.getPackage().getName() + ".UpdateApplyerStringResources";

	public static final String UPDATE_ALREADY_UPDATING = "UPDATE_ALREADY_UPDATING";
	public static final String UPDATE_ERROR = "UPDATE_ERROR";
	public static final String UPDATE_ALREADY_UP_TO_DATE = "UPDATE_ALREADY_UP_TO_DATE";
	public static final String UPDATE_BACKGOUND_DOWNLOAD = "UPDATE_BACKGOUND_DOWNLOAD";
	public static final String UPDATE_SEARCH_PROXY_CONFIG_MF = "UPDATE_SEARCH_PROXY_CONFIG_MF";
	public static final String UPDATE_APPLY_FILE_MF = "UPDATE_APPLY_FILE_MF";
	public static final String UPDATE_APPLY_BACKUP_MF = "UPDATE_APPLY_BACKUP_MF";
	public static final String UPDATE_APPLY_DONE_MF = "UPDATE_APPLY_DONE_MF";

	private static ResourceBundle __resBundle;
	/** Langue des textes chargés */
	private static Locale __locale;

	private ResUpdateApplyer()
	{
	}

	/**
	 * Charge les textes d'une langue.
	 *
	 * @param locale la langue (null : langue par défaut)
	 */
	public static synchronized void updateLocale(Locale locale)
	{
		// The locale used is stored so that getString can tell when the default locale has changed
		// and reload.
		__locale = locale == null ? Locale.getDefault() : locale;
		try
		{
			__resBundle = ResourceBundle.getBundle(RESOURCES, __locale);
		}
		catch (MissingResourceException e)
		{
			Loggeur.log(Loggeur.WARNING, "Resources not found : " + RESOURCES);
			// With no bundle, getString returns "[key]" for every key.
			__resBundle = null;
		}
	}

	/**
	 * @param key clé du texte
	 * @return le texte, ou "[key]" s'il n'existe pas
	 */
	public static synchronized String getString(String key)
	{
		// Textes relus quand la langue de l'application a changé
		if (__locale == null || !__locale.equals(Locale.getDefault()))
			updateLocale(null);
		if (__resBundle != null)
		{
			try
			{
				// A key missing from the bundle throws MissingResourceException, which is caught
				// below.
				return __resBundle.getString(key);
			}
			catch (MissingResourceException e)
			{
				// texte absent : la clé est rendue
			}
		}
		return "[" + key + "]";
	}

	/**
	 * @param key clé d'un texte à paramètres ({0}, {1}...)
	 * @param arguments les paramètres
	 * @return le texte avec ses paramètres
	 */
	public static String msgFormat(String key, Object... arguments)
	{
		// Only this lookup is synchronized. The formatting below runs outside the lock.
		String pattern = getString(key);
		try
		{
			// For example, UPDATE_APPLY_DONE_MF with 3 puts "3" in place of {0}. A malformed
			// pattern makes format throw IllegalArgumentException, and the unformatted pattern is
			// returned instead.
			return MessageFormat.format(pattern, arguments);
		}
		catch (IllegalArgumentException e)
		{
			Loggeur.log(Loggeur.WARNING, "Error during MessageFormat.format(\"" + pattern + "\") <= " + key);
			return pattern;
		}
	}
}
