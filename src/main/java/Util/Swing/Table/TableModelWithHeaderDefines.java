package Util.Swing.Table;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Modèle de table qui définit l'entête de ses colonnes : identifiant, tooltip et rendu.
 */
public interface TableModelWithHeaderDefines extends TableModel
{
	/**
	 * @param column colonne du modèle
	 * @return l'identifiant de la colonne (peut être un objet quelconque), ou null
	 */
	public Object getColumnIdentifier(int column);

	/**
	 * @param col colonne du modèle
	 * @return le tooltip de l'entête, ou null
	 */
	public String getHeaderToolTip(int col);

	/**
	 * @param column colonne du modèle
	 * @return le rendu de l'entête, ou null pour le rendu par défaut
	 */
	public TableCellRenderer getColumnHeaderCellRenderer(int column);
}
