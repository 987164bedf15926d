/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.engine;

import com.total.albizia.api.AlbiStopComputeException;
import com.total.albizia.api.AlbiStore;
import com.total.albizia.api.AlbiZFilter;
import com.total.albizia.expression.Expression;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The BDD of the variables of a store, and the computations made on it: probabilities and
 * frequencies at the current mission time, importance factors, products (minimal cut sets or prime
 * implicants).
 * <p>
 * Leaves: q their unavailability, w their failure frequency, v their repair frequency, read from
 * their laws at the mission time (a leaf without law never fails). For a root F and a leaf x:
 * <ul>
 * <li>Q = P(F); Q1 = P(F | x failed), Q0 = P(F | x working);</li>
 * <li>Birnbaum MIF = Q1 - Q0, CIF = MIF q / Q, DIF = q Q1 / Q, RAW = Q1 / Q, RRW = Q / Q0;</li>
 * <li>the failure frequency of F: sum over the leaves of w P(F1 and not F0) + v P(F0 and not F1)
 * (F1, F0: F with x failed, working), the probability that the change of x makes F change;</li>
 * <li>BP (Barlow-Proschan, at the time) = w P(F1 and not F0) / frequency of F.</li>
 * </ul>
 */
public final class CompiledBdd
{
	/** Algorithms of the importance factors and of the frequency. */
	public enum Algorithm
	{
		/** Exact, on the BDD. */
		BDD,
		/** On the products, rare event approximation (sum of the probabilities of the products). */
		RARE_EVENT,
		/** On the products, upper bound (1 - product of (1 - probability of each product)). */
		UPPER_BOUND
	}

	private final StoreModel				_model;
	private final List<Node>				_leaves;
	private final Map<Node, Integer>		_levels		= new IdentityHashMap<>();
	private final BddKernel					_kernel;
	private final Map<Node, Integer>		_bdd		= new IdentityHashMap<>();
	private final boolean					_coherent;
	private final Expression[]				_laws;
	private final boolean[]					_excluded;
	private final double[]					_q;
	private final double[]					_w;
	private final double[]					_v;
	private double							_time		= Double.NaN;
	private int								_stamp		= 1;
	private double[]						_p			= new double[0];
	private int[]							_pStamp		= new int[0];
	private final Map<Integer, int[]>		_reachable	= new HashMap<>();
	private final Map<Integer, double[][]>	_critical	= new HashMap<>();
	private final Map<Integer, Integer>		_criticalStamp	= new HashMap<>();
	/** The values (q, w, v) of the leaves by time (the laws of the leaves do not change). */
	private final Map<String, double[][]>	_leafValues		= new java.util.LinkedHashMap<String, double[][]>(16, 0.75f,
			true)
	{
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(final Map.Entry<String, double[][]> eldest)
		{
			return size() > 64;
		}
	};
	/** The probabilities by root and time (the laws of the leaves do not change). */
	private final Map<String, Double>		_probabilityByTime	= new java.util.LinkedHashMap<String, Double>(16, 0.75f,
			true)
	{
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(final Map.Entry<String, Double> eldest)
		{
			return size() > 100_000;
		}
	};
	/** The critical probabilities by root and time (the laws of the leaves do not change). */
	private final Map<String, double[][]>	_criticalByTime	= new java.util.LinkedHashMap<String, double[][]>(16, 0.75f,
			true)
	{
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(final Map.Entry<String, double[][]> eldest)
		{
			return size() > 512;
		}
	};
	private ZddKernel						_zdd;
	private final Map<String, Integer>		_products	= new HashMap<>();
	private final Map<String, Integer>		_sopBdd		= new HashMap<>();
	private final Map<String, int[][]>		_productLists	= new HashMap<>();
	private final long						_maxNodes;

	/**
	 * Builds the BDD of every variable of a store (in the thread of the engine).
	 *
	 * @param model the store
	 * @param maxNodes the largest number of nodes, 0 or less for no limit
	 */
	public CompiledBdd(final StoreModel model, final long maxNodes)
	{
		_model = model;
		_maxNodes = maxNodes;
		_leaves = new ArrayList<>(model.getSortedLeaves());
		final int n = _leaves.size();
		for (int i = 0; i < n; i++)
			_levels.put(_leaves.get(i), i);
		_kernel = new BddKernel(n, maxNodes);
		_coherent = model.isCoherent();
		_laws = new Expression[n];
		_excluded = new boolean[n];
		_q = new double[n];
		_w = new double[n];
		_v = new double[n];
		for (int i = 0; i < n; i++)
		{
			_laws[i] = _leaves.get(i).getLawExpression();
			_excluded[i] = _leaves.get(i).isAttributeTrue(AlbiStore.ATTR_UFI_WITHOUT);
		}
		for (Node node : model.getNodes().values())
			bdd(node);
		_kernel.clearCache();
	}

