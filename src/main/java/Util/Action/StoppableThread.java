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
	private volatile boolean _blocking = false;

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
		// A Thread can only be started once, so a second launch is ignored instead of throwing
		// IllegalThreadStateException.
		if (_launched)
			return;
		_launched = true;
		start();
		// setBlocking must be called before launch to have any effect.
		if (_blocking)
		{
			// Tâche bloquante : l'appelant attend la fin du thread
			try
			{
				join();
			}
			catch (InterruptedException e)
			{
				// The interrupt status is restored and the caller returns early, while the thread
				// keeps running.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * @param blocking vrai pour que {@link #launchAction()} ne rende la main qu'à la fin du thread
	 */
	public void setBlocking(boolean blocking)
	{
		_blocking = blocking;
	}

	/**
	 * @return vrai si {@link #launchAction()} attend la fin du thread
	 */
	public boolean isBlocking()
	{
		return _blocking;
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
		// The interrupt only wakes blocking waits. run must check isStopped to end otherwise.
		interrupt();
	}

	@Override
	public boolean isStopped()
	{
		return _stopRequested;
	}
}
