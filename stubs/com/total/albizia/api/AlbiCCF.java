/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.api;

/**
 * Common cause failures (CCF). A group is written in the DAG:
 * <pre>
 * ccf name {
 *  members a, b, c
 *  model TYPE( f1, f2, ... )
 *  law &lt;law&gt;                       (or: law lethal &lt;law&gt;  law nonlethal &lt;law&gt;)
 * };
 * </pre>
 * {@link AlbiStore#expandAllCCF} replaces each member m by the gate
 * {@code m := m_NO_CCF | <events of the group that fail m>}: m_NO_CCF, the independent part of m, has
 * the law of m with its failure rates multiplied by the share of the independent failures; each
 * event of the group fails a set of members (named {@code name.m1&m2...}) with the law of the
 * group (or of the members for the beta total model) with its rates multiplied by the share of
 * that set. The shares, for n members (C(a, b) the binomial coefficient):
 * <ul>
 * <li>{@link Type#BETAMod} (beta): independent 1 - beta; all the members beta, on the law of the first
 * member (the law of the group is not read);</li>
 * <li>{@link Type#BETA} (beta): independent 1 - beta; all the members beta, on the law of the group;</li>
 * <li>{@link Type#MGL} (beta, gamma, delta...: rho2...rhon): a set of k members
 * rho1...rhok (1 - rho(k+1)) / C(n-1, k-1), rho1 = 1, rho(n+1) = 0;</li>
 * <li>{@link Type#ALPHA} (alpha1...alphan): k alphak / (C(n-1, k-1) alphat), alphat = sum of k alphak;</li>
 * <li>{@link Type#ALPHAStaggered}: alphak / (C(n-1, k-1) sum of the alphas);</li>
 * <li>{@link Type#PHI} (phi1...phin, the shares of the failures of an item that fail k items):
 * phik / C(n-1, k-1);</li>
 * <li>{@link Type#BFR} (p; lethal law, non lethal law): a set of k members p^k (1 - p)^(n-k) on the
 * non lethal law, all the members once more on the lethal law; the independent parts keep the law
 * of their member;</li>
 * <li>{@link Type#SHOCKMODEL} (lethal share a, non lethal share b): independent 1 - a - b; all the
 * members a; b split evenly between the sets of 2 to n-1 members.</li>
 * </ul>
 * A group whose attribute "Desable" is true is not expanded.
 */
public final class AlbiCCF
{
	/**
	 * Property of the expansion: the algorithm of the binomial failure rate model, "exact" or
	 * "by-order". Both give the same events here (one per set of members); "by-order" shares one law
	 * between the events of the same order.
	 */
	public static final String PROP_BFR_ALGO = "ccf.bfr-algorithm";

	private AlbiCCF()
	{
	}

	/** The models of CCF. */
	public enum Type
	{
		BETAMod, BETA, MGL, ALPHA, ALPHAStaggered, PHI, BFR, SHOCKMODEL;

		/** @return the name of the model in the DAG */
		public String getID()
		{
			return name();
		}

		/**
		 * @param id a name of model (any case)
		 * @return the model, null when none
		 */
		public static Type fromID(final String id)
		{
			for (Type t : values())
			{
				if (t.name().equalsIgnoreCase(id))
					return t;
			}
			return null;
		}
	}

	/**
	 * A leaf created by the expansion of a group: an event that fails a set of members, or the
	 * independent part of a member ({@code member_NO_CCF}).
	 */
	public static final class Event
	{
		private final String _name;

		/**
		 * @param node the leaf created
		 */
		public Event(final AlbiNode node)
		{
			_name = node.getName();
		}

		/** @return the name of the leaf */
		public String getName()
		{
			return _name;
		}

		@Override
		public String toString()
		{
			return _name;
		}
	}
}