	/** @return the store */
	public StoreModel getModel()
	{
		return _model;
	}

	/** @return the leaves in the order of the BDD */
	public List<Node> getLeaves()
	{
		return Collections.unmodifiableList(_leaves);
	}

	/** @return the number of nodes of the BDD */
	public int getNodeCount()
	{
		return _kernel.size();
	}

	/** @return true when the formulas have no negation (monotone functions) */
	public boolean isCoherent()
	{
		return _coherent;
	}

	// ------------------------------------------------------------------ compilation

	/** @return the BDD of a variable */
	public int bdd(final Node node)
	{
		final Integer b = _bdd.get(node);
		if (b != null)
			return b;
		final int r;
		if (node.isLeaf())
			r = _kernel.ithVar(_levels.get(node));
		else
			r = compile(node.getDefinition());
		_bdd.put(node, r);
		return r;
	}

	private int compile(final Formula f)
	{
		switch (f.getKind())
		{
			case CONST:
				return f.getValue() ? BddKernel.TRUE : BddKernel.FALSE;
			case VAR:
				return bdd(f.getVar());
			case NOT:
				return _kernel.not(compile(f.getArgs().get(0)));
			case AND:
			{
				int r = BddKernel.TRUE;
				for (Formula a : f.getArgs())
				{
					r = _kernel.and(r, compile(a));
					if (r == BddKernel.FALSE)
						break;
				}
				return r;
			}
			case OR:
			{
				int r = BddKernel.FALSE;
				for (Formula a : f.getArgs())
				{
					r = _kernel.or(r, compile(a));
					if (r == BddKernel.TRUE)
						break;
				}
				return r;
			}
			case CARD:
			{
				final List<Formula> args = f.getArgs();
				final int[] c = new int[args.size()];
				for (int i = 0; i < c.length; i++)
					c[i] = compile(args.get(i));
				final int atLeastMin = atLeast(f.getMin(), c);
				if (f.getMax() >= c.length)
					return atLeastMin;
				return _kernel.and(atLeastMin, _kernel.not(atLeast(f.getMax() + 1, c)));
			}
			case ITE:
				return _kernel.ite(compile(f.getArgs().get(0)), compile(f.getArgs().get(1)), compile(f.getArgs().get(2)));
			default:
				throw new IllegalStateException();
		}
	}

	/** @return true when k of the c at least are true */
	private int atLeast(final int k, final int[] c)
	{
		if (k <= 0)
			return BddKernel.TRUE;
		if (k > c.length)
			return BddKernel.FALSE;
		// f[j]: at least j true among c[i..]
		int[] f = new int[k + 1];
		f[0] = BddKernel.TRUE;
		for (int j = 1; j <= k; j++)
			f[j] = BddKernel.FALSE;
		for (int i = c.length - 1; i >= 0; i--)
		{
			final int[] g = new int[k + 1];
			g[0] = BddKernel.TRUE;
			for (int j = 1; j <= k; j++)
				g[j] = _kernel.ite(c[i], f[j - 1], f[j]);
			f = g;
		}
		return f[k];
	}

	// ------------------------------------------------------------------ time and leaves

	/**
	 * Reads the laws of the leaves at a mission time.
	 *
	 * @param t the time, in hours
	 */
	public void setTime(final double t)
	{
		_model.getMissionTime().setTime(t);
		final String key = Long.toString(Double.doubleToLongBits(t));
		final double[][] known = _leafValues.get(key);
		if (known != null)
		{
			System.arraycopy(known[0], 0, _q, 0, _q.length);
			System.arraycopy(known[1], 0, _w, 0, _w.length);
			System.arraycopy(known[2], 0, _v, 0, _v.length);
			_time = t;
			_stamp++;
			return;
		}
		for (int i = 0; i < _laws.length; i++)
		{
			final Expression law = _laws[i];
			if (law == null)
			{
				_q[i] = 0;
				_w[i] = 0;
				_v[i] = 0;
				continue;
			}
			law.clearValue();
			final double q = law.getValue();
			_q[i] = q < 0 ? 0 : (q > 1 ? 1 : q);
			_w[i] = law.getFrequency();
			_v[i] = law.getRepairFrequency();
		}
		_leafValues.put(key, new double[][] { _q.clone(), _w.clone(), _v.clone() });
		_time = t;
		_stamp++;
	}

