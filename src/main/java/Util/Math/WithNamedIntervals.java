package Util.Math;

/**
 * Objet (résultat, courbe) qui donne une suite d'intervalles de temps nommés.
 */
public interface WithNamedIntervals
{
	/**
	 * @param idx rang de l'intervalle
	 * @return l'intervalle de ce rang, ou null
	 */
	NamedInterval getInterval(int idx);

	/**
	 * @return le nombre d'intervalles
	 */
	int getIntervalSize();
}
