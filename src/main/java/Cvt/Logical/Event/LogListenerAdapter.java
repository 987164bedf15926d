package Cvt.Logical.Event;

/**
 * <p>
 * Ecouteur de Logicals qui ignore tous les evenements : les ecouteurs qui en derivent ne
 * redefinissent que les evenements qui les interessent.
 * </p>
 */
public abstract class LogListenerAdapter implements LogListener
{
	/**
	 * Every method of this class does nothing, so a subclass overrides only the notifications it
	 * needs.
	 */
	@Override
	public void willBeAdded(final LogEvent... evts)
	{
		// evenement ignore
	}

	@Override
	public void added(final LogEvent... evts)
	{
		// evenement ignore
	}

	@Override
	public void willBeRemoved(final LogEvent... evts)
	{
		// evenement ignore
	}

	@Override
	public void removed(final LogEvent... evts)
	{
		// evenement ignore
	}

	@Override
	public void willBeModified(final LogEvent... evts)
	{
		// evenement ignore
	}

	@Override
	public void modified(final LogEvent... evts)
	{
		// evenement ignore
	}

	/**
	 * The index-only form of modified is ignored as well.
	 */
	@Override
	public void modified(final int index)
	{
		// evenement ignore
	}

	@Override
	public void structureChange(final int type)
	{
		// evenement ignore
	}
}
