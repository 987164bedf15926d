package Util.Collection;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.SortedSet;

/**
 * Ensemble trié dont les éléments sont aussi accessibles par leur rang : {@link #get(int)} rend
 * l'élément d'un rang et {@link #indice(Object)} le rang d'un élément. Les éléments sont rangés
 * selon le comparateur donné, ou selon leur ordre naturel ({@link Comparable}). Deux éléments que
 * le comparateur dit égaux ne sont gardés qu'une fois.
 * <p>
 * Les éléments sont gardés dans un tableau trié : l'accès par rang est immédiat, la recherche
 * d'un élément se fait par dichotomie. Si la clé de tri d'un élément a changé depuis son ajout (un
 * renommage par exemple), il reste trouvé par {@link #indice(Object)}, {@link #contains(Object)}
 * et {@link #remove(Object)}, qui le cherchent alors un par un.
 *
 * @param <E> type des éléments
 */
public class TreeRank<E> extends AbstractSet<E> implements SortedSet<E>
{
	/** Éléments, dans l'ordre du comparateur */
	protected final ArrayList<E> _elements = new ArrayList<>();
	/** Comparateur des éléments, null pour leur ordre naturel */
	protected final Comparator<? super E> _comparator;
	/** Nombre de modifications, pour les itérateurs */
	protected int _modCount = 0;

	/**
	 * Ensemble trié selon l'ordre naturel des éléments.
	 */
	public TreeRank()
	{
		// The cast picks the comparator constructor for null.
		this((Comparator<? super E>) null);
	}

	/**
	 * @param comparator comparateur des éléments, null pour leur ordre naturel
	 */
	public TreeRank(Comparator<? super E> comparator)
	{
		_comparator = comparator;
	}

	/**
	 * @param src éléments ajoutés, triés selon leur ordre naturel
	 */
	public TreeRank(Collection<? extends E> src)
	{
		this((Comparator<? super E>) null);
		addAll(src);
	}

	@SuppressWarnings("unchecked")
	protected final int compare(Object a, Object b)
	{
		if (_comparator != null)
			return _comparator.compare((E) a, (E) b);
		// An element that is not Comparable throws ClassCastException here; indice catches it, add
		// does not.
		return ((Comparable<Object>) a).compareTo(b);
	}

	/**
	 * @return le rang où se trouve l'élément (>= 0), ou -(rang d'insertion) - 1
	 */
	protected final int binarySearch(Object o)
	{
		int low = 0;
		int high = _elements.size() - 1;
		while (low <= high)
		{
			// The unsigned shift keeps the middle right even if low + high goes past
			// Integer.MAX_VALUE.
			int mid = (low + high) >>> 1;
			E midVal = _elements.get(mid);
			// The identity test finds the element itself without calling compare.
			int cmp = midVal == o ? 0 : compare(midVal, o);
			if (cmp < 0)
				low = mid + 1;
			else if (cmp > 0)
				high = mid - 1;
			else
				return mid;
		}
		// With [b, d], searching c ends with low 1 and returns -2; the insertion rank is -(-2) - 1
		// = 1.
		return -(low + 1);
	}

	/**
	 * @param o un objet
	 * @return le rang de l'objet dans l'ensemble, ou -1 s'il n'y est pas
	 */
	public int indice(Object o)
	{
		if (o == null)
			return -1;
		try
		{
			int idx = binarySearch(o);
			// A hit must also be equal by equals; an element the comparator calls equal but equals
			// refuses falls through to the identity scan.
			if (idx >= 0 && matches(_elements.get(idx), o))
				return idx;
		}
		catch (ClassCastException e)
		{
			// An object the comparator cannot handle is not in the set.
			return -1;
		}
		// Clé de tri modifiée depuis l'ajout : recherche un par un
		for (int i = 0; i < _elements.size(); i++)
			if (_elements.get(i) == o)
				return i;
		return -1;
	}

	private static boolean matches(Object element, Object o)
	{
		return element == o || element.equals(o);
	}

	/**
	 * @param index un rang
	 * @return l'élément de ce rang
	 * @throws IndexOutOfBoundsException si le rang n'est pas dans [0, size()[
	 */
	public E get(int index)
	{
		return _elements.get(index);
	}

