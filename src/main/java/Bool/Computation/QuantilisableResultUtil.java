package Bool.Computation;

import Util.Appl.Option.OptionsToolsInterface;

/**
 * Helpers of the results computed with the propagation of the uncertainties. Not instantiable.
 */
public final class QuantilisableResultUtil
{
	private QuantilisableResultUtil()
	{
	}

	/**
	 * Number of intervals between the quantiles of the samples, so that the quantiles 1 and n-1 are
	 * the bounds of the confidence interval asked ("Aralia"/"ConfPercent"): 90 % gives 20
	 * intervals (steps of 5 %), 95 % gives 40, 80 % gives 10. The number is never below 2.
	 *
	 * @param opts the computation options
	 * @return the number of intervals
	 */
	public static int getNbOfItvQuantilesProba(final OptionsToolsInterface opts)
	{
		double conf = 90.0;
		// Accepts a number or its text; a missing or unparsable value keeps 90 %.
		final Object prop = opts == null ? null : opts.getProperty("Aralia", "ConfPercent");
		if (prop instanceof Number)
			conf = ((Number) prop).doubleValue();
		else if (prop != null)
		{
			try
			{
				conf = Double.parseDouble(prop.toString().trim());
			}
			catch (NumberFormatException e)
			{
				conf = 90.0;
			}
		}
		// This test also catches NaN: outside (0, 100) the minimum of 2 intervals is used.
		if (!(conf > 0.0 && conf < 100.0))
			return 2;
		// For 95 %, the step is 2.5 and 100/2.5 gives 40 intervals.
		final double step = (100.0 - conf) / 2.0;
		return Math.max(2, (int) Math.round(100.0 / step));
	}

	/**
	 * Quantiles of samples: the samples are sorted, the quantile k is read at the rank
	 * k*(n-1)/nbItv, linearly between two samples.
	 *
	 * @param samples the samples (sorted by this method)
	 * @param nbItv number of intervals between the quantiles
	 * @return nbItv+1 quantiles, null without sample
	 */
	public static double[] computeQuantiles(final double[] samples, final int nbItv)
	{
		if (samples == null || samples.length == 0)
			return null;
		// Sorts the caller's array in place.
		java.util.Arrays.sort(samples);
		final double[] quantiles = new double[nbItv + 1];
		final int n = samples.length;
		for (int k = 0; k <= nbItv; k++)
		{
			// nbItv must be at least 1. For n = 3 and nbItv = 4, k = 1 gives rank 0.5, the
			// midpoint of the two smallest samples.
			final double rank = (double) k * (n - 1) / nbItv;
			final int low = (int) Math.floor(rank);
			// At k = nbItv the rank is exactly n-1; the clamp keeps high inside the array, and
			// frac is 0.
			final int high = Math.min(n - 1, low + 1);
			final double frac = rank - low;
			quantiles[k] = samples[low] + frac * (samples[high] - samples[low]);
		}
		return quantiles;
	}
}
