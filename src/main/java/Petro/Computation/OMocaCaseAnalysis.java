package Petro.Computation;

import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.CATargetNotConnected;
import Computation.Case.CaseAnalysis;
import Computation.EngineComputeHelper;

import Cvt.Logical.Logical;

import Moca.Computation.MocaCAPointSojournTime;
import Moca.Computation.MocaCAPointTime;
import Moca.Computation.MocaComputeType;

import Petri12.Computation.QMocaCaseAnalysis;

import Petro.Computation.ContribGroups.OContribGroupUtils;
import Petro.Doc.OComponentWithAttributs;
import Petro.Doc.OLogFlow;

import Util.Collection.CvtCollections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Analyse de cas d'un calcul Moca sur un document Petro (le modèle Petri12 exporté).
 * <p>
 * Aux résultats des modèles Petri12 s'ajoutent ceux de la disponibilité de production : les
 * statistiques des défaillances des composants ({@link CATargetFailureStat}), les temps passés par
 * chaque composant dans chacun de ses états, les groupes de contribution aux pertes, et la
 * production moyenne de chaque sortie pour chaque flux.
 */
public class OMocaCaseAnalysis extends QMocaCaseAnalysis {

	/** Statistiques de défaillance, par nom de la place dans le modèle exporté. */
	private final Map<String, CATargetFailureStat> _targetsFailure = new TreeMap<>();

	/** Places d'état d'un composant et leurs temps de séjour. */
	public static final class StatePlaceSojourn {
		/**
		 * Place of the model that represents the state; its sojourn is the time measured for it.
		 */
		public final CATarget place;
		public final MocaCAPointSojournTime sojourn;

		StatePlaceSojourn(CATarget place, MocaCAPointSojournTime sojourn) {
			this.place = place;
			this.sojourn = sojourn;
		}
	}

	/** Temps de séjour des places d'état, par composant puis par état. */
	private final Map<Logical, Map<OComponentWithAttributs.ComponentState, List<StatePlaceSojourn>>> _statePlaces = new LinkedHashMap<>();

	/** Production moyenne par sortie puis par flux. */
	private final Map<Logical, Map<OLogFlow, Double>> _meanProd = new LinkedHashMap<>();

	/** Temps passé à chaque niveau de production, par composant. */
	private final Map<Logical, Map<Integer, Double>> _prodLevels = new LinkedHashMap<>();

	/** Groupes de contribution aux pertes (voir {@link OContribGroupUtils}). */
	private List<OContribGroupUtils.ContribGroup> _contribGroups = new ArrayList<>();

	public OMocaCaseAnalysis() {
		super();
	}

	@Override
	public CaseAnalysis clone() {
		OMocaCaseAnalysis clone = new OMocaCaseAnalysis();
		clone.copy(this);
		return clone;
	}

	/** Les résultats propres à Petro sont partagés avec la source, comme ceux des modèles Petri12. */
	@Override
	public void copy(CaseAnalysis src) {
		super.copy(src);
		if (src instanceof OMocaCaseAnalysis) {
			OMocaCaseAnalysis Src = (OMocaCaseAnalysis) src;
			CvtCollections.shallowCopy(Src._targetsFailure, _targetsFailure);
			CvtCollections.shallowCopy(Src._statePlaces, _statePlaces);
			CvtCollections.shallowCopy(Src._meanProd, _meanProd);
			CvtCollections.shallowCopy(Src._prodLevels, _prodLevels);
			// The same list object as the source's. setContribGroups and clearResults replace it
			// instead of changing it, so the source's groups stay as they were.
			_contribGroups = Src._contribGroups;
		}
	}

	@Override
	public void clearResults() {
		super.clearResults();
		_targetsFailure.clear();
		_statePlaces.clear();
		_meanProd.clear();
		_prodLevels.clear();
		// Replaced, not cleared: after copy the old list may still be the one the source holds.
		_contribGroups = new ArrayList<>();
	}

	// Statistiques de défaillance ------------------------------------------------------------------

	/**
	 * @param nameInMoca nom de la place de statistique dans le modèle calculé
	 * @param target statistique de défaillance correspondante
	 */
	public void addTargetFailure(String nameInMoca, CATargetFailureStat target) {
		// A second statistic under the same name replaces the first.
		_targetsFailure.put(nameInMoca, target);
	}

	/** @return les statistiques de défaillance, par nom de place */
	public Map<String, CATargetFailureStat> getTargetsFailure() {
		return Collections.unmodifiableMap(_targetsFailure);
	}

	/**
	 * @return le temps de séjour de la place de statistique d'une défaillance (nombre moyen de
	 *         jetons, temps moyen), null s'il n'a pas été calculé
	 */
	public MocaCAPointSojournTime getFailureSojourn(CATargetFailureStat target) {
		// The sojourn results are looked up by place name in both results merged.
		Map<String, MocaCAPointSojournTime> times = getMapSojournTime();
		// Linear search by equals. The map is sorted by name, so if one statistic sits under
		// several names, the first name in that order decides.
		for (Map.Entry<String, CATargetFailureStat> e : _targetsFailure.entrySet()) {
			if (e.getValue().equals(target)) {
				return times.get(e.getKey());
			}
		}
		return null;
	}

