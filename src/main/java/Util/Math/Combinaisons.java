package Util.Math;

/**
 * Énumération des combinaisons (produit cartésien) de variantes.
 */
public final class Combinaisons
{
	private Combinaisons()
	{
	}

	/**
	 * Appelle le traitement pour chaque combinaison : la position i prend chaque indice de 0 à
	 * variations[i] - 1. La dernière position varie la plus vite : pour {2, 3} les combinaisons sont
	 * {0,0} {0,1} {0,2} {1,0} {1,1} {1,2}. Sans position, ou si une position n'a aucune variante, il
	 * n'y a aucune combinaison.
	 *
	 * @param variations nombre de variantes de chaque position
	 * @param processor traitement de chaque combinaison
	 */
	public static void processCombinaisons(int[] variations, CombinaisonProcessor processor)
	{
		if (variations == null || variations.length == 0)
			return;
		// A zero or negative count at any position makes the product empty, so nothing is called.
		for (int v : variations)
			if (v <= 0)
				return;
		int[] current = new int[variations.length];
		while (true)
		{
			// Each call gets its own copy, so the processor may keep or change the array.
			processor.processCombinaison(current.clone());
			int pos = variations.length - 1;
			// This works like an odometer with carry: with {2, 3}, {0,2} resets the last position
			// and carries to give {1,0}.
			while (pos >= 0)
			{
				current[pos]++;
				if (current[pos] < variations[pos])
					break;
				current[pos] = 0;
				pos--;
			}
			// A carry past position 0 means every combination has been produced, for example 2 x 3
			// = 6 calls.
			if (pos < 0)
				return;
		}
	}
}
