/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.expression;

/**
 * A number.
 */
public class ExpressionConstant extends Expression
{
	private final double _constant;

	/**
	 * @param value the number
	 */
	public ExpressionConstant(final double value)
	{
		_constant = value;
	}

	@Override
	protected double compute()
	{
		return _constant;
	}

	@Override
	public void print(final StringBuilder sb)
	{
		sb.append(formatNumber(_constant));
	}

	/**
	 * @param value a number
	 * @return its text in the language of the DAG
	 */
	public static String formatNumber(final double value)
	{
		if (Double.isNaN(value))
			return "NaN";
		if (Double.isInfinite(value))
			return value > 0 ? "Infinity" : "-Infinity";
		if (value == Math.rint(value) && Math.abs(value) < 1e15)
			return Long.toString((long) value);
		return Double.toString(value);
	}
}
