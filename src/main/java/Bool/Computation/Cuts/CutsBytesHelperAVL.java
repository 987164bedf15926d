package Bool.Computation.Cuts;

import Bool.Computation.Cuts.Sorters.CutSorters;
import Bool.Computation.Cuts.Sorters.FreqOrderAlphaNumCutsComparator;
import Bool.Computation.Cuts.Sorters.FreqOrderCutsComparator;
import Bool.Computation.Cuts.Sorters.OrderAlphaNumCutsComparator;
import Bool.Computation.Cuts.Sorters.OrderFreqAlphaNumCutsComparator;
import Bool.Computation.Cuts.Sorters.OrderFreqCutsComparator;
import Bool.Computation.Cuts.Sorters.OrderProbaAlphaNumCutsComparator;
import Bool.Computation.Cuts.Sorters.OrderProbaCutsComparator;
import Bool.Computation.Cuts.Sorters.ProbaOrderAlphaNumCutsComparator;
import Bool.Computation.Cuts.Sorters.ProbaOrderCutsComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Cut sets held as a flat list, in any order: the result of the sorts that mix the orders (by
 * probability or by frequency first).
 */
public class CutsBytesHelperAVL extends CutsBytesHelper
{
	private List<Cut> _cuts;

	/**
	 * @param src the helper the cuts come from (its events and index sizes are kept)
	 * @param cuts the cuts, already in the order wanted
	 */
	public CutsBytesHelperAVL(final CutsBytesHelper src, final List<Cut> cuts)
	{
		// The count is the list size. The event map is copied, so trashing this helper leaves the
		// source's map.
		super(src._cutsWithPI, src._cutsWithW, src._maxIndex, src._sizeOfIndex, cuts.size());
		_events = new HashMap<>(src._events);
		_cuts = cuts;
	}

	@Override
	public void trash()
	{
		super.trash();
		// This only empties this list; the Cut objects may also sit in the lists of other helpers.
		_cuts.clear();
	}

	@Override
	public boolean withFrequency()
	{
		return _cutsWithW;
	}

	@Override
	public int[] getCut(final int idx)
	{
		return _cuts.get(idx).getIndices(_sizeOfIndex);
	}

	@Override
	public double getCutFreq(final int idx)
	{
		return _cuts.get(idx)._freq;
	}

	@Override
	public double getCutProba(final int idx)
	{
		// Uses the probability stored in the cut rather than recomputing it from the events.
		return _cuts.get(idx)._proba;
	}

	@Override
	public int getCutOrder(final int idx)
	{
		return _cuts.get(idx)._order;
	}

	@Override
	public CutsBytesHelper filterLimit(final int nbrCuts)
	{
		// Clamped to between 0 and the size; a negative limit gives an empty helper.
		final int nb = Math.max(0, Math.min(nbrCuts, _cuts.size()));
		// Copied because subList is a view of _cuts.
		return new CutsBytesHelperAVL(this, new ArrayList<>(_cuts.subList(0, nb)));
	}

	@Override
	public CutsBytesHelper filterWeight(final double weight)
	{
		return new CutsBytesHelperAVL(this, keepWeight(_cuts, weight));
	}

	@Override
	public CutsBytesHelper sort(final CutSorters sort)
	{
		// getCuts() returns a copy, so sorting never reorders this helper.
		final List<Cut> cuts = getCuts();
		Collections.sort(cuts, getComparator(sort, _sizeOfIndex));
		return new CutsBytesHelperAVL(this, cuts);
	}

	@Override
	public List<Cut> getCuts()
	{
		return copy(_cuts);
	}

	/**
	 * @param sort a sort
	 * @param sizeOfIndex size of an index, in bits
	 * @return the comparator of the sort
	 */
	public static Comparator<Cut> getComparator(final CutSorters sort, final int sizeOfIndex)
	{
		switch (sort)
		{
			case ORDER_A:
				return new OrderAlphaNumCutsComparator(sizeOfIndex);
			case ORDER_PROBA:
				return new OrderProbaCutsComparator();
			case ORDER_PROBA_A:
				return new OrderProbaAlphaNumCutsComparator(sizeOfIndex);
			case ORDER_FREQ:
				return new OrderFreqCutsComparator();
			case ORDER_FREQ_A:
				return new OrderFreqAlphaNumCutsComparator(sizeOfIndex);
			case PROBA_ORDER:
				return new ProbaOrderCutsComparator();
			case PROBA_ORDER_A:
				return new ProbaOrderAlphaNumCutsComparator(sizeOfIndex);
			case FREQ_ORDER:
				return new FreqOrderCutsComparator();
			case FREQ_ORDER_A:
				return new FreqOrderAlphaNumCutsComparator(sizeOfIndex);
			case ORDER:
			// ORDER and any other value fall back on the order comparator.
			default:
				return CutSorters.ORDER_COMPARATOR;
		}
	}
}
