package Bool.Computation.Cuts.Filters;

import Bool.Computation.Cuts.Order;

/**
 * The filters on the cuts, combined with AND or OR. Without filter every cut is kept.
 */
public class FilterCutsCompositeCut extends FilterCutsComposite implements FilterCut
{
	public FilterCutsCompositeCut(final int association)
	{
		super(association);
	}

	@Override
	public boolean matchFilter(final Order order, final int cutIdx)
	{
		// An empty group keeps every cut, even with OR.
		if (_filters.isEmpty())
			return true;
		final boolean or = isOr();
		for (FilterCuts filter : _filters)
		{
			// AND stops at the first miss and OR at the first match, so later filters may not run.
			final boolean match = ((FilterCut) filter).matchFilter(order, cutIdx);
			if (or && match)
				return true;
			if (!or && !match)
				return false;
		}
		// After the loop, AND has matched every filter and OR has matched none.
		return !or;
	}
}
