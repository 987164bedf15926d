/*
 * Combines what is known about one icon resource key: its use in Java source, the UI actions that
 * show it and an optional tool entry. merge folds another observation of the same key into this
 * one, and compareTo orders entries for the report. printInfos writes a one-line summary to
 * standard output, and the exporter turns each entry into spreadsheet rows.
 */
package JUnit.IconsReport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IconGlobalInfo implements Comparable<IconGlobalInfo>, Serializable
{
	IconInfoFromJava _java;
	List<IconInfoFromActions> _actions;
	IconInfoFromTools _tools;

	public IconGlobalInfo(IconInfoFromJava ico, List<IconInfoFromActions> actions, IconInfoFromTools tools)
	{
		_java = ico;
		_actions = actions;
		_tools = tools;
	}

	/**
	 * A differing Java identity is only reported on standard error. Actions with the same name are
	 * merged in place and new ones are appended. A side that is null here takes the incoming list
	 * or tool by reference.
	 */
	public void merge(IconInfoFromJava ico, List<IconInfoFromActions> actions, IconInfoFromTools tools)
	{
		if (!_java.equals(ico))
		{
			mergeError(_java.propertiesFileName, ico.propertiesFileName);
			mergeError(_java.ressourceKey, ico.ressourceKey);
		}
		// New actions are appended after the loop so that _actions is not changed while it is
		// iterated.
		List<IconInfoFromActions> toAdd = new ArrayList<IconInfoFromActions>();
		if (_actions != null)
		{
			if (actions != null)
			{
				for (IconInfoFromActions newAction : actions)
				{
					boolean merged = false;
					for (IconInfoFromActions action : _actions)
					{
						if (action.equalsWithoutLoc(newAction))
						{
							action.merge(newAction);
							merged = true;
							break;
						}
					}
					if (!merged)
					{
						toAdd.add(newAction);
					}
				}
				_actions.addAll(toAdd);
			}
		}
		else
		{
			_actions = actions;
		}
		if (_tools != null)
		{
			if (tools != null)
			{
				// A matching description only fills in a missing location; otherwise both values
				// are reported and the existing tool is kept.
				if (_tools.equalsWithoutLoc(tools))
				{
					_tools.mergeLoc(tools);
				}
				else
				{
					mergeError(_tools.loc, tools.loc);
					mergeError(_tools.desc, tools.desc);
				}
			}
		}
		else
		{
			_tools = tools;
		}
	}

	private void mergeError(String s1, String s2)
	{
		System.err.println("[MERGE]" + s1 + " - " + s2);
	}

	public void printInfos()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(_java.propertiesFileName);
		sb.append("\t");
		sb.append(_java.ressourceKey);
		sb.append("\t");
		sb.append(_java.ressourcePah);
		sb.append("\t");
		// Only one detail is printed: the action list when it is non-null (an empty list prints
		// "[]"), else the tool, else each source location on its own line.
		if (_actions != null)
		{
			sb.append("[");
			for (IconInfoFromActions action : _actions)
			{
				sb.append(action.action);
				sb.append(" (");
				sb.append(action.w);
				sb.append("x");
				sb.append(action.h);
				sb.append(")");
				sb.append(" | ");
			}
			sb.append("]\n");
		}
		else if (_tools != null)
		{
			sb.append("[");
			sb.append(_tools.desc);
			sb.append(" (");
			sb.append(_tools.w);
			sb.append("x");
			sb.append(_tools.h);
			sb.append(")]\n");
		}
		else
		{
			sb.append("\n");
			for (IconInfoLocalisation loc : _java.locations)
			{
				sb.append("\t");
				sb.append(loc.filePath);
				sb.append("::");
				sb.append(loc.lineNumber);
				sb.append("\t");
				sb.append(loc.line);
				sb.append("\n");
			}
		}
		System.out.print(sb.toString());
	}

	@Override
	public int compareTo(IconGlobalInfo o)
	{
		// Entries with actions come first, then those with a tool, then Java-only ones; ties are
		// ordered by properties file name, then key. For example, actions here and none in o gives
		// -1.
		if (_actions != null && o._actions == null)
		{
			return -1;
		}
		else if (_actions == null && o._actions != null)
		{
			return 1;
		}
		else if (_tools != null && o._tools == null)
		{
			return -1;
		}
		else if (_tools == null && o._tools != null)
		{
			return 1;
		}
		else
		{
			int c = _java.propertiesFileName.compareTo(o._java.propertiesFileName);
			if (c == 0)
			{
				c = _java.ressourceKey.compareTo(o._java.ressourceKey);
			}
			return c;
		}
	}
}
