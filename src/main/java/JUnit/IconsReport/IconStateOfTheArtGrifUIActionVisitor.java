/*
 * Visits the application's UI actions. For each GrifAbstractAction with a small icon, it records
 * the action name, icon size and current application ID as module, and for an ImageIcon the image
 * URL shortened to a path. Records are kept by action name; a repeated name replaces the earlier
 * record after taking over its location and module. getIconInfos hands the records on, and
 * printInfos lists name and location.
 */
package JUnit.IconsReport;

import Cvt.Action.GrifAbstractAction;
import Cvt.Action.GrifUIAction;
import Cvt.Action.GrifUIActionVisitor;
import Cvt.Appl;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Grif UI Action visitor
 */
public class IconStateOfTheArtGrifUIActionVisitor implements GrifUIActionVisitor, IconStateOfTheArt
{

	private Map<String, IconInfoFromActions>	_actionsIcons			= new HashMap<String, IconInfoFromActions>();

	public static final String								PROJECT_PATH			= "C:/Users/devuser/workspace/GRIF";
	/**
	 * Icon URLs are expected to start with this prefix, which getShortPath strips; otherwise the part up to "/tmp/" is stripped.
	 */
	private static final String								SUBSTRING_PATH		= "file:/" + PROJECT_PATH + "/tmp/";

	@Override
	public void visit(GrifUIAction uiAction)
	{
		if (uiAction instanceof GrifAbstractAction)
		{
			GrifAbstractAction action = (GrifAbstractAction) uiAction;
			Object o = action.getValue(Action.SMALL_ICON);
			if (o != null && o instanceof Icon)
			{
				Icon ico = (Icon) o;
				IconInfoFromActions icoInfo = new IconInfoFromActions();
				icoInfo.ico = ico;
				icoInfo.w = ico.getIconWidth();
				icoInfo.h = ico.getIconHeight();
				icoInfo.module = Appl.getAppl().getID();
				if (ico instanceof ImageIcon)
				{
					ImageIcon image = (ImageIcon) ico;
					try
					{
						// getDeclaredField looks only at the icon's exact class, so for an
						// ImageIcon subclass it throws, the error is printed and loc stays null.
						Class<? extends ImageIcon> clazz = image.getClass();
						Field urlField = clazz.getDeclaredField("location");
						urlField.setAccessible(true);
						URL location = (URL) urlField.get(image);
						String loc = location.toString();
						icoInfo.loc = getShortPath(loc);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
				icoInfo.desc = "action=" + action.getClass().getName() + "\ticon=" + ico.getClass().getName();
				icoInfo.action = (String) action.getValue(Action.NAME);
				// A record without a name is skipped, because the name is the map key.
				if (icoInfo.action == null)
				{
					System.err.println("Action with icon but no action name");
					return;
				}
				// The new record replaces the old one. merge then fills a missing location from
				// the old record and appends the old module, so "A" then "B" ends as "B|A".
				IconInfoFromActions old = _actionsIcons.put(icoInfo.action, icoInfo);
				if (old != null)
				{
					if (old.equalsWithoutLoc(icoInfo))
					{
						icoInfo.merge(old);
					}
					else
					{
						System.err.println("Duplicate action name " + icoInfo.action);
					}
				}
			}
		}
	}

	private static String getShortPath(String path)
	{
		if (path.startsWith(SUBSTRING_PATH))
		{
			return path.substring(SUBSTRING_PATH.length());
		}
		// Example: "jar:file:/x/tmp/icons/a.png" gives "icons/a.png"; a URL without "/tmp/" is
		// returned whole.
		int idx = path.indexOf("/tmp/");
		return idx >= 0 ? path.substring(idx + "/tmp/".length()) : path;
	}

	@Override
	public Collection<IconInfoFromActions> getIconInfos()
	{
		return _actionsIcons.values();
	}

	@Override
	public void printInfos()
	{
		for (Map.Entry<String, IconInfoFromActions> entry : _actionsIcons.entrySet())
		{
			String action = entry.getKey();
			IconInfoFromActions icoInfo = entry.getValue();

			StringBuffer sb = new StringBuffer();
			sb.append(action);
			sb.append("\t");
			sb.append(icoInfo.loc);
			sb.append("\n");
			System.out.print(sb.toString());
		}
	}

}
