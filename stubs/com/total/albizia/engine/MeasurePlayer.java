/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.engine;

import com.total.albizia.api.AlbiBDD;
import com.total.albizia.api.AlbiControlCompute;
import com.total.albizia.api.AlbiProperties;
import com.total.albizia.api.AlbiResultDefineHandler;
import com.total.albizia.api.AlbiResultHandler;
import com.total.albizia.api.AlbiResultMagn;
import com.total.albizia.api.AlbiStopComputeException;
import com.total.albizia.expression.Expression;
import com.total.albizia.expression.ExpressionRandomDeviate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

/**
 * Computes a measure of a root over time and plays it to a handler of results: the value at each
 * time, its mean and its integral from 0 (when asked: {@link AlbiProperties#PROP_DISPLAY_MEAN},
 * {@link AlbiProperties#PROP_DISPLAY_SUM}; the integrals are computed by adaptive Simpson rules
 * between the singular points of the laws) and, when the uncertainties are propagated
 * ({@link AlbiProperties#PROP_UNCERTAINTY_SAMPLES}), the mean, standard deviation and quantiles of
 * the value over the samples.
 */
public final class MeasurePlayer
{
	private final CompiledBdd			_bdd;
	private final int					_root;
	private final AlbiBDD.Measure		_measure;
	private final int					_leaf;
	private final AlbiProperties		_props;
	private final CompiledBdd.Algorithm	_algo;
	private final int					_maxOrder;
	private final boolean				_primes;
	private int							_productsBdd	= -1;

	/**
	 * @param bdd the diagram
	 * @param root the node of the root
	 * @param measure the measure
	 * @param leaf the level of the leaf (importance factors), -1 otherwise
	 * @param props the properties
	 */
	public MeasurePlayer(final CompiledBdd bdd, final int root, final AlbiBDD.Measure measure, final int leaf,
			final AlbiProperties props)
	{
		_bdd = bdd;
		_root = root;
		_measure = measure;
		_leaf = leaf;
		_props = props == null ? new AlbiProperties.Default() : props;
		_algo = algorithm(_props);
		final double order = _props.getDouble(AlbiProperties.PROP_PRODUCTS_MAX_ORDER, 0);
		_maxOrder = order > Integer.MAX_VALUE ? 0 : (int) order;
		_primes = _props.getBoolean(AlbiProperties.PROP_PRODUCTS_PRIME_IMPLICANTS, false);
	}

	/** @return the algorithm of the importance factors given by the properties */
	public static CompiledBdd.Algorithm algorithm(final AlbiProperties props)
	{
		final String a = props == null ? null : props.getProperty(AlbiProperties.PROP_IMPORTANCE_ALGORITHM);
		if (a == null)
			return CompiledBdd.Algorithm.BDD;
		final String v = a.trim().toLowerCase().replace('_', '-');
		if (v.equals("rare-event") || v.equals("1"))
			return CompiledBdd.Algorithm.RARE_EVENT;
		if (v.equals("upper-bound") || v.equals("2"))
			return CompiledBdd.Algorithm.UPPER_BOUND;
		return CompiledBdd.Algorithm.BDD;
	}

	/** @return the value of the measure at the current mission time of the diagram */
	public double value()
	{
		switch (_measure)
		{
			case PROBABILITY:
				return _bdd.probability(_root);
			case AVAILABILITY:
				return 1.0 - _bdd.probability(_root);
			case FREQUENCY:
			case FREQUENCY_WITHOUT_MARKED:
				return frequency(_measure == AlbiBDD.Measure.FREQUENCY_WITHOUT_MARKED);
			case EQUIVALENT_FAILURE_RATE:
			{
				final double q = _bdd.probability(_root);
				final double w = frequency(false);
				return q >= 1.0 ? (w == 0 ? 0.0 : Double.POSITIVE_INFINITY) : w / (1.0 - q);
			}
			case PRODUCTS_PROBABILITY:
				if (_productsBdd < 0)
					_productsBdd = _bdd.productsBdd(_root, _maxOrder, _primes);
				return _bdd.probability(_productsBdd);
			case MIF:
				return _bdd.importance(_root, _leaf, CompiledBdd.Factor.MIF, _algo, _maxOrder, _primes);
			case CIF:
				return _bdd.importance(_root, _leaf, CompiledBdd.Factor.CIF, _algo, _maxOrder, _primes);
			case DIF:
				return _bdd.importance(_root, _leaf, CompiledBdd.Factor.DIF, _algo, _maxOrder, _primes);
			case RAW:
				return _bdd.importance(_root, _leaf, CompiledBdd.Factor.RAW, _algo, _maxOrder, _primes);
			case RRW:
				return _bdd.importance(_root, _leaf, CompiledBdd.Factor.RRW, _algo, _maxOrder, _primes);
			case BP:
				return _bdd.importance(_root, _leaf, CompiledBdd.Factor.BP, _algo, _maxOrder, _primes);
			default:
				return Double.NaN;
		}
	}

