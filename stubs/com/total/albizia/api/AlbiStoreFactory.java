/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Makes the stores and keeps them by name: a store takes the name of the last text loaded in it
 * ({@link AlbiStore#loadStream}); a new store loaded under the name of another one replaces it in
 * the map. A store is kept until {@link #deleteStore(AlbiStore)}.
 */
public final class AlbiStoreFactory
{
	private static final AlbiStoreFactory	INSTANCE	= new AlbiStoreFactory();

	private final Map<String, AlbiStore>	_stores		= new LinkedHashMap<>();
	private int								_counter	= 0;

	private AlbiStoreFactory()
	{
	}

	/** @return the factory */
	public static AlbiStoreFactory getInstance()
	{
		return INSTANCE;
	}

	/** @return a new empty store, under a name of its own until a text is loaded in it */
	public synchronized AlbiStore createStore()
	{
		String name;
		do
			name = "store" + (++_counter);
		while (_stores.containsKey(name));
		final AlbiStore store = new AlbiStore(name);
		_stores.put(name, store);
		return store;
	}

	/** @return the stores by name */
	public synchronized Map<String, AlbiStore> getStores()
	{
		return Collections.unmodifiableMap(new LinkedHashMap<>(_stores));
	}

	/**
	 * Forgets a store (its name is free again).
	 *
	 * @param store the store
	 */
	public synchronized void deleteStore(final AlbiStore store)
	{
		if (store == null)
			return;
		_stores.values().removeIf(s -> s == store);
	}

	synchronized void rename(final AlbiStore store, final String name)
	{
		_stores.values().removeIf(s -> s == store);
		store.setName(name);
		_stores.put(name, store);
	}
}
