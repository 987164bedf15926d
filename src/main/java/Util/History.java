package Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Historique de navigation (comme celui d'un navigateur) : les éléments visités sont ajoutés au
 * fil de la navigation, et on revient en arrière ({@link #getPrevious()}) ou en avant
 * ({@link #getNext()}). Ajouter un élément après un retour en arrière oublie les éléments qui
 * suivaient. L'historique garde au plus sa taille maximale d'éléments, en oubliant les plus
 * anciens. Il peut être désactivé ({@link #activation(boolean)}) le temps d'afficher un élément
 * sans l'ajouter.
 */
public class History
{
	private final int _maxSize;
	private final List<Object> _items = new ArrayList<>();
	/** position de l'élément courant, -1 si l'historique est vide */
	private int _current = -1;
	private boolean _active = true;

	/**
	 * @param maxSize nombre maximal d'éléments gardés
	 */
	public History(int maxSize)
	{
		// A size below 1 becomes 1, so the history can always hold at least the current item.
		_maxSize = Math.max(1, maxSize);
	}

	/**
	 * Ajoute l'élément visité (sauf si l'historique est désactivé, ou si c'est déjà l'élément
	 * courant).
	 *
	 * @param item l'élément
	 */
	public synchronized void add(Object item)
	{
		if (!_active)
			return;
		// This compares by identity, not equals(): an equal but distinct object is still added as
		// a new entry.
		if (_current >= 0 && _items.get(_current) == item)
			return;
		// This drops the entries ahead of the current one after a step back. For example, with A B
		// C and the current item at A, adding D leaves A D.
		while (_items.size() > _current + 1)
			_items.remove(_items.size() - 1);
		_items.add(item);
		// The oldest entries are removed from the front. _current is then reset to the last index,
		// so it stays valid after the removal.
		while (_items.size() > _maxSize)
			_items.remove(0);
		_current = _items.size() - 1;
	}

	/**
	 * Vide l'historique.
	 */
	public synchronized void clear()
	{
		_items.clear();
		_current = -1;
	}

	public synchronized boolean hasPrevious()
	{
		// Index 0 has no previous entry, and an empty history (-1) gives false too.
		return _current > 0;
	}

	public synchronized boolean hasNext()
	{
		return _current >= 0 && _current < _items.size() - 1;
	}

	/**
	 * Revient d'un pas en arrière.
	 *
	 * @return l'élément précédent, qui devient le courant, ou null s'il n'y en a pas
	 */
	public synchronized Object getPrevious()
	{
		if (!hasPrevious())
			return null;
		_current--;
		return _items.get(_current);
	}

	/**
	 * Avance d'un pas.
	 *
	 * @return l'élément suivant, qui devient le courant, ou null s'il n'y en a pas
	 */
	public synchronized Object getNext()
	{
		if (!hasNext())
			return null;
		_current++;
		return _items.get(_current);
	}

	/**
	 * @param active faux pour ne plus enregistrer les éléments ajoutés, vrai pour reprendre
	 */
	public synchronized void activation(boolean active)
	{
		_active = active;
	}

	/**
	 * @return vrai si l'historique enregistre les éléments ajoutés
	 */
	public synchronized boolean getActivation()
	{
		return _active;
	}
}