	private double frequency(final boolean withoutMarked)
	{
		if (_algo == CompiledBdd.Algorithm.BDD)
			return _bdd.frequency(_root, withoutMarked);
		return _bdd.frequencyOnProducts(_root, _algo, _maxOrder, _primes, withoutMarked);
	}

	/** @return the value at a time */
	private double valueAt(final double t)
	{
		_bdd.setTime(t);
		return value();
	}

	/** @return the singular points of the laws of the leaves between from and to */
	public Set<Double> singularPoints(final double from, final double to)
	{
		final Set<Double> points = new TreeSet<>();
		for (Node leaf : _bdd.getLeaves())
		{
			final Expression law = leaf.getLawExpression();
			if (law != null)
				law.addSingularPoints(points, from, to);
		}
		return points;
	}

	/** @return the integral of the measure between a and b (no singular point strictly inside) */
	private double integrate(final double a, final double b, final double tol)
	{
		if (!(b > a))
			return 0.0;
		// just after a: the values are continuous on the left, a jump at a is not in [a, b]
		final double a1 = Math.min(b, a + Math.max(Math.ulp(a) * 4, (b - a) * 1e-12));
		final double fa = valueAt(a1);
		final double fb = valueAt(b);
		final double m = 0.5 * (a + b);
		final double fm = valueAt(m);
		final double whole = (b - a) / 6.0 * (fa + 4 * fm + fb);
		return simpson(a, b, fa, fm, fb, whole, tol, 40);
	}

	private double simpson(final double a, final double b, final double fa, final double fm, final double fb,
			final double whole, final double tol, final int depth)
	{
		final double m = 0.5 * (a + b);
		final double lm = 0.5 * (a + m);
		final double rm = 0.5 * (m + b);
		final double flm = valueAt(lm);
		final double frm = valueAt(rm);
		final double left = (m - a) / 6.0 * (fa + 4 * flm + fm);
		final double right = (b - m) / 6.0 * (fm + 4 * frm + fb);
		final double delta = left + right - whole;
		if (depth <= 0 || Double.isNaN(delta) || Math.abs(delta) <= 15 * tol)
			return left + right + delta / 15.0;
		return simpson(a, m, fa, flm, fm, left, tol / 2, depth - 1) + simpson(m, b, fm, frm, fb, right, tol / 2, depth - 1);
	}

	/**
	 * @return for each time: {value, mean, sum}, the mean and sum being computed when integrate
	 */
	private double[][] series(final double[] times, final boolean integrate, final AlbiControlCompute control)
			throws AlbiStopComputeException
	{
		final int n = times.length;
		final double[][] res = new double[n][3];
		final double tol = _props.getDouble(AlbiProperties.PROP_INTEGRATION_TOLERANCE, 1e-6);
		double integral = 0.0;
		double prev = 0.0;
		for (int i = 0; i < n; i++)
		{
			if (control != null && control.requestStop())
				throw new AlbiStopComputeException();
			final double t = times[i];
			if (integrate && t > prev)
			{
				final List<Double> cuts = new ArrayList<>();
				cuts.add(prev);
				for (double s : singularPoints(prev, t))
				{
					if (s > prev && s < t)
						cuts.add(s);
				}
				cuts.add(t);
				for (int j = 1; j < cuts.size(); j++)
				{
					final double a = cuts.get(j - 1);
					final double b = cuts.get(j);
					// a tolerance relative to the size of the values met
					final double scale = Math.abs(valueAt(b)) + Math.abs(valueAt(0.5 * (a + b)));
					integral += integrate(a, b, Math.max(tol * scale * (b - a), 1e-300));
				}
				prev = t;
			}
			res[i][0] = valueAt(t);
			res[i][2] = integral;
			res[i][1] = t > 0 ? integral / t : res[i][0];
			if (control != null)
				control.updateProgress((i + 1.0) / n);
		}
		return res;
	}

