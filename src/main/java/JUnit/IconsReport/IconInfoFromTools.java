/*
 * Records a tool icon's size, location, description and module. equalsWithoutLoc compares only the
 * description, and mergeLoc copies a location only when this record has none.
 */
package JUnit.IconsReport;

import java.io.Serializable;

import javax.swing.Icon;

public class IconInfoFromTools implements IconInfo, Serializable
{

	transient Icon ico;
	double w;
	double h;
	String loc;
	String desc;
	String module;

	@Override
	public String getIconPath()
	{
		return loc;
	}

	public boolean equalsWithoutLoc(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (!(obj instanceof IconInfoFromTools))
		{
			return false;
		}
		IconInfoFromTools t = (IconInfoFromTools) obj;
		return desc.equals(t.desc);
	}

	public void mergeLoc(IconInfoFromTools info)
	{
		if (loc == null)
		{
			loc = info.loc;
		}
	}

}
