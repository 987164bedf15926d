/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.api;

import com.total.albizia.engine.BigStack;
import com.total.albizia.engine.CompiledBdd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Builds the BDD of the stores. Its settings come from a properties file
 * ({@link #loadProperties(File)}); the key read is {@link AlbiProperties#PROP_BDD_MAX_NODES}
 * (default 20000000).
 */
public class AlbiBDDManager
{
	/** Default largest number of nodes of a BDD. */
	private static final long	DEFAULT_MAX_NODES	= 20_000_000L;

	private final AlbiProperties.Default	_props	= new AlbiProperties.Default();

	private AlbiBDDManager()
	{
	}

	/** @return a manager with the default settings */
	public static AlbiBDDManager createBDDManager()
	{
		return new AlbiBDDManager();
	}

	/**
	 * Reads the settings from a properties file ("key = value" lines). A missing file leaves the
	 * settings as they are.
	 *
	 * @param file the file
	 * @return true when the file was read
	 */
	public boolean loadProperties(final File file)
	{
		if (file == null || !file.isFile())
			return false;
		final Properties p = new Properties();
		try (InputStream in = new FileInputStream(file))
		{
			p.load(in);
		}
		catch (IOException e)
		{
			return false;
		}
		for (String key : p.stringPropertyNames())
			_props.put(key, p.getProperty(key));
		return true;
	}

	/**
	 * Builds the BDD of every variable of a store, the leaves in the order of the store
	 * ({@link AlbiStore#computeIndex}).
	 *
	 * @param store the store (its CCF expanded before, when it has some)
	 * @return the BDD
	 * @throws IllegalStateException when the BDD grows beyond its largest number of nodes (the
	 *         message tells it), or when the build is interrupted
	 */
	public AlbiBDD createBDD(final AlbiStore store)
	{
		final long max = (long) _props.getDouble(AlbiProperties.PROP_BDD_MAX_NODES, DEFAULT_MAX_NODES);
		final CompiledBdd bdd = BigStack.callUnchecked(() -> new CompiledBdd(store.getModel(), max));
		return new AlbiBDD(store, bdd);
	}
}
