package Util.Xml;

import Util.Logging.Loggeur;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Lecture d'un fichier XML en arbre DOM. Une seule instance, la fabrique étant partagée.
 */
public class DOMUtility
{
	/**
	 * Made on the first call of getInstance, under the class lock, and never reset.
	 */
	private static DOMUtility __instance;

	private final DocumentBuilderFactory _dbf;

	private DOMUtility()
	{
		_dbf = DocumentBuilderFactory.newInstance();
		_dbf.setValidating(false);
		_dbf.setNamespaceAware(false);
		_dbf.setIgnoringComments(true);
		_dbf.setIgnoringElementContentWhitespace(true);
		// Coalescing merges CDATA sections into the text around them, so readers get a single text
		// node for each run of text.
		_dbf.setCoalescing(true);
		_dbf.setExpandEntityReferences(true);
		try
		{
			// Without validation, Xerces-based parsers still load the external DTD by default;
			// this stops that. A parser that lacks the feature only logs it.
			_dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (Exception e)
		{
			Loggeur.log(Loggeur.FINE, "DOM feature not supported : " + e.getMessage());
		}
	}

	public static synchronized DOMUtility getInstance()
	{
		if (__instance == null)
			__instance = new DOMUtility();
		return __instance;
	}

	/**
	 * Lit un fichier XML.
	 *
	 * @param file le fichier
	 * @return l'arbre DOM, ou null si le fichier ne peut être lu ou n'est pas du XML correct (l'erreur
	 *         est loggée)
	 */
	public Document XMLParse(File file)
	{
		try
		{
			DocumentBuilder db;
			// DocumentBuilderFactory is not thread-safe, so builders are made under its lock; each
			// call then parses with its own builder.
			synchronized (_dbf)
			{
				db = _dbf.newDocumentBuilder();
			}
			db.setErrorHandler(new ErrorHandler()
			{
				@Override
				public void warning(SAXParseException e)
				{
					Loggeur.log(Loggeur.WARNING, file + " : " + e.getMessage());
				}

				@Override
				public void error(SAXParseException e) throws SAXParseException
				{
					// Rethrowing makes every parse error end in the catch below, so the caller
					// gets null and never a partial tree.
					throw e;
				}

				@Override
				public void fatalError(SAXParseException e) throws SAXParseException
				{
					throw e;
				}
			});
			return db.parse(file);
		}
		catch (Exception e)
		{
			Loggeur.log(Loggeur.WARNING, "Error while reading " + file + " : " + e.getMessage());
			Loggeur.log(e);
			return null;
		}
	}
}
