package Petro.Computation.Ihm.Compared;

import Cvt.Util.Swing.table.CvtJXTableDigits;

import java.util.Map;

/**
 * Panneau de résultats qui peut être comparé d'un calcul à l'autre : il donne ses tables de
 * résultats, chacune sous un titre ; les tables de même titre de plusieurs calculs sont mises en
 * regard dans la comparaison.
 */
public interface OResultCompared {

	/**
	 * @return les tables de résultats du panneau, par titre (toutes leurs colonnes affichées)
	 */
	public Map<String, CvtJXTableDigits> getTables();
}
