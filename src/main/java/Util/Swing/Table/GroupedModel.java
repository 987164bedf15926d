package Util.Swing.Table;

import javax.swing.table.TableModel;

/**
 * Modèle de table dont les lignes sont regroupées : les lignes d'un même groupe partagent la valeur
 * des colonnes groupées, affichée une seule fois (voir {@link Util.Swing.Table.Renderer.GroupedRowTableCellRenderer}).
 * Les indices de ligne sont ceux du modèle.
 */
public interface GroupedModel extends TableModel
{
	/**
	 * @param modelRow ligne du modèle
	 * @return l'indice du groupe de la ligne
	 */
	public int getGroupIdx(int modelRow);

	/**
	 * @param groupIdx indice du groupe
	 * @return les lignes du modèle du groupe
	 */
	public int[] getGroup(int groupIdx);

	/**
	 * @param modelCol colonne du modèle
	 * @return vrai si la colonne est groupée (valeur commune au groupe)
	 */
	public boolean isGroupedRow(int modelCol);
}
