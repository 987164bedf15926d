package Bool.Computation.Cuts.Filters;

import Bool.Computation.Cuts.Order;

/**
 * A filter on the orders of the cut sets: a whole block of cuts of one order is kept or not.
 */
public interface FilterOrder extends FilterCuts
{
	/**
	 * @param order a block of cuts
	 * @return true when its cuts are kept
	 */
	boolean matchFilter(Order order);
}
