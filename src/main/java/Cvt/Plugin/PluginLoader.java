package Cvt.Plugin;

import Cvt.Plugin.Plugins.GRIFPlugin;
import Cvt.Util.File.GrifDirectories;

import Util.Logging.Loggeur;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Chargement des plugins.
 * <p>
 * Les archives (.jar) du repertoire d'installation des plugins ({@link GrifDirectories#getPluginInstallDir()})
 * et de ses sous-repertoires sont ajoutees a un chargeur de classes enfant de celui de l'application.
 * Les plugins sont les classes declarees comme service {@link GRIFPlugin}
 * (META-INF/services/Cvt.Plugin.Plugins.GRIFPlugin, y compris dans l'application) et celles nommees
 * par l'attribut {@value #MANIFEST_PLUGIN_CLASS} du manifeste d'une archive de plugin (plusieurs
 * classes separees par des virgules). Un plugin qui offre une methode statique getInstance() est
 * pris par elle, pour ne faire qu'une instance ; sinon il est cree par son constructeur sans argument.
 */
public class PluginLoader
{
	/** Attribut du manifeste qui nomme les classes de plugin d'une archive. */
	public static final String MANIFEST_PLUGIN_CLASS = "GRIF-Plugin-Class";

	/** Le chargeur des plugins, apres {@link #loadPlugins()}. */
	private ClassLoader _loader;
	/** Archives de plugins trouvees. */
	private final List<File> _jars = new ArrayList<File>();

	public PluginLoader()
	{
	}

	/**
	 * Cree le chargeur des plugins sur les archives du repertoire des plugins.
	 * @return le chargeur des plugins (enfant de celui de l'application)
	 */
	public ClassLoader loadPlugins() throws IOException
	{
		// Cleared first so a repeated call does not list the same archive twice.
		_jars.clear();
		File dir = GrifDirectories.getPluginInstallDir();
		if (dir != null && dir.isDirectory())
			collectJars(dir, _jars, 0);
		// The parent is the application's loader, so plugins see application classes and services
		// declared in the application are found too. With no plugin directory, the loader has no
		// URLs.
		_loader = new URLClassLoader(toURLs(_jars), PluginLoader.class.getClassLoader());
		Loggeur.log(Loggeur.CONFIG, "Plugin archives: " + _jars);
		return _loader;
	}

	/**
	 * @return les plugins trouves (une instance par classe)
	 */
	public Collection<GRIFPlugin> getPlugins() throws IOException
	{
		// The loader is created lazily on first use.
		if (_loader == null)
			loadPlugins();
		// Keyed by class name in discovery order: services first, then manifests. A class found
		// both ways is created only once.
		Map<String, GRIFPlugin> plugins = new LinkedHashMap<String, GRIFPlugin>();
		ServiceLoader<GRIFPlugin> services = ServiceLoader.load(GRIFPlugin.class, _loader);
		// Provider.type() gets the class without creating it, so every plugin is built through
		// addPlugin and its getInstance rule.
		Iterator<ServiceLoader.Provider<GRIFPlugin>> providers = services.stream().iterator();
		while (true)
		{
			try
			{
				// hasNext and next can throw ServiceConfigurationError for a bad declaration. It
				// is logged and the loop moves on to the next provider.
				if (!providers.hasNext())
					break;
				addPlugin(plugins, providers.next().type());
			}
			catch (ServiceConfigurationError e)
			{
				Loggeur.log(Loggeur.WARNING, "Plugin service can not be loaded: " + e.getMessage());
			}
		}
		for (File jar : _jars)
		{
			for (String className : getManifestPluginClasses(jar))
			{
				try
				{
					// initialize=true runs static initializers now. LinkageError covers, for
					// example, a plugin whose dependencies are missing.
					addPlugin(plugins, Class.forName(className, true, _loader));
				}
				catch (ClassNotFoundException | LinkageError e)
				{
					Loggeur.log(Loggeur.WARNING, "Plugin class not found: " + className + " in " + jar);
				}
			}
		}
		return plugins.values();
	}

	/**
	 * Cree un chargeur de classes sur les archives d'un repertoire.
	 * @param parent le chargeur parent
	 * @param libDir le repertoire des archives
	 * @return le chargeur des archives
	 */
	public ClassLoader addToClassPath(ClassLoader parent, File libDir) throws IOException
	{
		List<File> jars = new ArrayList<File>();
		if (libDir != null && libDir.isDirectory())
			collectJars(libDir, jars, 0);
		// This loader is separate: its archives are not added to _jars and are not searched for
		// plugins.
		return new URLClassLoader(toURLs(jars), parent);
	}

	/**
	 * Ajoute une classe de plugin, si c'est bien un plugin et qu'elle n'est pas deja la.
	 */
	private static void addPlugin(Map<String, GRIFPlugin> plugins, Class<?> cl)
	{
		// Duplicates are skipped before any instance is created, so a singleton's getInstance is
		// called only once here.
		if (plugins.containsKey(cl.getName()))
			return;
		if (!GRIFPlugin.class.isAssignableFrom(cl) || Modifier.isAbstract(cl.getModifiers()))
		{
			Loggeur.log(Loggeur.WARNING, cl.getName() + " is not a plugin");
			return;
		}
		try
		{
			GRIFPlugin plugin = null;
			try
			{
				Method getInstance = cl.getMethod("getInstance");
				// getInstance is used only if it is static and returns a GRIFPlugin. If it returns
				// null, the constructor is used instead.
				if (Modifier.isStatic(getInstance.getModifiers()) && GRIFPlugin.class.isAssignableFrom(getInstance.getReturnType()))
					plugin = (GRIFPlugin) getInstance.invoke(null);
			}
			catch (NoSuchMethodException e)
			{
				plugin = null;
			}
			if (plugin == null)
				plugin = (GRIFPlugin) cl.getDeclaredConstructor().newInstance();
			plugins.put(cl.getName(), plugin);
		}
		catch (ReflectiveOperationException | LinkageError | RuntimeException e)
		{
			Loggeur.log(Loggeur.WARNING, "Plugin " + cl.getName() + " can not be created: " + e);
		}
	}

	/**
	 * @return les classes nommees par le manifeste de l'archive
	 */
	private static List<String> getManifestPluginClasses(File jar)
	{
		try (JarFile jarFile = new JarFile(jar))
		{
			Manifest manifest = jarFile.getManifest();
			if (manifest == null)
				return new ArrayList<String>();
			String value = manifest.getMainAttributes().getValue(new Attributes.Name(MANIFEST_PLUGIN_CLASS));
			if (value == null || value.trim().isEmpty())
				return new ArrayList<String>();
			List<String> names = new ArrayList<String>();
			// Names are trimmed and empty entries dropped: "a.B, c.D,," gives [a.B, c.D].
			for (String name : Arrays.asList(value.split(",")))
			{
				if (!name.trim().isEmpty())
					names.add(name.trim());
			}
			return names;
		}
		catch (IOException e)
		{
			Loggeur.log(Loggeur.WARNING, "Plugin archive unreadable: " + jar + " (" + e.getMessage() + ")");
			return new ArrayList<String>();
		}
	}

	/**
	 * Cherche les archives d'un repertoire et de ses sous-repertoires (sur deux niveaux).
	 */
	private static void collectJars(File dir, List<File> jars, int depth)
	{
		File[] files = dir.listFiles();
		// listFiles returns null when the directory cannot be read, and that directory is then
		// skipped.
		if (files == null)
			return;
		// Sorting gives a stable class path order. URLClassLoader searches URLs in order, so for a
		// class present in two archives the earlier path wins.
		Arrays.sort(files);
		for (File f : files)
		{
			if (f.isFile() && f.getName().toLowerCase().endsWith(".jar"))
				jars.add(f);
			else if (f.isDirectory() && depth < 2)
				collectJars(f, jars, depth + 1);
		}
	}

	private static URL[] toURLs(List<File> files) throws MalformedURLException
	{
		URL[] urls = new URL[files.size()];
		for (int i = 0; i < files.size(); i++)
			urls[i] = files.get(i).toURI().toURL();
		return urls;
	}
}
