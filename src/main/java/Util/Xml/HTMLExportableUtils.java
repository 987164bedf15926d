/*
 * Converts lists and string-keyed maps of HTMLExportable objects to and from bracketed text.
 * Readers create each element with the class's public no-argument constructor and silently skip
 * entries that fail; writers join the toHTML output with ", " inside "[" and "]". Null or empty
 * input gives null.
 */
package Util.Xml;

import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTMLExportableUtils
{

	@SuppressWarnings("unchecked")
	public static List<? extends HTMLExportable> convertStringToList(String value , Class<? extends HTMLExportable> expectedClass) throws GrifException
	{
		if (value != null && !value.isEmpty())
		{
			List<HTMLExportable> lst = new ArrayList<>();
			Matcher matcher = HTMLExportable.ELEMENTS_MATCHING.matcher(value);
			while (matcher.find())
			{
				String elt = matcher.group(0);

				try
				{
					HTMLExportable obj = expectedClass.getConstructor().newInstance();
					// The list stores whatever fromHTML returns, not necessarily the new instance.
					lst.add(obj.fromHTML(elt));
				} catch (Exception e)
				{}
			}

			return lst;
		}
		else
			return null;
	}

	public static String convertListToString(List<? extends HTMLExportable> lst)
	{
		if (lst != null)
		{
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			Iterator it = lst.iterator();
			while (it.hasNext())
			{
				HTMLExportable o = (HTMLExportable) it.next();
				sb.append(o.toHTML());
				if (it.hasNext()) sb.append(", ");
			}
			sb.append("]");

			return sb.toString();
		}
		else
			return null;
	}

	/**
	 * A word key, "===", then text up to the first closing brace: "a==={x}, b==={y}" yields a→"x"
	 * and b→"y"; "{x}y}" stops at the first "}".
	 */
	private static final Pattern MAP_ENTRY_MATCHING = Pattern.compile("(\\w+)===\\{(.*?)\\}");

	
	public static <T extends HTMLExportable> Map<String, T> convertStringToMap(String value , Class<T> expectedClass)
	{
		if (value != null && !value.isEmpty())
		{
			Map<String,T> map = new HashMap<>();
			Matcher matcher = MAP_ENTRY_MATCHING.matcher(value);
			while (matcher.find())
			{
				String key = matcher.group(1);
				String elt = matcher.group(2);

				try
				{
					T obj = expectedClass.getConstructor().newInstance();
					obj.fromHTML(elt);
					// The map variant stores the instance itself and ignores what fromHTML
					// returns.
					map.put(key , obj);
				} catch (Exception e)
				{}
			}

			return map;
		}
		else
			return null;
	}

	public static String convertMapToString(Map<String , HTMLExportable> map)
	{
		if (map != null)
		{
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			Iterator it = map.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry<String , HTMLExportable> entry = (Map.Entry<String , HTMLExportable>) it.next();
				sb.append(entry.getKey());
				sb.append("===");
				// The value's toHTML output is written after "===" unchanged, and entries appear
				// in the map's iteration order.
				sb.append(entry.getValue().toHTML());
				if (it.hasNext()) sb.append(", ");
			}
			sb.append("]");

			return sb.toString();
		}
		else
			return null;
	}

}
