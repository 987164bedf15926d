package Util.Action;

/**
 * Tâche exécutée dans son propre thread : {@link #launchAction()} démarre le thread, dont la
 * méthode {@link #run()} fait le travail ; la tâche est terminée quand le thread l'est.
 * {@link #requestStop()} interrompt le thread, que le travail doit laisser se terminer
 * ({@link InterruptedException}, {@link #isStopped()}).
 */
public abstract class StoppableThread extends Thread implements ActionStoppable
{
	private volatile boolean _launched = false;
	private volatile boolean _stopRequested = false;

	/**
	 * @param name nom du thread et de la tâche
	 */
	public StoppableThread(String name)
	{
		super(name);
	}

	@Override
	public abstract void run();

	@Override
	public synchronized void launchAction()
	{
		if (_launched)
			return;
		_launched = true;
		start();
	}

	@Override
	public boolean isLaunched()
	{
		return _launched;
	}

	@Override
	public boolean isFinished()
	{
		return _launched && getState() == State.TERMINATED;
	}

	/**
	 * @return vrai si la tâche n'a pas été arrêtée ; les sous-classes y ajoutent leur propre
	 *         résultat
	 */
	@Override
	public boolean isResultOK()
	{
		return !_stopRequested;
	}

	@Override
	public String getActionName()
	{
		return getName();
	}

	@Override
	public boolean isVisible()
	{
		return true;
	}

	@Override
	public void requestStop()
	{
		_stopRequested = true;
		interrupt();
	}

	@Override
	public boolean isStopped()
	{
		return _stopRequested;
	}
}
