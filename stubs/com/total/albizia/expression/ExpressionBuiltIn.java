/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.expression;

import com.total.albizia.api.AlbiErrorHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A built-in function of the engine: a function of arithmetic (exp, ln, min...) or a failure law.
 * The failure laws take the mission time as their last argument (an {@link ExpressionMissionTime},
 * or any expression giving the time in hours); their value is the unavailability Q(t), and they
 * give their failure frequency w(t) and repair frequency v(t). Laws (arguments before the mission
 * time):
 * <ul>
 * <li>{@code exponential} lambda: Q = 1 - exp(-lambda t), no repair;</li>
 * <li>{@code GLM} gamma lambda mu: failure on demand gamma, or failure at rate lambda repaired at
 * rate mu: Q = gamma + (1 - gamma) lambda/(lambda + mu) (1 - exp(-(lambda + mu) t));</li>
 * <li>{@code GLM-asymptotic} gamma lambda mu: the limit of GLM for a long time;</li>
 * <li>{@code Weibull} alpha beta t0: scale, shape and start: Q = 1 - exp(-((t - t0)/alpha)^beta);</li>
 * <li>{@code periodic-test} (GPT) lambda lambda* mu tau theta gamma pi x sigma omega1 omega2: an item
 * whose hidden failures are found by periodic tests (see {@link TestedItemModel});</li>
 * <li>{@code periodic-test-times} lambda lambda* mu gamma pi x t1 ... tn sigma omega1 omega2: the
 * same with tests at the given times;</li>
 * <li>{@code constant} q w: Q = q, failure frequency w;</li>
 * <li>{@code NRD} gamma: failure on demand, Q = gamma;</li>
 * <li>{@code dormant} lambda tau: a hidden failure found every tau, Q its mean over a period,
 * 1 - (1 - exp(-lambda tau))/(lambda tau);</li>
 * <li>{@code omega-NP} N P gamma: probability of N failures at least among P demands, each failing
 * with probability gamma;</li>
 * <li>{@code empirical} t1 q1 t2 q2 ...: Q interpolated between the given points.</li>
 * </ul>
 */
public class ExpressionBuiltIn extends Expression
{
	/** The built-in functions. */
	public enum Type
	{
		EXP("exp", 1, 1, false), LN("ln", 1, 1, false), LOG("log", 1, 1, false), LOG10("log10", 1, 1, false),
		SQRT("sqrt", 1, 1, false), ABS("abs", 1, 1, false), FLOOR("floor", 1, 1, false), CEIL("ceil", 1, 1,
				false), SIN("sin", 1, 1, false), COS("cos", 1, 1, false), TAN("tan", 1, 1, false), POW("pow", 2, 2,
						false), MIN("min", 1, -1, false), MAX("max", 1, -1, false), IF("if", 3, 3, false),

		EXPONENTIAL("exponential", 2, 2, true, 0), GLM("GLM", 4, 4, true, 1), GLM_ASYMPTOTIC("GLM-asymptotic", 4, 4,
				true, 1), WEIBULL("Weibull", 4, 4, true), GPT("periodic-test", 12, 12, true, 0, 1), GPT_TIMES(
						"periodic-test-times", 10, -1, true, 0, 1), CONSTANT("constant", 3, 3, true), NRD("NRD", 2, 2,
								true), DORMANT("dormant", 3, 3, true, 0), OMEGA_NP("omega-NP", 4, 4,
										true), EMPIRICAL("empirical", 3, -1, true);

		private final String	_exportName;
		private final int		_minArgs;
		private final int		_maxArgs;
		private final boolean	_law;
		private final int[]		_rateArgs;

		private Type(final String exportName, final int minArgs, final int maxArgs, final boolean law,
				final int... rateArgs)
		{
			_exportName = exportName;
			_minArgs = minArgs;
			_maxArgs = maxArgs;
			_law = law;
			_rateArgs = rateArgs;
		}

		/** @return the keyword of the function in the DAG */
		public String getExportName()
		{
			return _exportName;
		}

		/** @return true for a failure law (its last argument is the mission time) */
		public boolean isLaw()
		{
			return _law;
		}

		/** @return the least number of arguments (the mission time counted for the laws) */
		public int getMinArgs()
		{
			return _minArgs;
		}

		/** @return the largest number of arguments, -1 for no limit */
		public int getMaxArgs()
		{
			return _maxArgs;
		}

