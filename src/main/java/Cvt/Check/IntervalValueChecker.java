package Cvt.Check;

import Cvt.Evaluator.EvaluateHelper;

import Util.Bean.CvtNumber;
import Util.Exception.GrifException;
import Util.Math.Interval;

/**
 * Verification of value in <code>Interval</code>.
 * Work with number into a Object or with something who can be evaluated.
 */
public class IntervalValueChecker extends ValueCheckerAbstract
{
	public static final IntervalValueChecker POSITIV_INTERVAL_CHECKER = new IntervalValueChecker(Interval.POSITIV_INTERVAL);
	public static final IntervalValueChecker POSITIV_OR_NULL_INTERVAL_CHECKER = new IntervalValueChecker(Interval.POSITIV_OR_NULL_INTERVAL);
	/**
	 * Time shares the same instance as the positive-or-null checker, so both always use the same
	 * interval.
	 */
	public static final IntervalValueChecker TIME_CHECKER = POSITIV_OR_NULL_INTERVAL_CHECKER;
	public static final IntervalValueChecker PROBABILITY_CHECKER = new IntervalValueChecker(Interval.PROBABILITY);
	
	private Interval _interval;
	
	public IntervalValueChecker(Interval interval)
	{
		_interval = interval;
		
		// Only checked when assertions are enabled; otherwise a null interval fails later in
		// check().
		assert _interval != null;
	}

	@Override
	public boolean check(EvaluateHelper evaluateHelper, Object value,
			String propKeyForUser) throws GrifException
	{
		double doubleVal = getValue(evaluateHelper, value, propKeyForUser);

		// Membership, including whether bounds are open or closed, is decided entirely by
		// Interval.contains.
		if (!_interval.contains(doubleVal))
		{
			StringBuilder msg = new StringBuilder();
			msg.append(getErrCommunMsg(propKeyForUser));
			msg.append(String.valueOf(value));
			msg.append(" ∉ ");
			msg.append(_interval.toString());
			
			throw new GrifException(msg.toString());
		}
		
		return true;
	}
	
	/**
	 * Get interal double value.
	 * A GrifException is thrown if <code>value</code> is not a Number and cannot be evaluated.
	 * @param value a Double
	 */
	@Override
	protected double getValue(EvaluateHelper evaluateHelper, Object value, String propKeyForUser) throws GrifException
	{
		// Same conversion rule as the integer checker: numbers are read directly, and other values
		// are evaluated by the parent.
		if (!CvtNumber.isNumberClass(value.getClass()))
		{
			return super.getValue(evaluateHelper, value, propKeyForUser);
		}
			
		return CvtNumber.getDoubleValue(value);
	}
}
