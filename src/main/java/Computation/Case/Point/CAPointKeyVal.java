/*
 * Holds one value stored under a key, as a two-column row: index 0 is the key and index 1 is the
 * value. Every column method switches on these two indices and answers null, "" or Object.class
 * for any other index. Neither column has a unit or a confidence interval, so both bound indices
 * are -1.
 */
package Computation.Case.Point;

import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Math.CvtUnit;
import Util.Math.NoUnit;

/**
 * Point (clé, valeur) : une valeur rangée sous une clé (numéro d'histoire, catégorie...).
 */
public class CAPointKeyVal implements CAPoint
{
	public static final int KEY_IDX = 0;
	public static final int VALUE_IDX = 1;

	public static final String SCRIPT_KEY = "key";
	public static final String SCRIPT_VALUE = "value";

	protected Object _key;
	protected double _value;

	public CAPointKeyVal()
	{
		// A default point has no key and a NaN value, so an unfilled point reads as missing rather
		// than as zero.
		this(null, Double.NaN);
	}

	public CAPointKeyVal(Object key, double value)
	{
		_key = key;
		_value = value;
	}

	public Object getKey()
	{
		return _key;
	}

	public void setKey(Object key)
	{
		_key = key;
	}

	public double getValue()
	{
		return _value;
	}

	public void setValue(double value)
	{
		_value = value;
	}

	@Override
	public int size()
	{
		return 2;
	}

	@Override
	public Object getValue(int idx, OptionsToolsInterface options)
	{
		switch (idx)
		{
			case KEY_IDX:
				return _key;
			case VALUE_IDX:
				// The double is boxed into a Double, which matches the Double.class given by
				// getColumnClass for this index.
				return _value;
			default:
				return null;
		}
	}

	@Override
	public String getColumnName(int idx, OptionsToolsInterface options)
	{
		switch (idx)
		{
			case KEY_IDX:
				return ResCvt.getString("DLG_CAPOINT_KEY");
			case VALUE_IDX:
				return ResCvt.getString("DLG_CAPOINT_VALUE");
			default:
				return "";
		}
	}

	@Override
	public String getScriptName(int idx)
	{
		switch (idx)
		{
			case KEY_IDX:
				return SCRIPT_KEY;
			case VALUE_IDX:
				return SCRIPT_VALUE;
			default:
				return "";
		}
	}

	@Override
	public Class getColumnClass(int idx)
	{
		switch (idx)
		{
			case KEY_IDX:
				// The class follows the runtime class of the key, so an Integer key gives
				// Integer.class. Two points of the same result can therefore report different
				// classes, and a null key falls back to Object.class.
				return _key == null ? Object.class : _key.getClass();
			case VALUE_IDX:
				return Double.class;
			default:
				return Object.class;
		}
	}

	@Override
	public CvtUnit getUnit(int idx)
	{
		return NoUnit.NO_UNIT;
	}

	@Override
	public int getBorneInfIdx()
	{
		return -1;
	}

	@Override
	public int getBorneSupIdx()
	{
		return -1;
	}

	@Override
	public boolean hasIncertitude(int idx)
	{
		return false;
	}

	@Override
	public String toString()
	{
		// For example, key 3 with value 0.5 prints "3=0.5", and a null key prints "null=0.5".
		return _key + "=" + _value;
	}
}
