package Cvt.Option;

import java.util.ArrayList;
import java.util.List;

/**
 * Option dont la valeur est une table de chaines enregistree en une seule chaine : les elements
 * sont separes par {@link #SEPARATOR}. Le composant recoit et rend un {@code String[]}.
 */
public class PropertyUtilityString2Table extends PropertyUtility
{
	/** Separateur des elements dans la valeur de l'option. */
	public static final String SEPARATOR = ";";

	public PropertyUtilityString2Table(OptionItem item)
	{
		super(item);
	}

	/**
	 * @return la valeur d'option qui represente la table ; par exemple {"false","4","8"} donne "false;4;8"
	 */
	public static String createObject(String[] table)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < table.length; i++)
		{
			if (i > 0)
				sb.append(SEPARATOR);
			// A null element is written as empty, so {"a",null} gives "a;" and reads back as
			// {"a",""}. An element that contains ";" is split apart when read.
			sb.append(table[i] == null ? "" : table[i]);
		}
		return sb.toString();
	}

	/**
	 * @return la table representee par la valeur d'option ; les elements vides sont gardes
	 */
	public static String[] createObject(String value)
	{
		// Null gives an empty table, but "" gives a table of one empty string.
		if (value == null)
			return new String[0];
		List<String> lst = new ArrayList<String>();
		int beg = 0;
		int idx;
		// indexOf is used instead of String.split so trailing empty elements are kept: "a;;" gives
		// {"a","",""}.
		while ((idx = value.indexOf(SEPARATOR, beg)) >= 0)
		{
			lst.add(value.substring(beg, idx));
			beg = idx + SEPARATOR.length();
		}
		lst.add(value.substring(beg));
		return lst.toArray(new String[0]);
	}

	@Override
	protected Object toComponentValue(Object propertyValue)
	{
		return propertyValue == null ? null : createObject(propertyValue.toString());
	}

	@Override
	protected Object toPropertyValue(Object componentValue)
	{
		// A null table converts to null, so saveProperty stores nothing.
		if (componentValue == null)
			return null;
		return createObject((String[]) componentValue);
	}
}
