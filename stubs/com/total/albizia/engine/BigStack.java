/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.engine;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the recursive algorithms of the diagrams in threads with a large stack (their depth grows
 * with the number of variables), and waits for them. The threads are kept for the next calls.
 */
public final class BigStack
{
	/** Size of the stack of the threads of the engine (bytes). */
	private static final long					STACK_SIZE	= 1L << 30;

	private static final ThreadLocal<Boolean>	INSIDE		= new ThreadLocal<>();

	private static final ExecutorService		POOL		= Executors.newCachedThreadPool(r -> {
		final Thread t = new Thread(null, () -> {
			INSIDE.set(Boolean.TRUE);
			r.run();
		}, "albizia-engine", STACK_SIZE);
		t.setDaemon(true);
		return t;
	});

	private BigStack()
	{
	}

	/** An action that may throw any exception. */
	public interface Action<T>
	{
		T run() throws Exception;
	}

	/**
	 * Runs an action in a thread of the engine (in the current thread when it is one).
	 *
	 * @param action the action
	 * @return its result
	 * @throws Exception what the action throws
	 */
	public static <T> T call(final Action<T> action) throws Exception
	{
		if (Boolean.TRUE.equals(INSIDE.get()))
			return action.run();
		final Future<T> future = POOL.submit(action::run);
		try
		{
			return future.get();
		}
		catch (InterruptedException e)
		{
			future.cancel(true);
			Thread.currentThread().interrupt();
			throw e;
		}
		catch (ExecutionException e)
		{
			final Throwable cause = e.getCause();
			if (cause instanceof Exception)
				throw (Exception) cause;
			if (cause instanceof Error)
				throw (Error) cause;
			throw e;
		}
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
