/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia;

/**
 * Shared constants of the engine.
 */
public final class Resources
{
	/** End of line written by the engine and by the writers of its results. */
	public static final String CR = "\n";

	private Resources()
	{
	}
}
