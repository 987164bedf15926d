package Util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Compteur partagé entre threads.
 */
public class Cpt
{
	/**
	 * Atomic, so increments from several threads are never lost.
	 */
	private final AtomicInteger _value = new AtomicInteger();

	/**
	 * @return la valeur courante
	 */
	public int getValue()
	{
		return _value.get();
	}

	/**
	 * Ajoute 1 au compteur.
	 *
	 * @return la nouvelle valeur
	 */
	public int incValue()
	{
		// Returns the value after adding; past Integer.MAX_VALUE it wraps to Integer.MIN_VALUE.
		return _value.incrementAndGet();
	}
}
