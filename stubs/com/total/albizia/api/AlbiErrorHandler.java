/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Collects the errors and warnings of an operation of the engine (loading, expansion, check of
 * an expression...).
 */
public class AlbiErrorHandler implements Iterable<AlbiError>
{
	private final List<AlbiError> _errors = new ArrayList<>();

	public AlbiErrorHandler()
	{
	}

	/** Adds a message. */
	public void add(final AlbiError error)
	{
		if (error != null)
			_errors.add(error);
	}

	/** Adds an error. */
	public void addError(final String message)
	{
		add(new AlbiError(false, message));
	}

	/** Adds a warning. */
	public void addWarning(final String message)
	{
		add(new AlbiError(true, message));
	}

	/** @return true when no message was added */
	public boolean isEmpty()
	{
		return _errors.isEmpty();
	}

	/** @return true when one message at least is an error */
	public boolean containsErrors()
	{
		for (AlbiError e : _errors)
		{
			if (!e.isWarning())
				return true;
		}
		return false;
	}

	@Override
	public Iterator<AlbiError> iterator()
	{
		return Collections.unmodifiableList(_errors).iterator();
	}

	/** One message per line. */
	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		for (AlbiError e : _errors)
		{
			if (sb.length() > 0)
				sb.append('\n');
			sb.append(e.toString());
		}
		return sb.toString();
	}
}
