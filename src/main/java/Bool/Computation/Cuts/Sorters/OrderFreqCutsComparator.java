package Bool.Computation.Cuts.Sorters;

import Bool.Computation.Cuts.Cut;

import java.util.Comparator;

/**
 * Sorts the cuts by ascending order, then by decreasing frequency.
 */
public class OrderFreqCutsComparator implements Comparator<Cut>
{
	@Override
	public int compare(final Cut c1, final Cut c2)
	{
		// Within one order, higher frequency first and NaN last.
		final int cmp = CutSorters.compareOrder(c1, c2);
		return cmp != 0 ? cmp : CutSorters.compareFreq(c1, c2);
	}
}
