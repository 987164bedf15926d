package Computation.Case.Point;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Math.CvtUnit;

/**
 * Un point d'un résultat de calcul (CAResult) : une ligne de valeurs, lues par leur indice.
 * Le point sert aussi de modèle de colonnes pour les tableaux et les exports de résultats.
 */
public interface CAPoint
{
	/** @return le nombre de valeurs du point */
	int size();

	/**
	 * @param idx indice de la valeur dans le point
	 * @param options options d'affichage (unités préférées...), peut être null
	 * @return la valeur d'indice idx
	 */
	Object getValue(int idx, OptionsToolsInterface options);

	/** @return le titre de la colonne d'indice idx */
	String getColumnName(int idx, OptionsToolsInterface options);

	/** @return le nom de la valeur d'indice idx dans les scripts ($data...) */
	String getScriptName(int idx);

	/** @return la classe des valeurs d'indice idx */
	Class getColumnClass(int idx);

	/** @return l'unité des valeurs d'indice idx */
	CvtUnit getUnit(int idx);

	/** @return l'indice de la borne inférieure de l'intervalle de confiance, -1 sans borne */
	int getBorneInfIdx();

	/** @return l'indice de la borne supérieure de l'intervalle de confiance, -1 sans borne */
	int getBorneSupIdx();

	/** @return vrai si la valeur d'indice idx a un intervalle de confiance */
	boolean hasIncertitude(int idx);
}
