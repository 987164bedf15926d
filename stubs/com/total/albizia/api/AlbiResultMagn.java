/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.api;

/**
 * A value of a result at one point of time: the value, its mean and its integral over time from 0
 * to the point and, when the uncertainties of the parameters are propagated, the statistics of
 * the value over the samples ("sensibility" result).
 */
public interface AlbiResultMagn
{
	/** @return the value (the mean over the samples for a sensibility result) */
	double getValue();

	/** @return the mean of the value over time, from 0 to the point (0 when not computed) */
	double getMeanValue();

	/** @return the integral of the value over time, from 0 to the point (0 when not computed) */
	double getSumValue();

	/** @return true when the value comes from the propagation of uncertainties */
	boolean isSensibilityResult();

	/** @return the mean of the samples */
	double getSensibilityMean();

	/** @return the standard deviation of the samples */
	double getSensibilityStdDev();

	/**
	 * @return the quantiles of the samples: q[0] the smallest sample, q[q.length-1] the largest,
	 *         q[i] the quantile of order i/(q.length-1); null when not computed
	 */
	double[] getSensibilityQuantiles();

	/**
	 * A value held as given.
	 */
	class Default implements AlbiResultMagn
	{
		private final double	_value;
		private final double	_mean;
		private final double	_sum;
		private final boolean	_sensibility;
		private final double	_stdDev;
		private final double[]	_quantiles;

		/** A plain value. */
		public Default(final double value, final double mean, final double sum)
		{
			this(value, mean, sum, false, 0.0, null);
		}

		/** A value with its statistics over samples. */
		public Default(final double value, final double mean, final double sum, final boolean sensibility,
				final double stdDev, final double[] quantiles)
		{
			_value = value;
			_mean = mean;
			_sum = sum;
			_sensibility = sensibility;
			_stdDev = stdDev;
			_quantiles = quantiles == null ? null : quantiles.clone();
		}

		@Override
		public double getValue()
		{
			return _value;
		}

		@Override
		public double getMeanValue()
		{
			return _mean;
		}

		@Override
		public double getSumValue()
		{
			return _sum;
		}

		@Override
		public boolean isSensibilityResult()
		{
			return _sensibility;
		}

		@Override
		public double getSensibilityMean()
		{
			return _value;
		}

		@Override
		public double getSensibilityStdDev()
		{
			return _stdDev;
		}

		@Override
		public double[] getSensibilityQuantiles()
		{
			return _quantiles == null ? null : _quantiles.clone();
		}

		@Override
		public String toString()
		{
			return String.valueOf(_value);
		}
	}
}
