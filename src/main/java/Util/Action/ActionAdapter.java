package Util.Action;

/**
 * Tâche simple : {@link #launchAction()} exécute {@link #doAction()} dans le thread appelant, dont
 * le résultat est celui de la tâche. Une exception de doAction termine la tâche en échec. Par
 * défaut la tâche n'est pas montrée à l'utilisateur.
 */
public abstract class ActionAdapter implements ActionStoppable
{
	private final String _name;
	private volatile boolean _launched = false;
	private volatile boolean _finished = false;
	private volatile boolean _resultOK = false;
	private volatile boolean _stopRequested = false;

	/**
	 * @param name nom de la tâche
	 */
	public ActionAdapter(String name)
	{
		_name = name;
	}

	/**
	 * Le travail de la tâche.
	 *
	 * @return vrai s'il s'est bien déroulé
	 */
	protected abstract boolean doAction();

	@Override
	public void launchAction()
	{
		_launched = true;
		try
		{
			// If a stop was requested before launch, doAction is never called and the result is
			// false.
			_resultOK = !_stopRequested && doAction();
		}
		catch (RuntimeException e)
		{
			// The failure is recorded and the exception still reaches the caller. In every case,
			// the finally block marks the task finished.
			_resultOK = false;
			throw e;
		}
		finally
		{
			_finished = true;
		}
	}

	@Override
	public boolean isLaunched()
	{
		return _launched;
	}

	@Override
	public boolean isFinished()
	{
		return _finished;
	}

	@Override
	public boolean isResultOK()
	{
		// A stop requested after doAction has returned also turns the result to false.
		return _resultOK && !_stopRequested;
	}

	@Override
	public String getActionName()
	{
		return _name;
	}

	@Override
	public boolean isVisible()
	{
		return false;
	}

	/**
	 * Demande l'arrêt : doAction peut le constater par {@link #isStopped()}.
	 */
	@Override
	public void requestStop()
	{
		_stopRequested = true;
	}

	@Override
	public boolean isStopped()
	{
		return _stopRequested;
	}

	@Override
	public String toString()
	{
		return _name;
	}
}