	@Override
	public boolean add(E e)
	{
		// null is refused because compare could not order it.
		if (e == null)
			throw new NullPointerException("TreeRank does not accept null");
		int idx = binarySearch(e);
		// An element the comparator calls equal to one already present is not added, even when
		// equals differs.
		if (idx >= 0)
			return false;
		// Inserting at the search rank keeps the list sorted; the following elements shift by one.
		_elements.add(-idx - 1, e);
		// Open iterators then fail on their next call to next.
		_modCount++;
		return true;
	}

	@Override
	public boolean remove(Object o)
	{
		int idx = indice(o);
		if (idx < 0)
			return false;
		_elements.remove(idx);
		_modCount++;
		return true;
	}

	@Override
	public boolean contains(Object o)
	{
		return indice(o) >= 0;
	}

	@Override
	public int size()
	{
		return _elements.size();
	}

	@Override
	public boolean isEmpty()
	{
		return _elements.isEmpty();
	}

	@Override
	public void clear()
	{
		_elements.clear();
		_modCount++;
	}

	/**
	 * Retrie les éléments, après des changements de leurs clés de tri.
	 */
	public void resort()
	{
		// Re-adding all elements drops those the comparator now calls equal.
		List<E> all = new ArrayList<>(_elements);
		_elements.clear();
		_modCount++;
		for (E e : all)
			add(e);
	}

	@Override
	public Iterator<E> iterator()
	{
		return new Iterator<E>()
		{
			private int _next = 0;
			private int _last = -1;
			private int _expectedModCount = _modCount;

			@Override
			public boolean hasNext()
			{
				// hasNext does not check for changes; next does.
				return _next < _elements.size();
			}

			@Override
			public E next()
			{
				if (_expectedModCount != _modCount)
					throw new ConcurrentModificationException();
				if (_next >= _elements.size())
					throw new NoSuchElementException();
				_last = _next++;
				return _elements.get(_last);
			}

			@Override
			public void remove()
			{
				if (_last < 0)
					throw new IllegalStateException();
				if (_expectedModCount != _modCount)
					throw new ConcurrentModificationException();
				_elements.remove(_last);
				// After the removal the following element sits at _last, so iteration resumes
				// there.
				_next = _last;
				_last = -1;
				_modCount++;
				// The iterator's own removal does not make it fail.
				_expectedModCount = _modCount;
			}
		};
	}

	@Override
	public Object[] toArray()
	{
		return _elements.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a)
	{
		return _elements.toArray(a);
	}

	// <editor-fold defaultstate="collapsed" desc="SortedSet">
	@Override
	public Comparator<? super E> comparator()
	{
		return _comparator;
	}

	@Override
	public E first()
	{
		if (_elements.isEmpty())
			throw new NoSuchElementException();
		return _elements.get(0);
	}

	@Override
	public E last()
	{
		if (_elements.isEmpty())
			throw new NoSuchElementException();
		return _elements.get(_elements.size() - 1);
	}

	private int lowerBound(E e)
	{
		int idx = binarySearch(e);
		// Rank of the first element not below e.
		return idx >= 0 ? idx : -idx - 1;
	}

	/**
	 * The ranges are copies, not views: later changes to either set do not reach the other. from
	 * >= to gives an empty set.
	 */
	private TreeRank<E> copyRange(int from, int to)
	{
		TreeRank<E> res = new TreeRank<>(_comparator);
		if (from < to)
			res._elements.addAll(_elements.subList(from, to));
		return res;
	}

	/**
	 * @return une copie des éléments de fromElement (inclus) à toElement (exclu)
	 */
	@Override
	public SortedSet<E> subSet(E fromElement, E toElement)
	{
		return copyRange(lowerBound(fromElement), lowerBound(toElement));
	}

	/**
	 * @return une copie des éléments inférieurs à toElement
	 */
	@Override
	public SortedSet<E> headSet(E toElement)
	{
		return copyRange(0, lowerBound(toElement));
	}

	/**
	 * @return une copie des éléments supérieurs ou égaux à fromElement
	 */
	@Override
	public SortedSet<E> tailSet(E fromElement)
	{
		return copyRange(lowerBound(fromElement), _elements.size());
	}
	// </editor-fold>
}
