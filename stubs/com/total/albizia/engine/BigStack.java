/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.engine;

import java.util.concurrent.Callable;

/**
 * Runs the recursive algorithms of the diagrams in a thread with a large stack (their depth grows
 * with the number of variables), and waits for them.
 */
public final class BigStack
{
	/** Size of the stack of the thread of the engine (bytes). */
	private static final long				STACK_SIZE	= 1L << 30;

	private static final ThreadLocal<Boolean>	INSIDE		= new ThreadLocal<>();

	private BigStack()
	{
	}

	/** An action that may throw any exception. */
	public interface Action<T>
	{
		T run() throws Exception;
	}

	/**
	 * Runs an action in the thread of the engine (in the current thread when it is already there).
	 *
	 * @param action the action
	 * @return its result
	 * @throws Exception what the action throws
	 */
	public static <T> T call(final Action<T> action) throws Exception
	{
		if (Boolean.TRUE.equals(INSIDE.get()))
			return action.run();
		final Object[] result = new Object[1];
		final Throwable[] failure = new Throwable[1];
		final Thread t = new Thread(null, () -> {
			INSIDE.set(Boolean.TRUE);
			try
			{
				result[0] = action.run();
			}
			catch (Throwable e)
			{
				failure[0] = e;
			}
		}, "albizia-engine", STACK_SIZE);
		t.setDaemon(true);
		t.start();
		try
		{
			t.join();
		}
		catch (InterruptedException e)
		{
			t.interrupt();
			Thread.currentThread().interrupt();
			throw e;
		}
		if (failure[0] instanceof Exception)
			throw (Exception) failure[0];
		if (failure[0] instanceof Error)
			throw (Error) failure[0];
		@SuppressWarnings("unchecked")
		final T r = (T) result[0];
		return r;
	}

	/**
	 * Same as {@link #call(Action)} for actions that throw no checked exception.
	 */
	public static <T> T callUnchecked(final Callable<T> action)
	{
		try
		{
			return call(action::call);
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (InterruptedException e)
		{
			throw new IllegalStateException("Interrupted", e);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
