package Cvt.Util.Swing.table;

import Cvt.Util.Swing.table.filter.AbstractColumnFilter;

import javax.swing.table.TableModel;

/**
 * Modèle de table qui fournit le filtre de lignes de ses colonnes
 * (boîte de filtre et recherche des tables).
 */
public interface TableModelWithRowFilter extends TableModel
{
	/**
	 * @param col colonne du modèle
	 * @return le filtre propre à la colonne, ou null pour celui choisi selon la classe de la colonne
	 *         (voir {@link AbstractColumnFilter#getFilterForIdx})
	 */
	public AbstractColumnFilter getFilter(int col);

	/**
	 * Indique si la colonne participe à la recherche rapide. Toutes par défaut.
	 * @param modelCol colonne du modèle
	 * @return vrai si la colonne est parcourue par la recherche
	 */
	public default boolean isColumnSearchable(int modelCol)
	{
		// Override to leave columns out of the quick search. By default every column is searched.
		return true;
	}
}
