/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A boolean formula of the DAG: a constant, a variable, a negation, a conjunction, a
 * disjunction, a cardinality ({@code @(k,[...])}: k true at least; {@code @([k,l],[...])}: between
 * k and l true), or an if-then-else ({@code (c ? a : b)}).
 */
public final class Formula
{
	/** Kinds of formula. */
	public enum Kind
	{
		CONST, VAR, NOT, AND, OR, CARD, ITE
	}

	private final Kind			_kind;
	private final boolean		_value;
	private final Node			_var;
	private final List<Formula>	_args;
	private final int			_min;
	private final int			_max;

	private Formula(final Kind kind, final boolean value, final Node var, final List<Formula> args, final int min,
			final int max)
	{
		_kind = kind;
		_value = value;
		_var = var;
		_args = args == null ? Collections.<Formula> emptyList() : Collections.unmodifiableList(new ArrayList<>(args));
		_min = min;
		_max = max;
	}

	/** @return the constant true or false */
	public static Formula constant(final boolean value)
	{
		return new Formula(Kind.CONST, value, null, null, 0, 0);
	}

	/** @return the variable */
	public static Formula var(final Node node)
	{
		return new Formula(Kind.VAR, false, node, null, 0, 0);
	}

	/** @return the negation */
	public static Formula not(final Formula f)
	{
		return new Formula(Kind.NOT, false, null, Collections.singletonList(f), 0, 0);
	}

	/** @return the conjunction (true when empty) */
	public static Formula and(final List<Formula> args)
	{
		return new Formula(Kind.AND, false, null, args, 0, 0);
	}

	/** @return the disjunction (false when empty) */
	public static Formula or(final List<Formula> args)
	{
		return new Formula(Kind.OR, false, null, args, 0, 0);
	}

	/** @return true when between min and max (both included) of the arguments are true */
	public static Formula card(final int min, final int max, final List<Formula> args)
	{
		return new Formula(Kind.CARD, false, null, args, min, max);
	}

	/** @return if c then a else b */
	public static Formula ite(final Formula c, final Formula a, final Formula b)
	{
		final List<Formula> args = new ArrayList<>();
		args.add(c);
		args.add(a);
		args.add(b);
		return new Formula(Kind.ITE, false, null, args, 0, 0);
	}

	public Kind getKind()
	{
		return _kind;
	}

	public boolean getValue()
	{
		return _value;
	}

	public Node getVar()
	{
		return _var;
	}

	public List<Formula> getArgs()
	{
		return _args;
	}

	public int getMin()
	{
		return _min;
	}

	public int getMax()
	{
		return _max;
	}

	/** @return true when a negation or a non monotone operator appears (the variables not followed) */
	public boolean hasNonMonotoneOperator()
	{
		switch (_kind)
		{
			case NOT:
			case ITE:
				return true;
			case CARD:
				if (_max < _args.size())
					return true;
				break;
			default:
				break;
		}
		for (Formula f : _args)
		{
			if (f.hasNonMonotoneOperator())
				return true;
		}
		return false;
	}

	/** Adds the variables of the formula to the list (each once, in order of appearance). */
	public void collectVariables(final List<Node> vars)
	{
		if (_kind == Kind.VAR)
		{
			if (!vars.contains(_var))
				vars.add(_var);
			return;
		}
		for (Formula f : _args)
			f.collectVariables(vars);
	}

	/** Writes the formula in the language of the DAG. */
	public void print(final StringBuilder sb)
	{
		switch (_kind)
		{
			case CONST:
				sb.append(_value ? '1' : '0');
				break;
			case VAR:
				sb.append(_var.getName());
				break;
			case NOT:
				sb.append('-');
				printOperand(sb, _args.get(0));
				break;
			case AND:
			case OR:
				if (_args.isEmpty())
				{
					sb.append(_kind == Kind.AND ? '1' : '0');
					break;
				}
				sb.append('(');
				for (int i = 0; i < _args.size(); i++)
				{
					if (i > 0)
						sb.append(_kind == Kind.AND ? " & " : " | ");
					_args.get(i).print(sb);
				}
				sb.append(')');
				break;
			case CARD:
				sb.append("@(");
				if (_max >= _args.size())
					sb.append(_min);
				else
					sb.append('[').append(_min).append(", ").append(_max).append(']');
				sb.append(", [");
				for (int i = 0; i < _args.size(); i++)
				{
					if (i > 0)
						sb.append(", ");
					_args.get(i).print(sb);
				}
				sb.append("])");
				break;
			case ITE:
				sb.append('(');
				_args.get(0).print(sb);
				sb.append(" ? ");
				_args.get(1).print(sb);
				sb.append(" : ");
				_args.get(2).print(sb);
				sb.append(')');
				break;
			default:
				break;
		}
	}

	private static void printOperand(final StringBuilder sb, final Formula f)
	{
		if (f._kind == Kind.VAR || f._kind == Kind.CONST || f._kind == Kind.NOT)
			f.print(sb);
		else
		{
			final int len = sb.length();
			f.print(sb);
			if (sb.charAt(len) != '(')
			{
				sb.insert(len, '(');
				sb.append(')');
			}
		}
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		print(sb);
		return sb.toString();
	}
}
