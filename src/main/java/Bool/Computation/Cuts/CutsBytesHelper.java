package Bool.Computation.Cuts;

import Bool.Computation.Cuts.Sorters.CutSorters;

import Util.IO.IndexedInputStream;
import Util.IO.IndexedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the cut sets of a result in a compact form: each literal is an index packed on the smallest
 * number of bits ({@link IndexedOutputStream}). The events of the cuts are kept in a map from their
 * index to their {@link NodeEvt}. With prime implicants, an event has two indices: 2i for the
 * positive literal and 2i+1 for the negated one; otherwise an event has the single index i.
 *
 * Subclasses store the cuts by order ({@link CutsBytesHelperByOrder}) or as a flat list sorted in
 * any way ({@link CutsBytesHelperAVL}). Filtering and sorting give a new helper and leave this one
 * as it is.
 */
public abstract class CutsBytesHelper
{
	/** True when the cuts are prime implicants, with negated literals. */
	protected final boolean				_cutsWithPI;
	/** True when the frequencies of the cuts are wanted. */
	protected final boolean				_cutsWithW;
	/** Events of the cuts, by index (the even index in the prime implicant case). */
	protected Map<Integer, NodeEvt>	_events;
	/** Bound of the indices (exclusive). */
	protected int						_maxIndex;
	/** Size of an index, in bits. */
	protected int						_sizeOfIndex;
	/** Number of cuts held. */
	protected int						_totalCutsCount;
	/** True for the helper read from the results, false for its filtered or sorted copies. */
	protected boolean					_original	= false;

	protected CutsBytesHelper(final boolean cutsWithPI, final boolean cutsWithW)
	{
		_cutsWithPI = cutsWithPI;
		_cutsWithW = cutsWithW;
	}

	protected CutsBytesHelper(final boolean cutsWithPI, final boolean cutsWithW, final int maxIndex, final int sizeOfIndex,
			final int totalCutsCount)
	{
		this(cutsWithPI, cutsWithW);
		_maxIndex = maxIndex;
		_sizeOfIndex = sizeOfIndex;
		_totalCutsCount = totalCutsCount;
	}

	/**
	 * Releases the events (the copies made by the filters keep their own map).
	 */
	public void trash()
	{
		// An original helper keeps its events; filtered copies own a separate map, so clearing
		// them leaves the source intact.
		if (_events != null && !_original)
			_events.clear();
	}

	//------------------------------------------------------------------ cuts

	/**
	 * @param idx global index of the cut, from 0 to {@link #getNbCuts()}-1
	 * @return the indices of its literals
	 */
	public abstract int[] getCut(int idx);

	/**
	 * @param idx global index of the cut
	 * @return its failure frequency
	 */
	public abstract double getCutFreq(int idx);

	/**
	 * @param nbrCuts number of cuts kept
	 * @return a helper holding the first nbrCuts cuts
	 */
	public abstract CutsBytesHelper filterLimit(int nbrCuts);

	/**
	 * @param weight part (from 0 to 1) of the sum of the probabilities of the cuts to keep
	 * @return a helper holding the first cuts whose probabilities make this part of the sum
	 */
	public abstract CutsBytesHelper filterWeight(double weight);

	/**
	 * @param sort the sort
	 * @return a helper holding the cuts sorted
	 */
	public abstract CutsBytesHelper sort(CutSorters sort);

	/**
	 * @return every cut, in the order of this helper
	 */
	public abstract List<Cut> getCuts();

	/**
	 * @return true when the frequencies of the cuts are stored (else they are computed from the
	 *         events)
	 */
	public abstract boolean withFrequency();

	/**
	 * @return the number of cuts held
	 */
	public int getNbCuts()
	{
		return _totalCutsCount;
	}

	/**
	 * @param idx global index of the cut
	 * @return its probability
	 */
	public double getCutProba(final int idx)
	{
		return computeProba(getCut(idx));
	}

	/**
	 * @param idx global index of the cut
	 * @return the order of the cut
	 */
	public int getCutOrder(final int idx)
	{
		return getCut(idx).length;
	}