		/**
		 * @param name a keyword of the DAG
		 * @return the function of this keyword, null when none
		 */
		public static Type fromExportName(final String name)
		{
			for (Type t : values())
			{
				if (t._exportName.equals(name))
					return t;
			}
			return null;
		}
	}

	private final Type				_type;
	private final List<Expression>	_args;

	/** Failure and repair frequencies of a law, computed with its value. */
	private double					_w;
	private double					_v;
	/** Model of the tested items, kept while its parameters do not change. */
	private TestedItemModel			_tested;

	/**
	 * @param type the function
	 * @param args its arguments (the mission time last for a law)
	 */
	public ExpressionBuiltIn(final Type type, final List<? extends Expression> args)
	{
		_type = type;
		_args = Collections.unmodifiableList(copy(args));
	}

	/** @return the function */
	public Type getType()
	{
		return _type;
	}

	@Override
	public List<Expression> getArguments()
	{
		return _args;
	}

	@Override
	public boolean isLaw()
	{
		return _type.isLaw();
	}

	private double arg(final int i)
	{
		return _args.get(i).getValue();
	}

	/** @return the value of the last argument: the mission time of a law */
	private double time()
	{
		return arg(_args.size() - 1);
	}

	@Override
	protected void verifySelf(final AlbiErrorHandler handler)
	{
		final int n = _args.size();
		if (n < _type._minArgs || (_type._maxArgs >= 0 && n > _type._maxArgs))
		{
			handler.addError("Wrong number of arguments (" + (_type.isLaw() ? n - 1 : n) + ") for "
					+ _type.getExportName());
			return;
		}
		switch (_type)
		{
			case EXPONENTIAL:
			case DORMANT:
				checkRate(handler, 0, "lambda");
				if (_type == Type.DORMANT)
					checkPositive(handler, 1, "tau");
				break;
			case GLM:
			case GLM_ASYMPTOTIC:
				checkProba(handler, 0, "gamma");
				checkRate(handler, 1, "lambda");
				checkRate(handler, 2, "mu");
				break;
			case WEIBULL:
				checkPositive(handler, 0, "alpha");
				checkPositive(handler, 1, "beta");
				break;
			case GPT:
				checkRate(handler, 0, "lambda");
				checkRate(handler, 1, "lambda*");
				checkRate(handler, 2, "mu");
				checkPositive(handler, 3, "tau");
				checkRate(handler, 4, "theta");
				checkProba(handler, 5, "gamma");
				checkRate(handler, 6, "pi");
				checkProba(handler, 7, "x");
				checkProba(handler, 8, "sigma");
				checkProba(handler, 9, "omega1");
				checkProba(handler, 10, "omega2");
				break;
			case GPT_TIMES:
				checkRate(handler, 0, "lambda");
				checkRate(handler, 1, "lambda*");
				checkRate(handler, 2, "mu");
				checkProba(handler, 3, "gamma");
				checkRate(handler, 4, "pi");
				checkProba(handler, 5, "x");
				checkProba(handler, n - 4, "sigma");
				checkProba(handler, n - 3, "omega1");
				checkProba(handler, n - 2, "omega2");
				break;
			case CONSTANT:
				checkProba(handler, 0, "q");
				checkRate(handler, 1, "w");
				break;
			case NRD:
				checkProba(handler, 0, "gamma");
				break;
			case OMEGA_NP:
				checkProba(handler, 2, "gamma");
				break;
			case EMPIRICAL:
				if ((n - 1) % 2 != 0)
					handler.addError("empirical: the points go by pairs (time, probability): " + this);
				else
				{
					for (int i = 1; i < n - 1; i += 2)
						checkProba(handler, i, "probability");
				}
				break;
			default:
				break;
		}
	}

	private void checkRate(final AlbiErrorHandler handler, final int i, final String name)
	{
		final double v = arg(i);
		if (!(v >= 0))
			handler.addError(name + " must be positive or 0 (" + v + ") in " + this);
	}

	private void checkPositive(final AlbiErrorHandler handler, final int i, final String name)
	{
		final double v = arg(i);
		if (!(v > 0))
			handler.addError(name + " must be strictly positive (" + v + ") in " + this);
	}

	private void checkProba(final AlbiErrorHandler handler, final int i, final String name)
	{
		final double v = arg(i);
		if (!(v >= 0 && v <= 1))
			handler.addError(name + " must be a probability (" + v + ") in " + this);
	}

