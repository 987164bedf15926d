/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.expression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * The model of an item whose hidden failures are found by tests (periodic tests, or tests at
 * given times). The item is in one of three states: working (OK), failed and not detected (FU),
 * under repair (REP). Parameters:
 * <ul>
 * <li>lambda: failure rate between the tests (OK to FU); lambdaStar: failure rate during a test;</li>
 * <li>mu: repair rate (REP to OK, or to FU with probability omega2: a repair that leaves the item
 * failed); an infinite mu makes the repairs instantaneous;</li>
 * <li>tests: at theta, theta + tau, theta + 2 tau... (or at the given times), each lasting pi;</li>
 * <li>at the start of a test, a hidden failure is found with probability sigma (FU to REP), and a
 * working item fails because of the test with probability gamma (OK to REP);</li>
 * <li>during a test, a working item is available with probability x;</li>
 * <li>at the end of a test, a working item is left failed with probability omega1 (OK to FU).</li>
 * </ul>
 * The unavailability is P(FU) + P(REP) outside the tests and 1 - x P(OK) during them. It is
 * continuous on the left: at the time of a test, the value is the one just before it. The failure
 * frequency w is the rate of the changes from available to unavailable (lambda P(OK) outside the
 * tests, lambdaStar x P(OK) during them), the repair frequency v the rate of the changes back; the
 * instantaneous changes at the tests are not counted in them.
 */
final class TestedItemModel
{
	private final double	_lambda;
	private final double	_lambdaStar;
	private final double	_mu;
	private final double	_omega2;
	private final double	_sigma;
	private final double	_gamma;
	private final double	_pi;
	private final double	_x;
	private final double	_omega1;

	/** Periodic tests: first at theta, then every tau (tau infinite: one test). */
	private final double	_theta;
	private final double	_tau;
	/** Tests at given times (sorted), null for periodic tests. */
	private final double[]	_times;

	/** State (OK, FU, REP) just before each test, computed on demand. */
	private final List<double[]>	_beforeTests	= new ArrayList<>();

	private TestedItemModel(final double lambda, final double lambdaStar, final double mu, final double gamma,
			final double pi, final double x, final double sigma, final double omega1, final double omega2,
			final double theta, final double tau, final double[] times)
	{
		_lambda = lambda;
		_lambdaStar = lambdaStar;
		_mu = mu;
		_gamma = gamma;
		_x = x;
		_sigma = sigma;
		_omega1 = omega1;
		_omega2 = omega2;
		_theta = theta;
		_times = times;
		double t = tau;
		double p = pi < 0 || Double.isNaN(pi) ? 0.0 : pi;
		if (times == null)
		{
			if (!(t > 0))
				t = Double.POSITIVE_INFINITY;
			p = Math.min(p, t);
		}
		else
		{
			double minGap = Double.POSITIVE_INFINITY;
			for (int i = 1; i < times.length; i++)
				minGap = Math.min(minGap, times[i] - times[i - 1]);
			p = Math.min(p, minGap);
		}
		_tau = t;
		_pi = p;
	}

	/** Periodic tests. */
	static TestedItemModel periodic(final double lambda, final double lambdaStar, final double mu, final double tau,
			final double theta, final double gamma, final double pi, final double x, final double sigma,
			final double omega1, final double omega2)
	{
		return new TestedItemModel(lambda, lambdaStar, mu, gamma, pi, x, sigma, omega1, omega2, theta, tau, null);
	}

	/** Tests at given times. */
	static TestedItemModel atTimes(final double lambda, final double lambdaStar, final double mu, final double gamma,
			final double pi, final double x, final double[] times, final double sigma, final double omega1,
			final double omega2)
	{
		final double[] sorted = times.clone();
		Arrays.sort(sorted);
		return new TestedItemModel(lambda, lambdaStar, mu, gamma, pi, x, sigma, omega1, omega2, Double.NaN,
				Double.NaN, sorted);
	}

	/** @return true when the parameters are the ones of this model */
	boolean sameAs(final TestedItemModel o)
	{
		return o != null && eq(_lambda, o._lambda) && eq(_lambdaStar, o._lambdaStar) && eq(_mu, o._mu)
				&& eq(_gamma, o._gamma) && eq(_pi, o._pi) && eq(_x, o._x) && eq(_sigma, o._sigma)
				&& eq(_omega1, o._omega1) && eq(_omega2, o._omega2) && eq(_theta, o._theta) && eq(_tau, o._tau)
				&& Arrays.equals(_times, o._times);
	}

	private static boolean eq(final double a, final double b)
	{
		return Double.compare(a, b) == 0;
	}

	/** @return the time of the test k (0 based), infinite when there is none */
	private double testTime(final int k)
	{
		if (_times != null)
			return k < _times.length ? _times[k] : Double.POSITIVE_INFINITY;
		if (Double.isNaN(_theta) || Double.isInfinite(_theta))
			return Double.POSITIVE_INFINITY;
		if (k == 0)
			return _theta;
		if (Double.isInfinite(_tau))
			return Double.POSITIVE_INFINITY;
		return _theta + k * _tau;
	}

