package Util;

/**
 * Objet qui fournit le format des nombres à utiliser pour afficher ses valeurs (les options d'un
 * cas de calcul, un tableau de résultats...).
 */
public interface DigitsFormaterProvider
{
	/**
	 * @return le format des nombres
	 */
	DigitsFormater getFormater();
}
