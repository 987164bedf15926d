package Bool.Law;

import Computation.EngineManager;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Law.Param;
import Cvt.Law.ParamNamed;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Logging.Loggeur;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;


/**
 * Helpers of the periodic tests: the dates of the tests, and the tests of a CCF built from the
 * tests of the events it impacts. Not instantiable.
 *
 * The events of a CCF are tested periodically, each with its period τ and its first test θ. When
 * they share the same period and the same first test, the CCF is tested with them. When they share
 * the same period and their first tests are staggered regularly (θ, θ+τ/n, θ+2τ/n...), the CCF is
 * revealed by each test: it is tested every τ/n from the smallest first test. Otherwise the tests
 * are irregular: the CCF is tested at each test of one of its events (a law of tests at given
 * times).
 */
public final class PeriodicTestUtils
{
	/** Relative tolerance of the comparisons of dates. */
	private static final double EPSILON = 1e-9;

	private PeriodicTestUtils()
	{
	}

	/**
	 * @param tau the period of the tests
	 * @param theta the date of the first test
	 * @param maxTime the end of the mission
	 * @return the dates of the tests from the first one up to the end of the mission
	 */
	public static double[] getTestPoints(final double tau, final double theta, final double maxTime)
	{
		final List<Double> pts = new ArrayList<>();
		// Degenerate laws give at most one date, the first test itself, and only when it lies in
		// [0, maxTime]. These are a period that is not positive (NaN included), an infinite
		// period, or a NaN first test.
		if (!(tau > 0.0) || Double.isNaN(theta) || Double.isInfinite(tau))
		{
			if (!Double.isNaN(theta) && theta <= maxTime && theta >= 0.0)
				pts.add(theta);
		}
		else
		{
			// The end test is relative, so a date equal to maxTime up to rounding is kept. The
			// step cap bounds the loop. For example, τ=720 and θ=100 with maxTime=8760 give the 13
			// dates 100, 820, ..., 8740.
			for (long k = 0;; k++)
			{
				final double t = theta + k * tau;
				if (t > maxTime * (1 + EPSILON) || k > 10000000L)
					break;
				// With a negative first test, the dates before 0 are skipped and the list starts
				// at the first non-negative one.
				if (t >= 0.0)
					pts.add(t);
			}
		}
		final double[] res = new double[pts.size()];
		for (int i = 0; i < res.length; i++)
			res[i] = pts.get(i);
		return res;
	}

	private static double value(final Law law, final ParameterMathTypeArl type, final EvaluateHelper evaluator)
	{
		final Param param = law.getParamWithID(type);
		// A missing parameter gives NaN, which getTestPoints and same treat as no periodic test.
		return param == null ? Double.NaN : param.getDoubleValue(evaluator);
	}

	private static boolean same(final double a, final double b)
	{
		// Infinite periods, the neutral value, equal only the same infinity, since their
		// difference would be NaN.
		if (Double.isInfinite(a) || Double.isInfinite(b))
			return a == b;
		// The tolerance is absolute (1e-9) below 1 and relative above. For example, 8760 and
		// 8760.000005 are the same because 5e-6 ≤ 8.76e-6.
		return Math.abs(a - b) <= EPSILON * Math.max(1.0, Math.max(Math.abs(a), Math.abs(b)));
	}

	/**
	 * @return the periods and first tests of the laws, [law][0: τ, 1: θ]
	 */
	private static double[][] getTauTheta(final List<Law> laws, final EvaluateHelper evaluator)
	{
		final double[][] res = new double[laws.size()][2];
		for (int i = 0; i < laws.size(); i++)
		{
			res[i][0] = value(laws.get(i), ParameterMathTypeArl.PERIOD, evaluator);
			res[i][1] = value(laws.get(i), ParameterMathTypeArl.T0, evaluator);
		}
		return res;
	}

	/**
	 * @return the sorted distinct first tests when the periods are the same and the first tests
	 *         are regularly staggered over a period, null otherwise
	 */
	private static double[] getRegularStagger(final double[][] tt)
	{
		// tt must not be empty.
		final double tau = tt[0][0];
		final TreeSet<Double> thetas = new TreeSet<>();
		for (double[] t : tt)
		{
			if (!same(t[0], tau))
				return null;
			// The set drops exactly equal first tests, so n counts distinct dates. Dates that
			// differ only by rounding stay distinct.
			thetas.add(t[1]);
		}
		final double[] sorted = new double[thetas.size()];
		int i = 0;
		for (double t : thetas)
			sorted[i++] = t;
		if (sorted.length == 1)
			return sorted;
		// With n-1 gaps of τ/n, the gap from the last test to the next period is τ/n too, so it
		// needs no check. For example, τ=720 with θ = 0, 240, 480 gives a step of 240.
		final double step = tau / sorted.length;
		for (int k = 1; k < sorted.length; k++)
		{
			if (!same(sorted[k] - sorted[k - 1], step))
				return null;
		}
		return sorted;
	}

