/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.engine;

import com.total.albizia.api.AlbiCCF;
import com.total.albizia.api.AlbiError;
import com.total.albizia.api.AlbiErrorHandler;
import com.total.albizia.api.AlbiProperties;
import com.total.albizia.expression.Expression;
import com.total.albizia.expression.ExpressionConstant;
import com.total.albizia.expression.ExpressionOperator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Expansion of the groups of CCF of a store (the models are described in {@link AlbiCCF}).
 */
public final class CcfExpander
{
	/** Largest number of members of a group (the events are the subsets of the members). */
	private static final int	MAX_MEMBERS	= 16;

	/** Suffix of the independent part of a member. */
	public static final String	NO_CCF		= "_NO_CCF";

	private CcfExpander()
	{
	}

	/**
	 * Expands the groups of CCF of a store (once: a second call gives the events of the first).
	 *
	 * @param model the store
	 * @param handler receives the errors
	 * @param props the properties of the expansion
	 * @return the events created
	 */
	public static List<AlbiCCF.Event> expand(final StoreModel model, final AlbiErrorHandler handler,
			final AlbiProperties props)
	{
		if (model.getCcfEvents() != null)
			return model.getCcfEvents();
		final List<AlbiCCF.Event> events = new ArrayList<>();
		final Map<Node, Node> independent = new IdentityHashMap<>();
		for (CcfDefinition ccf : model.getCcfs())
		{
			final String disabled = model.getPendingAttribute(ccf.getName(), "Desable");
			if (disabled != null && disabled.equalsIgnoreCase("true"))
				continue;
			expand(model, ccf, independent, events, handler, props);
		}
		model.setCcfEvents(events);
		return events;
	}

