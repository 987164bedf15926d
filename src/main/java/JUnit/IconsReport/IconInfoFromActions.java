/*
 * Records one UI action's icon: its name, size, resource location and the modules it was seen in.
 * equalsWithoutLoc matches records by action name alone, and merge folds a duplicate's location
 * and module into this one.
 */
package JUnit.IconsReport;

import java.io.Serializable;

import javax.swing.Icon;

public class IconInfoFromActions implements IconInfo, Serializable
{

	transient Icon ico;
	String action;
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
		if (!(obj instanceof IconInfoFromActions))
		{
			return false;
		}
		IconInfoFromActions t = (IconInfoFromActions) obj;
		return action.equals(t.action);
	}

	public void merge(IconInfoFromActions duplicate)
	{
		// check loc
		if (loc == null)
		{
			loc = duplicate.loc;
			System.err.println("Duplicate action " + duplicate.action + " merged from null to " + duplicate.loc);
		}
		else
		{
			if (!loc.equals(duplicate.loc))
			{
				System.err.println("Duplicate action " + duplicate.action + " conflict found from " + loc + " to " + duplicate.loc);
			}
		}
		if (module == null)
		{
			module = duplicate.module;
		}
		else
		{
			// This is a substring test, so "A|B" absorbs a later "A", while "A" followed by "B"
			// becomes "A|B".
			if (!module.contains(duplicate.module))
			{
				module += "|" + duplicate.module;
			}
		}
	}
}
