package Bool.Computation.Cuts.Old;

import Bool.Computation.Cuts.BDDCAResultCuts;

import Computation.Case.Point.CAPoint;

/**
 * The cut sets of a target as the results of the older versions held them: one point
 * ({@link BDDCAPointCutOfSys}) per cut. Converted at reading into
 * {@link Bool.Computation.Cuts.BDDCAResultCutsBytes} by
 * {@link BDDCAResultCutsBytesConverterForOldVersions}.
 */
public class BDDCAResultCutsOfSys extends BDDCAResultCuts
{
	public BDDCAResultCutsOfSys()
	{
		super();
	}

	/**
	 * Adds a cut and updates the numbers of cuts kept.
	 *
	 * @param cut the cut
	 */
	public void addCut(final BDDCAPointCutOfSys cut)
	{
		// The point is stored first, so the cut count below includes it.
		add(cut);
		final int order = cut.getOrder();
		// The counts are indexed by order. The array grows to reach this one, e.g. order 3 with
		// length 2 gives length 4 with the new slots at 0 before the increment.
		long[] orders = getOrders(true);
		if (orders.length <= order)
			orders = java.util.Arrays.copyOf(orders, order + 1);
		orders[order]++;
		setOrders(orders, true);
		// The count is the total number of cuts held, not the number of this order.
		setCutCount(_points.size(), true);
	}

	/**
	 * @return the number of cuts held
	 */
	@Override
	public int size()
	{
		return _points.size();
	}

	@Override
	public CAPoint get(final int idx)
	{
		return _points.get(idx);
	}
}
