package Petro.Computation.Ihm.ContribTree;

import Cvt.Logical.Logical;

import Petro.Computation.CATargetContributionToLoss;

import java.util.Collections;
import java.util.Map;

/**
 * Feuille de l'arbre des contributions aux pertes : un contributeur (composant), sa perte et sa
 * part des pertes totales.
 */
public class ContribTreeNodeContributor extends ContribTreeNodeUser {

	private final CATargetContributionToLoss _contributor;
	private final Map<CATargetContributionToLoss.ContributionType, Double> _lossByType;

	/**
	 * @param contributor cible du contributeur
	 * @param lossByType perte par type de cause
	 * @param parentPath chemin du parent
	 */
	public ContribTreeNodeContributor(CATargetContributionToLoss contributor,
			Map<CATargetContributionToLoss.ContributionType, Double> lossByType, String parentPath) {
		// The name is the component's export name, or empty when there is no component.
		// contributor itself must not be null.
		super(contributor.getContributor() == null ? "" : contributor.getContributor().getExport(), parentPath);
		_contributor = contributor;
		// A null map becomes an empty immutable map, so callers never get null.
		_lossByType = lossByType == null ? Collections.emptyMap() : lossByType;
	}

	/** @return la cible du contributeur */
	public CATargetContributionToLoss getContributor() {
		return _contributor;
	}

	/** @return le composant contributeur */
	public Logical getComponent() {
		// This may return null, since the constructor accepts a target with no component.
		return _contributor.getContributor();
	}

	public Map<CATargetContributionToLoss.ContributionType, Double> getLossByType() {
		return _lossByType;
	}
}
