package Petro.Computation.ContribGroups;

import Computation.Case.CATarget;

import Cvt.Logical.Logical;

import Moca.Computation.MocaComputeType;

import Petro.Computation.CATargetContributionToLoss;
import Petro.Computation.OMocaCaseAnalysis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Groupes de contribution aux pertes : pour chaque contribution calculée, les pertes totales et la
 * part de chaque contributeur, détaillée par type de cause.
 */
public final class OContribGroupUtils {

	private OContribGroupUtils() {
	}

	/** Résultats d'une contribution aux pertes. */
	public static final class ContribGroup {
		private final Logical _contrib;
		private final int _rank;
		/**
		 * NaN means no total target was read. getTotalLoss then falls back to the sum of the
		 * contributors.
		 */
		private double _totalLoss = Double.NaN;
		private final Map<Logical, Double> _lossByContributor = new LinkedHashMap<>();
		private final Map<Logical, Map<CATargetContributionToLoss.ContributionType, Double>> _lossByType = new LinkedHashMap<>();
		private final Map<Logical, CATargetContributionToLoss> _targets = new LinkedHashMap<>();

		ContribGroup(Logical contrib, int rank) {
			_contrib = contrib;
			_rank = rank;
		}

		/** @return la contribution (donnée de type 93) */
		public Logical getContrib() {
			return _contrib;
		}

		public int getRank() {
			return _rank;
		}

		/** @return les pertes totales de la contribution (NaN si non calculées) */
		public double getTotalLoss() {
			if (!Double.isNaN(_totalLoss)) {
				return _totalLoss;
			}
			// sans total calculé : somme des parts des contributeurs
			double sum = 0.;
			boolean any = false;
			for (Logical l : _lossByContributor.keySet()) {
				double v = getLoss(l);
				if (!Double.isNaN(v)) {
					sum += v;
					any = true;
				}
			}
			// Gives NaN rather than 0 when no contributor has any value.
			return any ? sum : Double.NaN;
		}

		/** @return les contributeurs, rangés par perte décroissante */
		public List<Logical> getContributors() {
			List<Logical> logs = new ArrayList<>(_lossByContributor.keySet());
			// value() maps null and NaN to -1, so uncomputed contributors sort after every
			// non-negative loss.
			logs.sort((l1, l2) -> Double.compare(value(getLoss(l2)), value(getLoss(l1))));
			return logs;
		}

		/** @return la perte due au contributeur (NaN si non calculée) */
		public double getLoss(Logical contributor) {
			// A NaN entry is the placeholder readAction puts in for contributors split by cause.
			// It falls through to the sum over causes.
			Double v = _lossByContributor.get(contributor);
			if (v != null && !v.isNaN()) {
				return v;
			}
			// sans part calculée : somme des parts par type de cause
			Map<CATargetContributionToLoss.ContributionType, Double> byType = _lossByType.get(contributor);
			if (byType == null || byType.isEmpty()) {
				return Double.NaN;
			}
			double sum = 0.;
			for (Double d : byType.values()) {
				if (d != null && !d.isNaN()) {
					sum += d;
				}
			}
			// A non-empty map whose values are all NaN gives 0 here, not NaN.
			return sum;
		}

		/** @return la part (entre 0 et 1) des pertes due au contributeur */
		public double getContrib(Logical contributor) {
			double total = getTotalLoss();
			double loss = getLoss(contributor);
			// A total of zero, below zero or NaN gives NaN. With total 200 and loss 50 the share
			// is 0.25.
			return total > 0. ? loss / total : Double.NaN;
		}

		/** @return la perte due au contributeur par type de cause */
		public Map<CATargetContributionToLoss.ContributionType, Double> getLossByType(Logical contributor) {
			Map<CATargetContributionToLoss.ContributionType, Double> byType = _lossByType.get(contributor);
			return byType == null ? Collections.emptyMap() : Collections.unmodifiableMap(byType);
		}

		/** @return la cible de la part du contributeur (ou d'un de ses types de cause) */
		public CATargetContributionToLoss getTarget(Logical contributor) {
			return _targets.get(contributor);
		}

		private static double value(Double d) {
			return d == null || d.isNaN() ? -1. : d;
		}
	}

	/**
	 * Lit les résultats des cibles de contribution aux pertes de l'analyse de cas et en construit
	 * les groupes, rangés par rang de contribution ; ils sont mémorisés dans l'analyse.
	 */
	public static void readAction(OMocaCaseAnalysis ca) {
		Map<Integer, ContribGroup> groups = new TreeMap<>();
		// TreeMap keeps the groups in ascending rank. The first target seen for a rank sets the
		// group's contribution.
		for (CATarget tgt : ca.getAllTargets(100)) {
			if (!(tgt instanceof CATargetContributionToLoss)) {
				continue;
			}
			CATargetContributionToLoss cTgt = (CATargetContributionToLoss) tgt;
			ContribGroup group = groups.computeIfAbsent(cTgt.getRank(), r -> new ContribGroup(cTgt.getContrib(), r));
			// pertes cumulées sur la simulation : intégrale (statistique 3) de la perte courante,
			// à défaut la valeur de la variable
			double value = ca.getStatValue(cTgt, MocaComputeType.STAT_TYPE3);
			if (Double.isNaN(value)) {
				value = ca.getMeanValue(cTgt);
			}
			// A total target only sets the group total and never adds a contributor.
			if (cTgt.isTotal()) {
				group._totalLoss = value;
				continue;
			}
			Logical comp = cTgt.getContributor();
			// Keeps the first target read for each contributor.
			group._targets.putIfAbsent(comp, cTgt);
			if (cTgt.getContributionType() == null) {
				// put overwrites a NaN placeholder, so a direct value wins whichever order the
				// targets arrive in.
				group._lossByContributor.put(comp, value);
			} else {
				// putIfAbsent keeps a direct value that was already read. The NaN keeps the
				// contributor in the key set, so getContributors lists it and getLoss sums its
				// causes.
				group._lossByContributor.putIfAbsent(comp, Double.NaN);
				group._lossByType.computeIfAbsent(comp, c -> new EnumMap<>(CATargetContributionToLoss.ContributionType.class))
						.put(cTgt.getContributionType(), value);
			}
		}
		ca.setContribGroups(new ArrayList<>(groups.values()));
	}
}