	// Temps de séjour ---------------------------------------------------------------------------------

	/**
	 * @return les temps de séjour de toutes les places calculées, par nom de la place dans le
	 *         modèle calculé
	 */
	@SuppressWarnings("unchecked")
	public Map<String, MocaCAPointSojournTime> getMapSojournTime() {
		Map<String, MocaCAPointSojournTime> map = new HashMap<>();
		// Both results use key 3. The specific sojourns are read second, so they replace plain
		// ones with the same place name.
		addSojourns(map, getCAResult(Integer.valueOf(3), MocaComputeType.PLACE_SOUJOURN));
		addSojourns(map, getCAResult(Integer.valueOf(3), MocaComputeType.PLACE_SOJOURN_SPECIF));
		return map;
	}

	@SuppressWarnings("unchecked")
	private static void addSojourns(Map<String, MocaCAPointSojournTime> map, CAResult result) {
		// A result not yet computed adds nothing.
		if (result == null) {
			return;
		}
		for (Object o : (CAResult<Object>) result) {
			// Points of any other kind in the result are skipped.
			if (!(o instanceof MocaCAPointSojournTime)) {
				continue;
			}
			MocaCAPointSojournTime pt = (MocaCAPointSojournTime) o;
			CATarget tgt = pt.getTarget();
			// A target not connected is named by its other info when it has some, otherwise by its
			// engine ID. If the same name comes again, the later point wins.
			String name = tgt instanceof CATargetNotConnected && ((CATargetNotConnected) tgt).getOtherInfo() != null
					? ((CATargetNotConnected) tgt).getOtherInfo()
					: tgt.getEngineID();
			map.put(name, pt);
		}
	}

	/**
	 * Mémorise le temps de séjour d'une place qui représente un état d'un composant.
	 */
	public void addStatePlaceSojourn(Logical component, OComponentWithAttributs.ComponentState state, CATarget place,
			MocaCAPointSojournTime sojourn) {
		Map<OComponentWithAttributs.ComponentState, List<StatePlaceSojourn>> byState = _statePlaces.get(component);
		if (byState == null) {
			// EnumMap keeps the states in declaration order, which getStateTimes then follows.
			byState = new EnumMap<>(OComponentWithAttributs.ComponentState.class);
			_statePlaces.put(component, byState);
		}
		// Places accumulate per state. The same place added twice is counted twice in
		// getStateTimes.
		byState.computeIfAbsent(state, s -> new ArrayList<>()).add(new StatePlaceSojourn(place, sojourn));
	}

	/** @return les composants dont les temps par état sont connus */
	public Collection<Logical> getComponentsWithStates() {
		return Collections.unmodifiableSet(_statePlaces.keySet());
	}

	/**
	 * @return le temps moyen passé par le composant dans chaque état (somme des temps moyens de
	 *         ses places d'état), vide si inconnu
	 */
	public Map<OComponentWithAttributs.ComponentState, Double> getStateTimes(Logical component) {
		// A new map on each call, so callers may change it.
		Map<OComponentWithAttributs.ComponentState, Double> times = new EnumMap<>(OComponentWithAttributs.ComponentState.class);
		Map<OComponentWithAttributs.ComponentState, List<StatePlaceSojourn>> byState = _statePlaces.get(component);
		if (byState == null) {
			return times;
		}
		for (Map.Entry<OComponentWithAttributs.ComponentState, List<StatePlaceSojourn>> e : byState.entrySet()) {
			double sum = 0.;
			for (StatePlaceSojourn s : e.getValue()) {
				double t = s.sojourn.getTimeMean();
				// A NaN mean is left out so it does not turn the whole sum into NaN. Means 10, NaN
				// and 5 give 15, and a state with only NaN places gives 0.
				if (!Double.isNaN(t)) {
					sum += t;
				}
			}
			times.put(e.getKey(), sum);
		}
		return times;
	}

	// Valeurs des variables ---------------------------------------------------------------------------

	/**
	 * @return la valeur moyenne (statistique de type 1, au dernier instant de calcul) de la
	 *         variable cible, NaN si elle n'a pas été calculée
	 */
	public double getMeanValue(CATarget target) {
		return getStatValue(target, MocaComputeType.STAT_TYPE1);
	}