	//------------------------------------------------------------------ events

	/**
	 * @param literal index of a literal
	 * @return the event of the literal
	 */
	public NodeEvt getEvent(final int literal)
	{
		// Null when the event index is not in the map; callers then fall back on the number.
		return _events.get(getEventIndex(literal));
	}

	/**
	 * @param literal index of a literal
	 * @return the index of its event (the even index with prime implicants)
	 */
	public int getEventIndex(final int literal)
	{
		// With prime implicants, the low bit is cleared: literals 6 and 7 both map to event key 6.
		return _cutsWithPI ? (literal & ~1) : literal;
	}

	/**
	 * @param literal index of a literal
	 * @return true for a negated literal (prime implicants only)
	 */
	public boolean isNegative(final int literal)
	{
		// An odd literal is the negated one, so 7 is negated and 6 is positive.
		return _cutsWithPI && (literal & 1) == 1;
	}

	/**
	 * @param literal index of a literal
	 * @return the name of the literal, preceded by "-" when negated
	 */
	public String getLiteralName(final int literal)
	{
		final NodeEvt evt = getEvent(literal);
		// An unknown event is shown by its literal index.
		final String name = evt == null ? String.valueOf(literal) : evt.getName();
		return isNegative(literal) ? "-" + name : name;
	}