	/** Reads the laws again at the current time (after a change of parameters). */
	public void refresh()
	{
		_criticalByTime.clear();
		_leafValues.clear();
		_probabilityByTime.clear();
		setTime(Double.isNaN(_time) ? 0.0 : _time);
	}

	/** @return the current mission time */
	public double getTime()
	{
		return _time;
	}

	private void ensureTime()
	{
		if (Double.isNaN(_time))
			setTime(0.0);
	}

	/** @return the level of a leaf in the BDD, -1 when it is not a leaf of it */
	public int level(final Node leaf)
	{
		final Integer l = _levels.get(leaf);
		return l == null ? -1 : l;
	}

	/** @return the unavailability of a leaf at the current time */
	public double leafProbability(final int level)
	{
		ensureTime();
		return _q[level];
	}

	/** @return the failure frequency of a leaf at the current time */
	public double leafFrequency(final int level)
	{
		ensureTime();
		return _w[level];
	}

	/** @return the repair frequency of a leaf at the current time */
	public double leafRepairFrequency(final int level)
	{
		ensureTime();
		return _v[level];
	}

	/** @return true for a leaf whose failures do not count in the frequencies (attribute ATTR_UFI_WITHOUT) */
	public boolean isExcluded(final int level)
	{
		return _excluded[level];
	}

	// ------------------------------------------------------------------ probabilities

	/** Marks of the visits of the nodes (the number of the visit). */
	private int[]	_mark		= new int[0];
	private int		_markCount	= 0;

	/** @return the nodes under a root, in increasing order */
	private int[] reachable(final int root)
	{
		int[] r = _reachable.get(root);
		if (r != null)
			return r;
		if (_mark.length < _kernel.size())
		{
			_mark = Arrays.copyOf(_mark, _kernel.size());
		}
		final int mark = ++_markCount;
		int[] found = new int[16];
		int count = 0;
		int[] stack = new int[16];
		int sp = 0;
		stack[sp++] = root;
		_mark[root] = mark;
		while (sp > 0)
		{
			final int n = stack[--sp];
			if (count == found.length)
				found = Arrays.copyOf(found, count * 2);
			found[count++] = n;
			if (n <= BddKernel.TRUE)
				continue;
			if (sp + 2 > stack.length)
				stack = Arrays.copyOf(stack, stack.length * 2);
			final int lo = _kernel.lo(n);
			final int hi = _kernel.hi(n);
			if (_mark[lo] != mark)
			{
				_mark[lo] = mark;
				stack[sp++] = lo;
			}
			if (_mark[hi] != mark)
			{
				_mark[hi] = mark;
				stack[sp++] = hi;
			}
		}
		r = Arrays.copyOf(found, count);
		Arrays.sort(r);
		_reachable.put(root, r);
		return r;
	}

	/** Computes the probabilities of the nodes under a root at the current time. */
	private void probabilities(final int root)
	{
		ensureTime();
		final int size = _kernel.size();
		if (_p.length < size)
		{
			_p = Arrays.copyOf(_p, size);
			_pStamp = Arrays.copyOf(_pStamp, size);
		}
		if (_pStamp[root] == _stamp)
			return;
		for (int n : reachable(root))
		{
			if (_pStamp[n] == _stamp)
				continue;
			if (n == BddKernel.FALSE)
				_p[n] = 0.0;
			else if (n == BddKernel.TRUE)
				_p[n] = 1.0;
			else
			{
				final double q = _q[_kernel.var(n)];
				_p[n] = q * _p[_kernel.hi(n)] + (1.0 - q) * _p[_kernel.lo(n)];
			}
			_pStamp[n] = _stamp;
		}
	}

	/** @return the probability of a BDD node at the current time */
	public double probability(final int root)
	{
		if (root <= BddKernel.TRUE)
			return root;
		ensureTime();
		if (root < _pStamp.length && _pStamp[root] == _stamp)
			return _p[root];
		final String key = root + "@" + Double.doubleToLongBits(_time);
		final Double known = _probabilityByTime.get(key);
		if (known != null)
			return known;
		probabilities(root);
		_probabilityByTime.put(key, _p[root]);
		return _p[root];
	}

