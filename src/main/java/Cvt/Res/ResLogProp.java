package Cvt.Res;

import Cvt.Appl;

import Util.Logging.Loggeur;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Noms lisibles des proprietes des logicals, lus dans les bundles de proprietes
 * ({@link Appl#getResourceLogPropBundles()}, par exemple "Cvt.Res.CvtLogPropResources").
 * La cle d'une propriete dans ces bundles est son code ({@link #getLogPropCode(String)}).
 */
public final class ResLogProp
{
	/** Bundle des proprietes du noyau. */
	public static final String RESOURCES = ResLogProp.class.getPackage().getName() + ".CvtLogPropResources";

	/** Prefixe du code d'une propriete. */
	public static final String LOG_PROP_PREFIX = "LOG_PROP_";

	private static final ResLogProp __instance = new ResLogProp();

	private final List<ResourceBundle> _bundles = new ArrayList<ResourceBundle>();
	private final Map<String, String> _cache = new HashMap<String, String>();
	private Locale _locale = null;

	private ResLogProp()
	{
	}

	/**
	 * @return l'unique instance
	 */
	public static ResLogProp getInstance()
	{
		return __instance;
	}

	/**
	 * Recharge les bundles des proprietes dans la langue donnee.
	 */
	public synchronized void updateLocale(Locale lgg)
	{
		_locale = lgg == null ? Locale.getDefault() : lgg;
		_bundles.clear();
		// The cache holds texts in the old language, so it is cleared together with the bundles.
		_cache.clear();
		List<String> paths = Appl.getResourceLogPropBundles();
		if (paths == null || paths.isEmpty())
		{
			paths = new ArrayList<String>();
			paths.add(RESOURCES);
		}
		for (String path : paths)
		{
			try
			{
				_bundles.add(ResourceBundle.getBundle(path, _locale));
			}
			catch (MissingResourceException e)
			{
				Loggeur.log(Loggeur.WARNING, "ResLogProp: bundle " + path + " not found");
			}
		}
	}

	/**
	 * @return le code (cle de ressource) d'une propriete de logical
	 */
	public static String getLogPropCode(String propKey)
	{
		return LOG_PROP_PREFIX + propKey;
	}

	/**
	 * @return le texte du code, ou null s'il n'est dans aucun bundle
	 */
	public static String findString(String code)
	{
		// The static access goes through the single instance and its synchronized lookup.
		return __instance.find(code);
	}

	/**
	 * @return le texte du code ; s'il n'est dans aucun bundle, le nom de la propriete (le code sans son
	 *         prefixe)
	 */
	public static String getString(String code)
	{
		String str = findString(code);
		if (str != null)
			return str;
		// Without a text the property name is shown; "LOG_PROP_speed" gives "speed".
		if (code != null && code.startsWith(LOG_PROP_PREFIX))
			return code.substring(LOG_PROP_PREFIX.length());
		// A null code gives "[null]".
		return "[" + code + "]";
	}

	private synchronized String find(String code)
	{
		// A null or empty code returns null and is never cached.
		if (code == null || code.isEmpty())
			return null;
		if (_locale == null)
			updateLocale(ResCvt.getLocale());
		// containsKey rather than get: codes found in no bundle are cached as null and are not
		// searched again.
		if (_cache.containsKey(code))
			return _cache.get(code);
		String str = null;
		// The first bundle that has the code wins.
		for (ResourceBundle bundle : _bundles)
		{
			if (bundle.containsKey(code))
			{
				str = bundle.getString(code);
				break;
			}
		}
		_cache.put(code, str);
		return str;
	}
}
