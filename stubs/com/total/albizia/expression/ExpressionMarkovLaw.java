/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.expression;

import com.total.albizia.api.AlbiErrorHandler;
import com.total.albizia.api.AlbiExpression;
import com.total.albizia.api.AlbiExpressionMarkov;
import com.total.albizia.api.AlbiMarkov;
import com.total.albizia.api.AlbiProperties;
import com.total.albizia.api.AlbiStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The failure law of an M out of N redundancy (the system works while M items at least out of N
 * work), computed on a Markov graph. Arguments: M, N, lambda (failure rate of an item), mu (repair
 * rate), then, by law:
 * <ul>
 * <li>{@code markov-MooN}: nothing more; each failed item has its own repairer;</li>
 * <li>{@code markov-MooN-repairers}: the number of repairers r (the repair rate with k failed items
 * is min(k, r) mu);</li>
 * <li>{@code markov-MooN-reconfig}: the reconfiguration rate rho: after each failure the system is
 * unavailable until reconfigured;</li>
 * <li>{@code markov-MooN-ccf}: a beta factor: a share beta of the failure rate fails all the items
 * at once;</li>
 * <li>{@code markov-MooN-reconfig-ccf}: rho and beta.</li>
 * </ul>
 * The mission time is the last argument. States: "no failure", then each count of failed items
 * (with, for the reconfiguration laws, a reconfiguration state before each), then "system
 * failure", reached with N - M + 1 failed items. The value is the probability of the unavailable
 * states.
 */
public class ExpressionMarkovLaw extends Expression implements AlbiExpressionMarkov
{
	/** The laws. */
	public enum Type
	{
		MOON("markov-MooN", 0), MOON_REPAIRERS("markov-MooN-repairers", 1), MOON_RECONFIG("markov-MooN-reconfig",
				1), MOON_CCF("markov-MooN-ccf", 1), MOON_RECONFIG_CCF("markov-MooN-reconfig-ccf", 2);

		private final String	_exportName;
		private final int		_extraArgs;

		private Type(final String exportName, final int extraArgs)
		{
			_exportName = exportName;
			_extraArgs = extraArgs;
		}

		/** @return the keyword of the law in the DAG */
		public String getExportName()
		{
			return _exportName;
		}

		/** @return the number of arguments, the mission time counted */
		public int getNbArgs()
		{
			return 5 + _extraArgs;
		}

		/**
		 * @param name a keyword
		 * @return the law of this keyword, null when none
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
	private AlbiMarkov				_markov;
	private int						_builtM	= -1;
	private int						_builtN	= -1;
	private double					_w;
	private double					_v;

	/**
	 * @param type the law
	 * @param args its arguments, the mission time last
	 */
	public ExpressionMarkovLaw(final Type type, final List<? extends Expression> args)
	{
		_type = type;
		_args = Collections.unmodifiableList(copy(args));
	}

	@Override
	public List<Expression> getArguments()
	{
		return _args;
	}

	@Override
	public boolean isLaw()
	{
		return true;
	}

	private boolean withReconfiguration()
	{
		return _type == Type.MOON_RECONFIG || _type == Type.MOON_RECONFIG_CCF;
	}

	private Expression beta()
	{
		if (_type == Type.MOON_CCF)
			return _args.get(4);
		if (_type == Type.MOON_RECONFIG_CCF)
			return _args.get(5);
		return null;
	}

	@Override
	protected void verifySelf(final AlbiErrorHandler handler)
	{
		if (_args.size() != _type.getNbArgs())
		{
			handler.addError("Wrong number of arguments (" + (_args.size() - 1) + ") for " + _type.getExportName());
			return;
		}
		final double m = _args.get(0).getValue();
		final double n = _args.get(1).getValue();
		if (!(m >= 1) || !(n >= m) || m != Math.rint(m) || n != Math.rint(n) || n > 64)
			handler.addError("M and N must be integers with 1 <= M <= N <= 64: " + this);
		for (int i = 2; i < _args.size() - 1; i++)
		{
			final double v = _args.get(i).getValue();
			if (!(v >= 0) || Double.isInfinite(v))
				handler.addError("The rates and the counts must be finite, positive or 0 (" + v + "): " + this);
		}
		final Expression beta = beta();
		if (beta != null && !(beta.getValue() >= 0 && beta.getValue() <= 1))
			handler.addError("beta must be a probability: " + this);
	}

	@Override
	public void prepareCompute(final AlbiStore store, final Set<?> times, final AlbiProperties props)
	{
		super.prepareCompute(store, times, props);
		build();
	}

	@Override
	public AlbiMarkov getMarkStore()
	{
		build();
		return _markov;
	}

