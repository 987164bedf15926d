package Cvt.Graphic;

/**
 * Observateur d'un noeud : les liens et les reports sont notifiés des changements du noeud
 * observé (déplacement, propriété, report).
 *
 */
public interface NodeObserver {

	/**
	 * Notifie cet observateur d'un changement du noeud observé.
	 * 
	 * @param src le noeud qui a changé
	 * @param type le type de la modification ({@link ToolNode#NOTIFY_MOVE},
	 *          {@link ToolNode#NOTIFY_PROPERTY} ou {@link ToolNode#NOTIFY_REPORT})
	 */
	void update(NodeObservable src, int type);

	/**
	 * Propage le drapeau de parcours à travers cet observateur.
	 * 
	 * @param val valeur du drapeau
	 * @param src élément qui propage
	 */
	void propageFlag(long val, Object src);
}
