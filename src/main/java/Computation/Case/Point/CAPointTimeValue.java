/*
 * Holds the value of a quantity at one instant: index 0 is the time, a CvtFloatEspsilon in hours,
 * and index 1 is the value. CAPointTimeWithAvgSum adds columns and passes indices 0 and 1 back
 * here, so any change to these indices also changes its rows. Only the time column carries a unit,
 * and there are no confidence bounds.
 */
package Computation.Case.Point;

import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtFloatEspsilon;
import Util.Math.CvtUnit;
import Util.Math.NoUnit;
import Util.Math.TimeUnit;

/**
 * Point (instant, valeur) : la valeur d'une grandeur à un instant, en heures.
 */
public class CAPointTimeValue implements CAPoint
{
	public static final int TIME_IDX = 0;
	public static final int VALUE_IDX = 1;

	public static final String SCRIPT_TIME = "time";
	public static final String SCRIPT_VALUE = "value";

	/** Instant, en heures. */
	protected CvtFloatEspsilon _time;

	/** Valeur de la grandeur à cet instant. */
	protected double _value;

	public CAPointTimeValue()
	{
		// A default point sits at time 0 with a NaN value, so its value reads as missing until
		// set.
		this(0.0, Double.NaN);
	}

	public CAPointTimeValue(double time, double value)
	{
		_time = new CvtFloatEspsilon(time);
		_value = value;
	}

	public CAPointTimeValue(CvtFloatEspsilon time, double value)
	{
		// The given time object is stored as it is and may be null, a case getTimeInDouble
		// handles.
		_time = time;
		_value = value;
	}

	public CvtFloatEspsilon getTime()
	{
		return _time;
	}

	public void setTime(CvtFloatEspsilon time)
	{
		_time = time;
	}

	public void setTime(double time)
	{
		_time = new CvtFloatEspsilon(time);
	}

	/** @return l'instant en heures, NaN sans instant */
	public double getTimeInDouble()
	{
		// A null time yields NaN rather than a NullPointerException.
		return _time == null ? Double.NaN : _time.Float();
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
			case TIME_IDX:
				// The wrapped time object is returned, which matches the CvtFloatEspsilon.class
				// that getColumnClass reports for index 0.
				return _time;
			case VALUE_IDX:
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
			case TIME_IDX:
				return ResCvt.getString("DLG_CAPOINT_TIME");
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
			case TIME_IDX:
				return SCRIPT_TIME;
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
			case TIME_IDX:
				return CvtFloatEspsilon.class;
			case VALUE_IDX:
				return Double.class;
			default:
				return Object.class;
		}
	}

	@Override
	public CvtUnit getUnit(int idx)
	{
		// Only index 0 is in hours; the value column and any out-of-range index get NO_UNIT.
		if (idx == TIME_IDX)
			return TimeUnit.HOUR;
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
		// This gives the time, then "=", then the value; a null time is appended as "null".
		StringBuilder sb = new StringBuilder();
		sb.append(_time);
		sb.append("=");
		sb.append(_value);
		return sb.toString();
	}
}
