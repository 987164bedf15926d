package Util.Math;

/**
 * Intervalle de temps nommé d'un résultat (par exemple le temps passé dans un niveau SIL). Son
 * nom est le texte de {@link Object#toString()}.
 */
public interface NamedInterval
{
	/**
	 * @return la durée de l'intervalle
	 */
	double getDuration();
}