	/** @return the probability of a variable at the current time */
	public double probability(final Node node)
	{
		return probability(bdd(node));
	}

	/**
	 * For each leaf: Birnbaum's factor, P(F1 and not F0), P(F0 and not F1), at the current time.
	 */
	private double[][] critical(final int root)
	{
		final Integer st = _criticalStamp.get(root);
		if (st != null && st.intValue() == _stamp)
			return _critical.get(root);
		final String timeKey = root + "@" + Double.doubleToLongBits(_time);
		final double[][] byTime = _criticalByTime.get(timeKey);
		if (byTime != null)
		{
			_critical.put(root, byTime);
			_criticalStamp.put(root, _stamp);
			return byTime;
		}
		probabilities(root);
		final int[] nodes = reachable(root);
		final double[] reach = new double[_kernel.size()];
		reach[root] = 1.0;
		final int nbVars = _leaves.size();
		final double[] mif = new double[nbVars];
		final double[] c1 = new double[nbVars];
		final double[] c0 = new double[nbVars];
		final Map<Long, Double> memo = new HashMap<>();
		for (int i = nodes.length - 1; i >= 0; i--)
		{
			final int n = nodes[i];
			if (n <= BddKernel.TRUE)
				continue;
			final double r = reach[n];
			if (r == 0.0)
				continue;
			final int v = _kernel.var(n);
			final int lo = _kernel.lo(n);
			final int hi = _kernel.hi(n);
			final double q = _q[v];
			reach[lo] += r * (1.0 - q);
			reach[hi] += r * q;
			final double d = _p[hi] - _p[lo];
			mif[v] += r * d;
			if (_coherent)
			{
				c1[v] += r * Math.max(0.0, d);
			}
			else
			{
				c1[v] += r * andNot(hi, lo, memo);
				c0[v] += r * andNot(lo, hi, memo);
			}
		}
		final double[][] res = new double[][] { mif, c1, c0 };
		_criticalByTime.put(timeKey, res);
		_critical.put(root, res);
		_criticalStamp.put(root, _stamp);
		return res;
	}

	/** @return the probability of a node under the root of the current computation */
	private double known(final int n)
	{
		if (n < _pStamp.length && _pStamp[n] == _stamp)
			return _p[n];
		return probability(n);
	}

	/** @return P(a and not b) at the current time */
	private double andNot(final int a, final int b, final Map<Long, Double> memo)
	{
		if (a == BddKernel.FALSE || b == BddKernel.TRUE || a == b)
			return 0.0;
		if (b == BddKernel.FALSE)
			return known(a);
		if (a == BddKernel.TRUE)
			return 1.0 - known(b);
		final Long key = Long.valueOf(((long) a << 32) | b);
		final Double c = memo.get(key);
		if (c != null)
			return c;
		final int v = Math.min(_kernel.var(a), _kernel.var(b));
		final int a1 = _kernel.var(a) == v ? _kernel.hi(a) : a;
		final int a0 = _kernel.var(a) == v ? _kernel.lo(a) : a;
		final int b1 = _kernel.var(b) == v ? _kernel.hi(b) : b;
		final int b0 = _kernel.var(b) == v ? _kernel.lo(b) : b;
		final double q = _q[v];
		final double r = q * andNot(a1, b1, memo) + (1.0 - q) * andNot(a0, b0, memo);
		memo.put(key, r);
		return r;
	}

	/**
	 * @param root a BDD node
	 * @param withoutExcluded true to leave out the leaves marked {@link AlbiStore#ATTR_UFI_WITHOUT}
	 * @return the failure frequency at the current time
	 */
	public double frequency(final int root, final boolean withoutExcluded)
	{
		if (root <= BddKernel.TRUE)
			return 0.0;
		final double[][] c = critical(root);
		double w = 0.0;
		for (int v = 0; v < _leaves.size(); v++)
		{
			if (withoutExcluded && _excluded[v])
				continue;
			w += _w[v] * c[1][v] + _v[v] * c[2][v];
		}
		return w;
	}

	/** The importance factors of a leaf, at the current time. */
	public enum Factor
	{
		MIF, CIF, DIF, RAW, RRW, BP
	}

