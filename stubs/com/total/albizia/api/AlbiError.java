/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.api;

/**
 * A message of the engine: an error, or a warning that does not stop the work.
 */
public class AlbiError
{
	private final boolean	_warning;
	private final String	_message;
	private final String	_buffer;
	private final int		_line;

	/**
	 * @param warning true for a warning
	 * @param message the text
	 */
	public AlbiError(final boolean warning, final String message)
	{
		this(warning, message, null, -1);
	}

	/**
	 * @param warning true for a warning
	 * @param message the text
	 * @param buffer the name of the buffer read (null when none)
	 * @param line the line of the buffer (1 based, -1 when unknown)
	 */
	public AlbiError(final boolean warning, final String message, final String buffer, final int line)
	{
		_warning = warning;
		_message = message == null ? "" : message;
		_buffer = buffer;
		_line = line;
	}

	/** @return true for a warning, false for an error */
	public boolean isWarning()
	{
		return _warning;
	}

	/** @return the text of the message, without its place */
	public String getMessage()
	{
		return _message;
	}

	/** @return the line of the buffer (1 based), -1 when unknown */
	public int getLine()
	{
		return _line;
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append(_warning ? "Warning" : "Error");
		if (_buffer != null || _line > 0)
		{
			sb.append(" (");
			if (_buffer != null)
				sb.append(_buffer);
			if (_line > 0)
				sb.append(_buffer != null ? ", " : "").append("line ").append(_line);
			sb.append(')');
		}
		sb.append(": ").append(_message);
		return sb.toString();
	}
}
