/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.expression;

import com.total.albizia.api.AlbiErrorHandler;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A failure law without failure rate (constant, failure on demand, empirical...) multiplied by a
 * factor: its probability is multiplied (and kept below 1), so are its frequencies. Written
 * {@code factor(f, law)} in the DAG.
 */
public class ExpressionFactor extends Expression
{
	private final List<Expression> _args;

	/**
	 * @param factor the factor
	 * @param law the law
	 */
	public ExpressionFactor(final Expression factor, final Expression law)
	{
		_args = Collections.unmodifiableList(Arrays.asList(factor, law));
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

	@Override
	protected void verifySelf(final AlbiErrorHandler handler)
	{
		final double f = _args.get(0).getValue();
		if (!(f >= 0.0))
			handler.addError("Negative or undefined factor in " + this);
		if (!_args.get(1).isLaw())
			handler.addError("factor() applies to a law: " + this);
	}

	@Override
	protected double compute()
	{
		return Math.min(1.0, _args.get(0).getValue() * _args.get(1).getValue());
	}

	@Override
	public double getFrequency()
	{
		return _args.get(0).getValue() * _args.get(1).getFrequency();
	}

	@Override
	public double getRepairFrequency()
	{
		return _args.get(0).getValue() * _args.get(1).getRepairFrequency();
	}

	@Override
	public Expression scaleRates(final Expression factor)
	{
		return new ExpressionFactor(ExpressionOperator.times(factor, _args.get(0)), _args.get(1));
	}

	@Override
	public void print(final StringBuilder sb)
	{
		sb.append("factor(");
		_args.get(0).print(sb);
		sb.append(", ");
		_args.get(1).print(sb);
		sb.append(')');
	}
}
