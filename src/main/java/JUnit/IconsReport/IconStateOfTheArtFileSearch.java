/*
 * Scans source files line by line for resource keys of the given properties files written as
 * quoted string literals. Each hit is recorded as a location on one shared IconInfoFromJava per
 * file and key. doAction is called once per file and accumulates into _icons and _lineCount across
 * calls; getIconInfos and printInfos then report the totals.
 */
package JUnit.IconsReport;

import Util.File.FileSearchAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

public class IconStateOfTheArtFileSearch implements FileSearchAction, IconStateOfTheArt
{

	/**
	 * Probes _icons with a fresh key object. On a miss, that object becomes the canonical entry
	 * and takes its icon path from the properties, so later hits for the same file and key return
	 * it.
	 */
	private IconInfoFromJava getIconInfoFromJava(Properties properties, String propertiesFileName, String ressourceKey)
	{
		IconInfoFromJava tmp = new IconInfoFromJava(propertiesFileName, ressourceKey);
		IconInfoFromJava value = _icons.get(tmp);
		if (value == null)
		{
			tmp.ressourcePah = properties.getProperty(ressourceKey);
			_icons.put(tmp, tmp);
			return tmp;
		}
		else
		{
			return value;
		}

	}

	Map<IconInfoFromJava, IconInfoFromJava>	_icons						= new HashMap<IconInfoFromJava, IconInfoFromJava>();
	/**
	 * Maps each Properties object to its file path relative to the project src folder, as built by
	 * makePropertiesMap.
	 */
	Map<Properties, String> _properties = null;
	/**
	 * Counts lines read over all files scanned so far.
	 */
	int																			_lineCount				= 0;

	public static final String		PROJECT_PATH			= "C:/Users/devuser/workspace/GRIF";
	private static final String		SUBSTRING_PATH		= PROJECT_PATH + "/src/";

	public IconStateOfTheArtFileSearch(Map<Properties, String> properties)
	{
		_properties = properties;
	}

	/**
	 * Example: key ICON_OPEN gives "\"ICON_OPEN\"", so a line that only contains "ICON_OPEN_SMALL"
	 * is not a hit.
	 */
	private String getStringsToFind(String ressourceKey)
	{
		return "\"" + ressourceKey + "\"";
	}

	@Override
	public void doAction(File file)
	{
		Scanner in = null;
		try
		{
			in = new Scanner(new FileReader(file));
			String line = null;
			int lineNumber = 0;
			while (in.hasNextLine())
			{
				line = in.nextLine();
				_lineCount++;
				lineNumber++;
				// Every line is tested against every key of every properties file, so the cost is
				// lines times keys.
				for (Map.Entry<Properties, String> entryProp : _properties.entrySet())
				{
					Properties properties = entryProp.getKey();
					String propertiesFileName = entryProp.getValue();
					for (Object o : properties.keySet())
					{
						String ressourceKey = (String) o;
						String findKey = getStringsToFind(ressourceKey);
						if (line.indexOf(findKey) >= 0)
						{
							// find key in line
							IconInfoFromJava icoInfo = getIconInfoFromJava(properties, propertiesFileName, ressourceKey);
							icoInfo.addLocation(getShortPath(file.getAbsolutePath()), lineNumber, line);
						}
					}
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Drops the fixed length of the project src prefix, so callers must pass paths under that
	 * folder.
	 */
	private static String getShortPath(String path)
	{
		return path.substring(SUBSTRING_PATH.length());
	}

	/**
	 * Each path is resolved under the project src folder, and its loaded Properties is mapped to
	 * the short path of that file.
	 */
	public static Map<Properties, String> makePropertiesMap(String... propertiesFilePath)
	{
		Map<Properties, String> properties = new HashMap<Properties, String>();
		for (String propertyFilePath : propertiesFilePath)
		{
			File propertyFile = new File(PROJECT_PATH + File.separator + "src" + File.separator + propertyFilePath);
			FileInputStream in = null;
			try
			{
				in = new FileInputStream(propertyFile);
			}
			catch (FileNotFoundException e1)
			{
				e1.printStackTrace();
			}
			Properties props = new Properties();
			try
			{
				props.load(in);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			properties.put(props, getShortPath(propertyFile.getAbsolutePath()));
		}
		return properties;
	}

	@Override
	public Collection<IconInfoFromJava> getIconInfos()
	{
		return _icons.values();
	}

	@Override
	public void printInfos()
	{
		System.out.println(_lineCount + " lines has been parsed");
		int locCount = 0;
		for (IconInfoFromJava icoInfo : _icons.values())
		{
			StringBuffer sb = new StringBuffer();
			sb.append(icoInfo.propertiesFileName);
			sb.append("\t");
			sb.append(icoInfo.ressourceKey);
			sb.append("\t");
			sb.append(icoInfo.ressourcePah);
			sb.append("\t:\n");
			locCount += icoInfo.locations.size();
			for (IconInfoLocalisation loc : icoInfo.locations)
			{
				sb.append("\t");
				sb.append(loc.filePath);
				sb.append("::");
				sb.append(loc.lineNumber);
				sb.append("\t");
				sb.append(loc.line);
				sb.append("\n");
			}
			System.out.print(sb.toString());
		}
		System.out.println(locCount + " locations found");
	}
}
