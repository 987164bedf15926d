/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.api;

/**
 * A variable of a store: a leaf (a basic event, with its failure law) or a gate defined by a
 * formula of other variables.
 */
public interface AlbiNode
{
	/**
	 * @return the name of the variable as written in the DAG: bare when it is an identifier
	 *         (a letter then letters, digits, '_', '.' or '-'), between single quotes otherwise
	 */
	String getName();

	/**
	 * @param attName the name of an attribute
	 * @return its value as text (a text attribute without its quotes), null when the variable does
	 *         not have it
	 */
	String getAttribute(String attName);

	/** @return true for a leaf (a variable that no formula defines) */
	boolean isLeaf();

	/** @return the failure law of a leaf, null when it has none (and for a gate) */
	AlbiExpression getLaw();
}
