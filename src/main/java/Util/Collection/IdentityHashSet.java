/*
 * Keeps a set whose members match only by reference (==), storing each one as a key of an
 * IdentityHashMap with a fixed marker value; every operation passes straight to that map.
 */
package Util.Collection;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;

/**
 * Ensemble dont les éléments sont comparés par identité (==) et non par equals.
 *
 * @param <E> type des éléments
 */
public class IdentityHashSet<E> extends AbstractSet<E>
{
	private final IdentityHashMap<E, Boolean> _map = new IdentityHashMap<>();

	public IdentityHashSet()
	{
	}

	public IdentityHashSet(Collection<? extends E> src)
	{
		addAll(src);
	}

	@Override
	public boolean add(E e)
	{
		// The marker is never null, so put returns null only for an element not already present.
		return _map.put(e, Boolean.TRUE) == null;
	}

	@Override
	public boolean remove(Object o)
	{
		return _map.remove(o) != null;
	}

	@Override
	public boolean contains(Object o)
	{
		return _map.containsKey(o);
	}

	@Override
	public Iterator<E> iterator()
	{
		return _map.keySet().iterator();
	}

	@Override
	public int size()
	{
		return _map.size();
	}

	@Override
	public void clear()
	{
		_map.clear();
	}
}
