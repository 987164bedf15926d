/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Properties handed to the engine by its caller (options of an expansion, of a computation...).
 * A property missing takes the default value given by the reader. The keys read by the engine are
 * the PROP_ constants here and {@link AlbiCCF#PROP_BFR_ALGO}.
 */
public interface AlbiProperties
{
	/** Largest number of nodes of a BDD (a number; 0 or less for no limit). */
	String	PROP_BDD_MAX_NODES			= "bdd.max-nodes";
	/** Products kept: of this order at most (a number; 0 or less for any order). */
	String	PROP_PRODUCTS_MAX_ORDER		= "cutsets.max-order";
	/** Products kept: of this probability at least, at the time of the products (0 or less: all). */
	String	PROP_PRODUCTS_MIN_PROBABILITY	= "cutsets.min-probability";
	/**
	 * Products computed: "true" for the prime implicants (negated literals kept), otherwise the
	 * minimal cut sets (positive literals only).
	 */
	String	PROP_PRODUCTS_PRIME_IMPLICANTS	= "cutsets.prime-implicants";
	/** Products given: this number at most (0 or less: all). */
	String	PROP_PRODUCTS_MAX_NUMBER	= "cutsets.max-number";
	/**
	 * Time of the products (hours): the probabilities of the truncation and the frequencies of the
	 * products ({@link AlbiBDD#computeFrAnd}) are the ones at that time (default: 0).
	 */
	String	PROP_PRODUCTS_TIME			= "cutsets.time";
	/**
	 * Algorithm of the importance factors and of the frequencies: "bdd" (exact, the default),
	 * "rare-event" (on the products: sum of their probabilities) or "upper-bound" (on the products:
	 * 1 - product of (1 - their probability)).
	 */
	String	PROP_IMPORTANCE_ALGORITHM	= "importance.algorithm";
	/** Number of samples drawn to propagate the uncertainties (a number; 0 or less: none). */
	String	PROP_UNCERTAINTY_SAMPLES	= "uncertainty.samples";
	/** Number of intervals between the quantiles given (a number, default 20: every 5%). */
	String	PROP_UNCERTAINTY_QUANTILES	= "uncertainty.quantiles";
	/** Seed of the random draws of the uncertainties (a number; random when missing). */
	String	PROP_UNCERTAINTY_SEED		= "uncertainty.seed";
	/** "true" to give the mean over time of the values played (see {@link AlbiResultMagn}). */
	String	PROP_DISPLAY_MEAN			= "display.mean";
	/** "true" to give the integral over time of the values played. */
	String	PROP_DISPLAY_SUM			= "display.sum";
	/** Relative tolerance of the integrals over time (a number, default 1e-6). */
	String	PROP_INTEGRATION_TOLERANCE	= "integration.tolerance";

	/**
	 * @param key a key
	 * @return its value as text, null when missing
	 */
	String getProperty(String key);

	/**
	 * @param key a key
	 * @param def the default value
	 * @return its value as text, def when missing
	 */
	default String getProperty(final String key, final String def)
	{
		final String value = getProperty(key);
		return value == null ? def : value;
	}

	/**
	 * @param key a key
	 * @param def the default value
	 * @return its value as a number, def when missing or not a number
	 */
	default double getDouble(final String key, final double def)
	{
		final String value = getProperty(key);
		if (value == null || value.trim().isEmpty())
			return def;
		try
		{
			return Double.parseDouble(value.trim());
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	/**
	 * @param key a key
	 * @param def the default value
	 * @return its value as a boolean ("true", "yes" or "1"), def when missing
	 */
	default boolean getBoolean(final String key, final boolean def)
	{
		final String value = getProperty(key);
		if (value == null || value.trim().isEmpty())
			return def;
		final String v = value.trim().toLowerCase();
		return v.equals("true") || v.equals("yes") || v.equals("1");
	}

	/**
	 * Properties held in a map.
	 */
	class Default implements AlbiProperties
	{
		private final Map<String, Object> _values = new LinkedHashMap<>();

		public Default()
		{
		}

		/**
		 * @param key a key
		 * @param value its value (its text is read); null removes the key
		 * @return the value replaced, null when none
		 */
		public Object put(final String key, final Object value)
		{
			if (value == null)
				return _values.remove(key);
			return _values.put(key, value);
		}

		@Override
		public String getProperty(final String key)
		{
			final Object value = _values.get(key);
			return value == null ? null : value.toString();
		}

		@Override
		public String toString()
		{
			return _values.toString();
		}
	}
}
