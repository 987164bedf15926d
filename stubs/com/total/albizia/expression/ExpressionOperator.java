/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.expression;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An operation of arithmetic: + - * / ^ between two expressions, or the opposite of one.
 */
public class ExpressionOperator extends Expression
{
	/** The operations. */
	public enum Op
	{
		ADD("+", 1), SUB("-", 1), MUL("*", 2), DIV("/", 2), POW("^", 3), NEG("-", 4);

		private final String	_symbol;
		private final int		_priority;

		private Op(final String symbol, final int priority)
		{
			_symbol = symbol;
			_priority = priority;
		}

		/** @return the symbol of the operation */
		public String getSymbol()
		{
			return _symbol;
		}
	}

	private final Op				_op;
	private final List<Expression>	_args;

	/** A binary operation. */
	public ExpressionOperator(final Op op, final Expression left, final Expression right)
	{
		_op = op;
		_args = Collections.unmodifiableList(Arrays.asList(left, right));
	}

	/** The opposite of an expression. */
	public ExpressionOperator(final Expression operand)
	{
		_op = Op.NEG;
		_args = Collections.singletonList(operand);
	}

	/** @return the operation */
	public Op getOp()
	{
		return _op;
	}

	@Override
	public List<Expression> getArguments()
	{
		return _args;
	}

	@Override
	protected double compute()
	{
		final double a = _args.get(0).getValue();
		if (_op == Op.NEG)
			return -a;
		final double b = _args.get(1).getValue();
		switch (_op)
		{
			case ADD:
				return a + b;
			case SUB:
				return a - b;
			case MUL:
				// 0 times infinity is 0 here: a nil factor cancels an infinite rate
				if (a == 0.0 || b == 0.0)
					return 0.0;
				return a * b;
			case DIV:
				return a / b;
			case POW:
				return Math.pow(a, b);
			default:
				return Double.NaN;
		}
	}

	/**
	 * @param a an expression
	 * @param b an expression
	 * @return their product, simplified when one is the constant 1
	 */
	public static Expression times(final Expression a, final Expression b)
	{
		if (a instanceof ExpressionConstant && a.getValue() == 1.0)
			return b;
		if (b instanceof ExpressionConstant && b.getValue() == 1.0)
			return a;
		return new ExpressionOperator(Op.MUL, a, b);
	}

	@Override
	public void print(final StringBuilder sb)
	{
		if (_op == Op.NEG)
		{
			sb.append('-');
			printOperand(sb, _args.get(0), true);
			return;
		}
		printOperand(sb, _args.get(0), false);
		sb.append(_op.getSymbol());
		printOperand(sb, _args.get(1), _op == Op.SUB || _op == Op.DIV || _op == Op.POW);
	}

	private void printOperand(final StringBuilder sb, final Expression arg, final boolean right)
	{
		boolean parenthesis = false;
		if (arg instanceof ExpressionOperator)
		{
			final Op inner = ((ExpressionOperator) arg)._op;
			parenthesis = inner._priority < _op._priority || (right && inner._priority == _op._priority)
					|| (_op == Op.POW && inner._priority <= _op._priority);
		}
		else if (arg instanceof ExpressionConstant)
			parenthesis = arg.getValue() < 0;
		else if (arg instanceof ExpressionBuiltIn && ((ExpressionBuiltIn) arg).isLaw())
			parenthesis = true;
		if (parenthesis)
			sb.append('(');
		arg.print(sb);
		if (parenthesis)
			sb.append(')');
	}
}
