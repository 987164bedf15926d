package Util.Update;

import Util.Xml.CvtXMLDefaultHandler;

import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Lecture du fichier des mises à jour (updates.xml) :
 *
 * <pre>
 * &lt;updates current="15.18.0.0"&gt;
 *   &lt;update version="15.18.0.0"&gt;
 *     &lt;file path="Bin/grif.jar" remote="15.18.0.0/Bin/grif.jar" os="win" arch="64"/&gt;
 *   &lt;/update&gt;
 * &lt;/updates&gt;
 * </pre>
 *
 * Les attributs remote, os et arch d'un fichier sont facultatifs ; un fichier peut aussi porter
 * son attribut version.
 */
public class UpdateXMLHandler extends CvtXMLDefaultHandler
{
	public static final String ENTITY_UPDATES = "updates";
	public static final String ENTITY_UPDATE = "update";
	public static final String ENTITY_FILE = "file";

	protected final Updates _updates;
	private String _currentVersion;

	/**
	 * @param updates reçoit les fichiers lus
	 */
	public UpdateXMLHandler(Updates updates)
	{
		_updates = updates;
	}

	@Override
	protected void startEntity(String name, Map attribs) throws SAXException
	{
		if (ENTITY_UPDATE.equals(name))
			_currentVersion = getAttribut(attribs, "version", null);
		else if (ENTITY_FILE.equals(name))
		{
			String path = getAttribut(attribs, "path");
			// A file's own version attribute takes priority over the enclosing update's version.
			String version = getAttribut(attribs, "version", _currentVersion);
			_updates.addUpdateFile(new UpdateFile(path, getAttribut(attribs, "remote", null), version,
					getAttribut(attribs, "os", null), getAttribut(attribs, "arch", null)));
		}
	}

	@Override
	protected void endEntity(String name, Map attribs) throws SAXException
	{
		if (ENTITY_UPDATE.equals(name))
			_currentVersion = null;
	}
}
