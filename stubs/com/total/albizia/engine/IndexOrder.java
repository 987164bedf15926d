/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.engine;

import com.total.albizia.api.AlbiStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The heuristics that order the leaves of a store (the order of the variables of its BDD):
 * <ul>
 * <li>CURRENT: the order kept (order of appearance at first);</li>
 * <li>LEXICOGRAPHIC: by name;</li>
 * <li>ATTRIBUTE_INDEXING: by the numeric attribute "index_GRIF" (or "index"), the others after;</li>
 * <li>DEPTH_FIRST_SEARCH: order of the first visit in a depth first search from the roots, the
 * arguments of each formula from left to right;</li>
 * <li>FFK88: depth first search, the deepest argument first;</li>
 * <li>BBR97: depth first search, the argument with the fewest leaves first (small modules get
 * contiguous ranks);</li>
 * <li>MIY90a: the weight of each root, 1, is shared evenly between the arguments of each formula
 * down to the leaves; by decreasing weight;</li>
 * <li>MIY90b: as MIY90a, the leaf of largest weight being taken out before the weights are shared
 * again, one leaf after the other.</li>
 * </ul>
 */
public final class IndexOrder
{
	private IndexOrder()
	{
	}

	/**
	 * Orders the leaves of a store.
	 *
	 * @param model the store
	 * @param indexing the heuristic
	 */
	public static void compute(final StoreModel model, final AlbiStore.Indexing indexing)
	{
		final List<Node> current = new ArrayList<>(model.getSortedLeaves());
		List<Node> order;
		switch (indexing == null ? AlbiStore.Indexing.CURRENT : indexing)
		{
			case LEXICOGRAPHIC:
				order = new ArrayList<>(current);
				Collections.sort(order, Comparator.comparing(n -> StoreModel.unquote(n.getName())));
				break;
			case ATTRIBUTE_INDEXING:
				order = byAttribute(current);
				break;
			case DEPTH_FIRST_SEARCH:
				order = dfs(model, current, null);
				break;
			case FFK88:
			{
				final Map<Object, Double> depth = new IdentityHashMap<>();
				order = dfs(model, current, f -> -depth(f, depth));
				break;
			}
			case BBR97:
			{
				final Map<Object, Double> size = new IdentityHashMap<>();
				order = dfs(model, current, f -> leafCount(f, size));
				break;
			}
			case MIY90a:
				order = byWeight(model, current, false);
				break;
			case MIY90b:
				order = byWeight(model, current, current.size() <= 3000);
				break;
			case CURRENT:
			default:
				order = current;
				break;
		}
		model.setLeafOrder(order);
	}

	private static List<Node> byAttribute(final List<Node> leaves)
	{
		final List<Node> with = new ArrayList<>();
		final List<Node> without = new ArrayList<>();
		final Map<Node, Double> rank = new IdentityHashMap<>();
		for (Node n : leaves)
		{
			String v = n.getAttribute("index_GRIF");
			if (v == null)
				v = n.getAttribute("index");
			Double d = null;
			if (v != null)
			{
				try
				{
					d = Double.valueOf(v.trim());
				}
				catch (NumberFormatException e)
				{
					d = null;
				}
			}
			if (d == null || d.isNaN())
				without.add(n);
			else
			{
				rank.put(n, d);
				with.add(n);
			}
		}
		// stable sort: equal ranks keep their order
		Collections.sort(with, Comparator.comparing(rank::get));
		with.addAll(without);
		return with;
	}

	/** A key to sort the arguments of a formula, smallest first. */
	private interface Key
	{
		double of(Formula f);
	}

	private static List<Node> dfs(final StoreModel model, final List<Node> leaves, final Key key)
	{
		final Set<Node> order = new LinkedHashSet<>();
		final Map<Node, Boolean> visited = new IdentityHashMap<>();
		for (Node root : model.getRoots())
			visitNode(root, key, visited, order);
		// leaves out of reach of the roots (in a loop of definitions, none) keep their order
		for (Node n : leaves)
			order.add(n);
		final List<Node> res = new ArrayList<>();
		for (Node n : order)
		{
			if (n.isLeaf())
				res.add(n);
		}
		return res;
	}

