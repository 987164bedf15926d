package Bool.Computation.Cuts.Filters;

import Bool.Computation.Cuts.Order;

/**
 * A filter on each cut set (its text, probability, frequency).
 */
public interface FilterCut extends FilterCuts
{
	/**
	 * @param order the block of the cut
	 * @param cutIdx index of the cut in its block
	 * @return true when the cut is kept
	 */
	boolean matchFilter(Order order, int cutIdx);
}