	/**
	 * Computes the measure at the times and plays it.
	 *
	 * @param times the times, in hours (sorted, duplicates dropped)
	 * @param handler receives the values
	 * @param control progress and stop, may be null
	 */
	public void play(final Collection<Double> times, final AlbiResultHandler handler, final AlbiControlCompute control)
			throws IOException, AlbiStopComputeException
	{
		final double[] ts = sortedTimes(times);
		final String meanProp = _props.getProperty(AlbiProperties.PROP_DISPLAY_MEAN);
		final String sumProp = _props.getProperty(AlbiProperties.PROP_DISPLAY_SUM);
		if (handler instanceof AlbiResultDefineHandler)
		{
			if (meanProp != null)
				((AlbiResultDefineHandler) handler).setDisplay(AlbiResultHandler.Displayable.MEAN,
						_props.getBoolean(AlbiProperties.PROP_DISPLAY_MEAN, false));
			if (sumProp != null)
				((AlbiResultDefineHandler) handler).setDisplay(AlbiResultHandler.Displayable.SUM,
						_props.getBoolean(AlbiProperties.PROP_DISPLAY_SUM, false));
		}
		final boolean integrate = _props.getBoolean(AlbiProperties.PROP_DISPLAY_MEAN, false)
				|| _props.getBoolean(AlbiProperties.PROP_DISPLAY_SUM, false);
		final double restore = _bdd.getTime();
		if (control != null)
			control.startProgress();
		final List<AlbiResultMagn> values = new ArrayList<>();
		final List<ExpressionRandomDeviate> deviates = deviates();
		final int samples = (int) Math.max(0, _props.getDouble(AlbiProperties.PROP_UNCERTAINTY_SAMPLES, 0));
		if (samples > 0 && !deviates.isEmpty())
		{
			final double[][][] all = new double[samples][][];
			final String seed = _props.getProperty(AlbiProperties.PROP_UNCERTAINTY_SEED);
			final Random random = seed == null ? new Random() : new Random((long) _props.getDouble(
					AlbiProperties.PROP_UNCERTAINTY_SEED, 0));
			try
			{
				for (int s = 0; s < samples; s++)
				{
					for (ExpressionRandomDeviate d : deviates)
						d.sample(random);
					clearLaws();
					all[s] = series(ts, integrate, null);
					if (control != null)
					{
						if (control.requestStop())
							throw new AlbiStopComputeException();
						control.updateProgress((s + 1.0) / samples);
					}
				}
			}
			finally
			{
				for (ExpressionRandomDeviate d : deviates)
					d.resetSample();
				clearLaws();
			}
			final int nq = (int) Math.max(1, _props.getDouble(AlbiProperties.PROP_UNCERTAINTY_QUANTILES, 20));
			for (int i = 0; i < ts.length; i++)
			{
				final double[] v = new double[samples];
				double mean = 0;
				double meanOfMeans = 0;
				double meanOfSums = 0;
				for (int s = 0; s < samples; s++)
				{
					v[s] = all[s][i][0];
					mean += v[s];
					meanOfMeans += all[s][i][1];
					meanOfSums += all[s][i][2];
				}
				mean /= samples;
				meanOfMeans /= samples;
				meanOfSums /= samples;
				double var = 0;
				for (int s = 0; s < samples; s++)
					var += (v[s] - mean) * (v[s] - mean);
				final double std = samples > 1 ? Math.sqrt(var / (samples - 1)) : 0.0;
				Arrays.sort(v);
				final double[] q = new double[nq + 1];
				for (int j = 0; j <= nq; j++)
					q[j] = quantile(v, (double) j / nq);
				values.add(new AlbiResultMagn.Default(mean, integrate ? meanOfMeans : 0.0, integrate ? meanOfSums : 0.0,
						true, std, q));
			}
		}
		else
		{
			final double[][] r = series(ts, integrate, control);
			for (double[] v : r)
				values.add(new AlbiResultMagn.Default(v[0], integrate ? v[1] : 0.0, integrate ? v[2] : 0.0));
		}
		if (!Double.isNaN(restore))
			_bdd.setTime(restore);
		handler.startElement(AlbiResultHandler.ELEMENT_MEASURE, _measure);
		for (int i = 0; i < ts.length; i++)
		{
			final Double t = Double.valueOf(ts[i]);
			handler.startElement(AlbiResultHandler.ELEMENT_TIME, t);
			handler.playValue(values.get(i));
			handler.endElement(AlbiResultHandler.ELEMENT_TIME, t);
		}
		handler.endElement(AlbiResultHandler.ELEMENT_MEASURE, _measure);
	}

	private static double quantile(final double[] sorted, final double p)
	{
		if (sorted.length == 1)
			return sorted[0];
		final double pos = p * (sorted.length - 1);
		final int i = (int) Math.floor(pos);
		if (i >= sorted.length - 1)
			return sorted[sorted.length - 1];
		final double f = pos - i;
		return sorted[i] + f * (sorted[i + 1] - sorted[i]);
	}

	private static double[] sortedTimes(final Collection<Double> times)
	{
		final TreeSet<Double> set = new TreeSet<>();
		if (times != null)
		{
			for (Double t : times)
			{
				if (t != null && !t.isNaN())
					set.add(t);
			}
		}
		final double[] res = new double[set.size()];
		int i = 0;
		for (Double t : set)
			res[i++] = t;
		return res;
	}

	/** @return the random deviates of the laws of the leaves */
	private List<ExpressionRandomDeviate> deviates()
	{
		final Set<ExpressionRandomDeviate> set = new LinkedHashSet<>();
		for (Node leaf : _bdd.getLeaves())
		{
			final Expression law = leaf.getLawExpression();
			if (law != null)
				law.collectRandomDeviates(set);
		}
		return new ArrayList<>(set);
	}

	private void clearLaws()
	{
		for (Node leaf : _bdd.getLeaves())
		{
			final Expression law = leaf.getLawExpression();
			if (law != null)
				law.clearValue();
		}
		_bdd.refresh();
	}
}
