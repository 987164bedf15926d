/*
 * Extends the time/value row with two more columns, the mean at index 2 and the sum at index 3.
 * Each column method handles these indices first and passes every other index to CAPointTimeValue.
 * Indices 0 and 1 therefore keep the parent's behaviour, and indices above 3 still give null, ""
 * or Object.class. The confidence bounds stay at -1 from the parent.
 */
package Computation.Case.Point;

import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Math.CvtUnit;
import Util.Math.NoUnit;

/**
 * Point (instant, valeur) avec en plus la moyenne de la valeur sur [0, instant] et son intégrale
 * (somme) sur [0, instant].
 */
public class CAPointTimeWithAvgSum extends CAPointTimeValue
{
	public static final int MEAN_IDX = 2;
	public static final int SUM_IDX = 3;

	public static final String SCRIPT_MEAN = "mean";
	public static final String SCRIPT_SUM = "sum";

	/**
	 * Both fields start as NaN, and the no-argument constructor leaves them NaN until the setters
	 * are called.
	 */
	protected double _timeMean = Double.NaN;
	protected double _timeSum = Double.NaN;

	public CAPointTimeWithAvgSum()
	{
		super();
	}

	public CAPointTimeWithAvgSum(double time, double value, double timeMean, double timeSum)
	{
		super(time, value);
		_timeMean = timeMean;
		_timeSum = timeSum;
	}

	/** @return la moyenne de la valeur sur [0, instant] */
	public double getTimeMean()
	{
		return _timeMean;
	}

	public void setTimeMean(double timeMean)
	{
		_timeMean = timeMean;
	}

	/** @return l'intégrale de la valeur sur [0, instant] */
	public double getTimeSum()
	{
		return _timeSum;
	}

	public void setTimeSum(double timeSum)
	{
		_timeSum = timeSum;
	}

	@Override
	public int size()
	{
		// The size must cover indices 0 to 3, matching MEAN_IDX and SUM_IDX, or tables would drop
		// the added columns.
		return 4;
	}

	@Override
	public Object getValue(int idx, OptionsToolsInterface options)
	{
		switch (idx)
		{
			case MEAN_IDX:
				return _timeMean;
			case SUM_IDX:
				return _timeSum;
			default:
				// Indices 0 and 1, and any out-of-range index, are answered by the parent.
				return super.getValue(idx, options);
		}
	}

	@Override
	public String getColumnName(int idx, OptionsToolsInterface options)
	{
		switch (idx)
		{
			case MEAN_IDX:
				return ResCvt.getString("DLG_CAPOINT_MEAN");
			case SUM_IDX:
				return ResCvt.getString("DLG_CAPOINT_SUM");
			default:
				return super.getColumnName(idx, options);
		}
	}

	@Override
	public String getScriptName(int idx)
	{
		switch (idx)
		{
			case MEAN_IDX:
				return SCRIPT_MEAN;
			case SUM_IDX:
				return SCRIPT_SUM;
			default:
				return super.getScriptName(idx);
		}
	}

	@Override
	public Class getColumnClass(int idx)
	{
		if (idx == MEAN_IDX || idx == SUM_IDX)
			return Double.class;
		return super.getColumnClass(idx);
	}

	@Override
	public CvtUnit getUnit(int idx)
	{
		// The mean and sum columns are unitless even though the time column is in hours; the
		// parent gives HOUR only for index 0.
		if (idx == MEAN_IDX || idx == SUM_IDX)
			return NoUnit.NO_UNIT;
		return super.getUnit(idx);
	}

	@Override
	public String toString()
	{
		// The parent text "time=value" is followed by " mean=… sum=…"; unset fields print as NaN.
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append(" mean=");
		sb.append(_timeMean);
		sb.append(" sum=");
		sb.append(_timeSum);
		return sb.toString();
	}
}
