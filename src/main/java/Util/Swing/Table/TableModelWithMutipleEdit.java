package Util.Swing.Table;

import java.util.List;

import javax.swing.table.TableModel;

/**
 * Modèle de table qui indique si une colonne peut être modifiée en une fois sur plusieurs lignes.
 */
public interface TableModelWithMutipleEdit extends TableModel
{
	/**
	 * @param col colonne du modèle
	 * @param selectedRows lignes du modèle à modifier ensemble
	 * @return vrai si la même valeur peut être donnée à toutes ces lignes
	 */
	public boolean isMultipleEditAllowed(int col, List<Integer> selectedRows);
}
