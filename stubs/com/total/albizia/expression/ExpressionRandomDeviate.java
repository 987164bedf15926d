/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.expression;

import com.total.albizia.api.AlbiErrorHandler;

import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A random deviate: the uncertainty of a parameter, written {@code lognormal(median, error factor)}
 * (or {@code lognormal median, error factor} in a law). Its value is the last sample drawn
 * ({@link #sample(Random)}), or the mean of the distribution when none is drawn
 * ({@link #resetSample()}).
 */
public class ExpressionRandomDeviate extends Expression
{
	/** The distributions. */
	public enum Type
	{
		/** Uniform between a minimum and a maximum. */
		UNIFORM("uniform"),
		/** Normal of a mean and a standard deviation. */
		NORMAL("normal"),
		/** Lognormal of a median and an error factor (ratio of the 95% quantile to the median). */
		LOGNORMAL("lognormal"),
		/** Discrete: values with their weights, v1, p1, v2, p2... */
		HISTOGRAM("histogram");

		private final String _exportName;

		private Type(final String exportName)
		{
			_exportName = exportName;
		}

		/** @return the keyword of the distribution in the DAG */
		public String getExportName()
		{
			return _exportName;
		}

		/**
		 * @param name a keyword
		 * @return the distribution of this keyword, null when none
		 */
		public static Type fromExportName(final String name)
		{
			for (Type t : values())
			{
				if (t._exportName.equals(name))
					return t;
			}
			return null;
		}
	}

	/** Quantile 95% of the standard normal law. */
	private static final double	Z95			= 1.6448536269514722;

	private final Type				_type;
	private final List<Expression>	_args;
	private boolean					_sampled	= false;
	private double					_sample;

	/**
	 * @param type the distribution
	 * @param args its parameters
	 */
	public ExpressionRandomDeviate(final Type type, final List<? extends Expression> args)
	{
		_type = type;
		_args = Collections.unmodifiableList(copy(args));
	}

	/** @return the distribution */
	public Type getType()
	{
		return _type;
	}

	@Override
	public List<Expression> getArguments()
	{
		return _args;
	}

	@Override
	protected void verifySelf(final AlbiErrorHandler handler)
	{
		final int n = _args.size();
		switch (_type)
		{
			case UNIFORM:
				if (n != 2 || !(_args.get(0).getValue() <= _args.get(1).getValue()))
					handler.addError("uniform(min, max) expected: " + this);
				break;
			case NORMAL:
				if (n != 2 || !(_args.get(1).getValue() >= 0))
					handler.addError("normal(mean, standard deviation) expected: " + this);
				break;
			case LOGNORMAL:
				if (n != 2 || !(_args.get(0).getValue() > 0) || !(_args.get(1).getValue() >= 1))
					handler.addError("lognormal(median > 0, error factor >= 1) expected: " + this);
				break;
			case HISTOGRAM:
				if (n == 0 || n % 2 != 0)
					handler.addError("histogram(value, weight, ...) expected: " + this);
				break;
			default:
				break;
		}
	}

	/**
	 * Draws a new value.
	 *
	 * @param random the generator
	 */
	public void sample(final Random random)
	{
		_sample = draw(random);
		_sampled = true;
		clearOwnValue();
	}

	/** Forgets the sample: the value is the mean again. */
	public void resetSample()
	{
		_sampled = false;
		clearOwnValue();
	}

	private double draw(final Random random)
	{
		switch (_type)
		{
			case UNIFORM:
			{
				final double a = _args.get(0).getValue();
				final double b = _args.get(1).getValue();
				return a + (b - a) * random.nextDouble();
			}
			case NORMAL:
				return _args.get(0).getValue() + _args.get(1).getValue() * random.nextGaussian();
			case LOGNORMAL:
			{
				final double sigma = Math.log(_args.get(1).getValue()) / Z95;
				return _args.get(0).getValue() * Math.exp(sigma * random.nextGaussian());
			}
			case HISTOGRAM:
			{
				double total = 0;
				for (int i = 1; i < _args.size(); i += 2)
					total += _args.get(i).getValue();
				double u = random.nextDouble() * total;
				for (int i = 1; i < _args.size(); i += 2)
				{
					u -= _args.get(i).getValue();
					if (u <= 0)
						return _args.get(i - 1).getValue();
				}
				return _args.get(_args.size() - 2).getValue();
			}
			default:
				return Double.NaN;
		}
	}

	/** @return the mean of the distribution */
	public double getMean()
	{
		switch (_type)
		{
			case UNIFORM:
				return 0.5 * (_args.get(0).getValue() + _args.get(1).getValue());
			case NORMAL:
				return _args.get(0).getValue();
			case LOGNORMAL:
			{
				final double sigma = Math.log(_args.get(1).getValue()) / Z95;
				return _args.get(0).getValue() * Math.exp(0.5 * sigma * sigma);
			}
			case HISTOGRAM:
			{
				double total = 0;
				double sum = 0;
				for (int i = 1; i < _args.size(); i += 2)
				{
					total += _args.get(i).getValue();
					sum += _args.get(i).getValue() * _args.get(i - 1).getValue();
				}
				return total == 0 ? Double.NaN : sum / total;
			}
			default:
				return Double.NaN;
		}
	}

	@Override
	protected double compute()
	{
		return _sampled ? _sample : getMean();
	}

	@Override
	public void print(final StringBuilder sb)
	{
		sb.append(_type.getExportName()).append('(');
		for (int i = 0; i < _args.size(); i++)
		{
			if (i > 0)
				sb.append(", ");
			_args.get(i).print(sb);
		}
		sb.append(')');
	}
}
