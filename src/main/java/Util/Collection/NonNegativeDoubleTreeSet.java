package Util.Collection;

import java.util.Collection;
import java.util.TreeSet;

/**
 * Ensemble trié de réels positifs ou nuls (des instants de calcul) : les valeurs négatives, NaN
 * et null ne sont pas ajoutées, et -0.0 est ramené à 0.0.
 */
public class NonNegativeDoubleTreeSet extends TreeSet<Double>
{
	private static final long serialVersionUID = 1L;

	public NonNegativeDoubleTreeSet()
	{
		super();
	}

	/**
	 * @param val une valeur
	 * @return vrai si la valeur, positive ou nulle, a été ajoutée
	 */
	@Override
	public boolean add(Double val)
	{
		// null is tested before unboxing; NaN fails "< 0", hence its own test.
		if (val == null || val.isNaN() || val < 0)
			return false;
		// -0.0 == 0 is true, so it is stored as 0.0; Double ordering puts -0.0 before 0.0 and both
		// would otherwise be kept.
		return super.add(val == 0 ? 0.0 : val);
	}

	@Override
	public boolean addAll(Collection<? extends Double> c)
	{
		// Each value goes through add, because TreeSet.addAll can fill an empty set from a sorted
		// collection without calling add.
		boolean changed = false;
		for (Double d : c)
			changed |= add(d);
		return changed;
	}
}
