package Petro.Export;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Values computed once during an export of Petro and read again by the exporters of the
 * components (for instance an expression built for a component and used by its neighbours). The
 * cache belongs to the export data of the Petro document and is emptied before each export.
 */
public class OExportCache {

	/**
	 * Keys are compared with equals and hashCode. A HashMap gives no synchronisation, so one
	 * export thread at a time uses the cache.
	 */
	private final Map<Object, Object> _values = new HashMap<>();

	/** Empties the cache. */
	public void clear() {
		_values.clear();
	}

	/** The value stored for the key, null if none. */
	@SuppressWarnings("unchecked")
	public <T> T get(final Object key) {
		// The cast is unchecked. A wrong T fails with ClassCastException where the caller assigns
		// the result, not here.
		return (T) _values.get(key);
	}

	/** Stores the value of the key, returns the previous one. */
	public Object put(final Object key, final Object value) {
		return _values.put(key, value);
	}

	public boolean contains(final Object key) {
		return _values.containsKey(key);
	}

	/** The value of the key, computed and stored the first time. */
	@SuppressWarnings("unchecked")
	public <K, T> T computeIfAbsent(final K key, final Function<K, T> compute) {
		// As in HashMap.computeIfAbsent, a null result is not stored and is recomputed at the next
		// call. compute must not modify this cache.
		return (T) _values.computeIfAbsent(key, k -> compute.apply((K) k));
	}

	public int size() {
		return _values.size();
	}
}
