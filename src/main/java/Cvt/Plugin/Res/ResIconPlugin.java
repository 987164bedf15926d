package Cvt.Plugin.Res;

import Cvt.ApplFrame;

import Util.IconUtils;
import Util.Logging.Loggeur;

import java.awt.Image;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Ressources des icones d'un plugin : les bundles donnes par {@link #getResourceBundles()} associent
 * a une cle le chemin de l'image dans les ressources du plugin (chargees par son chargeur de classes).
 */
public abstract class ResIconPlugin
{
	/** Bundles charges, ou null avant le premier chargement. */
	private List<ResourceBundle> _bundles = null;

	/**
	 * @return les noms des bundles d'icones du plugin
	 */
	protected abstract List<String> getResourceBundles();

	/**
	 * Loaded once on first use. A bundle that is not found is dropped and never retried; with no
	 * names, the list stays empty.
	 */
	private synchronized List<ResourceBundle> getBundles()
	{
		if (_bundles == null)
		{
			_bundles = new ArrayList<ResourceBundle>();
			List<String> names = getResourceBundles();
			if (names != null)
			{
				for (String name : names)
				{
					try
					{
						// Locale.ROOT makes the icon paths independent of the language. The
						// plugin's own class loader finds bundles packaged with the plugin.
						_bundles.add(ResourceBundle.getBundle(name, java.util.Locale.ROOT, getClass().getClassLoader()));
					}
					catch (MissingResourceException e)
					{
						Loggeur.log(Loggeur.WARNING, "Plugin icon resources not found: " + name);
					}
				}
			}
		}
		return _bundles;
	}

	/**
	 * @return le chemin de l'image de la cle, ou null si elle n'est dans aucun bundle
	 */
	public String findStringRes(String key)
	{
		if (key == null || key.isEmpty())
			return null;
		// The first bundle holding the key wins, in the order given by getResourceBundles.
		for (ResourceBundle bundle : getBundles())
		{
			if (bundle.containsKey(key))
				return bundle.getString(key);
		}
		return null;
	}

	/**
	 * @return le chemin de l'image de la cle, ou null si elle n'est dans aucun bundle
	 */
	public String getString(String key)
	{
		return findStringRes(key);
	}

	/**
	 * @return l'URL de l'image de la cle dans les ressources du plugin, ou null
	 */
	public URL getURLIcon(String key)
	{
		String path = findStringRes(key);
		if (path == null)
		{
			Loggeur.log(Loggeur.WARNING, "Resource ico not defined: " + key);
			return null;
		}
		// The path is resolved from the root of the plugin's class loader, not relative to this
		// class; ClassLoader paths take no leading slash.
		URL url = getClass().getClassLoader().getResource(path);
		if (url == null)
			Loggeur.log(Loggeur.WARNING, "Image not found: " + path);
		return url;
	}

	/**
	 * @param key la cle de l'image
	 * @param scaled vrai pour l'image a la taille des icones de l'application, faux pour sa taille d'origine
	 * @return l'image, ou null si elle n'est pas trouvee
	 */
	public Image getImageRes(String key, boolean scaled)
	{
		URL url = getURLIcon(key);
		if (url == null)
			return null;
		return scaled ? IconUtils.getImageRes(url, ApplFrame.getIconSize()) : IconUtils.getImage(url);
	}
}
