package Bool.Computation.Cuts;

/**
 * A block of cut sets of the same order (number of literals), as stored by the cut-set helpers:
 * the order, the number of its cuts, and the number of cuts of all the smaller orders (the global
 * index of its first cut).
 */
public class Order
{
	/** Number of literals of each cut of the block. */
	public int	order;
	/** Number of cuts of the block. */
	public int	cutsCount;
	/** Number of cuts of the blocks before this one: the global index of its first cut. */
	public int	infCutsCount;

	public Order()
	{
	}

	public Order(final Order src)
	{
		// Copies the three counts, so a change to the copy leaves the source unchanged.
		order = src.order;
		cutsCount = src.cutsCount;
		infCutsCount = src.infCutsCount;
	}

	@Override
	public String toString()
	{
		// With orders 1 (4 cuts) and 2 (10 cuts), the second block has infCutsCount 4 and its cuts
		// are the global 4 to 13.
		return "order " + order + " (" + cutsCount + " cuts from " + infCutsCount + ")";
	}
}
