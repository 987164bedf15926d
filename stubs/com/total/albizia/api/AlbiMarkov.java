/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.api;

import com.total.albizia.engine.MatrixUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Markov graph of a failure law ({@link AlbiExpressionMarkov}): continuous time, constant
 * rates, solved in transient. The graph is a list of states (each with its initial probability and
 * its availability: 1 available, 0 not) and transitions with their rates (expressions, read when
 * the graph is solved). The graph of a law is graph number 1; states are numbered from 0.
 */
public class AlbiMarkov
{
	private static final class State
	{
		final String			_name;
		final AlbiExpression	_initial;
		final AlbiExpression	_availability;

		State(final String name, final AlbiExpression initial, final AlbiExpression availability)
		{
			_name = name;
			_initial = initial;
			_availability = availability;
		}
	}

	private final List<State>					_states	= new ArrayList<>();
	private final Map<Long, AlbiExpression>		_rates	= new LinkedHashMap<>();

	/** An empty graph. */
	public AlbiMarkov()
	{
	}

	private void checkGraph(final int graph)
	{
		if (graph != 1)
			throw new IllegalArgumentException("No Markov graph " + graph);
	}

	/**
	 * Adds a state.
	 *
	 * @param graph the graph (1)
	 * @param name the name of the state
	 * @param initialProbability its probability at time 0 (null: 0)
	 * @param availability 1 when the system is available in the state, 0 otherwise
	 * @return the number of the state (from 0)
	 */
	public int addState(final int graph, final String name, final AlbiExpression initialProbability,
			final AlbiExpression availability)
	{
		checkGraph(graph);
		_states.add(new State(name, initialProbability, availability));
		return _states.size() - 1;
	}

	/** @return the number of states of a graph */
	public int getNbStates(final int graph)
	{
		checkGraph(graph);
		return _states.size();
	}

	/**
	 * Adds a transition (a second one between the same states adds its rate).
	 *
	 * @param graph the graph (1)
	 * @param from the state left
	 * @param to the state reached
	 * @param rate the rate (per hour)
	 */
	public void addTransition(final int graph, final int from, final int to, final AlbiExpression rate)
	{
		checkGraph(graph);
		final int n = _states.size();
		if (from < 0 || from >= n || to < 0 || to >= n)
			throw new IllegalArgumentException("No state " + from + " or " + to + " in the Markov graph");
		if (from == to)
			return;
		final Long key = Long.valueOf(((long) from << 32) | to);
		final AlbiExpression old = _rates.get(key);
		_rates.put(key, old == null ? rate : new SumOfRates(old, rate));
	}

	/**
	 * @param graph a graph (1)
	 * @return its transitions: the n x n rates, row by row (the rate from i to j at i*n+j), null where
	 *         there is no transition and on the diagonal
	 */
	public List<AlbiExpression> getTransitionsOfGraph(final int graph)
	{
		checkGraph(graph);
		final int n = _states.size();
		final List<AlbiExpression> res = new ArrayList<>(Collections.<AlbiExpression> nCopies(n * n, null));
		for (Map.Entry<Long, AlbiExpression> e : _rates.entrySet())
		{
			final int from = (int) (e.getKey().longValue() >>> 32);
			final int to = (int) (e.getKey().longValue() & 0xffffffffL);
			res.set(from * n + to, e.getValue());
		}
		return res;
	}

	/** @return the availabilities of the states of a graph (1) */
	public List<AlbiExpression> getAvailability(final int graph)
	{
		checkGraph(graph);
		final List<AlbiExpression> res = new ArrayList<>();
		for (State s : _states)
			res.add(s._availability);
		return res;
	}

	/** @return the initial probabilities of the states of a graph (1) */
	public List<AlbiExpression> getInitialProbability(final int graph)
	{
		checkGraph(graph);
		final List<AlbiExpression> res = new ArrayList<>();
		for (State s : _states)
			res.add(s._initial);
		return res;
	}

	/**
	 * The probabilities of the states at a time: p(t) = p(0) exp(Q t), Q the generator of the graph
	 * (rates read now).
	 *
	 * @param t the time, in hours
	 * @return the probability of each state
	 * @throws ArithmeticException when a rate is not a finite positive number
	 */
	public double[] getStateProbabilities(final double t)
	{
		final int n = _states.size();
		final double[] p0 = new double[n];
		for (int i = 0; i < n; i++)
			p0[i] = _states.get(i)._initial == null ? 0.0 : _states.get(i)._initial.getValue();
		if (!(t > 0))
			return p0;
		final double[][] q = new double[n][n];
		for (Map.Entry<Long, AlbiExpression> e : _rates.entrySet())
		{
			final int from = (int) (e.getKey().longValue() >>> 32);
			final int to = (int) (e.getKey().longValue() & 0xffffffffL);
			final double rate = e.getValue().getValue();
			if (!(rate >= 0) || Double.isInfinite(rate))
				throw new ArithmeticException("Invalid rate " + rate + " from " + _states.get(from)._name + " to "
						+ _states.get(to)._name);
			q[from][to] += rate * t;
			q[from][from] -= rate * t;
		}
		final double[] p = MatrixUtil.multiply(p0, MatrixUtil.expm(q));
		for (int i = 0; i < n; i++)
			p[i] = Math.max(0.0, p[i]);
		return p;
	}

	/** The sum of two rates given for the same transition. */
	private static final class SumOfRates implements AlbiExpression
	{
		private final AlbiExpression	_a;
		private final AlbiExpression	_b;

		SumOfRates(final AlbiExpression a, final AlbiExpression b)
		{
			_a = a;
			_b = b;
		}

		@Override
		public void verify(final AlbiErrorHandler handler, final AlbiStore store)
		{
			_a.verify(handler, store);
			_b.verify(handler, store);
		}

		@Override
		public void prepareCompute(final AlbiStore store, final Set<?> times, final AlbiProperties props)
		{
			_a.prepareCompute(store, times, props);
			_b.prepareCompute(store, times, props);
		}

		@Override
		public double getValue()
		{
			return _a.getValue() + _b.getValue();
		}

		@Override
		public void clearValue()
		{
			_a.clearValue();
			_b.clearValue();
		}

		@Override
		public void addSingularPoints(final Set<Double> points, final double from, final double to)
		{
			_a.addSingularPoints(points, from, to);
			_b.addSingularPoints(points, from, to);
		}

		@Override
		public String toString()
		{
			return _a + "+" + _b;
		}
	}
}
