package Bool.Computation.Cuts;

import Util.IO.IndexedInputStream;

/**
 * One cut set held in a flat list (for the sorts): its literals packed as indices (see
 * {@link CutsBytesHelper}), its order, its probability and its frequency.
 */
public class Cut
{
	/** The indices of the literals, packed with the index size of the helper. */
	public byte[]	_bytes;
	/** Number of literals. */
	public int		_order;
	/** Probability of the cut (product of the probabilities of its literals). */
	public double	_proba;
	/** Failure frequency of the cut. */
	public double	_freq;

	public Cut(final byte[] bytes, final int order, final double proba, final double freq)
	{
		_bytes = bytes;
		_order = order;
		_proba = proba;
		_freq = freq;
	}

	/**
	 * @param k position of the literal, from 0 to order-1
	 * @param sizeOfIndex size of an index, in bits, of the helper that packed the cut
	 * @return the index of the k-th literal
	 */
	public int getIndex(final int k, final int sizeOfIndex)
	{
		// k goes from 0 to _order-1. sizeOfIndex must be the size used at packing, or wrong
		// indices are read.
		return IndexedInputStream.readIndexAt(_bytes, sizeOfIndex, k);
	}

	/**
	 * @param sizeOfIndex size of an index, in bits
	 * @return all the indices of the cut
	 */
	public int[] getIndices(final int sizeOfIndex)
	{
		final int[] indices = new int[_order];
		for (int k = 0; k < _order; k++)
			indices[k] = getIndex(k, sizeOfIndex);
		return indices;
	}
}