	/**
	 * @param cut the indices of a cut
	 * @return the text of the cut: its literals separated by " . "
	 */
	public String getCutText(final int[] cut)
	{
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cut.length; i++)
		{
			if (i > 0)
				sb.append(" . ");
			sb.append(getLiteralName(cut[i]));
		}
		return sb.toString();
	}

	public Iterator<Map.Entry<Integer, NodeEvt>> getEvtIterator()
	{
		return _events.entrySet().iterator();
	}

	public Map<Integer, NodeEvt> getEvents()
	{
		return _events;
	}

	public int getMaxIndex()
	{
		return _maxIndex;
	}

	public int getSizeOfIndex()
	{
		return _sizeOfIndex;
	}

	public boolean isCutsWithPI()
	{
		return _cutsWithPI;
	}

	public boolean isCutsWithW()
	{
		return _cutsWithW;
	}

	/**
	 * @param original true for the helper read from the results
	 */
	public void setOriginal(final boolean original)
	{
		_original = original;
	}

	public boolean isOriginal()
	{
		return _original;
	}

	//------------------------------------------------------------------ values

	/**
	 * Probability of a cut: the product of the probabilities of its literals (1-p for a negated
	 * literal).
	 *
	 * @param cut the indices of the literals
	 * @return the probability, NaN when an event has none
	 */
	public double computeProba(final int[] cut)
	{
		// An empty cut gives 1.0, and an unknown event makes the result NaN. For example, p=0.1
		// times a negated p=0.2 gives 0.1*0.8=0.08.
		double proba = 1.0;
		for (int literal : cut)
		{
			final NodeEvt evt = getEvent(literal);
			final double p = evt == null ? Double.NaN : evt.proba;
			proba *= isNegative(literal) ? 1.0 - p : p;
		}
		return proba;
	}

	/**
	 * Failure frequency of a cut: the sum, on its positive literals, of the frequency of the literal
	 * times the probabilities of the others (the cut fails when its last literal fails). The events
	 * marked as not initiators do not start the failure.
	 *
	 * @param cut the indices of the literals
	 * @return the frequency, NaN when an event has no value
	 */
	public double computeFreq(final int[] cut)
	{
		// For A(p=0.1,f=0.01) and B(p=0.2,f=0.02): 0.01*0.2 + 0.02*0.1 = 0.004. An empty cut gives
		// 0.
		double freq = 0.0;
		for (int i = 0; i < cut.length; i++)
		{
			// A negated literal only enters as a factor 1-p of the other terms.
			if (isNegative(cut[i]))
				continue;
			final NodeEvt evt = getEvent(cut[i]);
			if (evt == null)
				return Double.NaN;
			// An event marked ufiWithout never starts the failure, but it still weights the terms
			// of the others.
			if (evt.ufiWithout)
				continue;
			double term = evt.freq;
			for (int j = 0; j < cut.length; j++)
			{
				if (j == i)
					continue;
				final NodeEvt other = getEvent(cut[j]);
				final double p = other == null ? Double.NaN : other.proba;
				term *= isNegative(cut[j]) ? 1.0 - p : p;
			}
			freq += term;
		}
		return freq;
	}

	//------------------------------------------------------------------ packing

	/**
	 * Unpacks cuts of the same order into a list.
	 *
	 * @param cutsCount number of cuts
	 * @param order number of literals of each cut
	 * @param bytes the packed indices, order indices per cut
	 * @param freqs the frequencies of the cuts, null when not stored
	 * @return the cuts
	 * @throws IOException on a packing error
	 */
	protected List<Cut> createCuts(final int cutsCount, final int order, final byte[] bytes, final double[] freqs)
			throws IOException
	{
		final List<Cut> cuts = new ArrayList<>(cutsCount);
		for (int i = 0; i < cutsCount; i++)
		{
			final int[] cut = new int[order];
			// Each cut is repacked on its own with _maxIndex, so its bytes match _sizeOfIndex for
			// Cut.getIndex.
			final ByteArrayOutputStream baos = new ByteArrayOutputStream(order + 1);
			final IndexedOutputStream os = new IndexedOutputStream(baos, _maxIndex);
			for (int k = 0; k < order; k++)
			{
				// The literals of cut i are contiguous, at positions i*order to i*order+order-1.
				cut[k] = IndexedInputStream.readIndexAt(bytes, _sizeOfIndex, i * order + k);
				os.writeIndex(cut[k]);
			}
			os.flush();
			os.close();
			// A stored frequency is used when there is one; otherwise the frequency is computed
			// from the events.
			final double freq = (freqs != null && i < freqs.length) ? freqs[i] : computeFreq(cut);
			cuts.add(new Cut(baos.toByteArray(), order, computeProba(cut), freq));
		}
		return cuts;
	}

	/**
	 * Packs cuts of the same order, in the order of the list.
	 *
	 * @param order number of literals of each cut
	 * @param cuts the cuts
	 * @return the packed indices
	 * @throws IOException on a packing error
	 */
	protected byte[] createCutBytes(final int order, final List<Cut> cuts) throws IOException
	{
		final ByteArrayOutputStream baos = new ByteArrayOutputStream(128);
		final IndexedOutputStream os = new IndexedOutputStream(baos, _maxIndex);
		for (Cut cut : cuts)
		{
			// Every cut of the list must have at least order literals.
			for (int k = 0; k < order; k++)
				os.writeIndex(cut.getIndex(k, _sizeOfIndex));
		}
		os.flush();
		os.close();
		return baos.toByteArray();
	}

	/**
	 * Keeps the first cuts of a list whose probabilities make a part of the sum of all; cuts of the
	 * same probability as the last one kept are kept too.
	 *
	 * @param cuts the cuts, in the order wanted
	 * @param weight the part of the sum, from 0 to 1
	 * @return the cuts kept
	 */
	protected static List<Cut> keepWeight(final List<Cut> cuts, final double weight)
	{
		double total = 0.0;
		for (Cut cut : cuts)
			total += cut._proba;
		final double max = total * weight;
		double sum = 0.0;
		double previous = -1.0;
		final List<Cut> kept = new ArrayList<>();
		for (Cut cut : cuts)
		{
			// The first cut is always kept, since sum 0 never exceeds max. For probabilities
			// {0.5,0.3,0.3,0.1} and weight 0.6, max is 0.72 and three cuts are kept, the tie at
			// 0.3 included.
			if (sum > max && cut._proba != previous)
				break;
			kept.add(cut);
			sum += cut._proba;
			previous = cut._proba;
		}
		return kept;
	}

	/**
	 * @param cuts the cuts
	 * @return a copy of the list, the cuts not copied
	 */
	protected static List<Cut> copy(final List<Cut> cuts)
	{
		// A null list gives an empty list.
		return new ArrayList<>(cuts == null ? Collections.emptyList() : cuts);
	}
}
