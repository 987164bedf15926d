package Bool.Computation.Riskmatrix;

import Computation.Case.CATarget;
import Computation.Case.Point.CAPoint;

import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Math.CvtUnit;
import Util.Math.NoUnit;
import Util.Math.RateUnit;

/**
 * The position of a consequence in a risk matrix: its frequency (per hour, with the bounds of its
 * confidence interval) and its risk (the rank of its risk class in the simplified risk mode).
 */
public class CAPointRiskMatrix implements CAPoint
{
	/**
	 * These indices are also the positions in SCRIPT_NAMES and COLUMN_KEYS; the three must keep
	 * the same order.
	 */
	public static final int FREQUENCY_IDX = 0;
	public static final int RISK_IDX = 1;
	public static final int CONSEQUENCE_IDX = 2;
	public static final int FREQUENCY_INF_IDX = 3;
	public static final int FREQUENCY_SUP_IDX = 4;

	private static final String[] SCRIPT_NAMES = { "frequency", "risk", "consequence", "frequencyInf", "frequencySup" };
	private static final String[] COLUMN_KEYS = { "DLG_CAPOINT_RISK_FREQUENCY", "DLG_CAPOINT_RISK_RISK",
			"DLG_CAPOINT_RISK_CONSEQUENCE", "DLG_CAPOINT_RISK_FREQUENCY_INF", "DLG_CAPOINT_RISK_FREQUENCY_SUP" };

	private final CATarget _consequenceTgt;
	/**
	 * Not final: it is set when the point is added to the result of its matrix, and is null
	 * before.
	 */
	private CATarget _matrixTgt;
	/** The risk: abscissa in the matrix. */
	protected final double _xValue;
	/** The frequency: ordinate in the matrix. */
	protected final double _yValue;
	private final double _yInf;
	private final double _ySup;

	/**
	 * @param consequenceTgt the target of the consequence
	 * @param risk its risk
	 * @param freq its frequency (per hour)
	 * @param freqInf the lower bound of the frequency
	 * @param freqSup the upper bound of the frequency
	 */
	public CAPointRiskMatrix(final CATarget consequenceTgt, final double risk, final double freq, final double freqInf,
			final double freqSup)
	{
		_consequenceTgt = consequenceTgt;
		_xValue = risk;
		_yValue = freq;
		_yInf = freqInf;
		_ySup = freqSup;
	}

	public CATarget getConsequenceTgt()
	{
		return _consequenceTgt;
	}

	/** @return the target of the matrix of the point, null when not known */
	public CATarget getMatrixTgt()
	{
		return _matrixTgt;
	}

	public void setMatrixTgt(final CATarget matrixTgt)
	{
		_matrixTgt = matrixTgt;
	}

	@Override
	public int size()
	{
		// Five values, one per index constant.
		return SCRIPT_NAMES.length;
	}

	@Override
	public Object getValue(final int idx, final OptionsToolsInterface options)
	{
		switch (idx)
		{
			case FREQUENCY_IDX:
				return _yValue;
			case RISK_IDX:
				return _xValue;
			case CONSEQUENCE_IDX:
				return _consequenceTgt;
			case FREQUENCY_INF_IDX:
				return _yInf;
			case FREQUENCY_SUP_IDX:
				return _ySup;
			default:
				// Indices out of range give null here, and "" for the names.
				return null;
		}
	}

	@Override
	public String getColumnName(final int idx, final OptionsToolsInterface options)
	{
		return idx >= 0 && idx < COLUMN_KEYS.length ? ResCvt.getString(COLUMN_KEYS[idx]) : "";
	}

	@Override
	public String getScriptName(final int idx)
	{
		return idx >= 0 && idx < SCRIPT_NAMES.length ? SCRIPT_NAMES[idx] : "";
	}

	@Override
	public Class getColumnClass(final int idx)
	{
		return idx == CONSEQUENCE_IDX ? CATarget.class : Double.class;
	}

	@Override
	public CvtUnit getUnit(final int idx)
	{
		switch (idx)
		{
			case FREQUENCY_IDX:
			case FREQUENCY_INF_IDX:
			case FREQUENCY_SUP_IDX:
				// The frequency and its two bounds are per hour; the risk has no unit.
				return RateUnit.HOUR_1;
			default:
				return NoUnit.NO_UNIT;
		}
	}

	@Override
	public int getBorneInfIdx()
	{
		return FREQUENCY_INF_IDX;
	}

	@Override
	public int getBorneSupIdx()
	{
		return FREQUENCY_SUP_IDX;
	}

	@Override
	public boolean hasIncertitude(final int idx)
	{
		// Only the frequency has bounds, at getBorneInfIdx and getBorneSupIdx.
		return idx == FREQUENCY_IDX;
	}

	@Override
	public String toString()
	{
		// Printed as (risk, frequency), abscissa first.
		return _consequenceTgt + ": (" + _xValue + ", " + _yValue + ")";
	}
}
