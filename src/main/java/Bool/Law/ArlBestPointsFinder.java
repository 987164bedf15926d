package Bool.Law;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Law.Law;
import Cvt.Law.Param;
import Cvt.Logical.Logical;

import Util.Bean.CvtFloat;

import java.util.Iterator;
import java.util.Set;

/**
 * Chooses the times at which the probabilities are computed when the times are "auto": the times
 * where the laws of the events change (the tests of the periodic tests, just before and just after
 * each of them, the end of each test), a spread of times for the laws that change smoothly, and
 * regular times for the results that are integrated over the time. Not instantiable.
 */
public final class ArlBestPointsFinder
{
	/** Number of times spread over the mission for a smooth law. */
	private static final int	SMOOTH_POINTS		= 50;
	/** Number of regular times added for the results integrated over the time. */
	private static final int	STANDARD_POINTS		= 500;
	/** Greatest number of tests whose times are added for one law. */
	private static final int	MAX_TESTS			= 5000;

	private ArlBestPointsFinder()
	{
	}

	/**
	 * Adds the best times of the law of a logical (its property "Law"), its parameters evaluated
	 * in its document.
	 *
	 * @param log the logical
	 * @param times the times (completed)
	 * @param limit the end of the mission, in hours
	 */
	public static void addBestPoints(final Logical log, final Set<Double> times, final double limit)
	{
		final Object law = log.getProperty(Logical.PROP_LAW);
		if (!(law instanceof Law) || log.getDoc() == null)
			return;
		addBestPoints((Law) law, log.getDoc().getLogicalManager().getEvaluateHelper(), times, limit);
	}

	/**
	 * Adds the best times of a law, from 0 to the end of the mission: for a periodic test, each
	 * test, the time just before it and the end of the test; for the other laws that change over
	 * the time, times spread on a logarithmic scale (dense near 0, where the exponential laws change
	 * most) and on a linear scale.
	 *
	 * @param law the law
	 * @param evaluator the evaluator of its parameters
	 * @param times the times (completed)
	 * @param limit the end of the mission, in hours
	 */
	public static void addBestPoints(final Law law, final EvaluateHelper evaluator, final Set<Double> times, final double limit)
	{
		// The negated test also rejects a NaN limit. With a NaN, zero, negative or infinite limit
		// the set is left unchanged.
		if (!(limit > 0.0) || Double.isInfinite(limit))
			return;
		times.add(0.0);
		times.add(limit);
		if (ArlLawManager.isTestLaw(law))
		{
			addTestPoints(law, evaluator, times, limit);
			return;
		}
		// A constant law needs only the two ends of the mission.
		if (ArlLawManager.isConstantLaw(law.getID()))
			return;
		addSmoothPoints(times, limit);
	}

	private static double value(final Law law, final ParameterMathTypeArl type, final EvaluateHelper evaluator,
			final double def)
	{
		final Param param = law.getParamWithID(type);
		if (param == null)
			return def;
		final double v = param.getDoubleValue(evaluator);
		// A value that evaluates to NaN falls back to the default, as a missing parameter does.
		return Double.isNaN(v) ? def : v;
	}

	private static void addTestPoints(final Law law, final EvaluateHelper evaluator, final Set<Double> times, final double limit)
	{
		final double duration = value(law, ParameterMathTypeArl.PI, evaluator, 0.0);
		// Law 29 takes its dates from its own list; other test laws take them from their period
		// and first test.
		final double[] tests = law.getID() == 29 ? getGivenTestTimes(law, limit)
				: PeriodicTestUtils.getTestPoints(value(law, ParameterMathTypeArl.PERIOD, evaluator, Double.NaN),
						value(law, ParameterMathTypeArl.T0, evaluator, Double.NaN), limit);
		// Caps the set for a short period over a long mission. For example, a period of 1 h over
		// 100000 h keeps only the first 5000 tests.
		final int nb = Math.min(tests.length, MAX_TESTS);
		for (int i = 0; i < nb; i++)
		{
			final double t = tests[i];
			// No time is added before 0, the start of the mission.
			if (t > 0.0)
				times.add(CvtFloat.getPrevious(t));
			times.add(t);
			// The end of a test is added only when it falls inside the mission.
			if (duration > 0.0 && t + duration <= limit)
				times.add(t + duration);
		}
		// between two tests the probability grows smoothly: a few times in the first interval
		if (nb > 0)
		{
			final double first = tests[0];
			// For example, a first test at 100 adds 10, 20, ..., 90.
			for (int k = 1; k < 10; k++)
				times.add(first * k / 10.0);
		}
		else
			addSmoothPoints(times, limit);
	}

