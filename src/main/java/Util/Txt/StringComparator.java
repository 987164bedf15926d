package Util.Txt;

import java.text.Collator;
import java.util.Comparator;

/**
 * Comparaison d'objets par leur texte ({@link Object#toString()}), dans l'ordre alphabétique de la
 * langue courante. null vient en premier. Deux objets différents de même texte ne sont jamais dits
 * égaux : ils sont départagés de façon stable, pour qu'un ensemble trié les garde tous les deux.
 */
public class StringComparator implements Comparator<Object>
{
	private final Collator _collator;

	public StringComparator()
	{
		_collator = Collator.getInstance();
		// SECONDARY strength makes accents count but not case, so "a" and "A" collate as equal
		// here.
		_collator.setStrength(Collator.SECONDARY);
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		if (o1 == o2)
			return 0;
		if (o1 == null)
			return -1;
		if (o2 == null)
			return 1;
		String s1 = o1.toString();
		String s2 = o2.toString();
		int res = _collator.compare(s1, s2);
		if (res != 0)
			return res;
		// Texts the collator finds equal, such as "a" and "A", are ordered by their exact
		// characters.
		res = s1.compareTo(s2);
		if (res != 0)
			return res;
		if (o1.equals(o2))
			return 0;
		res = o1.getClass().getName().compareTo(o2.getClass().getName());
		if (res != 0)
			return res;
		// As a last resort, the order follows identity hash codes, which stay the same for as long
		// as the objects exist.
		return Integer.compare(System.identityHashCode(o1), System.identityHashCode(o2));
	}
}
