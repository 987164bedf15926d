/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.api;

import java.io.IOException;
import java.io.Writer;

/**
 * The writer of the results of the engine: a {@link Writer} over another one, that carries the
 * format of the numbers written.
 */
public class AlbiWriter extends Writer
{
	private final Writer			_out;
	private final AlbiDoubleFormat	_format	= new AlbiDoubleFormat();

	/**
	 * @param out the destination
	 */
	public AlbiWriter(final Writer out)
	{
		super(out);
		_out = out;
	}

	/** @return the format of the numbers */
	public AlbiDoubleFormat getNumberFormat()
	{
		return _format;
	}

	@Override
	public void write(final char[] cbuf, final int off, final int len) throws IOException
	{
		_out.write(cbuf, off, len);
	}

	@Override
	public void write(final String str, final int off, final int len) throws IOException
	{
		_out.write(str, off, len);
	}

	@Override
	public void flush() throws IOException
	{
		_out.flush();
	}

	@Override
	public void close() throws IOException
	{
		_out.close();
	}
}
