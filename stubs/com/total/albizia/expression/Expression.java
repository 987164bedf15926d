/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.expression;

import com.total.albizia.api.AlbiErrorHandler;
import com.total.albizia.api.AlbiExpression;
import com.total.albizia.api.AlbiProperties;
import com.total.albizia.api.AlbiStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of the expressions of the engine: a tree (or a DAG when parameters are shared) of
 * sub-expressions, whose value is computed on demand and kept until {@link #clearValue()}.
 * <p>
 * A failure law ({@link #isLaw()}) gives, beside its value (the unavailability Q(t)), its failure
 * frequency w(t) ({@link #getFrequency()}: the rate at which the item goes from working to failed)
 * and its repair frequency v(t) ({@link #getRepairFrequency()}: from failed to working).
 */
public abstract class Expression implements AlbiExpression
{
	private double	_value;
	private boolean	_valued	= false;

	protected Expression()
	{
	}

	/** @return the sub-expressions (never null) */
	public List<Expression> getArguments()
	{
		return Collections.emptyList();
	}

	/** @return the value, computed when not kept */
	@Override
	public final double getValue()
	{
		if (!_valued)
		{
			_value = compute();
			_valued = true;
		}
		return _value;
	}

	/** Computes the value (the sub-expressions are read through their {@link #getValue()}). */
	protected abstract double compute();

	@Override
	public void clearValue()
	{
		_valued = false;
		for (Expression arg : getArguments())
			arg.clearValue();
	}

	/** Forgets the value kept by this expression alone. */
	protected final void clearOwnValue()
	{
		_valued = false;
	}

	@Override
	public void verify(final AlbiErrorHandler handler, final AlbiStore store)
	{
		verify(handler, store, Collections.newSetFromMap(new IdentityHashMap<>()));
	}

	/**
	 * @param visiting the expressions being checked above this one (a loop of parameters is an error)
	 */
	protected void verify(final AlbiErrorHandler handler, final AlbiStore store, final Set<Expression> visiting)
	{
		if (!visiting.add(this))
		{
			handler.addError("Loop in the definition of " + this);
			return;
		}
		try
		{
			for (Expression arg : getArguments())
				arg.verify(handler, store, visiting);
			verifySelf(handler);
		}
		finally
		{
			visiting.remove(this);
		}
	}

	/**
	 * Checks this expression alone (its arguments are checked before).
	 *
	 * @param handler receives the errors
	 */
	protected void verifySelf(final AlbiErrorHandler handler)
	{
		// nothing by default
	}

	@Override
	public void prepareCompute(final AlbiStore store, final Set<?> times, final AlbiProperties props)
	{
		for (Expression arg : getArguments())
			arg.prepareCompute(store, times, props);
		_valued = false;
	}

	@Override
	public void addSingularPoints(final Set<Double> points, final double from, final double to)
	{
		for (Expression arg : getArguments())
			arg.addSingularPoints(points, from, to);
	}

	/** @return true for a failure law */
	public boolean isLaw()
	{
		return false;
	}

	/** @return the failure frequency w(t) of a law at the current mission time, 0 otherwise */
	public double getFrequency()
	{
		return 0.0;
	}

	/** @return the repair frequency v(t) of a law at the current mission time, 0 otherwise */
	public double getRepairFrequency()
	{
		return 0.0;
	}

	/**
	 * @return this law with its failure rates multiplied by the factor (a law without rate has
	 *         its probability and its frequency multiplied, the probability kept below 1)
	 * @param factor the factor
	 */
	public Expression scaleRates(final Expression factor)
	{
		return new ExpressionFactor(factor, this);
	}

	/**
	 * @param deviates receives the random deviates used by this expression (each once)
	 */
	public void collectRandomDeviates(final Collection<ExpressionRandomDeviate> deviates)
	{
		final Map<Expression, Boolean> seen = new IdentityHashMap<>();
		collect(this, deviates, seen);
	}

	private static void collect(final Expression e, final Collection<ExpressionRandomDeviate> deviates,
			final Map<Expression, Boolean> seen)
	{
		if (seen.put(e, Boolean.TRUE) != null)
			return;
		if (e instanceof ExpressionRandomDeviate)
			deviates.add((ExpressionRandomDeviate) e);
		for (Expression arg : e.getArguments())
			collect(arg, deviates, seen);
	}

	/**
	 * Writes the expression in the language of the DAG.
	 *
	 * @param sb the destination
	 */
	public abstract void print(StringBuilder sb);

	/**
	 * Writes an argument, in parentheses when it is not a simple term.
	 */
	protected static void printArgument(final StringBuilder sb, final Expression arg)
	{
		if (arg instanceof ExpressionConstant || arg instanceof ExpressionParameter
				|| arg instanceof ExpressionMissionTime || arg instanceof ExpressionRandomDeviate
				|| (arg instanceof ExpressionBuiltIn && !((ExpressionBuiltIn) arg).isLaw()))
			arg.print(sb);
		else
		{
			sb.append('(');
			arg.print(sb);
			sb.append(')');
		}
	}

	/**
	 * @param args expressions
	 * @return a modifiable copy of the list
	 */
	protected static List<Expression> copy(final List<? extends Expression> args)
	{
		return new ArrayList<>(args);
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		print(sb);
		return sb.toString();
	}
}
