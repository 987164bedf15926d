package Util.Swing.Table;

import Util.Exception.GrifException;

import javax.swing.table.TableModel;

/**
 * Modèle de table qui sait convertir ses valeurs en texte et inversement
 * (copier/coller, import et export de texte).
 */
public interface TableModelWithStringConverter extends TableModel
{
	/**
	 * Convertit un texte en valeur du modèle.
	 * @param value le texte
	 * @param expectedClass la classe attendue pour la cellule
	 * @param modelRowIdx ligne du modèle
	 * @param modelColIdx colonne du modèle
	 * @return la valeur convertie
	 * @throws GrifException si le texte ne peut être converti
	 */
	public Object convertStringToModelObject(String value, Class expectedClass, int modelRowIdx, int modelColIdx) throws GrifException;

	/**
	 * Convertit une valeur du modèle en texte relisible par {@link #convertStringToModelObject}.
	 * @param value la valeur
	 * @param modelRowIdx ligne du modèle
	 * @param modelColIdx colonne du modèle
	 * @return le texte
	 */
	public String convertModelObjectToString(Object value, int modelRowIdx, int modelColIdx);
}
