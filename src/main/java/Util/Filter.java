package Util;

import java.util.function.Predicate;

/**
 * Filtre d'objets : listes, arbres, tableaux et boîtes de sélection ne montrent que les objets
 * qu'il accepte. C'est aussi un {@link Predicate}, pour les composants qui prennent un prédicat.
 */
public interface Filter extends Predicate<Object>
{
	/**
	 * @param obj un objet (selon le filtre : un logical, un noeud, un index de ligne...)
	 * @return vrai si l'objet passe le filtre
	 */
	boolean matchFilter(Object obj);

	/**
	 * @return vrai si le filtre peut écarter des objets ; un filtre qui accepte tout n'a pas à être
	 *         appliqué
	 */
	default boolean isUseFull()
	{
		// By default a filter is assumed to exclude something. Filters skips filters that return
		// false here.
		return true;
	}

	/**
	 * @return {@link #matchFilter(Object)}
	 */
	@Override
	default boolean test(Object obj)
	{
		return matchFilter(obj);
	}
}
