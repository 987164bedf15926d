package Cvt.Graphic;

/**
 * Observable utilisé dans la gestion des reports
 *
 */
public interface NodeObservable {

	/**
	 * Ajoute un observateur
	 * 
	 * @param obs observateur  a  ajouter
	 * @param ifExist ajoute meme si il existe deja
	 */
	void attach(NodeObserver obs, boolean ifExist);

	/**
	 * Detache un observateur
	 * 
	 * @param obs observateur  a  enlever
	 */
	void detach (NodeObserver obs);

	/**
	 * Notifie tous les observateurs qu'un noeud a ete modifie
	 * 
	 * @param type type de la modification
	 */
	void notifyObservers(int type);

}
