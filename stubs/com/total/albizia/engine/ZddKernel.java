/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.engine;

import java.util.HashMap;
import java.util.Map;

/**
 * Nodes of zero-suppressed decision diagrams: families of sets of variables. Node 0 is the empty
 * family, node 1 the family of the empty set; a node (var, lo, hi) is the sets of lo (without var)
 * and the sets of hi with var added. The variable 0 is the top of the order.
 */
public final class ZddKernel
{
	public static final int		EMPTY	= 0;
	public static final int		BASE	= 1;

	private final int			_nbVars;
	private int[]				_var;
	private int[]				_lo;
	private int[]				_hi;
	private int[]				_next;
	private int[]				_buckets;
	private int					_size;
	private final long			_maxNodes;

	private final Map<Long, Integer>	_union		= new HashMap<>();
	private final Map<Long, Integer>	_diff		= new HashMap<>();
	private final Map<Long, Integer>	_without	= new HashMap<>();

	/**
	 * @param nbVars the number of variables
	 * @param maxNodes the largest number of nodes (0 or less: no limit)
	 */
	public ZddKernel(final int nbVars, final long maxNodes)
	{
		_nbVars = nbVars;
		_maxNodes = maxNodes <= 0 ? Long.MAX_VALUE : maxNodes;
		final int cap = 1 << 12;
		_var = new int[cap];
		_lo = new int[cap];
		_hi = new int[cap];
		_next = new int[cap];
		_buckets = new int[cap];
		java.util.Arrays.fill(_buckets, -1);
		_var[0] = nbVars;
		_var[1] = nbVars;
		_size = 2;
	}

	public int var(final int n)
	{
		return _var[n];
	}

	public int lo(final int n)
	{
		return _lo[n];
	}

	public int hi(final int n)
	{
		return _hi[n];
	}

	/** @return the number of nodes */
	public int size()
	{
		return _size;
	}

	/** @return the node (v, lo, hi), without a node whose hi is empty */
	public int mk(final int v, final int lo, final int hi)
	{
		if (hi == EMPTY)
			return lo;
		final int mask = _buckets.length - 1;
		final int h = hash(v, lo, hi) & mask;
		for (int n = _buckets[h]; n >= 0; n = _next[n])
		{
			if (_var[n] == v && _lo[n] == lo && _hi[n] == hi)
				return n;
		}
		if (_size >= _maxNodes)
			throw new BddKernel.BddOverflowException("More than " + _maxNodes + " nodes in the diagram of the products");
		if (_size == _var.length)
		{
			final int cap = _var.length * 2;
			_var = java.util.Arrays.copyOf(_var, cap);
			_lo = java.util.Arrays.copyOf(_lo, cap);
			_hi = java.util.Arrays.copyOf(_hi, cap);
			_next = java.util.Arrays.copyOf(_next, cap);
		}
		final int n = _size++;
		_var[n] = v;
		_lo[n] = lo;
		_hi[n] = hi;
		_next[n] = _buckets[h];
		_buckets[h] = n;
		if (_size > _buckets.length)
		{
			_buckets = new int[_buckets.length * 2];
			java.util.Arrays.fill(_buckets, -1);
			final int m = _buckets.length - 1;
			for (int i = 2; i < _size; i++)
			{
				final int hh = hash(_var[i], _lo[i], _hi[i]) & m;
				_next[i] = _buckets[hh];
				_buckets[hh] = i;
			}
		}
		return n;
	}

	private static int hash(final int v, final int lo, final int hi)
	{
		final int h = v * 0x9E3779B1 + lo * 0x85EBCA77 + hi * 0xC2B2AE3D;
		return h ^ (h >>> 15);
	}

	private static Long key(final int a, final int b)
	{
		return Long.valueOf(((long) a << 32) | (b & 0xffffffffL));
	}

	/** @return the union of two families */
	public int union(final int a, final int b)
	{
		if (a == EMPTY)
			return b;
		if (b == EMPTY || a == b)
			return a;
		final int x = Math.min(a, b);
		final int y = Math.max(a, b);
		final Long k = key(x, y);
		final Integer c = _union.get(k);
		if (c != null)
			return c;
		final int r;
		final int va = _var[x];
		final int vb = _var[y];
		if (va < vb)
			r = mk(va, union(_lo[x], y), _hi[x]);
		else if (vb < va)
			r = mk(vb, union(x, _lo[y]), _hi[y]);
		else
			r = mk(va, union(_lo[x], _lo[y]), union(_hi[x], _hi[y]));
		_union.put(k, r);
		return r;
	}

	/** @return the sets of a that are not in b */
	public int diff(final int a, final int b)
	{
		if (a == EMPTY || a == b)
			return EMPTY;
		if (b == EMPTY)
			return a;
		final Long k = key(a, b);
		final Integer c = _diff.get(k);
		if (c != null)
			return c;
		final int r;
		final int va = _var[a];
		final int vb = _var[b];
		if (va < vb)
			r = mk(va, diff(_lo[a], b), _hi[a]);
		else if (vb < va)
			r = diff(a, _lo[b]);
		else
			r = mk(va, diff(_lo[a], _lo[b]), diff(_hi[a], _hi[b]));
		_diff.put(k, r);
		return r;
	}

	/** @return true when the family holds the empty set */
	public boolean containsEmpty(final int a)
	{
		int n = a;
		while (n > BASE)
			n = _lo[n];
		return n == BASE;
	}

	/** @return the sets of a that include no set of b */
	public int without(final int a, final int b)
	{
		if (b == EMPTY || a == EMPTY)
			return a;
		if (b == BASE || a == b)
			return EMPTY;
		if (a == BASE)
			return containsEmpty(b) ? EMPTY : BASE;
		final Long k = key(a, b);
		final Integer c = _without.get(k);
		if (c != null)
			return c;
		final int r;
		final int va = _var[a];
		final int vb = _var[b];
		if (va < vb)
			r = mk(va, without(_lo[a], b), without(_hi[a], b));
		else if (vb < va)
			r = without(a, _lo[b]);
		else
			r = mk(va, without(_lo[a], _lo[b]), without(without(_hi[a], _lo[b]), _hi[b]));
		_without.put(k, r);
		return r;
	}

	/** @return the number of sets of a family */
	public double count(final int a)
	{
		return count(a, new HashMap<Integer, Double>());
	}

	private double count(final int a, final Map<Integer, Double> memo)
	{
		if (a == EMPTY)
			return 0;
		if (a == BASE)
			return 1;
		final Double c = memo.get(a);
		if (c != null)
			return c;
		final double r = count(_lo[a], memo) + count(_hi[a], memo);
		memo.put(a, r);
		return r;
	}

	/** Frees the caches of the operations. */
	public void clearCaches()
	{
		_union.clear();
		_diff.clear();
		_without.clear();
	}

	/** @return the number of variables */
	public int getNbVars()
	{
		return _nbVars;
	}
}
