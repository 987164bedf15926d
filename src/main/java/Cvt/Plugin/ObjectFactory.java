package Cvt.Plugin;

import Util.Exception.GrifException;

import java.util.HashMap;
import java.util.Map;

/**
 * Fabrique d'objets extensible par les plugins : pour une classe de base et une cle, un plugin
 * enregistre la classe a instancier ({@link #register(Class, String, Class)}) ; le noyau demande
 * l'objet par {@link #create(Class, String)}.
 */
public class ObjectFactory
{
	/** Classes enregistrees : classe de base -> (cle -> classe a instancier). */
	private final Map<Class<?>, Map<String, Class<?>>> _classes = new HashMap<Class<?>, Map<String, Class<?>>>();

	public ObjectFactory()
	{
	}

	/**
	 * Enregistre la classe a instancier pour une classe de base et une cle.
	 * @param base la classe de base demandee
	 * @param key la cle
	 * @param impl la classe a instancier (sous-classe de base, avec un constructeur sans argument)
	 */
	public synchronized <T> void register(Class<T> base, String key, Class<? extends T> impl)
	{
		// Registering again for the same base and key replaces the earlier class.
		_classes.computeIfAbsent(base, k -> new HashMap<String, Class<?>>()).put(key, impl);
	}

	/**
	 * @return un nouvel objet de la classe enregistree pour la classe de base et la cle
	 * @throws GrifException si aucune classe n'est enregistree, ou si elle ne peut etre instanciee
	 */
	public Object create(Class<?> base, String key) throws GrifException
	{
		Class<?> impl;
		// Only the lookup is locked. Instantiation happens outside the lock so a slow constructor
		// does not block registrations.
		synchronized (this)
		{
			Map<String, Class<?>> byKey = _classes.get(base);
			impl = byKey == null ? null : byKey.get(key);
		}
		if (impl == null)
			throw new GrifException("No class registered for " + base.getName() + " (" + key + ")");
		try
		{
			// A no-argument constructor is required. A missing or inaccessible one, or one that
			// throws, becomes a GrifException.
			return impl.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new GrifException("Can not create " + impl.getName() + " : " + e);
		}
	}
}
