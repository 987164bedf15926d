/*
 * One occurrence of a resource key in source: file path, line number and line text, equal only
 * when all three match.
 */
package JUnit.IconsReport;

import java.io.Serializable;

public class IconInfoLocalisation implements Serializable
{
	String filePath;
	int lineNumber;
	String line;

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (!(obj instanceof IconInfoLocalisation))
		{
			return false;
		}
		IconInfoLocalisation other = (IconInfoLocalisation) obj;
		return filePath.equals(other.filePath) && lineNumber == other.lineNumber && line.equals(other.line);
	}

}
