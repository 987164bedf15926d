package Bool.Computation.Cuts.Sorters;

import Bool.Computation.Cuts.Cut;

import Cvt.Res.ResCvt;

import Util.EnumWithDesc;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts offered for the cut sets. The name says the keys, in their order: ORDER (number of
 * literals, ascending), PROBA and FREQ (probability and frequency, descending), A (alphanumeric
 * order of the literals, the index order of the events).
 */
public enum CutSorters implements EnumWithDesc
{
	/**
	 * Arguments: resource key, needs probabilities, needs frequencies, and whether the first key
	 * is probability or frequency.
	 */
	ORDER("DLG_RESULT_CUTS_SORT_ORDER", false, false, false),
	ORDER_A("DLG_RESULT_CUTS_SORT_ORDER_A", false, false, false),
	ORDER_PROBA("DLG_RESULT_CUTS_SORT_ORDER_PROBA", true, false, false),
	ORDER_PROBA_A("DLG_RESULT_CUTS_SORT_ORDER_PROBA_A", true, false, false),
	ORDER_FREQ("DLG_RESULT_CUTS_SORT_ORDER_FREQ", false, true, false),
	ORDER_FREQ_A("DLG_RESULT_CUTS_SORT_ORDER_FREQ_A", false, true, false),
	/**
	 * Only the sorts with byWeight true are offered by valuesForWeight.
	 */
	PROBA_ORDER("DLG_RESULT_CUTS_SORT_PROBA_ORDER", true, false, true),
	PROBA_ORDER_A("DLG_RESULT_CUTS_SORT_PROBA_ORDER_A", true, false, true),
	FREQ_ORDER("DLG_RESULT_CUTS_SORT_FREQ_ORDER", false, true, true),
	FREQ_ORDER_A("DLG_RESULT_CUTS_SORT_FREQ_ORDER_A", false, true, true);

	/** Ascending order of the cuts. */
	public static final Comparator<Cut> ORDER_COMPARATOR = (c1, c2) -> compareOrder(c1, c2);

	private final String _key;
	private final boolean _needProba;
	private final boolean _needFreq;
	private final boolean _byWeight;

	private CutSorters(final String key, final boolean needProba, final boolean needFreq, final boolean byWeight)
	{
		_key = key;
		_needProba = needProba;
		_needFreq = needFreq;
		_byWeight = byWeight;
	}

	@Override
	public String getDesc()
	{
		return ResCvt.getString(_key);
	}

	@Override
	public EnumWithDesc[] getValues()
	{
		return values();
	}

	@Override
	public String toString()
	{
		return getDesc();
	}

	/**
	 * The sorts offered when the number of cuts shown is limited: all of them, less the ones on a
	 * value that is not computed.
	 *
	 * @param withProba true when the probabilities of the cuts are computed
	 * @param withFreq true when their frequencies are computed
	 * @return the sorts
	 */
	public static CutSorters[] valuesForLimit(final boolean withProba, final boolean withFreq)
	{
		final List<CutSorters> sorts = new ArrayList<>();
		for (CutSorters sort : values())
		{
			// The sorts on order alone, ORDER and ORDER_A, are always offered.
			if ((sort._needProba && !withProba) || (sort._needFreq && !withFreq))
				continue;
			sorts.add(sort);
		}
		return sorts.toArray(new CutSorters[0]);
	}

	/**
	 * The sorts offered when the cuts shown are the ones that make a part of the sum of the
	 * probabilities: the ones by decreasing probability or frequency first.
	 *
	 * @param withProba true when the probabilities of the cuts are computed
	 * @param withFreq true when their frequencies are computed
	 * @return the sorts
	 */
	public static CutSorters[] valuesForWeight(final boolean withProba, final boolean withFreq)
	{
		final List<CutSorters> sorts = new ArrayList<>();
		for (CutSorters sort : values())
		{
			// Without probabilities or frequencies computed, the result is empty.
			if (!sort._byWeight || (sort._needProba && !withProba) || (sort._needFreq && !withFreq))
				continue;
			sorts.add(sort);
		}
		return sorts.toArray(new CutSorters[0]);
	}

	//---------------------------------------------------------------- keys shared by the comparators

	/** Ascending order (number of literals). */
	static int compareOrder(final Cut c1, final Cut c2)
	{
		// Fewer literals first, e.g. order 2 before order 3.
		return Integer.compare(c1._order, c2._order);
	}

	/** Descending probability; NaN last. */
	static int compareProba(final Cut c1, final Cut c2)
	{
		return compareDescending(c1._proba, c2._proba);
	}

	/** Descending frequency; NaN last. */
	static int compareFreq(final Cut c1, final Cut c2)
	{
		return compareDescending(c1._freq, c2._freq);
	}

	/**
	 * Alphanumeric order of the literals: the events are indexed in the alphanumeric order of their
	 * names, so the literals are compared by index, the first different one deciding.
	 */
	static int compareAlpha(final Cut c1, final Cut c2, final int sizeOfIndex)
	{
		// Literals are compared up to the shorter cut. A cut that is a prefix of another comes
		// first, e.g. indexes [2, 5] before [2, 5, 7]. The first difference decides, so [2, 5]
		// comes before [3].
		final int n = Math.min(c1._order, c2._order);
		for (int k = 0; k < n; k++)
		{
			final int cmp = Integer.compare(c1.getIndex(k, sizeOfIndex), c2.getIndex(k, sizeOfIndex));
			if (cmp != 0)
				return cmp;
		}
		return Integer.compare(c1._order, c2._order);
	}

	/**
	 * Higher values first, e.g. 0.3 before 0.1. NaN goes after every number and two NaN are equal,
	 * so the ordering stays consistent for sorting.
	 */
	private static int compareDescending(final double v1, final double v2)
	{
		if (Double.isNaN(v1) || Double.isNaN(v2))
			return Double.isNaN(v1) ? (Double.isNaN(v2) ? 0 : 1) : -1;
		return Double.compare(v2, v1);
	}
}