	/**
	 * @param laws the test laws of the events impacted by a CCF
	 * @param evaluator the evaluator of the parameters
	 * @param opts the computation options
	 * @return true when the tests of the events cannot be one periodic test of the CCF
	 */
	public static boolean isIrregularShiftedTest(final List<Law> laws, final EvaluateHelper evaluator,
			final OptionsToolsInterface opts)
	{
		if (laws == null || laws.isEmpty())
			return false;
		for (Law law : laws)
		{
			// Any law that is not a periodic test law makes the set irregular.
			if (!ArlLawManager.isPeriodicTestLaw(law))
				return true;
		}
		return getRegularStagger(getTauTheta(laws, evaluator)) == null;
	}

	/**
	 * The period and the first test of the periodic test of a CCF whose events are tested with the
	 * same period (see the class).
	 *
	 * @param laws the test laws of the events impacted by the CCF
	 * @param opts the computation options
	 * @param engine the engine (for the texts of the expressions)
	 * @param evaluator the evaluator of the parameters
	 * @return [0] the period, [1] the first test, as texts for the engine
	 */
	public static String[] getTauTetaString(final List<Law> laws, final OptionsToolsInterface opts, final EngineManager engine,
			final EvaluateHelper evaluator)
	{
		final Law law0 = laws.get(0);
		final double[][] tt = getTauTheta(laws, evaluator);
		final double[] stagger = getRegularStagger(tt);
		// A single first test keeps the text of the expressions of the first law rather than their
		// values.
		if (stagger != null && stagger.length == 1)
			return new String[] { paramText(law0, ParameterMathTypeArl.PERIOD, evaluator, engine),
					paramText(law0, ParameterMathTypeArl.T0, evaluator, engine) };
		if (stagger != null)
		{
			// For example, τ=720 with 3 distinct first tests gives a test every 240, from the
			// smallest first test.
			final double tau = tt[0][0] / stagger.length;
			return new String[] { String.valueOf(tau), String.valueOf(stagger[0]) };
		}
		// irregular: the shortest period and the first test (approximation kept for callers that
		// did not check isIrregularShiftedTest)
		double tau = Double.POSITIVE_INFINITY;
		double theta = Double.POSITIVE_INFINITY;
		for (double[] t : tt)
		{
			tau = Math.min(tau, t[0]);
			theta = Math.min(theta, t[1]);
		}
		return new String[] { String.valueOf(tau), String.valueOf(theta) };
	}

	private static String paramText(final Law law, final ParameterMathTypeArl type, final EvaluateHelper evaluator,
			final EngineManager engine)
	{
		final Param param = law.getParamWithID(type);
		// A missing parameter is written as its neutral value.
		if (param == null)
			return String.valueOf(type.getNeutralValue());
		final StringBuilder sb = new StringBuilder();
		try
		{
			param.writeForEngine(sb, evaluator, false, engine);
		}
		catch (IOException e)
		{
			// If the expression cannot be written, its evaluated number is used instead.
			Loggeur.log(e);
			return String.valueOf(param.getDoubleValue(evaluator));
		}
		return sb.toString();
	}

	/**
	 * The dates of the tests of a CCF whose events are tested irregularly: every test of one of
	 * them, up to the end of the mission.
	 *
	 * @param lawMng the law manager
	 * @param laws the test laws of the events impacted by the CCF
	 * @param maxTime the end of the mission, in hours
	 * @param engine the engine
	 * @param evaluator the evaluator of the parameters
	 * @param withTimeZero true to add the date 0 (a test at the start of the mission)
	 * @param sortParams true to sort the dates (else the dates of each law follow each other)
	 * @return the parameter of the dates of the tests (parameter 96 of the law of tests at given
	 *         times)
	 */
	public static ParamNamed getTestTimesParamNamed(final LawManager lawMng, final List<Law> laws, final double maxTime,
			final EngineManager engine, final EvaluateHelper evaluator, final boolean withTimeZero, final boolean sortParams)
	{
		final List<Double> times = new ArrayList<>();
		if (withTimeZero)
			times.add(0.0);
		for (Law law : laws)
		{
			final double tau = value(law, ParameterMathTypeArl.PERIOD, evaluator);
			final double theta = value(law, ParameterMathTypeArl.T0, evaluator);
			// Law 29 lists its dates in parameter 96 instead of a period. Tokens are split on
			// blanks, commas and semicolons, and those that are not numbers are skipped. Only
			// dates after maxTime are dropped; no lower bound applies here.
			if (law.getID() == 29)
			{
				final Param list = law.getParamWithID(96);
				if (list != null)
				{
					for (String tok : list.toString().split("[\\s,;]+"))
					{
						try
						{
							final double t = Double.parseDouble(tok);
							if (t <= maxTime)
								times.add(t);
						}
						catch (NumberFormatException e)
						{
							// not a date
						}
					}
				}
				continue;
			}
			for (double t : getTestPoints(tau, theta, maxTime))
				times.add(t);
		}
		final List<Double> result;
		// Either way duplicates are dropped by exact equality only. Without sorting, the first
		// occurrence keeps its place.
		if (sortParams)
			result = new ArrayList<>(new TreeSet<>(times));
		else
		{
			result = new ArrayList<>();
			for (Double t : times)
			{
				if (!result.contains(t))
					result.add(t);
			}
		}
		final StringBuilder sb = new StringBuilder();
		for (Double t : result)
		{
			if (sb.length() > 0)
				sb.append(lawMng.separator(true));
			sb.append(t);
		}
		// Dates are joined with the separator of the law manager.
		return new ParamNamed(96, lawMng, sb.toString());
	}
}