	/**
	 * @param root a BDD node
	 * @param level the level of a leaf
	 * @param factor the factor
	 * @param algo the algorithm
	 * @param maxOrder the truncation of the products (for the algorithms on the products)
	 * @param primeImplicants the kind of products (for the algorithms on the products)
	 * @return the factor at the current time
	 */
	public double importance(final int root, final int level, final Factor factor, final Algorithm algo,
			final int maxOrder, final boolean primeImplicants)
	{
		final double q = leafProbability(level);
		final double bigQ;
		final double mif;
		final double crit;
		final double w;
		if (algo == null || algo == Algorithm.BDD)
		{
			bigQ = probability(root);
			final double[][] c = critical(root);
			mif = c[0][level];
			crit = c[1][level];
			w = factor == Factor.BP ? frequency(root, false) : 0.0;
		}
		else
		{
			final double[] r = productsApproximation(root, level, algo, maxOrder, primeImplicants);
			bigQ = r[0];
			mif = r[1];
			crit = Math.max(0.0, mif);
			w = factor == Factor.BP ? r[2] : 0.0;
		}
		final double q1 = bigQ + (1.0 - q) * mif;
		final double q0 = bigQ - q * mif;
		switch (factor)
		{
			case MIF:
				return mif;
			case CIF:
				return bigQ == 0 ? 0.0 : mif * q / bigQ;
			case DIF:
				return bigQ == 0 ? 0.0 : q * q1 / bigQ;
			case RAW:
				return bigQ == 0 ? Double.NaN : q1 / bigQ;
			case RRW:
				return q0 == 0 ? (bigQ == 0 ? Double.NaN : Double.POSITIVE_INFINITY) : bigQ / q0;
			case BP:
				return w == 0 ? 0.0 : _w[level] * crit / w;
			default:
				return Double.NaN;
		}
	}

	/**
	 * @param root a BDD node
	 * @param algo the approximation on the products
	 * @param maxOrder the truncation of the products
	 * @param primeImplicants the kind of products
	 * @param withoutExcluded true to leave out the leaves marked {@link AlbiStore#ATTR_UFI_WITHOUT}
	 * @return the frequency of a root, approximated on its products
	 */
	public double frequencyOnProducts(final int root, final Algorithm algo, final int maxOrder,
			final boolean primeImplicants, final boolean withoutExcluded)
	{
		final int[][] products = productList(root, maxOrder, primeImplicants);
		double w = 0.0;
		for (int v = 0; v < _leaves.size(); v++)
		{
			if (withoutExcluded && _excluded[v])
				continue;
			if (_w[v] == 0 && _v[v] == 0)
				continue;
			final double d = derivative(products, v, algo);
			w += d >= 0 ? _w[v] * d : _v[v] * -d;
		}
		return w;
	}

	/** @return {Q, dQ/dq of the leaf, frequency} approximated on the products */
	private double[] productsApproximation(final int root, final int level, final Algorithm algo, final int maxOrder,
			final boolean primeImplicants)
	{
		final int[][] products = productList(root, maxOrder, primeImplicants);
		final double bigQ = productsProbability(products, algo);
		final double d = derivative(products, level, algo);
		double w = 0.0;
		for (int v = 0; v < _leaves.size(); v++)
		{
			if (_w[v] == 0 && _v[v] == 0)
				continue;
			final double dv = derivative(products, v, algo);
			w += dv >= 0 ? _w[v] * dv : _v[v] * -dv;
		}
		return new double[] { bigQ, d, w };
	}

	private double literalProbability(final int lit)
	{
		final double q = _q[lit >> 1];
		return (lit & 1) == 0 ? q : 1.0 - q;
	}

	private double productProbability(final int[] product)
	{
		double p = 1.0;
		for (int lit : product)
			p *= literalProbability(lit);
		return p;
	}

	private double productsProbability(final int[][] products, final Algorithm algo)
	{
		if (algo == Algorithm.RARE_EVENT)
		{
			double s = 0.0;
			for (int[] c : products)
				s += productProbability(c);
			return Math.min(1.0, s);
		}
		double logNot = 0.0;
		for (int[] c : products)
			logNot += Math.log1p(-Math.min(1.0, productProbability(c)));
		return -Math.expm1(logNot);
	}

