/*
 * Walks every tool of every tools mode of the running application and records, for each tool that
 * has an icon, the icon, its size, the application ID, its resource location and a bracketed
 * description. `run` rebuilds the list on each call, and `getIconInfos` hands out that list.
 * `printInfos` writes one description and location line per icon to standard output.
 */
package JUnit.IconsReport;

import Cvt.Appl;
import Cvt.CentralizedMode;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.ToolsMode.Tool;
import Cvt.ToolsMode.ToolsMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconStateOfTheArtToolsMode implements IconStateOfTheArt
{
	private List<IconInfoFromTools> _toolsIcon = new ArrayList<>();

	public void run()
	{
		CentralizedMode   modes      = Appl.getAppl().getModes();
		List<ToolsMode>   toolsModes = modes.getToolsModes();

		// A new list is created on each run so repeated calls do not duplicate records. A list
		// returned earlier by `getIconInfos` no longer changes after this point.
		_toolsIcon = new ArrayList<>();
		for (ToolsMode mode : toolsModes)
		{
			List<Tool> tools = mode.getTools();
			for (Tool tool : tools)
			{
				if (tool == null)
					continue;
				Icon icon = tool.getIcon();
				if (icon != null)
				{
					IconInfoFromTools infoTool = new IconInfoFromTools();
					infoTool.ico = icon;
					infoTool.w   = icon.getIconWidth();
					infoTool.h   = icon.getIconHeight();
					infoTool.module = Appl.getAppl().getID();

					if (icon instanceof ImageIcon)
					{
						// A location is only looked up for `ImageIcon` instances. The runner
						// treats a null `loc` as a tool without a location.
						infoTool.loc = ResIcon.getLoc((ImageIcon) icon);
						infoTool.desc = "[" + mode.toString() + "][" + ResCvt.getString(tool.getName()) + "]";
					}
					else
					{
						// some icon  may not derive from ImageIcon i do not know if it is possible to declare
						// resources localisation on those objects
						infoTool.loc  = null;
						// The icon's class name is put first, giving `[class][mode][tool]` instead
						// of `[mode][tool]`, so these entries can be told apart in the report.
						infoTool.desc = "[" + icon.getClass().getCanonicalName() + "][" + mode.toString() + "][" + ResCvt.getString(tool.getName()) + "]";
					}
					_toolsIcon.add(infoTool);
				}
			}
		}
	}
	@Override
	public Collection<IconInfoFromTools> getIconInfos()
	{
		return _toolsIcon;
	}
	@Override
	public void printInfos()
	{
		for (IconInfoFromTools icoInfo : _toolsIcon)
		{
			StringBuffer sb = new StringBuffer();
			sb.append(icoInfo.desc);
			sb.append("\t");
			sb.append(icoInfo.loc);
			sb.append("\n");
			System.out.print(sb.toString());
		}
	}
}