	private static void visitNode(final Node root, final Key key, final Map<Node, Boolean> visited, final Set<Node> order)
	{
		// explicit stack: the formulas may be deep
		final List<Object> stack = new ArrayList<>();
		stack.add(root);
		while (!stack.isEmpty())
		{
			final Object o = stack.remove(stack.size() - 1);
			if (o instanceof Node)
			{
				final Node n = (Node) o;
				if (visited.put(n, Boolean.TRUE) != null)
					continue;
				if (n.isLeaf())
					order.add(n);
				else
					stack.add(n.getDefinition());
			}
			else
			{
				final Formula f = (Formula) o;
				if (f.getKind() == Formula.Kind.VAR)
				{
					stack.add(f.getVar());
					continue;
				}
				List<Formula> args = f.getArgs();
				if (key != null && args.size() > 1)
				{
					args = new ArrayList<>(args);
					final Map<Formula, Double> keys = new IdentityHashMap<>();
					for (Formula a : args)
						keys.put(a, key.of(a));
					Collections.sort(args, Comparator.comparing(keys::get));
				}
				// pushed in reverse: the first argument is visited first
				for (int i = args.size() - 1; i >= 0; i--)
					stack.add(args.get(i));
			}
		}
	}

	/** @return the depth of a formula (variables followed), kept in the map */
	private static double depth(final Formula root, final Map<Object, Double> memo)
	{
		return postOrder(root, memo, (f, childValues) -> {
			double max = 0;
			for (double v : childValues)
				max = Math.max(max, v);
			return 1 + max;
		}, 0.0);
	}

	/** @return the number of leaves under a formula (shared ones counted each time), kept in the map */
	private static double leafCount(final Formula root, final Map<Object, Double> memo)
	{
		return postOrder(root, memo, (f, childValues) -> {
			double sum = 0;
			for (double v : childValues)
				sum += v;
			return sum;
		}, 1.0);
	}

	private interface Combine
	{
		double of(Object item, List<Double> childValues);
	}

	/**
	 * A value computed from the leaves up, without recursion (the formulas may be deep).
	 *
	 * @param leafValue the value of a leaf
	 */
	private static double postOrder(final Formula root, final Map<Object, Double> memo, final Combine combine,
			final double leafValue)
	{
		final List<Object> stack = new ArrayList<>();
		stack.add(root);
		while (!stack.isEmpty())
		{
			final Object o = stack.get(stack.size() - 1);
			if (memo.containsKey(o))
			{
				stack.remove(stack.size() - 1);
				continue;
			}
			final List<Object> children = children(o);
			boolean ready = true;
			for (Object c : children)
			{
				if (!memo.containsKey(c))
				{
					if (stack.contains(c))
					{
						memo.put(c, leafValue); // a loop: cut
						continue;
					}
					stack.add(c);
					ready = false;
				}
			}
			if (!ready)
				continue;
			stack.remove(stack.size() - 1);
			if (o instanceof Node && ((Node) o).isLeaf())
			{
				memo.put(o, leafValue);
				continue;
			}
			final List<Double> values = new ArrayList<>();
			for (Object c : children)
				values.add(memo.get(c));
			memo.put(o, o instanceof Node || (o instanceof Formula && ((Formula) o).getKind() == Formula.Kind.VAR)
					? values.get(0) : combine.of(o, values));
		}
		return memo.get(root);
	}

	private static List<Object> children(final Object o)
	{
		final List<Object> res = new ArrayList<>();
		if (o instanceof Node)
		{
			final Node n = (Node) o;
			if (!n.isLeaf())
				res.add(n.getDefinition());
		}
		else
		{
			final Formula f = (Formula) o;
			if (f.getKind() == Formula.Kind.VAR)
				res.add(f.getVar());
			else
				res.addAll(f.getArgs());
		}
		return res;
	}

