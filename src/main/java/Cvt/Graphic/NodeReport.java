package Cvt.Graphic;

/**
 * Interface representant un objet capable d'effectuer un report (a l'aide d'un lien)
 *
 */
public interface NodeReport extends NodeObserver {

	/**
	 * Permet d'indiquer a ce report l'objet observe
	 * 
	 * @param observer objet observe
	 */
	public void setObserved (NodeObservable observer);
	
	/**
	 * Retourne l'objet observe par ce report
	 */
	public NodeObservable getObserved ();

}