	@Override
	protected double compute()
	{
		_w = 0.0;
		_v = 0.0;
		switch (_type)
		{
			case EXP:
				return Math.exp(arg(0));
			case LN:
			case LOG:
				return Math.log(arg(0));
			case LOG10:
				return Math.log10(arg(0));
			case SQRT:
				return Math.sqrt(arg(0));
			case ABS:
				return Math.abs(arg(0));
			case FLOOR:
				return Math.floor(arg(0));
			case CEIL:
				return Math.ceil(arg(0));
			case SIN:
				return Math.sin(arg(0));
			case COS:
				return Math.cos(arg(0));
			case TAN:
				return Math.tan(arg(0));
			case POW:
				return Math.pow(arg(0), arg(1));
			case MIN:
			case MAX:
			{
				double r = arg(0);
				for (int i = 1; i < _args.size(); i++)
					r = _type == Type.MIN ? Math.min(r, arg(i)) : Math.max(r, arg(i));
				return r;
			}
			case IF:
				return arg(0) != 0.0 ? arg(1) : arg(2);
			default:
				return computeLaw();
		}
	}

	private double computeLaw()
	{
		final double t = time();
		switch (_type)
		{
			case EXPONENTIAL:
			{
				final double l = arg(0);
				if (l == 0 || t <= 0)
				{
					_w = l;
					return 0.0;
				}
				_w = l * Math.exp(-l * t);
				return -Math.expm1(-l * t);
			}
			case GLM:
				return glm(arg(0), arg(1), arg(2), t, false);
			case GLM_ASYMPTOTIC:
				return glm(arg(0), arg(1), arg(2), t, true);
			case WEIBULL:
			{
				final double alpha = arg(0);
				final double beta = arg(1);
				final double t0 = arg(2);
				if (t <= t0)
					return 0.0;
				final double s = (t - t0) / alpha;
				final double h = Math.pow(s, beta);
				final double r = Math.exp(-h);
				_w = beta / alpha * Math.pow(s, beta - 1) * r;
				return -Math.expm1(-h);
			}
			case GPT:
			{
				final TestedItemModel m = TestedItemModel.periodic(arg(0), arg(1), arg(2), arg(3), arg(4), arg(5),
						arg(6), arg(7), arg(8), arg(9), arg(10));
				return tested(m, t);
			}
			case GPT_TIMES:
			{
				final int n = _args.size();
				final double[] times = new double[n - 10];
				for (int i = 0; i < times.length; i++)
					times[i] = arg(6 + i);
				final TestedItemModel m = TestedItemModel.atTimes(arg(0), arg(1), arg(2), arg(3), arg(4), arg(5),
						times, arg(n - 4), arg(n - 3), arg(n - 2));
				return tested(m, t);
			}
			case CONSTANT:
				_w = arg(1);
				_v = _w;
				return arg(0);
			case NRD:
				return arg(0);
			case DORMANT:
			{
				final double l = arg(0);
				final double tau = arg(1);
				final double x = l * tau;
				final double q = x == 0 ? 0.0 : (Double.isInfinite(x) ? 1.0 : 1.0 + Math.expm1(-x) / x);
				_w = l * (1.0 - q);
				_v = _w;
				return q;
			}
			case OMEGA_NP:
				return binomialTail((int) Math.round(arg(0)), (int) Math.round(arg(1)), arg(2));
			case EMPIRICAL:
				return empirical(t);
			default:
				return Double.NaN;
		}
	}

	private double glm(final double gamma, final double lambda, final double mu, final double t,
			final boolean asymptotic)
	{
		double q;
		double repair;
		if (lambda == 0)
		{
			q = 0.0;
			repair = 0.0;
		}
		else if (Double.isInfinite(mu))
		{
			q = 0.0;
			repair = t > 0 || asymptotic ? lambda : 0.0;
		}
		else if (Double.isInfinite(lambda))
		{
			q = t > 0 || asymptotic ? 1.0 : 0.0;
			repair = mu * q;
		}
		else
		{
			final double s = lambda + mu;
			q = asymptotic ? lambda / s : (t <= 0 ? 0.0 : -Math.expm1(-s * t) * lambda / s);
			repair = mu * q;
		}
		if (Double.isInfinite(mu))
			_w = (1.0 - gamma) * lambda;
		else
			_w = Double.isInfinite(lambda) ? 0.0 : (1.0 - gamma) * lambda * (1.0 - q);
		_v = (1.0 - gamma) * repair;
		return gamma + (1.0 - gamma) * q;
	}

	private double tested(final TestedItemModel m, final double t)
	{
		if (!m.sameAs(_tested))
			_tested = m;
		final double[] r = _tested.evaluate(t);
		_w = r[1];
		_v = r[2];
		return r[0];
	}