	/**
	 * @return the dates of the tests of a law of tests at given times, in [0, limit]
	 */
	private static double[] getGivenTestTimes(final Law law, final double limit)
	{
		final java.util.List<Double> dates = new java.util.ArrayList<>();
		final Param list = law.getParamWithID(96);
		if (list != null)
		{
			// Tokens are split on spaces, commas or semicolons. Non-numbers and dates outside [0,
			// limit] are dropped, and list order and duplicates are kept.
			for (String tok : list.toString().split("[\\s,;]+"))
			{
				try
				{
					final double t = Double.parseDouble(tok);
					if (t >= 0.0 && t <= limit)
						dates.add(t);
				}
				catch (NumberFormatException e)
				{
					// not a date
				}
			}
		}
		final double[] tests = new double[dates.size()];
		for (int i = 0; i < tests.length; i++)
			tests[i] = dates.get(i);
		return tests;
	}

	private static void addSmoothPoints(final Set<Double> times, final double limit)
	{
		// For example, a limit of 10000 gives min 1 and ratio 10000^(1/49), about 1.207; a limit
		// of 100 gives min 0.1 and ratio about 1.151.
		final double min = Math.min(1.0, limit / 1000.0);
		final double ratio = Math.pow(limit / min, 1.0 / (SMOOTH_POINTS - 1));
		double t = min;
		for (int i = 0; i < SMOOTH_POINTS; i++)
		{
			// min() keeps the last product, pushed by rounding, from going past the limit.
			times.add(Math.min(t, limit));
			t *= ratio;
		}
		// Starts at 1 because 0 and the limit are added by the caller.
		for (int i = 1; i < SMOOTH_POINTS; i++)
			times.add(limit * i / SMOOTH_POINTS);
	}

	/**
	 * Adds regular times over the mission, for the results integrated over the time (mean values,
	 * reliability).
	 *
	 * @param times the times (completed)
	 * @param limit the end of the mission, in hours
	 */
	public static void addStandardPoints(final Set<Double> times, final double limit)
	{
		if (!(limit > 0.0) || Double.isInfinite(limit))
			return;
		// For example, a limit of 1000 adds 501 times, 2 h apart, 0 and 1000 included.
		for (int i = 0; i <= STANDARD_POINTS; i++)
			times.add(limit * i / STANDARD_POINTS);
	}

	/**
	 * Removes the times that cannot be computed: out of [0, limit], and, for the periodic tests,
	 * the times strictly inside a test where the item is not available (x = 0), the value being
	 * then a constant already given by the start and the end of the test.
	 *
	 * @param law the law
	 * @param evaluator the evaluator of its parameters
	 * @param times the times (filtered)
	 * @param limit the end of the mission, in hours
	 */
	public static void cleanForbidenTimeValue(final Law law, final EvaluateHelper evaluator, final Set<Double> times,
			final double limit)
	{
		for (Iterator<Double> it = times.iterator(); it.hasNext();)
		{
			final double t = it.next();
			// NaN is tested on its own because comparisons with NaN are always false.
			if (Double.isNaN(t) || t < 0.0 || t > limit)
				it.remove();
		}
		if (!ArlLawManager.isPeriodicTestLaw(law))
			return;
		final double duration = value(law, ParameterMathTypeArl.PI, evaluator, 0.0);
		final double x = value(law, ParameterMathTypeArl.X, evaluator, 1.0);
		// Times are removed only for a test with a duration and x exactly 0.
		if (!(duration > 0.0) || x != 0.0)
			return;
		final double[] tests = PeriodicTestUtils.getTestPoints(value(law, ParameterMathTypeArl.PERIOD, evaluator, Double.NaN),
				value(law, ParameterMathTypeArl.T0, evaluator, Double.NaN), limit);
		for (Iterator<Double> it = times.iterator(); it.hasNext();)
		{
			final double t = it.next();
			for (double test : tests)
			{
				// The interval is open, so the start and end of each test stay in the set.
				if (t > test && t < test + duration)
				{
					it.remove();
					break;
				}
			}
		}
	}
}
