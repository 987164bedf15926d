package Util.Math;

import java.util.Locale;

/**
 * Intervalle de réels, chaque borne incluse ou exclue. Il sert à vérifier les valeurs saisies.
 */
public class Interval
{
	/** ]0, +inf[ */
	public static final Interval POSITIV_INTERVAL = new Interval(0., Double.POSITIVE_INFINITY, false, false);
	/** [0, +inf[ */
	public static final Interval POSITIV_OR_NULL_INTERVAL = new Interval(0., Double.POSITIVE_INFINITY, true, false);
	/** [0, 1] */
	public static final Interval PROBABILITY = new Interval(0., 1., true, true);
	/** ]0, 1] */
	public static final Interval PROBABILITY_NOT_NULL = new Interval(0., 1., false, true);
	/** [0, 100] */
	public static final Interval PERCENTAGE = new Interval(0., 100., true, true);

	/**
	 * Bounds are final, so the shared constants above cannot be altered. With min > max no value
	 * is contained.
	 */
	public final double min;
	public final double max;
	public final boolean isMinIncluded;
	public final boolean isMaxIncluded;

	/**
	 * @param min borne inférieure
	 * @param max borne supérieure
	 * @param minIncluded vrai si la borne inférieure fait partie de l'intervalle
	 * @param maxIncluded vrai si la borne supérieure fait partie de l'intervalle
	 */
	public Interval(double min, double max, boolean minIncluded, boolean maxIncluded)
	{
		this.min = min;
		this.max = max;
		this.isMinIncluded = minIncluded;
		this.isMaxIncluded = maxIncluded;
	}

	/**
	 * @param val une valeur
	 * @return vrai si la valeur est dans l'intervalle (NaN n'y est jamais)
	 */
	public boolean contains(double val)
	{
		// Explicit rule: NaN is never inside, whatever the bounds.
		if (Double.isNaN(val))
			return false;
		// An excluded infinite bound rejects infinity itself. POSITIV_INTERVAL does not contain
		// +infinity.
		boolean aboveMin = isMinIncluded ? val >= min : val > min;
		boolean belowMax = isMaxIncluded ? val <= max : val < max;
		return aboveMin && belowMax;
	}

	/**
	 * Vérifie qu'une valeur est dans l'intervalle.
	 *
	 * @param val la valeur
	 * @param err reçoit le message d'erreur si elle n'y est pas
	 * @return vrai si la valeur est dans l'intervalle
	 */
	public boolean verify(double val, StringBuilder err)
	{
		if (contains(val))
			return true;
		if (err != null)
			err.append(format(val)).append(" \u2209 ").append(toString());
		return false;
	}

	private static String format(double d)
	{
		if (Double.isInfinite(d))
			return d > 0 ? "+\u221e" : "-\u221e";
		// Whole values print without ".0" (1.0 gives "1"). Below 1e15 the cast to long is exact.
		if (d == Math.rint(d) && Math.abs(d) < 1e15)
			return String.format(Locale.ROOT, "%d", (long) d);
		return String.valueOf(d);
	}

	/**
	 * @return l'intervalle en notation mathématique, une borne exclue tournée vers l'extérieur :
	 *         "]0,1]"
	 */
	@Override
	public String toString()
	{
		return (isMinIncluded ? "[" : "]") + format(min) + "," + format(max) + (isMaxIncluded ? "]" : "[");
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof Interval))
			return false;
		Interval o = (Interval) obj;
		// Double.compare makes NaN bounds equal to themselves and tells 0.0 from -0.0, matching
		// hashCode.
		return Double.compare(min, o.min) == 0 && Double.compare(max, o.max) == 0 && isMinIncluded == o.isMinIncluded
				&& isMaxIncluded == o.isMaxIncluded;
	}

	@Override
	public int hashCode()
	{
		// Double.hashCode follows the same bits as Double.compare, so equal intervals hash alike.
		int h = Double.hashCode(min);
		h = 31 * h + Double.hashCode(max);
		h = 31 * h + (isMinIncluded ? 1 : 0);
		return 31 * h + (isMaxIncluded ? 1 : 0);
	}
}
