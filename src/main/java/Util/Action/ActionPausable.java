package Util.Action;

/**
 * Tâche que l'utilisateur peut suspendre puis reprendre.
 */
public interface ActionPausable extends Action
{
	/**
	 * @return vrai si la tâche peut être suspendue maintenant
	 */
	boolean isSuspendable();

	/**
	 * Demande la suspension de la tâche.
	 */
	void requestSuspend();

	/**
	 * Demande la reprise de la tâche suspendue.
	 */
	void requestResume();

	/**
	 * @return vrai si la tâche est suspendue
	 */
	boolean isSuspended();
}
