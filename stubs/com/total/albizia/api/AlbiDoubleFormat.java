/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.api;

/**
 * Format of the numbers written in the results: the shortest text that reads back to the same
 * double. Infinities are written "Infinity" and "-Infinity", not-a-number "NaN" (the forms that
 * {@link Double#parseDouble} reads).
 */
public class AlbiDoubleFormat
{
	public AlbiDoubleFormat()
	{
	}

	/**
	 * @param value a number
	 * @return its text
	 */
	public String format(final double value)
	{
		if (Double.isNaN(value))
			return "NaN";
		if (Double.isInfinite(value))
			return value > 0 ? "Infinity" : "-Infinity";
		return Double.toString(value);
	}
}
