package Cvt.TableLog;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Util.Swing.table.TableModelWithColFilter;
import Cvt.Util.Swing.table.TableModelWithRowFilter;

import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.Swing.Table.ModelTableInterface;

/**
 * Interface définisant les méthodes d'un modèle d'un tableau représentant des Logicals.
 *
 */
public interface ModelTableLogInterface extends ModelTableInterface, TableModelWithDataManager, TableModelWithRowFilter, TableModelWithColFilter
{
	/**
	 * Définie le DataManager de gestion des logicals.
	 * @param dataManager : le DataManager.
	 */
	public void setDataManager(DataManager dataManager);
	
	/**
	 * Retourne une commande de modification d'un logical pour le paramètre donné de la cellule.
	 * @param item : la nouvelle valeur du paramètre.
	 * @param log : le logical en cours de modification.
	 * @param col : la colonne du paramètre.
	 * @return une commande de modification du paramètre donné pour logical.
	 * @throws GrifException : si le nouveau paramètre est refusée.
	 * @throws GrifRuntimeException : erreur d'exécution lors de la création de la commande.
	 */
	public CmdLogModifier getModificationCommand(Object item, Logical log, int col) throws GrifException, GrifRuntimeException;
	
	/**
	 * Retourne les indices des colonnes disponibles pour l'ajout de commande permettant une modification par lot.
	 * @return les indices des colonnes disponibles.
	 */
	public int[] getBatchMofiableColumns();
	
	/**
	 * Indique si le tooltip de la cellule donnée peut recevoir le focus.
	 * @param row : la ligne de la cellule
	 * @param col : la colonne de la cellule
	 * @return vrai si le tooltip peut recevoir le focus.
	 */
	public boolean isTooltipFocusable(int row, int col);
	
	/**
	 * Clone un <code>object</code>, obtenue pour le <code>log</code> donné et la <code>col</code>.
	 * C'est comme si on utilisait 
	 * <code>log.getValueProperty(this.getColumnName(col)).clone()</code>, 
	 * sauf que la valeur que vous obte si vous appelé directement cette méthode n'est pas forcément exactement la même.
	 * En utilisent cette méthode cependant, vous avez l'assurance d'obtenir la valeur
	 * que vous obteniez en demandant au modèle à sa méthode 
	 * <code>TabelModel.getValueAt()</code> sur la case qui vous intéresse.
	 * @param value : l'object retourné par un <code>TabelModel.getValueAt()</code>.
	 * @param log : le log qui vous intéresse.
	 * @param col : la colonne qui vous intéresse.
	 * @return Le clone de la valeur.
	 */
	public Object cloneValue(Object value, Logical log, int col);
	
	/**
	 * Indique si le paramètre de la colonne peut être modifier par une fonction de recherche et d'un remplacement.
	 * Par défaut, seulement les colonne de type {@link String} sont autorisées.
	 * @param colIdx : l'indice de la colonne
	 * @return vrai si le paramètre peut être modifier par une fonction de recherche et d'un remplacement.
	 */
	public default boolean isFindReplaceColumn(int colIdx)
	{
		// Compares the exact class object, so a column declaring a subclass or interface of
		// String, or Object, is not offered for find and replace; implementers may override per
		// column.
		return getColumnClass(colIdx) == String.class;
	}
}
