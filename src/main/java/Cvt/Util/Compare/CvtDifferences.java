package Cvt.Util.Compare;

import Cvt.Res.ResLogProp;

import Util.Bean.CvtComparable;
import Util.Bean.CvtPair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Classe allowing to store the differences between 2 logical objects.
 */
public class CvtDifferences {
	private CvtComparable _lf; // Left-hand side logical.
	private CvtComparable _lr; // Right-hand side logical.
	
	/**
	 * Records properties (leaf) differences between two logicals
	 * It is a map associating to each property key the property values of the two logicals
	 */
	public Map<String,CvtPair<Object,Object>> _propertiesDiffs = new TreeMap<String,CvtPair<Object,Object>>();

	
	/**
	 * Records composed property differences between two logicals.
	 * It is a map associating the property keys with the differences of the compound values.
	 */
	public Map<String,List<CvtDifferences>> _composedPropDiffs = new TreeMap<String, List<CvtDifferences>>();
	

	/**
	 * Builds a CvtDifferences object that stores the differences between two logical objects 
	 *
	 * @param lf the first logical object
	 * @param lr the second logical object
	 */
	public CvtDifferences(CvtComparable lf,CvtComparable lr) {
		_lf = lf;
		_lr = lr;
	}
	
	/**
	 * Gets the left-hand side object
	 *
	 * @return the left-hand side object
	 */
	public CvtComparable getLogicalLeft()
	{
		return _lf;
	}

	/**
	 * Gets the right-hand side object
	 *
	 * @return the right-hand side object
	 */
	public CvtComparable getLogicalRight()
	{
		return _lr;
	}

	/**
	 * Adds a property difference (between values)
	 *
	 * @param property property key
	 * @param val1 left-hand side property value
	 * @param val2 right-hand side property value
	 */
	public void add(String property,Object val1,Object val2) {
		// Adding a difference for an existing key replaces the earlier pair.
		_propertiesDiffs.put(property, new CvtPair<Object,Object>(val1,val2));	
	}

	/**
	 * Adds a compound property difference
	 *
	 * @param parentProperty property key
	 * @param subdiff sub-differences
	 */
	public void add(String parentProperty, CvtDifferences subdiff) {
		// The list for a key is created on first use. Later sub-differences for the same key are
		// appended, duplicates included.
		List<CvtDifferences> diffs = _composedPropDiffs.get(parentProperty);
		if(diffs == null) {
			diffs = new ArrayList<CvtDifferences>();
			_composedPropDiffs.put(parentProperty, diffs);
		}	
		diffs.add(subdiff);
	}
	
	/**
	 * Gets the text description corresponding to a property
	 *
	 * @param prop Property name (key)
	 * @return Property description if it exists, otherwise the key itself
	 */
	public String getDescProperty(String prop) {
		String desc = ResLogProp.findString(prop);
		if(desc == null) 
			desc = prop;
		return desc;
	}
	
	/**
	 * Return true if no differences have been found
	 *
	 * @return true if there is no difference
	 */
	public boolean isEmpty() {
		// True only when there are neither leaf nor composed differences.
		return _composedPropDiffs.isEmpty() && _propertiesDiffs.isEmpty();
	}
	
	/**
	 * Cut information of 100 characters to avoid to show long strings (script for example)
	 *
	 * @param o Object to show
	 * @return the possibly truncated text of the object
	 */
	private String limitedInfo(Object o) {
		if(o == null)
			return "null";
		String info = o.toString();
		int l = info.length();
		// Text shorter than 100 characters is kept whole. Longer text keeps its first 100
		// characters plus "...\n", so a 150-character script becomes 104 characters.
		if(l < 100) 
			return info;
		return info.substring(0, 100) + "...\n";
	}
	
	/**
	 * Return the ordered list of keys
	 *
	 * @return the ordered property keys
	 */
	public Set<String> getKeys() {
		// Only leaf property keys are returned, not composed ones. The set is a live view of the
		// map.
		return _propertiesDiffs.keySet();
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for(Map.Entry<String,CvtPair<Object,Object>> entry: _propertiesDiffs.entrySet()) {
			sb.append(getDescProperty(entry.getKey())).append(" : ");
			CvtPair<Object,Object> val = entry.getValue();
			sb.append(limitedInfo(val.getE1())).append(" -> ").append(limitedInfo(val.getE2())).append("\n");
		}
		
		for(Map.Entry<String,List<CvtDifferences>> entry: _composedPropDiffs.entrySet()) {
			sb.append(getDescProperty(entry.getKey())).append(" : {");
			for(CvtDifferences d: entry.getValue()) {
				sb.append(d.toString());
			}
			sb.append("}\n");
		}
		return sb.toString();
	}
}
