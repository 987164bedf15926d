package Util.Action;

import java.util.List;

/**
 * Tâche composée d'autres tâches.
 */
public interface ActionContainer extends Action
{
	/**
	 * @return les tâches contenues
	 */
	List<Action> getActions();
}
