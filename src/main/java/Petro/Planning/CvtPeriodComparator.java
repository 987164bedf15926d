package Petro.Planning;

import Cvt.Evaluator.EvaluateHelper;

import java.util.Comparator;

/**
 * Ordre des périodes d'un planning : par début croissant, puis par durée croissante.
 * <p>
 * Les débuts et durées sont évalués avec l'évaluateur donné ; une période dont une expression ne
 * s'évalue pas ne peut pas être ordonnée : la comparaison lève alors une
 * {@link IllegalArgumentException}.
 *
 * @param <T> type des périodes comparées
 */
public class CvtPeriodComparator<T extends CvtPeriod> implements Comparator<T> {

	protected final EvaluateHelper _helper;

	public CvtPeriodComparator(EvaluateHelper helper) {
		_helper = helper;
	}

	public EvaluateHelper getEvaluateHelper() {
		return _helper;
	}

	@Override
	public int compare(T p1, T p2) {
		// Periods are ordered by start first, e.g. t0 2 comes before t0 5 whatever the lengths.
		// NaN never reaches Double.compare because value throws first.
		int ret = Double.compare(value(p1.getT0(_helper), p1), value(p2.getT0(_helper), p2));
		if (ret != 0) {
			return ret;
		}
		return Double.compare(value(p1.getLength(_helper), p1), value(p2.getLength(_helper), p2));
	}

	/**
	 * Deux périodes sont fusionnables si elles ont même début et même durée (la même période
	 * saisie deux fois). Les sous-classes ajoutent leurs propres critères.
	 */
	public boolean isSame(T p1, T p2) {
		// A subclass that overrides compare changes this test as well.
		return compare(p1, p2) == 0;
	}

	protected static double value(double v, CvtPeriod p) {
		// Throwing keeps the order consistent, but a sort over a list holding an unevaluable
		// period is aborted.
		if (Double.isNaN(v)) {
			throw new IllegalArgumentException(p.toString());
		}
		return v;
	}
}
