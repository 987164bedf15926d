/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.api;

/**
 * Thrown when a computation is stopped at the request of its caller
 * ({@link AlbiControlCompute#requestStop()}, or a filter of the cut sets).
 */
public class AlbiStopComputeException extends Exception
{
	private static final long serialVersionUID = 1L;

	public AlbiStopComputeException()
	{
		super("Computation stopped");
	}

	public AlbiStopComputeException(final String message)
	{
		super(message);
	}
}
