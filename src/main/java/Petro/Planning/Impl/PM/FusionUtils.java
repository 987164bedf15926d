package Petro.Planning.Impl.PM;

import Petro.Planning.CvtPeriod;
import Petro.Planning.CvtPeriodComparator;

import Util.Logging.Loggeur;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Fusion et mise en ordre des périodes d'un planning détaillé.
 */
public final class FusionUtils {

	private FusionUtils() {
	}

	/**
	 * Range les périodes selon le comparateur.
	 *
	 * @return les périodes ordonnées, ou null si elles ne peuvent pas être ordonnées (expression de
	 *         début ou de durée qui ne s'évalue pas)
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static List<CvtPeriod> makeOrder(CvtPeriodComparator comparator, Collection<CvtPeriod> periods) {
		// The sort works on a copy, so the caller's collection is never reordered, even when the
		// sort fails.
		List<CvtPeriod> ordered = new ArrayList<>(periods);
		try {
			// The comparator throws IllegalArgumentException when a start or length expression
			// does not evaluate.
			ordered.sort(comparator);
		} catch (IllegalArgumentException e) {
			Loggeur.log(Loggeur.FINE, "Periods can't be ordered : " + e.getMessage());
			// A null result means "cannot order", which is not the same as an empty planning;
			// callers must test for it.
			return null;
		}
		return ordered;
	}

	/**
	 * Fusionne les périodes existantes et les périodes ajoutées : une période ajoutée identique
	 * (au sens du comparateur) à une période existante la remplace ; le résultat est ordonné.
	 *
	 * @return les périodes fusionnées et ordonnées, ou null si elles ne peuvent pas être ordonnées
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static List<CvtPeriod> fusion(CvtPeriodComparator comparator, Collection<CvtPeriod> periods,
			Collection<CvtPeriod> periodsToAdd) {
		List<CvtPeriod> result = new ArrayList<>(periods);
		try {
			// Each added period replaces only the first equal period. Two equal added periods
			// leave one entry: the later one overwrites the earlier one appended in the same loop.
			for (CvtPeriod added : periodsToAdd) {
				int idx = -1;
				for (int i = 0; i < result.size(); i++) {
					// The scan is linear, so merging m periods into n costs about n*m comparisons.
					if (comparator.isSame(result.get(i), added)) {
						idx = i;
						break;
					}
				}
				if (idx >= 0) {
					result.set(idx, added);
				} else {
					result.add(added);
				}
			}
		} catch (IllegalArgumentException e) {
			Loggeur.log(Loggeur.FINE, "Periods can't be merged : " + e.getMessage());
			return null;
		}
		// The merged list is ordered only here, so it can still come back null when the comparator
		// cannot evaluate an expression.
		return makeOrder(comparator, result);
	}
}
