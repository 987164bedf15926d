package Bool.Computation.Cuts.Sorters;

import Bool.Computation.Cuts.Cut;

import java.util.Comparator;

/**
 * Sorts the cuts by ascending order, then by decreasing probability, then in the alphanumeric order of their literals.
 */
public class OrderProbaAlphaNumCutsComparator implements Comparator<Cut>
{
	private final int _sizeOfIndex;

	/** @param sizeOfIndex size of an index of the cuts, in bits */
	public OrderProbaAlphaNumCutsComparator(final int sizeOfIndex)
	{
		_sizeOfIndex = sizeOfIndex;
	}

	@Override
	public int compare(final Cut c1, final Cut c2)
	{
		// Probability is compared only within one order, NaN last.
		int cmp = CutSorters.compareOrder(c1, c2);
		if (cmp == 0)
			cmp = CutSorters.compareProba(c1, c2);
		// Literals break the remaining ties, so equal probabilities keep a fixed order.
		return cmp != 0 ? cmp : CutSorters.compareAlpha(c1, c2, _sizeOfIndex);
	}
}
