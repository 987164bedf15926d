/*
 * Holds one resource key of one properties file, the icon path the key maps to, and the source
 * lines that mention the key. Equality and hash use only the file name and key, so the object
 * stays usable as a map key while its path and locations are filled in.
 */
package JUnit.IconsReport;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class IconInfoFromJava implements IconInfo, Serializable
{
	String propertiesFileName;
	String ressourceKey;
	String ressourcePah;
	Set<IconInfoLocalisation> locations = new HashSet<IconInfoLocalisation>();

	public IconInfoFromJava(String key, String resxKey)
	{
		propertiesFileName = key;
		ressourceKey = resxKey;
	}

	@Override
	public String getIconPath()
	{
		return ressourcePah;
	}

	@Override
	public int hashCode()
	{
		// Hashes the string "file#key", which keeps the hash consistent with equals.
		StringBuffer code = new StringBuffer();
		code.append(propertiesFileName);
		code.append("#");
		code.append(ressourceKey);
		return code.toString().hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (!(obj instanceof IconInfoFromJava))
		{
			return false;
		}
		IconInfoFromJava ico = (IconInfoFromJava) obj;
		return propertiesFileName.equals(ico.propertiesFileName) && ressourceKey.equals(ico.ressourceKey);
	}

	public void addLocation(String filePath, int lineNumber, String line)
	{
		IconInfoLocalisation loc = new IconInfoLocalisation();
		loc.filePath = filePath;
		loc.lineNumber = lineNumber;
		loc.line = line;
		locations.add(loc);
	}
}