	/** @return the index of the last test strictly before t, -1 when none */
	private int lastTestBefore(final double t)
	{
		if (_times != null)
		{
			int idx = Arrays.binarySearch(_times, t);
			if (idx >= 0)
			{
				while (idx > 0 && _times[idx - 1] >= t)
					idx--;
				return idx - 1;
			}
			return -idx - 2;
		}
		final double first = testTime(0);
		if (!(t > first))
			return -1;
		if (Double.isInfinite(_tau))
			return 0;
		int k = (int) Math.min(Integer.MAX_VALUE - 1, Math.floor((t - _theta) / _tau));
		while (k > 0 && !(testTime(k) < t))
			k--;
		while (testTime(k + 1) < t)
			k++;
		return k;
	}

	/**
	 * @param t a time
	 * @return {Q, w, v} at t
	 */
	double[] evaluate(final double t)
	{
		if (!(t > 0))
		{
			// at 0 the item works; a test at 0 is seen just after 0
			return new double[] { 0.0, 0.0, 0.0 };
		}
		final int k = lastTestBefore(t);
		if (k < 0)
		{
			final double[] s = evolve(new double[] { 1.0, 0.0, 0.0 }, t, _lambda);
			return outside(s);
		}
		final double tk = testTime(k);
		final double[] s = start(stateBeforeTest(k));
		final double inTest = t - tk;
		if (inTest <= _pi)
		{
			final double[] s2 = evolve(s, inTest, _lambdaStar);
			return inside(s2);
		}
		final double[] s2 = end(evolve(s, _pi, _lambdaStar));
		return outside(evolve(s2, inTest - _pi, _lambda));
	}

	private double[] outside(final double[] s)
	{
		final double a = Double.isInfinite(_mu) ? 0.0 : _mu * (1.0 - _omega2);
		return new double[] { clamp(s[1] + s[2]), _lambda * s[0], a * s[2] };
	}

	private double[] inside(final double[] s)
	{
		final double a = Double.isInfinite(_mu) ? 0.0 : _mu * (1.0 - _omega2);
		return new double[] { clamp(1.0 - _x * s[0]), _lambdaStar * _x * s[0], a * _x * s[2] };
	}

	private static double clamp(final double p)
	{
		return p < 0 ? 0.0 : (p > 1 ? 1.0 : p);
	}

	/** @return the state just before the test k */
	private double[] stateBeforeTest(final int k)
	{
		if (_beforeTests.isEmpty())
			_beforeTests.add(evolve(new double[] { 1.0, 0.0, 0.0 }, testTime(0), _lambda));
		while (_beforeTests.size() <= k)
		{
			final int j = _beforeTests.size() - 1;
			final double[] s = end(evolve(start(_beforeTests.get(j)), _pi, _lambdaStar));
			final double gap = testTime(j + 1) - testTime(j) - _pi;
			_beforeTests.add(evolve(s, gap, _lambda));
		}
		return _beforeTests.get(k);
	}

	/** The changes at the start of a test. */
	private double[] start(final double[] s)
	{
		final double ok = s[0] * (1.0 - _gamma);
		final double fu = s[1] * (1.0 - _sigma);
		final double rep = s[2] + s[1] * _sigma + s[0] * _gamma;
		return instantRepair(new double[] { ok, fu, rep });
	}

	/** The changes at the end of a test. */
	private double[] end(final double[] s)
	{
		return new double[] { s[0] * (1.0 - _omega1), s[1] + s[0] * _omega1, s[2] };
	}

	/** With an infinite repair rate, the items under repair are repaired at once. */
	private double[] instantRepair(final double[] s)
	{
		if (!Double.isInfinite(_mu))
			return s;
		return new double[] { s[0] + s[2] * (1.0 - _omega2), s[1] + s[2] * _omega2, 0.0 };
	}

	/**
	 * Evolution without test during dt: OK to FU at rate l, REP to OK at rate mu (1 - omega2), REP
	 * to FU at rate mu omega2.
	 */
	private double[] evolve(final double[] s0, final double dt, final double l)
	{
		final double[] s = instantRepair(s0);
		if (!(dt > 0))
			return s.clone();
		final double ok0 = s[0];
		final double rep0 = s[2];
		final double el = l == 0 ? 1.0 : Math.exp(-l * dt);
		double rep = rep0;
		double ok = ok0 * el;
		if (rep0 > 0 && _mu > 0)
		{
			final double em = Math.exp(-_mu * dt);
			rep = rep0 * em;
			final double a = _mu * (1.0 - _omega2);
			// integral from 0 to dt of exp(-mu s) exp(-l (dt - s)) ds
			final double g;
			final double d = _mu - l;
			if (Math.abs(d) * dt < 1e-8)
				g = dt * el;
			else
				g = el * (-Math.expm1(-d * dt)) / d;
			ok += a * rep0 * g;
		}
		final double fu = Math.max(0.0, 1.0 - ok - rep);
		return new double[] { ok, fu, rep };
	}

	/** Adds the starts and the ends of the tests between from and to. */
	void addSingularPoints(final Set<Double> points, final double from, final double to)
	{
		int k = Math.max(0, lastTestBefore(from));
		for (int guard = 0; guard < 10_000_000; guard++, k++)
		{
			final double tk = testTime(k);
			if (tk > to || Double.isInfinite(tk))
				break;
			if (tk >= from)
				points.add(tk);
			if (_pi > 0 && tk + _pi >= from && tk + _pi <= to)
				points.add(tk + _pi);
		}
	}
}
