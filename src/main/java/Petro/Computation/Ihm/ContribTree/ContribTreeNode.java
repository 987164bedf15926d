package Petro.Computation.Ihm.ContribTree;

import Petro.Computation.CATargetContributionToLoss;

import java.util.EnumMap;
import java.util.Map;

/**
 * Noeud regroupant des contributeurs (racine ou page) : ses pertes sont la somme de celles de ses
 * enfants, et sont aussi détaillées par type de cause.
 */
public abstract class ContribTreeNode extends ContribTreeNodeUser {

	/** Pertes par type de cause. */
	protected final Map<CATargetContributionToLoss.ContributionType, Double> _lossByType = new EnumMap<>(
			CATargetContributionToLoss.ContributionType.class);
	/** Parts des pertes totales par type de cause. */
	protected final Map<CATargetContributionToLoss.ContributionType, Double> _contribByType = new EnumMap<>(
			CATargetContributionToLoss.ContributionType.class);

	protected ContribTreeNode(String name, String parentPath) {
		super(name, parentPath);
	}

	/** Ajoute une perte d'un type de cause. */
	public void addLossByType(CATargetContributionToLoss.ContributionType type, double loss) {
		if (Double.isNaN(loss)) {
			return;
		}
		// Repeated types add up. NaN values are ignored so one missing value cannot turn the whole
		// sum into NaN.
		_lossByType.merge(type, loss, Double::sum);
	}

	/** Calcule les parts par type de cause, rapportées à la perte totale donnée. */
	public void computeContribByType(double totalLoss) {
		// Shares are rebuilt only for types that have a loss. For example, 30 of a total of 120
		// gives 0.25.
		_contribByType.clear();
		for (Map.Entry<CATargetContributionToLoss.ContributionType, Double> e : _lossByType.entrySet()) {
			_contribByType.put(e.getKey(), totalLoss > 0. ? e.getValue() / totalLoss : Double.NaN);
		}
	}

	/**
	 * This returns the field itself, so changes made through it alter the node.
	 */
	public Map<CATargetContributionToLoss.ContributionType, Double> getLossByType() {
		return _lossByType;
	}

	public Map<CATargetContributionToLoss.ContributionType, Double> getContribByType() {
		return _contribByType;
	}
}
