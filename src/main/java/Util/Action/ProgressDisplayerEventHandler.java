package Util.Action;

/**
 * Reçoit les changements de progression des tâches qu'il suit.
 */
public interface ProgressDisplayerEventHandler
{
	/**
	 * @param action la tâche dont la progression a changé (null quand toutes sont terminées)
	 */
	void fireProgress(Action action);
}
