/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.engine;

import com.total.albizia.api.AlbiCCF;
import com.total.albizia.expression.Expression;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of common cause failures as read in the DAG.
 */
public final class CcfDefinition
{
	final String			_name;
	final List<Node>		_members	= new ArrayList<>();
	AlbiCCF.Type			_type;
	final List<Expression>	_factors	= new ArrayList<>();
	Expression				_law;
	Expression				_lethalLaw;
	Expression				_nonLethalLaw;
	final int				_line;

	CcfDefinition(final String name, final int line)
	{
		_name = name;
		_line = line;
	}

	/** @return the name of the group */
	public String getName()
	{
		return _name;
	}

	/** @return the members */
	public List<Node> getMembers()
	{
		return _members;
	}

	/** @return the model */
	public AlbiCCF.Type getType()
	{
		return _type;
	}
}