	/**
	 * @return la valeur moyenne sur la durée simulée de la variable cible : son cumul (statistique
	 *         de type 3) au dernier instant de calcul divisé par cet instant (en heures) ; à défaut
	 *         de cumul, sa valeur moyenne au dernier instant ({@link #getMeanValue(CATarget)})
	 */
	@SuppressWarnings("unchecked")
	public double getMeanOverTime(CATarget target) {
		// Key 100 holds the variable statistics. A null target skips the lookup and ends with NaN
		// through getMeanValue.
		CAResult<MocaCAPointTime> result = target == null ? null : getCAResult(Integer.valueOf(100), MocaComputeType.STAT_TYPE3, target);
		MocaCAPointTime pt = result == null || result.isEmpty() ? null : result.getLast();
		// Without a cumulative point, or with a last instant at 0 or before, the division means
		// nothing, so the last-instant mean is used instead.
		if (pt == null || pt.getTimeInDouble() <= 0.) {
			return getMeanValue(target);
		}
		// Example: a cumulative value of 4380 at instant 8760 gives a mean of 0.5.
		return pt.getValue() / pt.getTimeInDouble();
	}

	/**
	 * @return la valeur au dernier instant de calcul de la statistique donnée de la variable cible,
	 *         NaN si elle n'a pas été calculée
	 */
	@SuppressWarnings("unchecked")
	public double getStatValue(CATarget target, MocaComputeType type) {
		if (target == null) {
			return Double.NaN;
		}
		CAResult<MocaCAPointTime> result = getCAResult(Integer.valueOf(100), type, target);
		if (result == null || result.isEmpty()) {
			return Double.NaN;
		}
		// Only the last point counts; earlier instants are ignored.
		MocaCAPointTime pt = result.getLast();
		return pt == null ? Double.NaN : pt.getValue();
	}

	/** @return les cibles (variables) d'une classe donnée, dans l'ordre des cibles */
	public <T extends CATarget> List<T> getTargets(Class<T> cl) {
		List<T> targets = new ArrayList<>();
		for (CATarget tgt : getAllTargets(100)) {
			// Exact class match, so instances of subclasses of cl are not returned.
			if (cl.equals(tgt.getClass())) {
				targets.add(cl.cast(tgt));
			}
		}
		return targets;
	}

	// Production moyenne ------------------------------------------------------------------------------

	/**
	 * Calcule la production moyenne de chaque sortie pour chaque flux (valeur moyenne sur la durée
	 * simulée des variables de production des sorties) et le temps passé à chaque niveau de
	 * production.
	 *
	 * @param helper aide au calcul du document
	 */
	public void createResultMeanProd(EngineComputeHelper helper) {
		// Cleared first, so outputs or levels missing from a new computation do not keep old
		// values.
		_meanProd.clear();
		_prodLevels.clear();
		for (CATargetOutput tgt : getTargets(CATargetOutput.class)) {
			// Outputs use the time average of the cumulative value, while production levels below
			// use the last-instant mean.
			double mean = getMeanOverTime(tgt);
			// A second target for the same output and flow replaces the first value.
			_meanProd.computeIfAbsent(tgt.getLogical(), l -> new LinkedHashMap<>()).put(tgt.getFlow(), mean);
		}
		for (CATargetProductionLevel tgt : getTargets(CATargetProductionLevel.class)) {
			double mean = getMeanValue(tgt);
			// TreeMap keeps the levels in ascending order.
			_prodLevels.computeIfAbsent(tgt.getLogical(), l -> new TreeMap<>()).put(tgt.getLevel(), mean);
		}
	}

	/** @return la production moyenne de la sortie pour le flux, NaN si elle n'est pas calculée */
	public double getMeanProd(Logical output, OLogFlow flow) {
		Map<OLogFlow, Double> byFlow = _meanProd.get(output);
		Double v = byFlow == null ? null : byFlow.get(flow);
		// NaN both when the output is unknown and when this flow is not computed for it.
		return v == null ? Double.NaN : v.doubleValue();
	}

	/** @return les sorties dont la production moyenne est calculée */
	public Collection<Logical> getOutputsWithMeanProd() {
		return Collections.unmodifiableSet(_meanProd.keySet());
	}

	/** @return les flux calculés de la sortie, avec leur production moyenne */
	public Map<OLogFlow, Double> getMeanProds(Logical output) {
		Map<OLogFlow, Double> byFlow = _meanProd.get(output);
		return byFlow == null ? Collections.emptyMap() : Collections.unmodifiableMap(byFlow);
	}

	/** @return le temps moyen passé à chaque niveau de production du composant */
	public Map<Integer, Double> getProductionLevels(Logical component) {
		Map<Integer, Double> levels = _prodLevels.get(component);
		return levels == null ? Collections.emptyMap() : Collections.unmodifiableMap(levels);
	}

	// Groupes de contribution -------------------------------------------------------------------------

	public List<OContribGroupUtils.ContribGroup> getContribGroups() {
		return Collections.unmodifiableList(_contribGroups);
	}

	public void setContribGroups(List<OContribGroupUtils.ContribGroup> groups) {
		// Copied, so later changes to the caller's list do not reach the analysis. A null list
		// gives no groups.
		_contribGroups = groups == null ? new ArrayList<>() : new ArrayList<>(groups);
	}
}
