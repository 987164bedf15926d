/*
 * Holds a list of strings as an option value and stores it as one tab-separated string escaped for
 * XML. writeToXML puts a separator after every item, including the last one. readFromXML unescapes
 * the text, splits it on tabs and drops empty pieces, so the trailing separator and any empty
 * items vanish on a round trip. For example, ["a","b"] is written as a, tab, b, tab and reads back
 * as ["a","b"].
 */
package Cvt.Option;

import Util.Bean.CvtCloneable;
import Util.Xml.XMLEscape;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StringListOption implements CvtCloneable
{
	public final static String INI_LIST_SEPARATOR = "\t";
	
	private List<String> _list;
	
	public StringListOption() {
		this._list = new ArrayList<String>();
	}
	
	public StringListOption(Object ... items) {
		this._list = new ArrayList<String>();
		for (Object o : items) {
			this._list.add(o.toString());
		}
	}
	
	public StringListOption(List<String> list)
	{
		// Keeps the caller's list itself rather than a copy, so later changes on either side are
		// shared.
		this._list = list;
	}
	
	public StringListOption(Collection<?> list)
	{
		this._list = new ArrayList<String>();
		list.forEach(e -> _list.add(e.toString()));
	}
	
	public List<String> getList()
	{
		return _list;
	}
	
	public boolean isEmpty()
	{
		// A null list can only come from the List constructor being passed null.
		return _list == null || _list.isEmpty();
	}

	@Override
	public StringListOption clone()
	{
		// Passes a fresh ArrayList, so the clone and the original never share a list.
		return new StringListOption(new ArrayList<String>(this._list));
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;

		if (!(o instanceof StringListOption))
			return false;

		StringListOption that = (StringListOption) o;

		if (this._list != null ? !this._list.equals(that._list) : that._list != null)
			return false;

		return true;
	}
	
	public void readFromXML(String txt) {
		
		// Resetting before the null check means a null input leaves an empty list, not the old
		// contents.
		this._list = new ArrayList<String>();

		if (txt == null)
			return;

		txt = XMLEscape.fromXML(txt, true);
		
		final String[] props = txt.split(INI_LIST_SEPARATOR);
		
		for (int i = 0; i < props.length; i++) {
			final String string = props[i];
			if (string != null && string.length() > 0) {
				this._list.add(string);
			}
		}
	}
	
	public String writeToXML() {
		
		StringBuffer sb = new StringBuffer();
		for (String item : this._list) {
			sb.append(XMLEscape.toXML(item));
			// The separator is escaped with the same true flag that readFromXML uses when
			// unescaping.
			sb.append(XMLEscape.toXML(INI_LIST_SEPARATOR, true));
		}
		return sb.toString();
	}
}
