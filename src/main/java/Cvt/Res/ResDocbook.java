package Cvt.Res;

import Cvt.Appl;

import Util.Logging.Loggeur;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Textes de la documentation generee (mode documentation), lus dans les bundles DocBook
 * ({@link Appl#getResourceDocBookBundles()}, par exemple "Cvt.Res.CvtDocbookResources").
 */
public final class ResDocbook
{
	/** Bundle DocBook du noyau. */
	public static final String RESOURCES = ResDocbook.class.getPackage().getName() + ".CvtDocbookResources";

	private static final ResDocbook __instance = new ResDocbook();

	private final List<ResourceBundle> _bundles = new ArrayList<ResourceBundle>();
	private Locale _locale = null;

	private ResDocbook()
	{
	}

	/**
	 * @return l'unique instance
	 */
	public static ResDocbook getInstance()
	{
		return __instance;
	}

	/**
	 * Recharge les bundles DocBook dans la langue donnee ; un bundle absent est signale et ignore.
	 */
	public synchronized void updateLocale(Locale lgg)
	{
		// A null locale falls back to the JVM default locale.
		_locale = lgg == null ? Locale.getDefault() : lgg;
		// The old bundles are dropped so texts from the previous language are not found.
		_bundles.clear();
		List<String> paths = Appl.getResourceDocBookBundles();
		// Without a configured list only the kernel bundle is loaded.
		if (paths == null || paths.isEmpty())
		{
			paths = new ArrayList<String>();
			paths.add(RESOURCES);
		}
		// The order of the paths matters: findString returns the text of the first bundle that has
		// the key.
		for (String path : paths)
		{
			try
			{
				_bundles.add(ResourceBundle.getBundle(path, _locale));
			}
			catch (MissingResourceException e)
			{
				Loggeur.log(Loggeur.WARNING, "ResDocbook: bundle " + path + " not found");
			}
		}
	}

	/**
	 * @return le texte DocBook de la cle, ou null s'il n'est dans aucun bundle
	 */
	public synchronized String findString(String key)
	{
		// The bundles are loaded on the first lookup, in the ResCvt locale.
		if (_locale == null)
			updateLocale(ResCvt.getLocale());
		for (ResourceBundle bundle : _bundles)
		{
			if (bundle.containsKey(key))
				return bundle.getString(key);
		}
		return null;
	}

	/**
	 * @return le texte DocBook de la cle, ou la cle entre crochets si elle n'est dans aucun bundle
	 */
	public String getString(String key)
	{
		String str = findString(key);
		// The key in brackets makes a missing text visible in the generated document.
		return str == null ? "[" + key + "]" : str;
	}
}
