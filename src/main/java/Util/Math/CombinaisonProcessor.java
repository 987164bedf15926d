package Util.Math;

/**
 * Traitement appliqué à chaque combinaison énumérée par
 * {@link Combinaisons#processCombinaisons(int[], CombinaisonProcessor)}.
 */
public interface CombinaisonProcessor
{
	/**
	 * @param combinaison pour chaque position, l'indice choisi parmi ses variantes (tableau propre à
	 *            cet appel)
	 */
	void processCombinaison(int[] combinaison);
}
