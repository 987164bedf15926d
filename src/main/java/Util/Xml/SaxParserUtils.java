package Util.Xml;

import Util.Logging.Loggeur;

import javax.xml.parsers.SAXParserFactory;

/**
 * Création des fabriques de parseurs SAX utilisées pour lire les documents et les résultats.
 */
public final class SaxParserUtils
{
	private SaxParserUtils()
	{
	}

	/**
	 * Crée une fabrique de parseurs SAX sans espaces de noms. Avec validate, le parseur valide le
	 * document contre sa DTD ; sans, la DTD externe n'est pas chargée (les documents la nomment
	 * mais ne l'embarquent pas).
	 *
	 * @param validate vrai pour valider contre la DTD
	 * @return la fabrique
	 */
	public static SAXParserFactory createSaxParserFactory(boolean validate)
	{
		// A new factory on each call, so a caller may change its settings without affecting other
		// callers.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(validate);
		factory.setNamespaceAware(false);
		try
		{
			// Only without validation: a validating parser needs the DTD, so it must still be
			// loaded.
			if (!validate)
			{
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}
		}
		catch (Exception e)
		{
			// Fonctionnalité non supportée par le parseur : on garde les réglages par défaut
			Loggeur.log(Loggeur.FINE, "SAX feature not supported : " + e.getMessage());
		}
		return factory;
	}
}
