package Bool.Computation.Cuts.Sorters;

import Bool.Computation.Cuts.Cut;

import java.util.Comparator;

/**
 * Sorts the cuts by decreasing frequency, then by ascending order.
 */
public class FreqOrderCutsComparator implements Comparator<Cut>
{
	@Override
	public int compare(final Cut c1, final Cut c2)
	{
		// Cuts of equal frequency, NaN included, are ordered by fewer literals.
		final int cmp = CutSorters.compareFreq(c1, c2);
		return cmp != 0 ? cmp : CutSorters.compareOrder(c1, c2);
	}
}
