/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.api;

/**
 * A handler of results that is told what is shown beside the values. Before playing a series, the
 * engine calls {@link #setDisplay(AlbiResultHandler.Displayable, boolean)} for each
 * {@link AlbiResultHandler.Displayable} that its properties set
 * ({@link AlbiProperties#PROP_DISPLAY_MEAN}...); the others are left as the handler has them.
 */
public interface AlbiResultDefineHandler extends AlbiResultHandler
{
	/**
	 * @param dsp what is shown
	 * @param value true to show it
	 */
	void setDisplay(AlbiResultHandler.Displayable dsp, boolean value);
}
