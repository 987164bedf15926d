package Cvt.Util.Collection;

import Cvt.Logical.Logical;

import Util.Bean.CvtLong;
import Util.Bean.CvtNumber;
import Util.Collection.TreeRank;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Ensemble trié des Logicals d'un type de donnée ({@link Cvt.Logical.DataManager#collect(int)}),
 * avec la recherche par nom et par identifiant ("ID").
 * <p>
 * Les recherches passent par des caches (nom, identifiant) vérifiés à chaque usage : un Logical
 * renommé depuis sa mise en cache n'est plus trouvé sous son ancien nom.
 * <p>
 * L'ensemble peut être figé pour les autres fils d'exécution ({@link #setTreeRankAccessible(boolean)}) :
 * pendant un enchaînement de modifications sur le fil principal, les autres fils (scripts) lisent la
 * copie prise par {@link #initWithTreeRank()}.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class TreeRankLog extends TreeRank {

	/** Les noms sont uniques dans l'ensemble */
	private final boolean _nameUnique;
	/** Les Logicals ont un identifiant ("ID") */
	private final boolean _idDefined;

	/** Cache des Logicals par nom */
	private final Map<String, Logical> _byName = new HashMap<>();
	/** Cache des Logicals par identifiant */
	private final Map<Long, Logical> _byId = new HashMap<>();
	/** Nombre de modifications au moment où les caches ont été construits */
	private int _cacheModCount = -1;

	/** L'ensemble est lisible par tous les fils */
	private volatile boolean _accessible = true;
	/** Copie lue par les autres fils quand l'ensemble n'est pas accessible */
	private volatile List<Logical> _snapshot = null;
	/** Fil qui modifie l'ensemble quand il n'est pas accessible */
	private volatile Thread _owner = null;

	/**
	 * @param comparator ordre des Logicals (null : ordre naturel)
	 * @param nameUnique true si les noms sont uniques (recherche par nom en cache)
	 * @param idDefined true si les Logicals ont un identifiant
	 */
	public TreeRankLog(Comparator comparator, boolean nameUnique, boolean idDefined) {
		super(comparator);
		_nameUnique = nameUnique;
		_idDefined = idDefined;
	}

	public boolean isNameUnique() {
		return _nameUnique;
	}

	public boolean isIdDefined() {
		return _idDefined;
	}

	/** @return true si la recherche par nom passe par un cache (noms uniques) */
	public boolean hasCacheByName() {
		return _nameUnique;
	}

	/** @return true si la recherche par identifiant passe par un cache */
	public boolean hasCacheById() {
		return _idDefined;
	}

	// ----------------------------------------------------------------------------------
	// Lecture depuis d'autres fils
	// ----------------------------------------------------------------------------------

	/** Prend la copie lue par les autres fils pendant que l'ensemble n'est pas accessible */
	public void initWithTreeRank() {
		// Copies the elements at this moment. Later changes are not seen by other threads until
		// the set is made accessible again.
		_snapshot = Collections.unmodifiableList(new ArrayList<>(elements()));
	}

	/**
	 * @param accessible false pour figer l'ensemble vu des autres fils (le fil appelant continue à
	 *        le modifier et à le lire), true pour le rendre de nouveau lisible par tous
	 */
	public void setTreeRankAccessible(boolean accessible) {
		if (!accessible) {
			// An existing copy is kept, so calling this twice does not refresh it; the owner still
			// becomes the current thread.
			if (_snapshot == null)
				initWithTreeRank();
			// The copy and the owner are written before the flag is cleared.
			_owner = Thread.currentThread();
			_accessible = false;
		} else {
			// Reopening sets the flag first. A reader that finds the copy already cleared falls
			// back to the live list, because readList also requires a non-null copy.
			_accessible = true;
			_owner = null;
			_snapshot = null;
		}
	}

	public boolean isTreeRankAccessible() {
		return _accessible;
	}

	/**
	 * L'ensemble est déclaré sans type d'élément (les appelants l'affectent à des collections de
	 * leurs propres sous-types de Logical) ; il ne contient que des Logicals.
	 */
	private List<Logical> elements() {
		return _elements;
	}

	/** @return la liste lue par le fil courant */
	private List<Logical> readList() {
		List<Logical> snapshot = _snapshot;
		// null means read the live list: this is the case while the set is accessible, for the
		// owner thread, and when no copy exists.
		if (!_accessible && snapshot != null && Thread.currentThread() != _owner)
			return snapshot;
		return null;
	}

	@Override
	public Logical get(int index) {
		List<Logical> snapshot = readList();
		return snapshot != null ? snapshot.get(index) : (Logical) super.get(index);
	}

	@Override
	public int size() {
		List<Logical> snapshot = readList();
		return snapshot != null ? snapshot.size() : super.size();
	}

	@Override
	public boolean isEmpty() {
		// Goes through size() so it follows the copy for other threads.
		return size() == 0;
	}

	@Override
	public int indice(Object o) {
		List<Logical> snapshot = readList();
		if (snapshot != null) {
			for (int i = 0; i < snapshot.size(); i++)
				if (snapshot.get(i) == o)
					return i;
			return -1;
		}
		return super.indice(o);
	}

	@Override
	public Iterator<Logical> iterator() {
		List<Logical> snapshot = readList();
		return snapshot != null ? snapshot.iterator() : super.iterator();
	}

	@Override
	public Object[] toArray() {
		List<Logical> snapshot = readList();
		return snapshot != null ? snapshot.toArray() : super.toArray();
	}

	@Override
	public Object[] toArray(Object[] a) {
		List<Logical> snapshot = readList();
		return snapshot != null ? snapshot.toArray(a) : super.toArray(a);
	}

	// ----------------------------------------------------------------------------------
	// Recherches
	// ----------------------------------------------------------------------------------

	/** Reconstruit les caches si l'ensemble a changé depuis leur construction */
	private void updateCaches() {
		// _modCount comes from TreeRank. The caches are rebuilt lazily at the first lookup after a
		// change, not on each change.
		if (_cacheModCount == _modCount)
			return;
		_byName.clear();
		_byId.clear();
		for (Logical log : elements()) {
			if (_nameUnique) {
				Object name = log.getProperty(Logical.PROP_NAME);
				if (name != null)
					_byName.putIfAbsent(name.toString(), log);
			}
			if (_idDefined) {
				Long id = idOf(log);
				if (id != null)
					_byId.putIfAbsent(id, log);
			}
		}
		_cacheModCount = _modCount;
	}

	private static Long idOf(Logical log) {
		Object id = log.getProperty("ID");
		// Only CvtNumber values count as IDs; any other value, or a missing one, means no ID.
		return id instanceof CvtNumber ? Long.valueOf(((CvtNumber) id).Long()) : null;
	}

	/**
	 * @param name un nom
	 * @return le Logical de ce nom, ou null
	 */
	public Logical findByName(String name) {
		if (name == null)
			return null;
		List<Logical> snapshot = readList();
		// The cache serves only the live list with unique names; other threads reading the copy
		// always scan it.
		if (snapshot == null && _nameUnique) {
			synchronized (this) {
				updateCaches();
				Logical cached = _byName.get(name);
				// The name is checked again because a renamed logical does not change _modCount,
				// so its cache entry can be stale.
				if (cached != null && name.equals(String.valueOf(cached.getProperty(Logical.PROP_NAME))))
					return cached;
			}
		}
		// Linear scan when there is no cache, a cache miss or a stale entry.
		for (Logical log : snapshot != null ? snapshot : elements()) {
			if (name.equals(String.valueOf(log.getProperty(Logical.PROP_NAME)))) {
				if (snapshot == null && _nameUnique) {
					synchronized (this) {
						// Repairs the cache with the logical found by the scan.
						_byName.put(name, log);
					}
				}
				return log;
			}
		}
		return null;
	}

	/**
	 * @param id un identifiant
	 * @return le Logical de cet identifiant, ou null
	 */
	public Logical findById(CvtLong id) {
		// A null ID finds nothing.
		return id == null ? null : findById(id.Long());
	}

	/**
	 * @param id un identifiant
	 * @return le Logical de cet identifiant, ou null
	 */
	public Logical findById(long id) {
		List<Logical> snapshot = readList();
		if (snapshot == null && _idDefined) {
			synchronized (this) {
				updateCaches();
				Logical cached = _byId.get(id);
				if (cached != null) {
					Long cachedId = idOf(cached);
					// The ID is checked again because an ID change does not rebuild the cache.
					if (cachedId != null && cachedId.longValue() == id)
						return cached;
				}
			}
		}
		for (Logical log : snapshot != null ? snapshot : elements()) {
			Long logId = idOf(log);
			if (logId != null && logId.longValue() == id) {
				if (snapshot == null && _idDefined) {
					synchronized (this) {
						_byId.put(id, log);
					}
				}
				return log;
			}
		}
		return null;
	}

	/** @return le plus grand identifiant ("ID") des Logicals, 0 s'il n'y en a pas */
	public long getLastId() {
		// Starting at 0 means an empty set, or one with only negative or missing IDs, returns 0.
		long max = 0;
		List<Logical> snapshot = readList();
		for (Logical log : snapshot != null ? snapshot : elements()) {
			Long id = idOf(log);
			if (id != null)
				max = Math.max(max, id.longValue());
		}
		return max;
	}
}
