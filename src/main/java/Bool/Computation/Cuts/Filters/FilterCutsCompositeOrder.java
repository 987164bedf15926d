package Bool.Computation.Cuts.Filters;

import Bool.Computation.Cuts.Order;

/**
 * The filters on the orders, combined with AND or OR. Without filter every order is kept.
 */
public class FilterCutsCompositeOrder extends FilterCutsComposite implements FilterOrder
{
	public FilterCutsCompositeOrder(final int association)
	{
		super(association);
	}

	@Override
	public boolean matchFilter(final Order order)
	{
		// An empty group keeps every order, whatever the association.
		if (_filters.isEmpty())
			return true;
		final boolean or = isOr();
		for (FilterCuts filter : _filters)
		{
			// AND stops at the first miss and OR at the first match.
			final boolean match = ((FilterOrder) filter).matchFilter(order);
			if (or && match)
				return true;
			if (!or && !match)
				return false;
		}
		// Reached when AND matched every filter or OR matched none.
		return !or;
	}
}
