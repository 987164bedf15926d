/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.api;

/**
 * The expression of a failure law computed on a Markov graph (the laws of M out of N redundancies):
 * its value is the probability to be in an unavailable state of the graph.
 */
public interface AlbiExpressionMarkov extends AlbiExpression
{
	/**
	 * @return the graph of the law (built by {@link #prepareCompute} when not yet built)
	 */
	AlbiMarkov getMarkStore();
}
