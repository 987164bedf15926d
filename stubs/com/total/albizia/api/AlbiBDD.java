/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.api;

import com.total.albizia.engine.BigStack;
import com.total.albizia.engine.CompiledBdd;
import com.total.albizia.engine.MeasurePlayer;
import com.total.albizia.engine.Node;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The BDD of the variables of a store ({@link AlbiBDDManager#createBDD(AlbiStore)}), and what is
 * computed on it. At a mission time, each leaf has the unavailability q, the failure frequency w
 * and the repair frequency v that its law gives (a leaf without law never fails). For a root F,
 * with Q1 and Q0 the probability of F with a leaf x failed and working:
 * <ul>
 * <li>probability U = P(F), availability 1 - U;</li>
 * <li>failure frequency w = sum over the leaves of w(x) P(F1 and not F0) + v(x) P(F0 and not F1);
 * equivalent failure rate w / (1 - U);</li>
 * <li>importance factors of x: MIF = Q1 - Q0 (Birnbaum), CIF = MIF q / U, DIF = q Q1 / U,
 * RAW = Q1 / U, RRW = U / Q0, BP = w(x) P(F1 and not F0) / w (Barlow-Proschan at the time);</li>
 * <li>cut sets: the minimal cut sets (positive literals; for a non coherent root, those of its
 * monotone hull) or the prime implicants, truncated by order and by probability.</li>
 * </ul>
 * The leaves marked {@link AlbiStore#ATTR_UFI_WITHOUT} start no failure of a gate: their failure
 * frequency is left out of the frequencies of the gates and of the cut sets.
 */
public class AlbiBDD
{
	/** The measures played by {@link AlbiBDD#playMeasure}. */
	public enum Measure
	{
		/** Unavailability U(t). */
		PROBABILITY,
		/** Availability 1 - U(t). */
		AVAILABILITY,
		/** Failure frequency w(t). */
		FREQUENCY,
		/** Failure frequency without the failures of the leaves marked {@link AlbiStore#ATTR_UFI_WITHOUT}. */
		FREQUENCY_WITHOUT_MARKED,
		/** Equivalent failure rate w(t) / (1 - U(t)). */
		EQUIVALENT_FAILURE_RATE,
		/** Probability of the union of the cut sets (truncated as the properties tell). */
		PRODUCTS_PROBABILITY,
		/** Birnbaum's factor of a leaf. */
		MIF,
		/** Critical importance factor of a leaf. */
		CIF,
		/** Diagnostic importance factor of a leaf. */
		DIF,
		/** Risk achievement worth of a leaf. */
		RAW,
		/** Risk reduction worth of a leaf. */
		RRW,
		/** Barlow-Proschan factor of a leaf. */
		BP;

		/** @return true for the factors of a leaf */
		public boolean isImportanceFactor()
		{
			return ordinal() >= MIF.ordinal();
		}
	}

	private final AlbiStore	_store;
	private CompiledBdd		_bdd;

	AlbiBDD(final AlbiStore store, final CompiledBdd bdd)
	{
		_store = store;
		_bdd = bdd;
	}

	private CompiledBdd bdd()
	{
		if (_bdd == null)
			throw new IllegalStateException("The BDD was disposed");
		return _bdd;
	}

	private Node node(final AlbiNode n)
	{
		if (!(n instanceof Node) || _store.getModel().getNode(n.getName()) != n)
			throw new IllegalArgumentException("Not a variable of the store of this BDD: " + n);
		return (Node) n;
	}

	/**
	 * Runs a computation on the diagram: at once when it does not recurse (coherent models), in a
	 * thread of the engine otherwise.
	 */
	private double compute(final java.util.concurrent.Callable<Double> action)
	{
		if (bdd().isCoherent())
		{
			try
			{
				return action.call().doubleValue();
			}
			catch (RuntimeException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		}
		return BigStack.callUnchecked(action).doubleValue();
	}

	private void setTime(final double time)
	{
		if (Double.compare(bdd().getTime(), time) != 0)
			bdd().setTime(time);
	}

	/**
	 * @param node a variable of the store
	 * @param time the mission time, in hours
	 * @return its probability (unavailability) at that time
	 */
	public double computeProbability(final AlbiNode node, final double time)
	{
		final Node n = node(node);
		return compute(() -> {
			setTime(time);
			return Double.valueOf(bdd().probability(n));
		});
	}

	/**
	 * @param node a variable of the store
	 * @param time the mission time, in hours
	 * @return its failure frequency at that time: the one of its law for a leaf; for a gate, without
	 *         the failures of the leaves marked {@link AlbiStore#ATTR_UFI_WITHOUT}
	 */
	public double computeFrequency(final AlbiNode node, final double time)
	{
		final Node n = node(node);
		return compute(() -> {
			setTime(time);
			final CompiledBdd b = bdd();
			if (n.isLeaf())
				return Double.valueOf(b.leafFrequency(b.level(n)));
			return Double.valueOf(b.frequency(b.bdd(n), true));
		});
	}

	/**
	 * @param system a variable of the store
	 * @param leaf a leaf
	 * @param time the mission time, in hours
	 * @return Birnbaum's factor of the leaf for the system at that time, P(system | leaf failed) -
	 *         P(system | leaf working)
	 */
	public double computeBirnbaum(final AlbiNode system, final AlbiNode leaf, final double time)
	{
		final Node s = node(system);
		final Node l = node(leaf);
		return compute(() -> {
			setTime(time);
			final CompiledBdd b = bdd();
			final int level = b.level(l);
			if (level < 0)
				throw new IllegalArgumentException("Not a leaf: " + leaf);
			return Double.valueOf(b.importance(b.bdd(s), level, CompiledBdd.Factor.MIF, CompiledBdd.Algorithm.BDD, 0,
					false));
		});
	}

	/**
	 * The frequency at which a product (a cut set) becomes true at the current time (the time of
	 * the last computation, the time of the cut sets while they are enumerated): the sum over its
	 * literals of the frequency of the change of the literal (failure of a leaf, repair of a negated
	 * one) times the probability of the other literals. The leaves marked
	 * {@link AlbiStore#ATTR_UFI_WITHOUT} start no change.
	 *
	 * @param root the root of the product (a variable of the store)
	 * @param literals the leaves of the product
	 * @param signs their signs (false for a negated leaf)
	 * @return the frequency
	 */
	public double computeFrAnd(final AlbiNode root, final List<? extends AlbiNode> literals, final List<Boolean> signs)
	{
		node(root);
		final List<Node> nodes = new ArrayList<>();
		for (AlbiNode l : literals)
			nodes.add(node(l));
		return bdd().productFrequency(nodes, signs);
	}

	/**
	 * Computes the cut sets of a root and gives them to a filter (see {@link AlbiZFilter}).
	 *
	 * @param root a variable of the store
	 * @param filter receives the cut sets
	 * @param props the kind, the truncations and the time of the cut sets
	 *        ({@link AlbiProperties#PROP_PRODUCTS_PRIME_IMPLICANTS},
	 *        {@link AlbiProperties#PROP_PRODUCTS_MAX_ORDER},
	 *        {@link AlbiProperties#PROP_PRODUCTS_MIN_PROBABILITY},
	 *        {@link AlbiProperties#PROP_PRODUCTS_MAX_NUMBER}, {@link AlbiProperties#PROP_PRODUCTS_TIME});
	 *        may be null
	 * @return the number of cut sets given
	 * @throws IOException when the filter fails
	 * @throws AlbiStopComputeException when the filter stops the enumeration
	 */
	public long computeCutsets(final AlbiNode root, final AlbiZFilter filter, final AlbiProperties props)
			throws IOException, AlbiStopComputeException
	{
		final Node n = node(root);
		final AlbiProperties p = props == null ? new AlbiProperties.Default() : props;
		final double order = p.getDouble(AlbiProperties.PROP_PRODUCTS_MAX_ORDER, 0);
		final int maxOrder = order > Integer.MAX_VALUE ? 0 : (int) order;
		final boolean primes = p.getBoolean(AlbiProperties.PROP_PRODUCTS_PRIME_IMPLICANTS, false);
		final double minProba = p.getDouble(AlbiProperties.PROP_PRODUCTS_MIN_PROBABILITY, 0.0);
		final long maxNumber = (long) p.getDouble(AlbiProperties.PROP_PRODUCTS_MAX_NUMBER, 0);
		final double time = p.getDouble(AlbiProperties.PROP_PRODUCTS_TIME, 0.0);
		try
		{
			return BigStack.call(() -> {
				setTime(time);
				final CompiledBdd b = bdd();
				final int z = b.products(b.bdd(n), maxOrder, primes);
				return Long.valueOf(b.enumerate(z, filter, maxOrder, minProba, maxNumber));
			}).longValue();
		}
		catch (IOException | AlbiStopComputeException | RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new AlbiStopComputeException(e.getMessage());
		}
	}

	/**
	 * Computes a measure of a root at the given times and plays it to a handler of results (see
	 * {@link AlbiResultHandler}, {@link AlbiResultDefineHandler}): the value at each time, its mean
	 * and integral over time from 0 when the properties ask for them, its statistics over samples
	 * when the uncertainties are propagated.
	 *
	 * @param root a variable of the store
	 * @param measure the measure
	 * @param leaf the leaf, for the importance factors (null otherwise)
	 * @param times the times, in hours
	 * @param props the properties (see {@link AlbiProperties}), may be null
	 * @param handler receives the values
	 * @param control progress and stop, may be null
	 * @throws IOException when the handler fails
	 * @throws AlbiStopComputeException when stopped
	 */
	public void playMeasure(final AlbiNode root, final Measure measure, final AlbiNode leaf,
			final Collection<Double> times, final AlbiProperties props, final AlbiResultHandler handler,
			final AlbiControlCompute control) throws IOException, AlbiStopComputeException
	{
		final Node n = node(root);
		final int level = measure.isImportanceFactor() ? bdd().level(node(leaf)) : -1;
		if (measure.isImportanceFactor() && level < 0)
			throw new IllegalArgumentException("Not a leaf: " + leaf);
		try
		{
			BigStack.call(() -> {
				new MeasurePlayer(bdd(), bdd().bdd(n), measure, level, props).play(times, handler, control);
				return null;
			});
		}
		catch (IOException | AlbiStopComputeException | RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new AlbiStopComputeException(e.getMessage());
		}
	}

	/** Releases the BDD; it cannot be used afterwards. */
	public void dispose()
	{
		if (_bdd != null)
			_bdd.dispose();
		_bdd = null;
	}
}
