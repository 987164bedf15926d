package Util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Fournit des marques uniques pendant l'exécution : chaque appel de {@link #get()} rend une valeur
 * jamais rendue auparavant (et jamais 0, valeur des marques non posées). Elles servent à marquer
 * les objets visités d'un parcours sans avoir à les démarquer ensuite.
 */
public final class UniqFlag
{
	private static final AtomicLong __counter = new AtomicLong();

	private UniqFlag()
	{
	}

	/**
	 * @return une nouvelle marque, strictement positive
	 */
	public static long get()
	{
		// The counter starts at 0 and is incremented before it is read, so the first mark is 1.
		// The atomic increment means two threads never get the same mark.
		return __counter.incrementAndGet();
	}
}
