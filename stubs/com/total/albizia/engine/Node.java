/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.engine;

import com.total.albizia.api.AlbiExpression;
import com.total.albizia.api.AlbiNode;
import com.total.albizia.expression.Expression;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A variable of a store: a leaf with its law, or a gate with its formula, and its attributes.
 */
public final class Node implements AlbiNode
{
	private final String				_name;
	private final int					_serial;
	private Formula						_definition;
	private Expression					_law;
	private final Map<String, String>	_attributes	= new LinkedHashMap<>();
	/** Line of the definition or of the law, for the messages. */
	private int							_line		= -1;

	Node(final String name, final int serial)
	{
		_name = name;
		_serial = serial;
	}

	@Override
	public String getName()
	{
		return _name;
	}

	/** @return the rank of the first appearance of the variable in its store */
	public int getSerial()
	{
		return _serial;
	}

	@Override
	public String getAttribute(final String attName)
	{
		return _attributes.get(attName);
	}

	/** @return the attributes (name to value) */
	public Map<String, String> getAttributes()
	{
		return Collections.unmodifiableMap(_attributes);
	}

	/** Sets an attribute (null removes it). */
	public void setAttribute(final String attName, final String value)
	{
		if (value == null)
			_attributes.remove(attName);
		else
			_attributes.put(attName, value);
	}

	/** @return true when the attribute is "true" (in any case) */
	public boolean isAttributeTrue(final String attName)
	{
		final String v = _attributes.get(attName);
		return v != null && v.equalsIgnoreCase("true");
	}

	@Override
	public boolean isLeaf()
	{
		return _definition == null;
	}

	/** @return the formula of a gate, null for a leaf */
	public Formula getDefinition()
	{
		return _definition;
	}

	void setDefinition(final Formula definition)
	{
		_definition = definition;
	}

	@Override
	public AlbiExpression getLaw()
	{
		return _law;
	}

	/** @return the law of a leaf, null when none */
	public Expression getLawExpression()
	{
		return _law;
	}

	void setLaw(final Expression law)
	{
		_law = law;
	}

	int getLine()
	{
		return _line;
	}

	void setLine(final int line)
	{
		_line = line;
	}

	@Override
	public String toString()
	{
		return _name;
	}
}
