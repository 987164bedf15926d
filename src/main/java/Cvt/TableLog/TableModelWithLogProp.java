package Cvt.TableLog;

import javax.swing.table.TableModel;

/**
 * Modèle de table dont les colonnes correspondent à des propriétés des logicals
 * (la clé de propriété, par exemple "Name" ou "Desc", lue par {@link Cvt.Logical.Logical#getProperty(String)}).
 */
public interface TableModelWithLogProp extends TableModel
{
	/**
	 * @param columnIndex colonne du modèle
	 * @return la clé de la propriété affichée dans la colonne, ou null si la colonne n'est pas une propriété
	 */
	public String getProperty(int columnIndex);

	/**
	 * @param prop clé de propriété
	 * @return la colonne du modèle qui affiche cette propriété, ou -1
	 */
	public int getColumnIdxForProp(String prop);
}
