package Util.Action;

/**
 * Tâche que l'utilisateur peut arrêter.
 */
public interface ActionStoppable extends Action
{
	/**
	 * Demande l'arrêt de la tâche ; elle s'arrête dès qu'elle le peut.
	 */
	void requestStop();

	/**
	 * @return vrai si l'arrêt a été demandé
	 */
	boolean isStopped();
}
