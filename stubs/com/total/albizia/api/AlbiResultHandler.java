/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.api;

import java.io.IOException;

/**
 * Receives the values of a result of the engine, played by
 * {@link AlbiBDD#playMeasure}. For a series of values over time the engine
 * calls, in this order:
 * <pre>
 * startElement(ELEMENT_MEASURE, measure)
 *   for each time t: startElement(ELEMENT_TIME, t)  playValue(value at t)  endElement(ELEMENT_TIME, t)
 * endElement(ELEMENT_MEASURE, measure)
 * </pre>
 * where the user data of the time elements is the time (a {@link Double}, in hours) and the one of
 * the measure elements is the {@link AlbiBDD.Measure} played.
 */
public interface AlbiResultHandler
{
	/** Name of the element that holds a series of values. */
	String	ELEMENT_MEASURE	= "Measure";
	/** Name of the element of the value at one time. */
	String	ELEMENT_TIME	= "Time";

	/** What a writer of the results shows beside the value of a point. */
	enum Displayable
	{
		/** The smallest value. */
		MIN,
		/** The largest value. */
		MAX,
		/** The mean of the value over time, from 0 to the time of the point. */
		MEAN,
		/** The integral of the value over time, from 0 to the time of the point. */
		SUM
	}

	/**
	 * @param balise the name of the element
	 * @param userdata its data (see the class comment)
	 * @throws IOException when writing fails
	 */
	void startElement(String balise, Object userdata) throws IOException;

	/**
	 * @param balise the name of the element
	 * @param userdata its data (see the class comment)
	 * @throws IOException when writing fails
	 */
	void endElement(String balise, Object userdata) throws IOException;

	/**
	 * @param result the value of the current point
	 * @throws IOException when writing fails
	 */
	void playValue(AlbiResultMagn result) throws IOException;
}
