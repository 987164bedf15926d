package Cvt.Cmd;

import Cvt.Document;

import Util.Logging.Loggeur;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Fabrique des commandes relues d'un document : une commande est désignée par le nom complet de sa classe (son
 * identifiant XML, voir {@link CmdLogModifier#getXMLID()}) et construite par son constructeur
 * <code>(Document)</code>.
 */
public class CommandAutoFactory
{
	private static final CommandAutoFactory __factory = new CommandAutoFactory();

	/** Constructeurs déjà trouvés, par nom de classe. */
	private final Map<String, Constructor<?>> _constructors = new HashMap<String, Constructor<?>>();

	protected CommandAutoFactory()
	{
	}

	/**
	 * @param doc le document qui recevra les commandes.
	 * @return la fabrique des commandes de ce document.
	 */
	public static CommandAutoFactory getFactory(Document doc)
	{
		// The same instance is returned for every document.
		return __factory;
	}

	/**
	 * Construit une commande vierge de la classe donnée pour le document.
	 *
	 * @param className le nom complet de la classe de la commande.
	 * @param doc le document.
	 * @return la commande, ou null si la classe n'existe pas ou n'est pas une commande.
	 */
	public synchronized Command createCommand(String className, Document doc)
	{
		if (className == null)
			return null;
		try
		{
			// Constructors are cached by class name, so the lookup runs once per class; the method
			// is synchronized because the map is a plain HashMap.
			Constructor<?> ctor = _constructors.get(className);
			if (ctor == null)
			{
				Class<?> clazz = Class.forName(className);
				// A class that is not a Command is refused before any constructor lookup.
				if (!Command.class.isAssignableFrom(clazz))
				{
					Loggeur.log(Loggeur.SEVERE, className + " is not a command");
					return null;
				}
				// A public (Document) constructor is required; without one the exception below
				// gives null.
				ctor = clazz.getConstructor(Document.class);
				_constructors.put(className, ctor);
			}
			return (Command) ctor.newInstance(doc);
		}
		catch (ReflectiveOperationException | RuntimeException e)
		{
			// Unknown classes and failing constructors are logged and give null; a failing name is
			// not cached, so it is tried again next time.
			Loggeur.log(e);
			return null;
		}
	}
}
