package Cvt.TableLog;

import Cvt.Util.Swing.table.ModelTableDelegateInterface;

/**
 * Modèle de table composé de délégués placés côte à côte, chacun possédant un bloc de colonnes.
 * Un délégué peut être enregistré sous une clé pour être retrouvé.
 * {@see ModelTableLogWithDelegates}
 */
public interface ModelTableWithDelegatesInterface
{
	/**
	 * Ajoute un délégué après les autres, enregistré sous la clé donnée.
	 * @param key clé du délégué
	 * @param deleg le délégué
	 */
	public void addDelegate(String key, ModelTableDelegateInterface deleg);

	/**
	 * @param key clé donnée à l'ajout
	 * @return le délégué de cette clé, ou null
	 */
	public ModelTableDelegateInterface getDelegate(String key);

	/**
	 * @param col colonne du modèle
	 * @return le délégué qui possède la colonne
	 */
	public ModelTableDelegateInterface getDelegate(int col);
}