	private static void expand(final StoreModel model, final CcfDefinition ccf, final Map<Node, Node> independent,
			final List<AlbiCCF.Event> events, final AlbiErrorHandler handler, final AlbiProperties props)
	{
		final List<Node> members = ccf.getMembers();
		final int n = members.size();
		if (n < 2)
		{
			handler.add(new AlbiError(true, "The ccf " + ccf.getName() + " has less than 2 members: not expanded", null,
					ccf._line));
			return;
		}
		if (n > MAX_MEMBERS)
		{
			handler.add(new AlbiError(false, "The ccf " + ccf.getName() + " has more than " + MAX_MEMBERS + " members",
					null, ccf._line));
			return;
		}
		// the leaves that hold the independent part of each member now
		final Node[] leaves = new Node[n];
		for (int i = 0; i < n; i++)
		{
			Node leaf = members.get(i);
			while (independent.containsKey(leaf))
				leaf = independent.get(leaf);
			if (!leaf.isLeaf() || leaf.getLawExpression() == null)
			{
				handler.add(new AlbiError(false, "The member " + members.get(i).getName() + " of the ccf " + ccf.getName()
						+ " is not a leaf with a law", null, ccf._line));
				return;
			}
			for (int j = 0; j < i; j++)
			{
				if (leaves[j] == leaf)
				{
					handler.add(new AlbiError(false, "The member " + leaf.getName() + " is twice in the ccf "
							+ ccf.getName(), null, ccf._line));
					return;
				}
			}
			leaves[i] = leaf;
		}
		final List<Expression> f = ccf._factors;
		final Expression zero = c(0);
		final Expression one = c(1);
		// share of each subset of order k (index k), share of the independent parts
		final Expression[] share = new Expression[n + 1];
		Expression indep = null;
		Expression base = ccf._law;
		switch (ccf.getType())
		{
			case BETAMod:
			case BETA:
			{
				final Expression beta = factor(f, 0, ccf, handler);
				indep = sub(one, beta);
				share[n] = beta;
				if (ccf.getType() == AlbiCCF.Type.BETAMod || base == null)
					base = leaves[0].getLawExpression();
				break;
			}
			case MGL:
			{
				// rho2...rhon are the factors
				Expression prod = one;
				for (int k = 1; k <= n; k++)
				{
					if (k >= 2)
						prod = mul(prod, factor(f, k - 2, ccf, handler));
					final Expression next = k < n ? factor(f, k - 1, ccf, handler) : zero;
					final Expression s = div(mul(prod, sub(one, next)), c(binomial(n - 1, k - 1)));
					if (k == 1)
						indep = s;
					else
						share[k] = s;
				}
				break;
			}
			case ALPHA:
			case ALPHAStaggered:
			case PHI:
			{
				Expression total = zero;
				for (int k = 1; k <= n; k++)
				{
					final Expression a = factor(f, k - 1, ccf, handler);
					total = add(total, ccf.getType() == AlbiCCF.Type.ALPHA ? mul(c(k), a) : a);
				}
				for (int k = 1; k <= n; k++)
				{
					final Expression a = factor(f, k - 1, ccf, handler);
					Expression s;
					if (ccf.getType() == AlbiCCF.Type.ALPHA)
						s = div(mul(c(k), a), mul(c(binomial(n - 1, k - 1)), total));
					else if (ccf.getType() == AlbiCCF.Type.ALPHAStaggered)
						s = div(a, mul(c(binomial(n - 1, k - 1)), total));
					else
						s = div(a, c(binomial(n - 1, k - 1)));
					if (k == 1)
						indep = s;
					else
						share[k] = s;
				}
				break;
			}
			case BFR:
				break;
			case SHOCKMODEL:
			{
				final Expression lethal = factor(f, 0, ccf, handler);
				final Expression nonLethal = factor(f, 1, ccf, handler);
				indep = sub(sub(one, lethal), nonLethal);
				share[n] = lethal;
				final double subsets = Math.pow(2, n) - n - 2;
				if (subsets > 0)
				{
					final Expression each = div(nonLethal, c(subsets));
					for (int k = 2; k < n; k++)
						share[k] = each;
				}
				else if (!(nonLethal instanceof ExpressionConstant && nonLethal.getValue() == 0.0))
					handler.add(new AlbiError(true, "The non lethal share of the ccf " + ccf.getName()
							+ " needs 3 members at least: not used", null, ccf._line));
				break;
			}
			default:
				break;
		}
		if (base == null && ccf.getType() != AlbiCCF.Type.BFR)
		{
			handler.add(new AlbiError(false, "The ccf " + ccf.getName() + " has no law", null, ccf._line));
			return;
		}
		final String ccfInner = StoreModel.unquote(ccf.getName());
		final List<List<Node>> contributions = new ArrayList<>();
		for (int i = 0; i < n; i++)
			contributions.add(new ArrayList<Node>());
		final Map<Integer, Expression> lawsByOrder = new HashMap<>();
		if (ccf.getType() == AlbiCCF.Type.BFR)
		{
			final Expression p = factor(f, 0, ccf, handler);
			final Expression nonLethal = ccf._nonLethalLaw;
			final Expression lethal = ccf._lethalLaw != null ? ccf._lethalLaw : ccf._law;
			if (nonLethal == null || lethal == null)
			{
				handler.add(new AlbiError(false, "The ccf " + ccf.getName() + " (BFR) needs a lethal and a non lethal law",
						null, ccf._line));
				return;
			}
			final String algo = props == null ? null : props.getProperty(AlbiCCF.PROP_BFR_ALGO);
			final boolean byOrder = algo != null && algo.replace('_', '-').equalsIgnoreCase("by-order");
			for (int mask = 1; mask < (1 << n); mask++)
			{
				final int k = Integer.bitCount(mask);
				Expression law = byOrder ? lawsByOrder.get(k) : null;
				if (law == null)
				{
					final Expression s = mul(pow(p, c(k)), pow(sub(one, p), c(n - k)));
					law = nonLethal.scaleRates(s);
					lawsByOrder.put(k, law);
				}
				createEvent(model, ccf, ccfInner, leaves, members, mask, "", law, contributions, events);
			}
			createEvent(model, ccf, ccfInner, leaves, members, (1 << n) - 1, ".lethal", lethal, contributions, events);
		}
		else
		{
			for (int mask = 1; mask < (1 << n); mask++)
			{
				final int k = Integer.bitCount(mask);
				if (k < 2 || share[k] == null)
					continue;
				if (share[k] instanceof ExpressionConstant && share[k].getValue() == 0.0)
					continue;
				createEvent(model, ccf, ccfInner, leaves, members, mask, "", base.scaleRates(share[k]), contributions,
						events);
			}
		}
		// the members become gates: independent part or one of their events
		for (int i = 0; i < n; i++)
		{
			final Node leaf = leaves[i];
			final Expression law = leaf.getLawExpression();
			final Node part = model.getOrCreate(model.freeName(StoreModel.unquote(leaf.getName()) + NO_CCF));
			part.setLaw(indep == null ? law : law.scaleRates(indep));
			for (Map.Entry<String, String> a : leaf.getAttributes().entrySet())
				part.setAttribute(a.getKey(), a.getValue());
			part.setLine(leaf.getLine());
			final List<Formula> or = new ArrayList<>();
			or.add(Formula.var(part));
			for (Node e : contributions.get(i))
				or.add(Formula.var(e));
			leaf.setLaw(null);
			leaf.setDefinition(Formula.or(or));
			independent.put(leaf, part);
			events.add(new AlbiCCF.Event(part));
		}
	}

