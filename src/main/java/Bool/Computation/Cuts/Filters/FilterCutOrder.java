package Bool.Computation.Cuts.Filters;

import Bool.Computation.Cuts.CutsBytesHelperByOrder;
import Bool.Computation.Cuts.Order;

/**
 * Filter on the order of the cuts (column 0 of the cut-set table).
 */
public class FilterCutOrder extends FilterCutsColumnNumber implements FilterOrder
{
	public FilterCutOrder(final CutsBytesHelperByOrder helper, final int actionIdx, final int order)
	{
		super(helper, actionIdx, order);
	}

	@Override
	public boolean matchFilter(final Order order)
	{
		// Matches a whole block, so all cuts of one order are kept or dropped together.
		return matchFilter(Double.valueOf(order.order));
	}
}
