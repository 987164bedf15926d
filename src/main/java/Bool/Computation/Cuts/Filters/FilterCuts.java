package Bool.Computation.Cuts.Filters;

/**
 * A filter of the cut sets, built from the row filters of the cut-set table
 * ({@link FactoryCutFilters}): on the orders ({@link FilterOrder}), on the cuts ({@link FilterCut})
 * or on the events ({@link FilterEvt}).
 */
public interface FilterCuts
{
	/**
	 * @return true when the filter keeps everything (an empty group)
	 */
	default boolean isEmpty()
	{
		return false;
	}
}
