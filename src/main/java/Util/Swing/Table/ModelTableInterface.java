package Util.Swing.Table;

import javax.swing.table.TableModel;

/**
 * Modèle de table complet : colonnes, entêtes, conversions texte et édition multiple définis par le modèle.
 * {@see ModelTableDelegate}
 */
public interface ModelTableInterface extends TableModel, TableModelWithColumnDefines, TableModelWithHeaderDefines,
	TableModelWithStringConverter, TableModelWithMutipleEdit
{
	/**
	 * Indique si la valeur d'une cellule non éditable doit être cachée (rendue vide) plutôt que grisée.
	 * @param row ligne du modèle
	 * @param column colonne du modèle
	 * @return vrai pour cacher la valeur
	 */
	public boolean hideIfDisable(int row, int column);
}
