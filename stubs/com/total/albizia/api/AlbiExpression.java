/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.api;

import java.util.Set;

/**
 * An expression of the engine: a number, a parameter, a calculation, or a failure law whose value
 * is the probability that its item is failed (unavailability) at the current mission time.
 * <p>
 * Values are computed on demand and kept: {@link #clearValue()} forgets them (the kept values of
 * the sub-expressions too), so that a change of the mission time or of a parameter is seen by the
 * next {@link #getValue()}.
 */
public interface AlbiExpression
{
	/**
	 * Checks the expression: arguments in their ranges, parameters defined, no loop.
	 *
	 * @param handler receives the errors and warnings
	 * @param store the store whose parameters the expression uses, null for a lone expression
	 */
	void verify(AlbiErrorHandler handler, AlbiStore store);

	/**
	 * Prepares the computations: the parameters are bound to the store (when one is given), the
	 * values kept are forgotten, and the laws that solve a model (Markov graphs) build it.
	 *
	 * @param store the store whose parameters the expression uses, null for a lone expression
	 * @param times the times of the computation when known (the {@link Number}s of the set are
	 *        read, other elements are ignored); may be empty
	 * @param props the properties of the computation
	 */
	void prepareCompute(AlbiStore store, Set<?> times, AlbiProperties props);

	/** @return the value at the current mission time (NaN when it cannot be computed) */
	double getValue();

	/** Forgets the values kept by this expression and its sub-expressions. */
	void clearValue();

	/**
	 * Adds the times where the value is not smooth (tests, steps of a table, start of a Weibull
	 * law...) that lie between from and to (both included).
	 *
	 * @param points receives the times
	 * @param from start of the interval
	 * @param to end of the interval
	 */
	void addSingularPoints(Set<Double> points, double from, double to);

	/** @return the text of the expression, in the language of the DAG */
	@Override
	String toString();
}
