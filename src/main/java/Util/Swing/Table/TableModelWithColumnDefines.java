package Util.Swing.Table;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Modèle de table qui définit lui-même la taille, l'éditeur et le rendu de ses colonnes.
 * Les indices sont ceux du modèle. Une taille à 0 et un éditeur ou un rendu null laissent
 * la table utiliser son propre défaut.
 */
public interface TableModelWithColumnDefines extends TableModel
{
	/**
	 * @param col colonne du modèle
	 * @return la largeur préférée de la colonne
	 */
	public int getColPreferedSize(int col);

	/**
	 * @param col colonne du modèle
	 * @return la largeur maximale, 0 pour aucune limite
	 */
	public int getColMaxSize(int col);

	/**
	 * @param col colonne du modèle
	 * @return la largeur minimale, 0 pour aucune limite
	 */
	public int getColMinSize(int col);

	/**
	 * @param col colonne du modèle
	 * @return l'éditeur de toute la colonne, ou null
	 */
	public TableCellEditor getColumnCellEditor(int col);

	/**
	 * @param row ligne du modèle
	 * @param col colonne du modèle
	 * @return l'éditeur propre à la cellule, prioritaire sur celui de la colonne, ou null
	 */
	public TableCellEditor getCellEditor(int row, int col);

	/**
	 * @param col colonne du modèle
	 * @return le rendu de toute la colonne, ou null
	 */
	public TableCellRenderer getColumnCellRenderer(int col);

	/**
	 * @param row ligne du modèle
	 * @param col colonne du modèle
	 * @return le rendu propre à la cellule, prioritaire sur celui de la colonne, ou null
	 */
	public TableCellRenderer getCellRenderer(int row, int col);
}
