package Bool.Computation.Cuts;

import Bool.Computation.BDDCAResult;

import Computation.Case.Point.CAPoint;

/**
 * The cut sets (minimal cut sets or prime implicants) of one target. Besides the cuts kept (after
 * the truncations asked: order, probability), it gives the number of cuts found of each order,
 * with the filter (the cuts kept) and without (all the cuts found by the engine).
 */
public abstract class BDDCAResultCuts extends BDDCAResult<CAPoint>
{
	/** Number of cuts, without filter [0] and with filter [1]; -1 when unknown. */
	protected final long[]		_cutCount	= { -1L, -1L };
	/** Number of cuts of each order (index = order), without filter [0] and with filter [1]. */
	protected final long[][]	_orders		= { null, null };

	/**
	 * Index 0 is the unfiltered side and 1 the filtered side, in both _cutCount and _orders.
	 */
	private static int idx(final boolean filtered)
	{
		return filtered ? 1 : 0;
	}

	/**
	 * @param filtered true for the cuts kept, false for all the cuts found
	 * @return the number of cuts, -1 when unknown
	 */
	public long getCutCount(final boolean filtered)
	{
		return _cutCount[idx(filtered)];
	}

	public void setCutCount(final long count, final boolean filtered)
	{
		_cutCount[idx(filtered)] = count;
	}

	/**
	 * @param filtered true for the cuts kept, false for all the cuts found
	 * @return the number of cuts of each order (the index is the order), an empty array when
	 *         unknown
	 */
	public long[] getOrders(final boolean filtered)
	{
		final long[] orders = _orders[idx(filtered)];
		// The stored array itself is returned, so writing into it changes the counts.
		return orders == null ? new long[0] : orders;
	}

	public void setOrders(final long[] orders, final boolean filtered)
	{
		// A copy is stored so later changes to the caller's array do not reach the counts; null
		// means unknown.
		_orders[idx(filtered)] = orders == null ? null : orders.clone();
	}

	/**
	 * @param order an order
	 * @param filtered true for the cuts kept, false for all the cuts found
	 * @return the number of cuts of this order
	 */
	public int getNbCuts(final int order, final boolean filtered)
	{
		final long[] orders = getOrders(filtered);
		// An order outside the array counts 0 cuts.
		return (order >= 0 && order < orders.length) ? (int) orders[order] : 0;
	}

	/**
	 * @return true when the cuts kept are fewer than the cuts found (a truncation removed some)
	 */
	public boolean withFilter()
	{
		final long all = getCutCount(false);
		final long kept = getCutCount(true);
		// An unknown count (-1) on either side means no filter is reported. For example, all=120
		// and kept=100 gives true.
		return all >= 0 && kept >= 0 && all != kept;
	}

	/**
	 * @return the orders that have cuts (with or without filter), increasing
	 */
	protected int[] getSynthesisOrders()
	{
		// The first pass sizes the array and the second fills it. For example, all={0,3,0,5} and
		// kept={0,2} give {1,3}.
		final long[] all = getOrders(false);
		final long[] kept = getOrders(true);
		final int max = Math.max(all.length, kept.length);
		int nb = 0;
		for (int o = 0; o < max; o++)
		{
			if ((o < all.length && all[o] > 0) || (o < kept.length && kept[o] > 0))
				nb++;
		}
		final int[] orders = new int[nb];
		int k = 0;
		for (int o = 0; o < max; o++)
		{
			if ((o < all.length && all[o] > 0) || (o < kept.length && kept[o] > 0))
				orders[k++] = o;
		}
		return orders;
	}

	/**
	 * @return the number of lines of the synthesis: one per order that has cuts
	 */
	public int getSizeForsynthesis()
	{
		return getSynthesisOrders().length;
	}

	/**
	 * @param idx a line of the synthesis
	 * @return its order
	 */
	public int getOrder(final int idx)
	{
		// This is recomputed on each call; idx must be below getSizeForsynthesis().
		return getSynthesisOrders()[idx];
	}

	/**
	 * @param idx a line of the synthesis
	 * @param filtered true for the cuts kept, false for all the cuts found
	 * @return the number of cuts of its order
	 */
	public long getCountByIdx(final int idx, final boolean filtered)
	{
		return getNbCuts(getOrder(idx), filtered);
	}

	/**
	 * @return the number of cuts kept
	 */
	@Override
	public int size()
	{
		// The stored count is used first, then the sum of the per-order counts; both are clamped
		// to Integer.MAX_VALUE.
		final long kept = getCutCount(true);
		if (kept >= 0)
			return (int) Math.min(Integer.MAX_VALUE, kept);
		long sum = 0;
		for (long nb : getOrders(true))
			sum += nb;
		return (int) Math.min(Integer.MAX_VALUE, sum);
	}
}
