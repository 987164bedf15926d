package Cvt.Option.Profilers;

import Cvt.Import.XMLVersionHandler;

import Util.Xml.XMLEscape;

import java.io.File;
import java.util.Properties;

/**
 * Profileur des options de chemins : les chemins sont ecrits avec des '/' et relus avec le
 * separateur du systeme courant, de sorte qu'un chemin relatif enregistre sous un systeme se relit
 * sous un autre.
 */
public class PathProfiler extends OptionToolsProfilerAbstract
{
	public PathProfiler()
	{
	}

	@Override
	public Object readProfile(Properties prop, String key)
	{
		return toSystemPath(prop.getProperty(key));
	}

	@Override
	public void writeProfile(Properties prop, String key, Object object)
	{
		if (object == null)
		{
			// A null path removes the key, so readProfile then returns null rather than an empty
			// path.
			prop.remove(key);
			return;
		}
		prop.setProperty(key, toStoredPath(object.toString()));
	}

	@Override
	public Object readProfileXML(String str, XMLVersionHandler helper) throws Exception
	{
		return toSystemPath(str);
	}

	@Override
	public String writeProfileXML(Object object)
	{
		// A null path is written as an empty string and reads back as "", not null.
		if (object == null)
			return "";
		return XMLEscape.toXML(toStoredPath(object.toString()));
	}

	/**
	 * Le chemin enregistre : separateurs '/'.
	 */
	private static String toStoredPath(String path)
	{
		return path.replace('\\', '/');
	}

	/**
	 * Le chemin du systeme courant : separateurs {@link File#separatorChar}.
	 */
	private static String toSystemPath(String path)
	{
		if (path == null)
			return null;
		// Both separators are first made '/' and then turned into the local one. For example
		// "doc\img/a.png" reads as doc/img/a.png on Unix and doc\img\a.png on Windows.
		return path.replace('\\', '/').replace('/', File.separatorChar);
	}
}
