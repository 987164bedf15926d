package Bool.Computation;

import Computation.Case.Point.CAPointTimeWithAvgSum;

import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Math.CvtUnit;
import Util.Math.NoUnit;

/**
 * A point of a result computed with the propagation of the uncertainties: besides the time, the
 * value (the mean of the samples), the time mean and the time sum, it holds the standard deviation
 * of the samples and their quantiles. The quantiles split the samples in nbItvQuantiles intervals
 * of the same weight: quantile 0 is the smallest sample, quantile nbItvQuantiles the greatest.
 * The bounds of the confidence interval are the quantiles 1 and nbItvQuantiles-1.
 */
public class BDDCAPointTimeFull extends CAPointTimeWithAvgSum
{
	/**
	 * Columns below STD_IDX are those of the parent point; the standard deviation is at 4 and the
	 * quantile columns start at 5.
	 */
	public static final int		STD_IDX				= 4;
	public static final String	SCRIPT_STD			= "std";
	public static final String	SCRIPT_QUANTILE		= "q";

	private final int			_nbItvQuantiles;
	private final boolean		_allQuantiles;

	private double				_stdDev				= Double.NaN;
	private double[]			_quantiles			= null;

	/**
	 * @param nbItvQuantiles number of intervals between the quantiles
	 * @param allQuantiles true to give every quantile as a value of the point, false to give only
	 *        the two bounds of the confidence interval
	 */
	public BDDCAPointTimeFull(final int nbItvQuantiles, final boolean allQuantiles)
	{
		super();
		// At least 2 intervals keeps the bounds (quantiles 1 and nbItvQuantiles-1) off the
		// smallest and greatest samples; with 2, both bounds are the median.
		_nbItvQuantiles = Math.max(2, nbItvQuantiles);
		_allQuantiles = allQuantiles;
	}

	public BDDCAPointTimeFull(final int nbItvQuantiles, final boolean allQuantiles, final double time, final double value,
			final double timeMean, final double timeSum)
	{
		this(nbItvQuantiles, allQuantiles);
		setTime(time);
		setValue(value);
		setTimeMean(timeMean);
		setTimeSum(timeSum);
	}

	public int getNbItvQuantiles()
	{
		return _nbItvQuantiles;
	}

	public double getStdDev()
	{
		return _stdDev;
	}

	public void setStdDev(final double stdDev)
	{
		_stdDev = stdDev;
	}

	/**
	 * @return the quantiles (nbItvQuantiles+1 values), null when not computed
	 */
	public double[] getQuantiles()
	{
		return _quantiles;
	}

	public void setQuantiles(final double[] quantiles)
	{
		_quantiles = quantiles;
	}

	/**
	 * @param num number of the quantile, from 0 to nbItvQuantiles
	 * @return its value, NaN when not computed
	 */
	public double getQuantile(final int num)
	{
		// Bounded by the length of the array given, not by nbItvQuantiles, since the array is set
		// from outside.
		if (_quantiles == null || num < 0 || num >= _quantiles.length)
			return Double.NaN;
		return _quantiles[num];
	}

	private int getNbQuantileColumns()
	{
		return _allQuantiles ? _nbItvQuantiles + 1 : 2;
	}

	/** @return the number of the quantile shown in a column of quantile */
	private int getQuantileNum(final int idx)
	{
		// k is the rank after the std column. With 10 intervals and all quantiles, column 5 gives
		// quantile 0 and column 15 gives quantile 10; with the bounds only, column 5 gives
		// quantile 1 and column 6 gives quantile 9.
		final int k = idx - STD_IDX - 1;
		if (_allQuantiles)
			return k;
		return k == 0 ? 1 : _nbItvQuantiles - 1;
	}

	@Override
	public int size()
	{
		// With 10 intervals: 5 + 11 = 16 columns with all quantiles, 5 + 2 = 7 otherwise.
		return STD_IDX + 1 + getNbQuantileColumns();
	}

	@Override
	public Object getValue(final int idx, final OptionsToolsInterface options)
	{
		if (idx == STD_IDX)
			return _stdDev;
		if (idx > STD_IDX)
			return getQuantile(getQuantileNum(idx));
		return super.getValue(idx, options);
	}

	@Override
	public String getColumnName(final int idx, final OptionsToolsInterface options)
	{
		if (idx == STD_IDX)
			return ResCvt.getString("DLG_CAPOINT_STDDEV");
		if (idx > STD_IDX)
		{
			// With 20 intervals, quantile 1 is named 5 % and quantile 19 is named 95 %.
			final double percent = 100.0 * getQuantileNum(idx) / _nbItvQuantiles;
			return ResCvt.msgFormat("DLG_CAPOINT_QUANTILE_MF", percent);
		}
		return super.getColumnName(idx, options);
	}

	@Override
	public String getScriptName(final int idx)
	{
		if (idx == STD_IDX)
			return SCRIPT_STD;
		if (idx > STD_IDX)
			return SCRIPT_QUANTILE + getQuantileNum(idx);
		return super.getScriptName(idx);
	}

	@Override
	public Class getColumnClass(final int idx)
	{
		// The std and every quantile column hold doubles without unit.
		if (idx >= STD_IDX)
			return Double.class;
		return super.getColumnClass(idx);
	}

	@Override
	public CvtUnit getUnit(final int idx)
	{
		if (idx >= STD_IDX)
			return NoUnit.NO_UNIT;
		return super.getUnit(idx);
	}

	@Override
	public int getBorneInfIdx()
	{
		// Column of quantile 1: 6 with all quantiles (column 5 is quantile 0), 5 with the bounds
		// only.
		return STD_IDX + 1 + (_allQuantiles ? 1 : 0);
	}

	@Override
	public int getBorneSupIdx()
	{
		// Column of quantile nbItvQuantiles-1: with 10 intervals and all quantiles 4 + 1 + 9 = 14;
		// with the bounds only, 6.
		return _allQuantiles ? STD_IDX + 1 + _nbItvQuantiles - 1 : STD_IDX + 2;
	}

	@Override
	public boolean hasIncertitude(final int idx)
	{
		// Only the value column carries an uncertainty, and only once quantiles are set.
		return idx == VALUE_IDX && _quantiles != null;
	}
}
