package Petro.Util;

import Cvt.Bloc.LogConnect;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Util.Logging.GRIFMessages;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Associe chaque convergence à la divergence (ou au séparateur) dont partent toutes ses branches :
 * en remontant chaque branche d'une convergence par les composants à une seule entrée, on
 * rencontre le premier connecteur à plusieurs sorties ; si toutes les branches rencontrent le même,
 * la convergence lui est associée.
 */
public class AssocConnectorsUtils {

	private final DataManager _mng;
	/**
	 * Insertion order follows the manager's iteration order.
	 */
	private final Map<LogConnect, LogConnect> _assocs = new LinkedHashMap<>();

	public AssocConnectorsUtils(DataManager mng) {
		_mng = mng;
	}

	/**
	 * Calcule les associations des convergences du type de données donné.
	 *
	 * @param msgs messages d'erreur (une convergence sans divergence commune n'en est pas une : elle
	 *            n'est simplement pas associée)
	 * @param dataType type des connecteurs de convergence/divergence
	 */
	public void run(GRIFMessages msgs, int dataType) {
		// Each run replaces the previous associations.
		_assocs.clear();
		Iterator<? extends Logical> it = _mng.iterator(dataType);
		while (it.hasNext()) {
			Logical log = it.next();
			if (!(log instanceof LogConnect)) {
				continue;
			}
			LogConnect conv = (LogConnect) log;
			List<LogNode> previous = conv.getPreviousNodes();
			// A connector with fewer than two incoming branches is not a convergence.
			if (previous.size() < 2) {
				continue;
			}
			LogConnect common = null;
			boolean same = true;
			for (LogNode branch : previous) {
				LogConnect div = findDivergence(branch, conv, msgs);
				// One branch without a divergence, or two branches reaching different connectors,
				// leaves the convergence unassociated.
				if (div == null || (common != null && common != div)) {
					same = false;
					break;
				}
				common = div;
			}
			if (same && common != null) {
				_assocs.put(conv, common);
			}
		}
	}

	/** Premier connecteur à plusieurs sorties en remontant la branche. */
	private LogConnect findDivergence(LogNode start, LogConnect conv, GRIFMessages msgs) {
		Set<LogNode> visited = new HashSet<>();
		LogNode node = start;
		while (node != null) {
			// The visited set stops on cycles. Reaching the convergence itself means the branch
			// loops back to it.
			if (!visited.add(node) || node == conv) {
				// branche en boucle : pas de divergence associée
				return null;
			}
			// Tested before the single-input rule, so a divergence that has several inputs is
			// still found.
			if (node instanceof LogConnect && node.getNextNodes().size() > 1) {
				return (LogConnect) node;
			}
			List<LogNode> previous = node.getPreviousNodes();
			// The walk stops with no result at a node with zero or several inputs, for example
			// another convergence.
			if (previous.size() != 1) {
				return null;
			}
			node = previous.get(0);
		}
		return null;
	}

	/** @return les associations convergence → divergence calculées par {@link #run} */
	public Map<LogConnect, LogConnect> getAssocsConvDiv() {
		// Returns the live map, which the next run clears and refills.
		return _assocs;
	}
}
