package Cvt.Graphic;

import java.util.EventListener;

/**
 * Interface de traitement des evenements
 * lies a la modification d'un graphe de donnees
 *
 */
public interface GraphListener extends EventListener
{

	/**
	 * Un objet graphique a ete ajoute
	 */
	public void addGraph(GraphEvent evt);

	/**
	 * Un objet graphique a ete supprime
	 */
	public void removeGraph(GraphEvent evt);

	/**
	 * Les attributs d'un objet graphique ont ete modifie
	 */
	public void modifyGraph(GraphEvent evt);

	/**
	 * Une page graphique a ete ajoute
	 */
	public void addPage(GraphEvent evt);

	/**
	 * Une page graphique a ete supprime
	 */
	public void removePage(GraphEvent evt);

	/**
	 * Les attributs d'une page graphique ont ete modifie
	 */
	public void modifyPage(GraphEvent evt);
}