	/** @return the derivative of the approximation by the probability of a leaf */
	private double derivative(final int[][] products, final int level, final Algorithm algo)
	{
		double sum = 0.0;
		double logNot = 0.0;
		if (algo == Algorithm.UPPER_BOUND)
		{
			for (int[] c : products)
				logNot += Math.log1p(-Math.min(1.0, productProbability(c)));
		}
		for (int[] c : products)
		{
			int sign = 0;
			double rest = 1.0;
			for (int lit : c)
			{
				if ((lit >> 1) == level)
					sign = (lit & 1) == 0 ? 1 : -1;
				else
					rest *= literalProbability(lit);
			}
			if (sign == 0)
				continue;
			double d = sign * rest;
			if (algo == Algorithm.UPPER_BOUND)
			{
				final double pc = Math.min(1.0, productProbability(c));
				// product over the other products of (1 - P)
				d *= pc < 1.0 ? Math.exp(logNot - Math.log1p(-pc)) : 0.0;
			}
			sum += d;
		}
		return sum;
	}

	// ------------------------------------------------------------------ products

	private ZddKernel zdd()
	{
		if (_zdd == null)
			_zdd = new ZddKernel(2 * _leaves.size(), _maxNodes);
		return _zdd;
	}

	/**
	 * @param root a BDD node
	 * @param maxOrder the largest order (0 or less: any)
	 * @param primeImplicants true for the prime implicants, false for the minimal cut sets
	 * @return the diagram of the products (literal 2 level for a leaf, 2 level + 1 for its negation)
	 */
	public int products(final int root, final int maxOrder, final boolean primeImplicants)
	{
		final int k = maxOrder <= 0 ? Integer.MAX_VALUE / 2 : maxOrder;
		final String key = root + "/" + k + "/" + primeImplicants;
		final Integer cached = _products.get(key);
		if (cached != null)
			return cached;
		final Map<Long, Integer> memo = new HashMap<>();
		final int z = primeImplicants && !_coherent ? primes(root, k, memo) : minimalCuts(root, k, memo);
		_products.put(key, z);
		zdd().clearCaches();
		_kernel.clearCache();
		return z;
	}

	private static Long memoKey(final int n, final int k)
	{
		return Long.valueOf(((long) n << 32) | (k & 0xffffffffL));
	}

	private int minimalCuts(final int n, final int k, final Map<Long, Integer> memo)
	{
		if (n == BddKernel.FALSE)
			return ZddKernel.EMPTY;
		if (n == BddKernel.TRUE)
			return ZddKernel.BASE;
		if (k <= 0)
		{
			int m = n;
			while (m > BddKernel.TRUE)
				m = _kernel.lo(m);
			return m == BddKernel.TRUE ? ZddKernel.BASE : ZddKernel.EMPTY;
		}
		final Long key = memoKey(n, k);
		final Integer c = memo.get(key);
		if (c != null)
			return c;
		final int v = _kernel.var(n);
		final int lo = _kernel.lo(n);
		final int hi = _coherent ? _kernel.hi(n) : _kernel.or(_kernel.hi(n), lo);
		final ZddKernel z = zdd();
		final int kk = minimalCuts(lo, k, memo);
		final int l = minimalCuts(hi, k - 1, memo);
		final int r = z.mk(2 * v, kk, z.without(l, kk));
		memo.put(key, r);
		return r;
	}

	private int primes(final int n, final int k, final Map<Long, Integer> memo)
	{
		if (n == BddKernel.FALSE)
			return ZddKernel.EMPTY;
		if (n == BddKernel.TRUE)
			return ZddKernel.BASE;
		if (k <= 0)
			return ZddKernel.EMPTY;
		final Long key = memoKey(n, k);
		final Integer c = memo.get(key);
		if (c != null)
			return c;
		final int v = _kernel.var(n);
		final int f1 = _kernel.hi(n);
		final int f0 = _kernel.lo(n);
		final ZddKernel z = zdd();
		final int both = primes(_kernel.and(f1, f0), k, memo);
		final int p1 = z.diff(primes(f1, k - 1, memo), both);
		final int p0 = z.diff(primes(f0, k - 1, memo), both);
		final int r = z.mk(2 * v, z.mk(2 * v + 1, both, p0), p1);
		memo.put(key, r);
		return r;
	}

	/** @return the products of a root as arrays of literals (for the approximations) */
	private int[][] productList(final int root, final int maxOrder, final boolean primeImplicants)
	{
		final String key = root + "/" + maxOrder + "/" + primeImplicants;
		int[][] list = _productLists.get(key);
		if (list != null)
			return list;
		final int z = products(root, maxOrder, primeImplicants);
		final List<int[]> res = new ArrayList<>();
		collect(z, new int[_leaves.size() + 1], 0, res);
		list = res.toArray(new int[0][]);
		_productLists.put(key, list);
		return list;
	}

