/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.expression;

import com.total.albizia.api.AlbiErrorHandler;

import java.util.Collections;
import java.util.List;

/**
 * A reference to a parameter of a store ({@code parameter name = expression;}): its value is the
 * value of the definition of the parameter, bound when the store is loaded.
 */
public class ExpressionParameter extends Expression
{
	private final String	_name;
	private Expression		_definition;

	/**
	 * @param name the name of the parameter (as written in the DAG)
	 */
	public ExpressionParameter(final String name)
	{
		_name = name;
	}

	/** @return the name of the parameter */
	public String getName()
	{
		return _name;
	}

	/** @param definition the expression of the parameter */
	public void setDefinition(final Expression definition)
	{
		_definition = definition;
		clearOwnValue();
	}

	/** @return the expression of the parameter, null when not bound */
	public Expression getDefinition()
	{
		return _definition;
	}

	@Override
	public List<Expression> getArguments()
	{
		return _definition == null ? Collections.<Expression> emptyList() : Collections.singletonList(_definition);
	}

	@Override
	protected void verifySelf(final AlbiErrorHandler handler)
	{
		if (_definition == null)
			handler.addError("Unknown parameter " + _name);
	}

	@Override
	protected double compute()
	{
		return _definition == null ? Double.NaN : _definition.getValue();
	}

	@Override
	public void print(final StringBuilder sb)
	{
		sb.append(_name);
	}
}
