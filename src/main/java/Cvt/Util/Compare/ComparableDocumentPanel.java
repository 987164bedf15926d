package Cvt.Util.Compare;

import Cvt.Document;

/**
 * Panneau qui compare un aspect de deux documents (par exemple les données d'un type).
 */
public interface ComparableDocumentPanel extends ComparablePanel
{
	/**
	 * Compare deux documents et montre le résultat ; un document null vide le panneau.
	 * @param doc1 le document de gauche
	 * @param doc2 le document de droite
	 */
	public void compare(Document doc1, Document doc2);

	/**
	 * @return le titre du panneau (titre de son onglet)
	 */
	public String getTitle();
}