	private void collect(final int z, final int[] lits, final int depth, final List<int[]> res)
	{
		if (z == ZddKernel.EMPTY)
			return;
		if (z == ZddKernel.BASE)
		{
			res.add(Arrays.copyOf(lits, depth));
			if (res.size() > 5_000_000)
				throw new BddKernel.BddOverflowException("More than 5000000 products");
			return;
		}
		final ZddKernel zk = zdd();
		lits[depth] = zk.var(z);
		collect(zk.hi(z), lits, depth + 1, res);
		collect(zk.lo(z), lits, depth, res);
	}

	/**
	 * @return the BDD of the union of the products of a root
	 */
	public int productsBdd(final int root, final int maxOrder, final boolean primeImplicants)
	{
		final String key = root + "/" + maxOrder + "/" + primeImplicants;
		final Integer cached = _sopBdd.get(key);
		if (cached != null)
			return cached;
		final int z = products(root, maxOrder, primeImplicants);
		final int r = toBdd(z, new HashMap<Integer, Integer>());
		_sopBdd.put(key, r);
		_reachable.remove(r);
		_kernel.clearCache();
		return r;
	}

	private int toBdd(final int z, final Map<Integer, Integer> memo)
	{
		if (z == ZddKernel.EMPTY)
			return BddKernel.FALSE;
		if (z == ZddKernel.BASE)
			return BddKernel.TRUE;
		final Integer c = memo.get(z);
		if (c != null)
			return c;
		final ZddKernel zk = zdd();
		final int lit = zk.var(z);
		final int x = _kernel.ithVar(lit >> 1);
		final int literal = (lit & 1) == 0 ? x : _kernel.not(x);
		final int r = _kernel.or(toBdd(zk.lo(z), memo), _kernel.and(literal, toBdd(zk.hi(z), memo)));
		memo.put(z, r);
		return r;
	}

	/**
	 * Enumerates the products of a diagram for a filter.
	 *
	 * @param z the diagram
	 * @param filter the filter
	 * @param maxOrder the largest order (0 or less: any)
	 * @param minProbability the least probability of a product at the current time (0 or less: all)
	 * @param maxNumber the largest number of products given (0 or less: all); when there are more,
	 *        the most probable ones are given, by decreasing probability
	 * @return the number of products given to the filter
	 */
	public long enumerate(final int z, final AlbiZFilter filter, final int maxOrder, final double minProbability,
			final long maxNumber) throws IOException, AlbiStopComputeException
	{
		ensureTime();
		filter.init(_leaves);
		final int order = maxOrder <= 0 ? Integer.MAX_VALUE : maxOrder;
		if (maxNumber > 0 && zdd().count(z) > maxNumber)
			return enumerateMostProbable(z, filter, order, minProbability, maxNumber);
		final Enumeration e = new Enumeration(filter, order, minProbability);
		e.run(z, 0, 1.0);
		return e._count;
	}

	/**
	 * More products than asked: the most probable ones are given, by decreasing probability.
	 */
	private long enumerateMostProbable(final int z, final AlbiZFilter filter, final int maxOrder,
			final double minProbability, final long maxNumber) throws IOException, AlbiStopComputeException
	{
		final int keep = (int) Math.min(Integer.MAX_VALUE - 8, maxNumber);
		// the least probable kept product on top
		final java.util.PriorityQueue<Object[]> best = new java.util.PriorityQueue<>(Math.min(keep, 1 << 16) + 1,
				(x, y) -> Double.compare((Double) x[1], (Double) y[1]));
		collectBest(z, new int[_leaves.size() + 1], 0, 1.0, maxOrder, minProbability, keep, best);
		final List<Object[]> sorted = new ArrayList<>(best);
		sorted.sort((x, y) -> Double.compare((Double) y[1], (Double) x[1]));
		long count = 0;
		for (Object[] product : sorted)
		{
			final int[] lits = (int[]) product[0];
			int pushed = 0;
			boolean accepted = true;
			try
			{
				for (int lit : lits)
				{
					pushLiteral(filter, lit);
					pushed++;
					if (!filter.checkCurrent())
					{
						accepted = false;
						break;
					}
				}
				if (accepted)
				{
					filter.checkFinal();
					count++;
				}
			}
			finally
			{
				for (int i = pushed - 1; i >= 0; i--)
					filter.popLiteral(_leaves.get(lits[i] >> 1), (lits[i] & 1) == 0);
			}
		}
		return count;
	}

