package Util.Swing.Table;

import Util.Appl.Option.OptionsToolsInterface;

/**
 * Table qui enregistre ses réglages (colonnes, filtres, tri) dans des options, sous une clé de propriété.
 * Chaque écriture ne fait rien tant que les options ou la clé ne sont pas définies.
 */
public interface JTableWithOptionsTools
{
	/**
	 * @return les options où la table enregistre ses réglages, ou null
	 */
	public OptionsToolsInterface getOptions();

	/**
	 * @return la clé de propriété des réglages de la table, ou null
	 */
	public String getKeyPropertyString();

	/**
	 * @param prop la clé de propriété des réglages de la table
	 */
	public void setKeyPropertyString(String prop);

	/** Enregistre tous les réglages. */
	public void writeProperties();

	/** Relit tous les réglages et les applique. */
	public void readProperties();

	/** Enregistre le choix des colonnes. */
	public void writeOptionColsFilter();

	/** Enregistre le filtre de lignes de l'utilisateur. */
	public void writeOptionUserRowFilter();

	/** Enregistre l'activation du filtre de lignes de l'utilisateur. */
	public void writeOptionUserRowFilterActivate();

	/** Enregistre le tri. */
	public void writeOptionSort();
}
