package Util.Action;

/**
 * Tâche qui rend compte de sa progression.
 */
public interface ActionWithProgress extends Action
{
	/**
	 * @param displayer reçoit la progression de la tâche
	 */
	void setProgressDisplayer(ProgressDisplayer displayer);
}
