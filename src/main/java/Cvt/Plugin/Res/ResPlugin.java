package Cvt.Plugin.Res;

import Cvt.Res.ResCvt;

import Util.Logging.Loggeur;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Ressources texte d'un plugin : les bundles donnes par {@link #getResourceBundles()} (charges par
 * le chargeur de classes du plugin) et les bundles externes ajoutes par l'application
 * ({@link #addExternalRessourceBundle(String)}), dans la langue courante.
 */
public abstract class ResPlugin
{
	/** Bundles externes ajoutes (charges par le chargeur de l'application). */
	private final List<String> _externalBundles = new ArrayList<String>();
	/** Bundles charges, dans l'ordre de recherche. */
	private final List<ResourceBundle> _bundles = new ArrayList<ResourceBundle>();
	/** Langue des bundles charges, ou null avant le premier chargement. */
	private Locale _locale = null;

	/**
	 * @return les noms des bundles du plugin
	 */
	protected abstract List<String> getResourceBundles();

	/**
	 * Ajoute un bundle de l'application aux bundles du plugin (pris en compte au prochain
	 * chargement, voir {@link #updateLocale(Locale, boolean)}).
	 */
	public void addExternalRessourceBundle(String bundleName)
	{
		// Null and duplicate names are ignored. The bundle is only loaded at the next updateLocale
		// that changes the language or forces a reload.
		if (bundleName != null && !_externalBundles.contains(bundleName))
			_externalBundles.add(bundleName);
	}

	/**
	 * Charge les bundles dans une langue, s'ils ne sont pas deja charges dans cette langue.
	 */
	public void updateLocale(Locale lgg)
	{
		updateLocale(lgg, false);
	}

	/**
	 * Charge les bundles dans une langue.
	 * @param force recharge meme si la langue n'a pas change
	 */
	public synchronized void updateLocale(Locale lgg, boolean force)
	{
		// A null language means the application's current language.
		Locale locale = lgg == null ? ResCvt.getLocale() : lgg;
		if (!force && locale.equals(_locale))
			return;
		// _locale is set before loading because load reads it.
		_locale = locale;
		// Bundles of the previous language are dropped before reloading.
		_bundles.clear();
		List<String> names = getResourceBundles();
		if (names != null)
		{
			// The plugin's bundles are loaded before the external ones, so they take priority in
			// findStringRes.
			for (String name : names)
				load(name, getClass().getClassLoader());
		}
		for (String name : _externalBundles)
			load(name, ResPlugin.class.getClassLoader());
	}

	private void load(String name, ClassLoader loader)
	{
		try
		{
			_bundles.add(ResourceBundle.getBundle(name, _locale, loader));
		}
		catch (MissingResourceException e)
		{
			Loggeur.log(Loggeur.WARNING, "Plugin resources not found: " + name);
		}
	}

	/**
	 * @return le texte de la cle, ou null s'il n'est dans aucun bundle
	 */
	public synchronized String findStringRes(String key)
	{
		if (key == null || key.isEmpty())
			return null;
		// The first lookup loads the bundles in the application's language. The call re-enters the
		// same lock, which is allowed for synchronized methods.
		if (_locale == null)
			updateLocale(null, false);
		for (ResourceBundle bundle : _bundles)
		{
			if (bundle.containsKey(key))
				return bundle.getString(key);
		}
		return null;
	}

	/**
	 * @return le texte de la cle, ou la cle entre crochets si elle n'est dans aucun bundle
	 */
	public String getStringRes(String key)
	{
		String str = findStringRes(key);
		if (str == null)
		{
			Loggeur.log(Loggeur.WARNING, "Resource not defined: " + key);
			return "[" + key + "]";
		}
		return str;
	}

	/**
	 * @return le message du modele de la cle, forme avec les arguments
	 */
	public String msgFormatRes(String idPattern, Object... arguments)
	{
		String pattern = getStringRes(idPattern);
		try
		{
			// MessageFormat treats single quotes as escapes, so a literal quote in a resource must
			// be doubled. An invalid pattern returns the unformatted pattern.
			return MessageFormat.format(pattern, arguments);
		}
		catch (IllegalArgumentException e)
		{
			Loggeur.log(Loggeur.WARNING, "Bad message pattern: " + idPattern);
			return pattern;
		}
	}
}