	/** Builds the graph for the current M and N (again when they changed). */
	private void build()
	{
		final int m = (int) Math.round(_args.get(0).getValue());
		final int n = (int) Math.round(_args.get(1).getValue());
		if (_markov != null && m == _builtM && n == _builtN)
			return;
		_builtM = m;
		_builtN = n;
		final AlbiMarkov mk = new AlbiMarkov();
		_markov = mk;
		if (m < 1 || n < m || n > 64)
			return;
		final int kFail = n - m + 1;
		final Expression lambda = _args.get(2);
		final Expression mu = _args.get(3);
		final Expression one = new ExpressionConstant(1.0);
		final Expression zero = new ExpressionConstant(0.0);
		final Expression beta = beta();
		final Expression indepLambda = beta == null ? lambda
				: ExpressionOperator.times(new ExpressionOperator(ExpressionOperator.Op.SUB, one, beta), lambda);
		final Expression repairers = _type == Type.MOON_REPAIRERS ? _args.get(4) : null;
		final Expression rho = withReconfiguration() ? _args.get(4) : null;

		// the states: working ones (k failures), reconfigurations, system failure
		final int[] working = new int[kFail];
		final int[] reconf = new int[kFail];
		working[0] = mk.addState(1, "no failure", one, one);
		for (int k = 1; k < kFail; k++)
		{
			if (rho != null)
				reconf[k] = mk.addState(1, "reconfiguration " + k, zero, zero);
			working[k] = mk.addState(1, "failure of " + k, zero, one);
		}
		final int failed = mk.addState(1, "system failure", zero, zero);

		for (int k = 0; k < kFail; k++)
		{
			final Expression rate = ExpressionOperator.times(new ExpressionConstant(n - k), indepLambda);
			final int next = k + 1 < kFail ? (rho != null ? reconf[k + 1] : working[k + 1]) : failed;
			mk.addTransition(1, working[k], next, rate);
			if (beta != null)
				mk.addTransition(1, working[k], failed, ExpressionOperator.times(beta, lambda));
			if (rho != null && k >= 1)
			{
				// during a reconfiguration: reconfigured, or a new failure
				mk.addTransition(1, reconf[k], working[k], rho);
				final int nextR = k + 1 < kFail ? reconf[k + 1] : failed;
				mk.addTransition(1, reconf[k], nextR, rate);
				if (beta != null)
					mk.addTransition(1, reconf[k], failed, ExpressionOperator.times(beta, lambda));
			}
			if (k >= 1)
				mk.addTransition(1, working[k], working[k - 1], repairRate(k, mu, repairers));
		}
		mk.addTransition(1, failed, working[kFail - 1], repairRate(kFail, mu, repairers));
	}

	private static Expression repairRate(final int k, final Expression mu, final Expression repairers)
	{
		final Expression count = repairers == null ? new ExpressionConstant(k)
				: new ExpressionBuiltIn(ExpressionBuiltIn.Type.MIN, java.util.Arrays.asList(new ExpressionConstant(k),
						repairers));
		return ExpressionOperator.times(count, mu);
	}

	@Override
	protected double compute()
	{
		build();
		_w = 0.0;
		_v = 0.0;
		final int n = _markov.getNbStates(1);
		if (n == 0)
			return Double.NaN;
		final double t = _args.get(_args.size() - 1).getValue();
		final List<AlbiExpression> rates = _markov.getTransitionsOfGraph(1);
		for (AlbiExpression r : rates)
		{
			if (r != null)
				r.clearValue();
		}
		final double[] p;
		try
		{
			p = _markov.getStateProbabilities(t);
		}
		catch (ArithmeticException e)
		{
			return Double.NaN;
		}
		final List<AlbiExpression> avail = _markov.getAvailability(1);
		double q = 0.0;
		for (int i = 0; i < n; i++)
		{
			final double ai = avail.get(i).getValue();
			q += p[i] * (1.0 - ai);
			for (int j = 0; j < n; j++)
			{
				final AlbiExpression r = rates.get(i * n + j);
				if (r == null)
					continue;
				final double d = ai - avail.get(j).getValue();
				if (d > 0)
					_w += p[i] * r.getValue() * d;
				else if (d < 0)
					_v += p[i] * r.getValue() * -d;
			}
		}
		return q < 0 ? 0.0 : (q > 1 ? 1.0 : q);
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
	public Expression scaleRates(final Expression factor)
	{
		final List<Expression> args = new ArrayList<>(_args);
		args.set(2, ExpressionOperator.times(factor, _args.get(2)));
		return new ExpressionMarkovLaw(_type, args);
	}

	@Override
	public void print(final StringBuilder sb)
	{
		sb.append(_type.getExportName());
		for (int i = 0; i < _args.size() - 1; i++)
		{
			sb.append(' ');
			printArgument(sb, _args.get(i));
		}
	}
}