	private void pushLiteral(final AlbiZFilter filter, final int lit)
	{
		filter.pushLiteral(_leaves.get(lit >> 1), (lit & 1) == 0);
	}

	private void collectBest(final int z, final int[] lits, final int depth, final double p, final int maxOrder,
			final double minProbability, final int keep, final java.util.PriorityQueue<Object[]> best)
	{
		final ZddKernel zk = zdd();
		int cur = z;
		while (true)
		{
			if (cur == ZddKernel.EMPTY)
				return;
			if (cur == ZddKernel.BASE)
			{
				if (best.size() < keep)
					best.add(new Object[] { Arrays.copyOf(lits, depth), p });
				else if (p > (Double) best.peek()[1])
				{
					best.poll();
					best.add(new Object[] { Arrays.copyOf(lits, depth), p });
				}
				return;
			}
			final int lit = zk.var(cur);
			final double pl = p * literalProbability(lit);
			if (depth + 1 <= maxOrder && (minProbability <= 0 || pl >= minProbability)
					&& (best.size() < keep || pl > (Double) best.peek()[1]))
			{
				lits[depth] = lit;
				collectBest(zk.hi(cur), lits, depth + 1, pl, maxOrder, minProbability, keep, best);
			}
			cur = zk.lo(cur);
		}
	}

	private final class Enumeration
	{
		final AlbiZFilter	_filter;
		final int			_maxOrder;
		final double		_minProbability;
		long				_count	= 0;

		Enumeration(final AlbiZFilter filter, final int maxOrder, final double minProbability)
		{
			_filter = filter;
			_maxOrder = maxOrder;
			_minProbability = minProbability;
		}

		void run(final int z, final int order, final double p) throws IOException, AlbiStopComputeException
		{
			final ZddKernel zk = zdd();
			int cur = z;
			while (true)
			{
				if (cur == ZddKernel.EMPTY)
					return;
				if (cur == ZddKernel.BASE)
				{
					_filter.checkFinal();
					_count++;
					return;
				}
				final int lit = zk.var(cur);
				final Node leaf = _leaves.get(lit >> 1);
				final boolean positive = (lit & 1) == 0;
				final double pl = p * literalProbability(lit);
				if (order + 1 <= _maxOrder && (_minProbability <= 0 || pl >= _minProbability))
				{
					_filter.pushLiteral(leaf, positive);
					try
					{
						if (_filter.checkCurrent())
							run(zk.hi(cur), order + 1, pl);
					}
					finally
					{
						_filter.popLiteral(leaf, positive);
					}
				}
				cur = zk.lo(cur);
			}
		}
	}

	/**
	 * The frequency of a product: the rate at which it becomes true, the sum over its literals of
	 * the frequency of the change of the literal times the probability of the others (failures for
	 * the leaves, repairs for the negated leaves; leaves marked
	 * {@link AlbiStore#ATTR_UFI_WITHOUT} left out).
	 */
	public double productFrequency(final List<? extends Node> literals, final List<Boolean> signs)
	{
		ensureTime();
		final int n = literals.size();
		final int[] lv = new int[n];
		final boolean[] pos = new boolean[n];
		for (int i = 0; i < n; i++)
		{
			lv[i] = level(literals.get(i));
			pos[i] = signs == null || i >= signs.size() || signs.get(i) == null || signs.get(i).booleanValue();
		}
		double w = 0.0;
		for (int i = 0; i < n; i++)
		{
			if (lv[i] < 0 || _excluded[lv[i]])
				continue;
			double rest = 1.0;
			for (int j = 0; j < n; j++)
			{
				if (j == i || lv[j] < 0)
					continue;
				rest *= pos[j] ? _q[lv[j]] : 1.0 - _q[lv[j]];
			}
			w += (pos[i] ? _w[lv[i]] : _v[lv[i]]) * rest;
		}
		return w;
	}

	/** Releases the diagrams. */
	public void dispose()
	{
		_bdd.clear();
		_reachable.clear();
		_critical.clear();
		_products.clear();
		_productLists.clear();
		_sopBdd.clear();
		_zdd = null;
		_p = new double[0];
		_pStamp = new int[0];
	}
}
