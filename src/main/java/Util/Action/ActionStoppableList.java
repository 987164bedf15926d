package Util.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * Tâches lancées ensemble (en parallèle) : {@link #launchAction()} lance chacune puis rend la main ;
 * la liste est terminée quand toutes le sont et réussie quand toutes ont réussi.
 */
public class ActionStoppableList implements ActionStoppable, ActionWithRessource
{
	private final String _name;
	private final List<ActionStoppable> _actions = new ArrayList<>();
	private volatile boolean _launched = false;
	private volatile boolean _stopRequested = false;

	/**
	 * @param name nom de la liste
	 */
	public ActionStoppableList(String name)
	{
		_name = name;
	}

	/**
	 * @param action tâche ajoutée, lancée avec les autres
	 */
	public synchronized void addAction(ActionStoppable action)
	{
		if (action != null)
			_actions.add(action);
	}

	/**
	 * @return une copie de la liste des tâches
	 */
	public synchronized List<ActionStoppable> getActions()
	{
		// The copy lets callers iterate without holding the lock while addAction goes on.
		return new ArrayList<>(_actions);
	}

	@Override
	public void launchAction()
	{
		_launched = true;
		// Each launchAction is called in turn on the calling thread, and the loop waits for it to
		// return. The stop request is checked between launches, and tasks already launched are not
		// launched again.
		for (ActionStoppable action : getActions())
		{
			if (_stopRequested)
				break;
			if (!action.isLaunched())
				action.launchAction();
		}
	}

	@Override
	public boolean isLaunched()
	{
		return _launched;
	}

	/**
	 * @return vrai quand chaque tâche lancée est terminée (après un arrêt, les tâches non lancées ne
	 *         sont pas attendues)
	 */
	@Override
	public boolean isFinished()
	{
		// A list that was never launched is never finished, even when it is empty.
		if (!_launched)
			return false;
		for (ActionStoppable action : getActions())
		{
			if (action.isLaunched() && !action.isFinished())
				return false;
			// A task that was never launched keeps the list unfinished, unless a stop was
			// requested.
			if (!action.isLaunched() && !_stopRequested)
				return false;
		}
		return true;
	}

	@Override
	public boolean isResultOK()
	{
		if (_stopRequested)
			return false;
		// An empty list that was not stopped counts as successful.
		for (ActionStoppable action : getActions())
			if (!action.isResultOK())
				return false;
		return true;
	}

	@Override
	public String getActionName()
	{
		return _name;
	}

	@Override
	public boolean isVisible()
	{
		for (ActionStoppable action : getActions())
			if (action.isVisible())
				return true;
		return false;
	}

	@Override
	public void requestStop()
	{
		_stopRequested = true;
		// The request is passed only to tasks that are still running and not already stopped.
		for (ActionStoppable action : getActions())
			if (!action.isFinished() && !action.isStopped())
				action.requestStop();
	}

	@Override
	public boolean isStopped()
	{
		return _stopRequested;
	}

	/**
	 * @return la somme des processeurs des tâches, qui tournent en même temps
	 */
	@Override
	public int getNbCPURequired()
	{
		int nb = 0;
		// Tasks that declare no processors add nothing to the total.
		for (ActionStoppable action : getActions())
			if (action instanceof ActionWithRessource)
				nb += ((ActionWithRessource) action).getNbCPURequired();
		return nb;
	}

	@Override
	public String toString()
	{
		return _name;
	}
}