	/** @return the probability of k failures at least among n, each with probability p */
	static double binomialTail(final int k, final int n, final double p)
	{
		if (k <= 0)
			return 1.0;
		if (k > n)
			return 0.0;
		double sum = 0.0;
		double logC = 0.0;
		for (int j = 0; j <= n; j++)
		{
			if (j > 0)
				logC += Math.log(n - j + 1) - Math.log(j);
			if (j >= k)
			{
				if (p == 0)
					continue;
				if (p == 1)
				{
					if (j == n)
						sum += 1.0;
					continue;
				}
				sum += Math.exp(logC + j * Math.log(p) + (n - j) * Math.log1p(-p));
			}
		}
		return Math.min(1.0, sum);
	}

	private double empirical(final double t)
	{
		final int n = (_args.size() - 1) / 2;
		if (n == 0)
			return Double.NaN;
		final double[] ts = new double[n];
		final double[] qs = new double[n];
		for (int i = 0; i < n; i++)
		{
			ts[i] = arg(2 * i);
			qs[i] = arg(2 * i + 1);
		}
		if (t <= ts[0])
			return qs[0];
		for (int i = 1; i < n; i++)
		{
			if (t <= ts[i])
			{
				final double dt = ts[i] - ts[i - 1];
				if (dt <= 0)
					return qs[i];
				final double slope = (qs[i] - qs[i - 1]) / dt;
				_w = Math.max(0.0, slope);
				_v = Math.max(0.0, -slope);
				return qs[i - 1] + slope * (t - ts[i - 1]);
			}
		}
		return qs[n - 1];
	}

	@Override
	public double getFrequency()
	{
		getValue();
		return _w;
	}

	@Override
	public double getRepairFrequency()
	{
		getValue();
		return _v;
	}

	@Override
	public void addSingularPoints(final Set<Double> points, final double from, final double to)
	{
		super.addSingularPoints(points, from, to);
		switch (_type)
		{
			case GPT:
				TestedItemModel.periodic(arg(0), arg(1), arg(2), arg(3), arg(4), arg(5), arg(6), arg(7), arg(8),
						arg(9), arg(10)).addSingularPoints(points, from, to);
				break;
			case GPT_TIMES:
			{
				final int n = _args.size();
				final double pi = arg(4);
				for (int i = 6; i < n - 4; i++)
				{
					final double ti = arg(i);
					if (ti >= from && ti <= to)
						points.add(ti);
					if (pi > 0 && ti + pi >= from && ti + pi <= to)
						points.add(ti + pi);
				}
				break;
			}
			case WEIBULL:
			{
				final double t0 = arg(2);
				if (t0 >= from && t0 <= to)
					points.add(t0);
				break;
			}
			case EMPIRICAL:
				for (int i = 0; i + 1 < _args.size() - 1; i += 2)
				{
					final double ti = arg(i);
					if (ti >= from && ti <= to)
						points.add(ti);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public Expression scaleRates(final Expression factor)
	{
		if (!isLaw())
			return super.scaleRates(factor);
		if (_type == Type.WEIBULL)
		{
			// a hazard multiplied by f: the scale divided by f^(1/beta)
			final List<Expression> args = new ArrayList<>(_args);
			final Expression root = new ExpressionOperator(ExpressionOperator.Op.POW, factor,
					new ExpressionOperator(ExpressionOperator.Op.DIV, new ExpressionConstant(1.0), _args.get(1)));
			args.set(0, new ExpressionOperator(ExpressionOperator.Op.DIV, _args.get(0), root));
			return new ExpressionBuiltIn(_type, args);
		}
		if (_type._rateArgs.length == 0)
			return super.scaleRates(factor);
		final List<Expression> args = new ArrayList<>(_args);
		for (int i : _type._rateArgs)
			args.set(i, ExpressionOperator.times(factor, _args.get(i)));
		return new ExpressionBuiltIn(_type, args);
	}

	@Override
	public void print(final StringBuilder sb)
	{
		if (!isLaw())
		{
			sb.append(_type.getExportName()).append('(');
			for (int i = 0; i < _args.size(); i++)
			{
				if (i > 0)
					sb.append(", ");
				_args.get(i).print(sb);
			}
			sb.append(')');
			return;
		}
		sb.append(_type.getExportName());
		// the mission time is implicit in the DAG
		for (int i = 0; i < _args.size() - 1; i++)
		{
			sb.append(' ');
			printArgument(sb, _args.get(i));
		}
	}
}
