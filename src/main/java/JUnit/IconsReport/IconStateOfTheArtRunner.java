/*
 * Builds a report of which icon resources the program uses by gathering icon records from three
 * sources: a scan of the project's Java files against the icon resource bundles, a visitor run
 * over every registered action, and the tools of the application's tools modes. `run` collects all
 * three, keys each by icon path, and folds them into `_infos`, creating an `IconGlobalInfo` per
 * path or merging into an existing one. `load` and `save` restore and persist `_infos` with Java
 * serialization in a file one directory above the working directory. Calling `load` before `run`
 * therefore adds new findings to earlier results, and `save` afterwards keeps them; `printInfos`
 * prints the entries in sorted order.
 */
package JUnit.IconsReport;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;

import Util.File.FileSearch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class IconStateOfTheArtRunner implements Serializable
{
	public static final String PROJECT_PATH = "C:/Users/user1/workspace/GRIF";
	
	/**
	 * Keyed by icon resource path. `load` replaces the whole map and `run` adds entries to it or
	 * merges into existing ones.
	 */
	private Map<String, IconGlobalInfo> _infos = new HashMap<>();

	public void load()
	{
		ObjectInputStream ois = null;
		try
		{
			final FileInputStream fichierIn = new FileInputStream("../IconStateOfTheArtExporter.ser");
			ois = new ObjectInputStream(fichierIn);
			// The assignment only happens after a successful read, so a missing file, an I/O error
			// or an unknown class leaves `_infos` with its previous contents.
			_infos = (Map<String, IconGlobalInfo>) ois.readObject();
		}
		catch (final java.io.IOException e)
		{
		}
		catch (final ClassNotFoundException e)
		{
		}
		finally
		{
			// `ois` stays null when the file could not be opened or its stream header could not be
			// read, so there is nothing to close.
			if (ois != null)
			{
				try
				{
					ois.close();
				}
				catch (IOException ex)
				{
				}
			}
		}
	}

	public void save()
	{
		ObjectOutputStream oos = null;
		try
		{
			// This is the same relative path `load` reads, so a `save` followed by a later `load`
			// restores the same map.
			final FileOutputStream fichierOut = new FileOutputStream("../IconStateOfTheArtExporter.ser");
			oos = new ObjectOutputStream(fichierOut);
			oos.writeObject(_infos);
			oos.flush();
		}
		catch (final java.io.IOException ex)
		{
		}
		finally
		{
			if (oos != null)
			{
				try
				{
					oos.close();
				}
				catch (IOException ex)
				{
				}
			}
		}
	}
	
	
	public void printInfos()
	{
		List<IconGlobalInfo> infosLst = new ArrayList<>();
		infosLst.addAll(_infos.values());
		// `Collections.sort` uses the natural ordering of `IconGlobalInfo`, so the print order is
		// whatever its `compareTo` defines rather than the map's iteration order.
		Collections.sort(infosLst);
		for(IconGlobalInfo info : infosLst)
		{
			info.printInfos();
		}
	}

	public void run()
	{
		Collection<IconInfoFromJava> infosJava = getIconsInfoFromJava();
		Collection<IconInfoFromActions> infosAction = getIconsInfoFromActions();
		Collection<IconInfoFromTools> infosTool = getIconsInfoFromTools();
		
		Map<String, IconInfoFromJava> infosJavaByPath = createMapJavaByIconPath(infosJava);
		Map<String, List<IconInfoFromActions>> infosActionByPath = createMapActionByIconPath(infosAction);
		Map<String, IconInfoFromTools> infosToolsByPath = createMapToolByIconPath(infosTool);
		
		
		// The loop is driven by the Java-source map only. An icon path found only in actions or
		// tools gets no entry, and `actions` or `infoTool` is null when that source never saw the
		// path.
		for(Map.Entry<String, IconInfoFromJava> entry: infosJavaByPath.entrySet())
		{
			String ressourcePath = entry.getKey();
			IconInfoFromJava infoJava = entry.getValue();
			List<IconInfoFromActions> actions = infosActionByPath.get(ressourcePath);
			IconInfoFromTools infoTool = infosToolsByPath.get(ressourcePath);
			
			// An entry that already exists, for example one restored by `load`, is merged in place
			// rather than replaced.
			IconGlobalInfo info = _infos.get(ressourcePath);
			if (info == null)
			{
				info = new IconGlobalInfo(infoJava, actions,	infoTool);
				_infos.put(ressourcePath, info );
			}
			else
			{
				info.merge(infoJava, actions,	infoTool);
			}
		}

	}

	private Map<String, IconInfoFromJava> createMapJavaByIconPath(Collection<IconInfoFromJava> infosJava)
	{
		Map<String, IconInfoFromJava> infosJavaByPath = new HashMap<>();
		for (IconInfoFromJava info : infosJava)
		{
			// `put` keeps the last record for a path. The displaced one is returned so both can be
			// written to stderr for comparison.
			IconInfoFromJava old = infosJavaByPath.put(info.getIconPath(), info);
			if (old != null)
			{
				System.err.println("Duplicate ressource path " + info.getIconPath());
				System.err.println("\t propertiesFileName : " + old.propertiesFileName + "\t" + info.propertiesFileName);
				System.err.println("\t ressourceKey : " + old.ressourceKey + "\t" + info.ressourceKey);
				System.err.println("\t ressourcePah : " + old.ressourcePah + "\t" + info.ressourcePah);
			}
		}
		return infosJavaByPath;
	}

	private Map<String, IconInfoFromTools> createMapToolByIconPath(Collection<IconInfoFromTools> infosTool)
	{
		Map<String, IconInfoFromTools>   infosToolsByPath = new HashMap<>();
		List<IconInfoFromTools>          infosToolsNulls = new ArrayList<>();
		for (IconInfoFromTools info : infosTool)
		{
			// Tools with no location cannot be keyed by path. They stay out of the map and are
			// reported together after the loop.
			if (info.loc == null)
			{
				infosToolsNulls.add(info);
				continue;
			}
			IconInfoFromTools old = infosToolsByPath.put(info.getIconPath(), info);
			if (old != null)
			{
				System.err.println("Duplicate ressource path " + info.getIconPath());
				System.err.println("\t desc : " + old.desc + "\t" + info.desc);
			}
		}
		if (!infosToolsNulls.isEmpty())
		{
			StringBuffer err = new StringBuffer();
			for(IconInfoFromTools infoTool : infosToolsNulls){
				err.append("\t");
				err.append(infoTool.desc);
				err.append("\n");
			}
			System.err.println("There is tool with no localisation found on the image object :\n" +err.toString());
		}
		return infosToolsByPath;
	}
	private Map<String, List<IconInfoFromActions>> createMapActionByIconPath(Collection<IconInfoFromActions> infosAction)
	{
		Map<String, List<IconInfoFromActions>> infosActionByPath = new HashMap<>();
		for (IconInfoFromActions info : infosAction)
		{
			// Several actions can share one icon path, so each path maps to a list. A null path is
			// also a legal `HashMap` key here and collects the actions that have no location.
			List<IconInfoFromActions> actions = infosActionByPath.get(info.getIconPath());
			if (actions == null)
			{
				actions = new ArrayList<>();
				infosActionByPath.put(info.getIconPath(), actions);
			}
			actions.add(info);
		}
		// The null-key bucket is reported to stderr and then removed, so the returned map only
		// holds actions that have a real path.
		if (infosActionByPath.containsKey(null))
		{
			List<IconInfoFromActions> actions = infosActionByPath.get(null);
			StringBuffer err = new StringBuffer();
			for(IconInfoFromActions action : actions){
				err.append("\t");
				err.append(action.action);
				err.append("\t");
				err.append(action.desc);
				err.append("\n");
			}
			System.err.println("There is actions with no localisation found on the image object :\n" +err.toString());
			infosActionByPath.remove(null);
		}
		return infosActionByPath;
	}

	private Collection<IconInfoFromJava> getIconsInfoFromJava()
	{
		File projectDir = new File(PROJECT_PATH);

		ArrayList<String> iconsRessourcesBundle = Appl.getResourceIconsBundles();
		List<String>      iconsRessourcesFiles  = new ArrayList<>();
		for (String bundle : iconsRessourcesBundle)
		{
			// A bundle name is turned into a relative properties file path, for example
			// `a.b.Icons` becomes `a/b/Icons.properties`.
			String fileName = bundle.replace(".", "/");
			fileName = fileName + ".properties";
			iconsRessourcesFiles.add(fileName);
		}
		Map<Properties, String> properties = IconStateOfTheArtFileSearch.makePropertiesMap(iconsRessourcesFiles.toArray(new String[0]));
		IconStateOfTheArtFileSearch action = new IconStateOfTheArtFileSearch(properties);
		// Every file with the `java` extension under the project directory is handed to `action`,
		// which accumulates the icon records that `getIconInfos` returns.
		FileSearch.actionOnDir(projectDir, new String[] { "java" }, action);

		return action.getIconInfos();
	}

	private Collection<IconInfoFromActions> getIconsInfoFromActions()
	{
		IconStateOfTheArtGrifUIActionVisitor visitor = new IconStateOfTheArtGrifUIActionVisitor();
		// Null slots in the instance list are reported and skipped, so the visitor only sees real
		// actions.
		for (GrifAbstractAction action : GrifAbstractAction.getInstances())
		{
			if (action != null)
			{
				action.visit(visitor);
			}
			else
			{
				System.err.println("missing reference action");
			}
		}

		return visitor.getIconInfos();
	}

	private Collection<IconInfoFromTools> getIconsInfoFromTools()
	{
		IconStateOfTheArtToolsMode runner = new IconStateOfTheArtToolsMode();
		runner.run();
		return runner.getIconInfos();
	}

}