	private static void createEvent(final StoreModel model, final CcfDefinition ccf, final String ccfInner,
			final Node[] leaves, final List<Node> members, final int mask, final String suffix, final Expression law,
			final List<List<Node>> contributions, final List<AlbiCCF.Event> events)
	{
		final StringBuilder inner = new StringBuilder(ccfInner).append('.');
		boolean first = true;
		for (int i = 0; i < leaves.length; i++)
		{
			if ((mask & (1 << i)) == 0)
				continue;
			if (!first)
				inner.append('&');
			inner.append(StoreModel.unquote(members.get(i).getName()));
			first = false;
		}
		inner.append(suffix);
		final Node node = model.getOrCreate(model.freeName(inner.toString()));
		node.setLaw(law);
		node.setLine(ccf._line);
		for (int i = 0; i < leaves.length; i++)
		{
			if ((mask & (1 << i)) != 0)
				contributions.get(i).add(node);
		}
		events.add(new AlbiCCF.Event(node));
	}

	private static Expression factor(final List<Expression> f, final int i, final CcfDefinition ccf,
			final AlbiErrorHandler handler)
	{
		if (i < f.size())
			return f.get(i);
		handler.add(new AlbiError(true, "The ccf " + ccf.getName() + " lacks its factor " + (i + 1) + ": 0 is used",
				null, ccf._line));
		return c(0);
	}

	static double binomial(final int n, final int k)
	{
		double r = 1;
		for (int i = 1; i <= k; i++)
			r = r * (n - k + i) / i;
		return r;
	}

	private static Expression c(final double v)
	{
		return new ExpressionConstant(v);
	}

	private static Expression fold(final ExpressionOperator.Op op, final Expression a, final Expression b)
	{
		if (a instanceof ExpressionConstant && b instanceof ExpressionConstant)
			return c(new ExpressionOperator(op, a, b).getValue());
		return new ExpressionOperator(op, a, b);
	}

	private static Expression add(final Expression a, final Expression b)
	{
		return fold(ExpressionOperator.Op.ADD, a, b);
	}

	private static Expression sub(final Expression a, final Expression b)
	{
		return fold(ExpressionOperator.Op.SUB, a, b);
	}

	private static Expression mul(final Expression a, final Expression b)
	{
		return fold(ExpressionOperator.Op.MUL, a, b);
	}

	private static Expression div(final Expression a, final Expression b)
	{
		return fold(ExpressionOperator.Op.DIV, a, b);
	}

	private static Expression pow(final Expression a, final Expression b)
	{
		return fold(ExpressionOperator.Op.POW, a, b);
	}
}