	private static List<Node> byWeight(final StoreModel model, final List<Node> leaves, final boolean iterative)
	{
		final List<Node> topo = topologicalOrder(model);
		final List<Node> roots = model.getRoots();
		final List<Node> res = new ArrayList<>();
		final Map<Node, Boolean> taken = new IdentityHashMap<>();
		// equal weights: the order of a depth first search
		final List<Node> dfsOrder = dfs(model, leaves, null);
		final Map<Node, Integer> pos = new IdentityHashMap<>();
		for (int i = 0; i < dfsOrder.size(); i++)
			pos.put(dfsOrder.get(i), i);
		final int rounds = iterative ? leaves.size() : 1;
		for (int r = 0; r < rounds && res.size() < leaves.size(); r++)
		{
			final Map<Node, Double> weights = new IdentityHashMap<>();
			for (Node root : roots)
				weights.merge(root, 1.0, Double::sum);
			for (Node n : topo)
			{
				final Double w = weights.get(n);
				if (w != null && !n.isLeaf())
					share(n.getDefinition(), w, weights, taken);
			}
			final List<Node> candidates = new ArrayList<>();
			for (Node n : leaves)
			{
				if (!taken.containsKey(n))
					candidates.add(n);
			}
			Collections.sort(candidates, (a, b) -> {
				final int c = Double.compare(weights.getOrDefault(b, 0.0), weights.getOrDefault(a, 0.0));
				return c != 0 ? c : Integer.compare(pos.get(a), pos.get(b));
			});
			if (!iterative)
			{
				res.addAll(candidates);
				break;
			}
			final Node best = candidates.get(0);
			taken.put(best, Boolean.TRUE);
			res.add(best);
		}
		return res;
	}

	/** @return the variables, each after all the gates that use it */
	private static List<Node> topologicalOrder(final StoreModel model)
	{
		final Map<Node, Integer> parents = new IdentityHashMap<>();
		final Map<Node, List<Node>> childrenOf = new IdentityHashMap<>();
		for (Node n : model.getNodes().values())
		{
			final List<Node> vars = new ArrayList<>();
			if (!n.isLeaf())
				n.getDefinition().collectVariables(vars);
			childrenOf.put(n, vars);
			parents.putIfAbsent(n, 0);
			for (Node v : vars)
				parents.merge(v, 1, Integer::sum);
		}
		final List<Node> res = new ArrayList<>();
		final List<Node> ready = new ArrayList<>();
		for (Node n : model.getNodes().values())
		{
			if (parents.get(n) == 0)
				ready.add(n);
		}
		while (!ready.isEmpty())
		{
			final Node n = ready.remove(ready.size() - 1);
			res.add(n);
			for (Node v : childrenOf.get(n))
			{
				if (parents.merge(v, -1, Integer::sum) == 0)
					ready.add(v);
			}
		}
		return res;
	}

	/**
	 * Shares the weight of a gate between the arguments of its formula, down to the variables it
	 * uses (the leaves taken out get nothing).
	 */
	private static void share(final Formula f, final double w, final Map<Node, Double> weights,
			final Map<Node, Boolean> taken)
	{
		if (f.getKind() == Formula.Kind.VAR)
		{
			final Node n = f.getVar();
			if (!(n.isLeaf() && taken.containsKey(n)))
				weights.merge(n, w, Double::sum);
			return;
		}
		final List<Formula> args = f.getArgs();
		int live = 0;
		for (Formula a : args)
		{
			if (!(a.getKind() == Formula.Kind.VAR && a.getVar().isLeaf() && taken.containsKey(a.getVar())))
				live++;
		}
		if (live == 0)
			return;
		for (Formula a : args)
		{
			if (!(a.getKind() == Formula.Kind.VAR && a.getVar().isLeaf() && taken.containsKey(a.getVar())))
				share(a, w / live, weights, taken);
		}
	}
}
