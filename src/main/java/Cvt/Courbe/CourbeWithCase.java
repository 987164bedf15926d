package Cvt.Courbe;

import Computation.Case.CaseAnalysis;

/**
 * Courbe tirée des résultats de cas d'analyse de la banque.
 */
public interface CourbeWithCase
{
	/** @return vrai si la courbe utilise les résultats de ce cas */
	boolean containsCA(CaseAnalysis ca);

	/** @return le chemin du résultat utilisé dans les cas (voir CaseAnalysis.getCAResult) */
	Object[] getResultPath();

	/** @return vrai si la courbe suit le cas affiché dans la banque */
	boolean isLinkedToCaDisplayed();

	/** Change le cas (le cas affiché, pour une courbe qui le suit). */
	void setCA(CaseAnalysis ca);
}
