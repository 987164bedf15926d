/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.engine;

/**
 * Nodes of reduced ordered binary decision diagrams (no complemented edges). Node 0 is false,
 * node 1 is true; a node tests the variable var (0 is the top of the order): lo when false, hi
 * when true. A node is always created after its children, so its number is larger than theirs.
 */
public final class BddKernel
{
	public static final int	FALSE		= 0;
	public static final int	TRUE		= 1;

	private static final int	OP_ITE		= 1;

	private final int			_nbVars;
	private int[]				_var;
	private int[]				_lo;
	private int[]				_hi;
	private int[]				_next;
	private int[]				_buckets;
	private int					_size;
	private final long			_maxNodes;

	private int[]				_cacheF;
	private int[]				_cacheG;
	private int[]				_cacheH;
	private int[]				_cacheR;
	private int					_cacheMask;

	/**
	 * @param nbVars the number of variables
	 * @param maxNodes the largest number of nodes (0 or less: no limit)
	 */
	public BddKernel(final int nbVars, final long maxNodes)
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

	/** @return the number of variables */
	public int getNbVars()
	{
		return _nbVars;
	}

	/** @return the number of nodes created (terminals included) */
	public int size()
	{
		return _size;
	}

	/** @return the variable of a node (the number of variables for the terminals) */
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

	/** @return the node of a variable */
	public int ithVar(final int v)
	{
		return mk(v, FALSE, TRUE);
	}

	/** @return the node (v, lo, hi), reduced */
	public int mk(final int v, final int lo, final int hi)
	{
		if (lo == hi)
			return lo;
		final int h = hash(v, lo, hi) & (_buckets.length - 1);
		for (int n = _buckets[h]; n >= 0; n = _next[n])
		{
			if (_var[n] == v && _lo[n] == lo && _hi[n] == hi)
				return n;
		}
		if (_size >= _maxNodes)
			throw new BddOverflowException("More than " + _maxNodes + " nodes in the BDD");
		if (_size == _var.length)
			grow();
		final int n = _size++;
		_var[n] = v;
		_lo[n] = lo;
		_hi[n] = hi;
		final int hb = hash(v, lo, hi) & (_buckets.length - 1);
		_next[n] = _buckets[hb];
		_buckets[hb] = n;
		if (_size > _buckets.length)
			rehash();
		return n;
	}

	private static int hash(final int v, final int lo, final int hi)
	{
		int h = v * 0x9E3779B1 + lo * 0x85EBCA77 + hi * 0xC2B2AE3D;
		return h ^ (h >>> 15);
	}

	private void grow()
	{
		final int cap = _var.length * 2;
		_var = java.util.Arrays.copyOf(_var, cap);
		_lo = java.util.Arrays.copyOf(_lo, cap);
		_hi = java.util.Arrays.copyOf(_hi, cap);
		_next = java.util.Arrays.copyOf(_next, cap);
	}

	private void rehash()
	{
		_buckets = new int[_buckets.length * 2];
		java.util.Arrays.fill(_buckets, -1);
		final int mask = _buckets.length - 1;
		for (int n = 2; n < _size; n++)
		{
			final int h = hash(_var[n], _lo[n], _hi[n]) & mask;
			_next[n] = _buckets[h];
			_buckets[h] = n;
		}
	}

	private void ensureCache()
	{
		// the cache grows with the diagram (up to 2^22 entries): a cache too small makes the
		// operations compute the same results again and again
		if (_cacheF != null && (_cacheF.length >= Math.min(_var.length, 1 << 22)))
			return;
		final int size = Math.max(1 << 16, Math.min(Integer.highestOneBit(Math.max(1, _var.length)) << 1, 1 << 22));
		_cacheMask = size - 1;
		_cacheF = new int[size];
		_cacheG = new int[size];
		_cacheH = new int[size];
		_cacheR = new int[size];
		java.util.Arrays.fill(_cacheF, -1);
	}

	/** Frees the cache of the operations (it is created again when needed). */
	public void clearCache()
	{
		_cacheF = null;
		_cacheG = null;
		_cacheH = null;
		_cacheR = null;
	}

	/** @return if f then g else h */
	public int ite(final int f, final int g, final int h)
	{
		if (f == TRUE)
			return g;
		if (f == FALSE)
			return h;
		if (g == h)
			return g;
		if (g == TRUE && h == FALSE)
			return f;
		ensureCache();
		final int slot = (hash(f, g, h) ^ OP_ITE) & _cacheMask;
		if (_cacheF[slot] == f && _cacheG[slot] == g && _cacheH[slot] == h)
			return _cacheR[slot];
		final int v = Math.min(_var[f], Math.min(_var[g], _var[h]));
		final int t = ite(cof(f, v, true), cof(g, v, true), cof(h, v, true));
		final int e = ite(cof(f, v, false), cof(g, v, false), cof(h, v, false));
		final int r = mk(v, e, t);
		_cacheF[slot] = f;
		_cacheG[slot] = g;
		_cacheH[slot] = h;
		_cacheR[slot] = r;
		return r;
	}

	private int cof(final int n, final int v, final boolean high)
	{
		if (_var[n] != v)
			return n;
		return high ? _hi[n] : _lo[n];
	}

	public int and(final int a, final int b)
	{
		return ite(a, b, FALSE);
	}

	public int or(final int a, final int b)
	{
		return ite(a, TRUE, b);
	}

	public int not(final int a)
	{
		return ite(a, FALSE, TRUE);
	}

	/** Thrown when a diagram grows beyond its largest number of nodes. */
	public static final class BddOverflowException extends RuntimeException
	{
		private static final long serialVersionUID = 1L;

		public BddOverflowException(final String message)
		{
			super(message);
		}
	}
}
