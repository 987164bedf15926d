package Cvt.Import;

import Dtd.DTDVersions;

import Util.Logging.Loggeur;
import Util.Xml.CvtXMLDefaultHandler;

import java.io.InputStream;
import java.io.StringReader;
import java.util.Map;
import java.util.logging.Level;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Lecteur des informations de version d'un document : élément racine, type du document (nom de
 * la DTD déclarée) et élément {@code <dtd-version id=".." baseid=".." appl=".."/>}. Il peut
 * arrêter la lecture dès cet élément lu ({@link #setBreakOnEndDtdVersion(boolean)}).
 * <p>
 * C'est aussi la base des lecteurs de documents : les DTD nommées par les fichiers sont cherchées
 * parmi les ressources de l'application ("/Dtd/TDoc.dtd" ...) et remplacées par une DTD vide si
 * elles n'y sont pas; les erreurs de validation sont seulement journalisées.
 */
public class XMLVersionHandler extends CvtXMLDefaultHandler {

	public static final String DTD_VERSION_ELEMENT = "dtd-version";

	/** version de la DTD du module ("id" de dtd-version) */
	protected String _version;
	/** version de la DTD de base ("baseid" de dtd-version) */
	protected String _baseVersion;
	/** version de l'application qui a écrit le fichier ("appl" de dtd-version) */
	protected String _applVersion = "";
	/** type du document : nom de la DTD déclarée, sans extension */
	protected String _docType = null;
	/** nom de l'élément racine */
	protected String _rootElement = null;

	private boolean _breakOnEndDtdVersion = false;
	/**
	 * Integer.MIN_VALUE means "not parsed yet". Both caches are reset when dtd-version is read, so
	 * the next getter call parses the new text.
	 */
	private int _cachedDtdVersion = Integer.MIN_VALUE;
	private int _cachedBaseDtdVersion = Integer.MIN_VALUE;

	/**
	 * @param version version de la DTD du module à supposer tant que le fichier ne l'a pas donnée
	 * @param baseVersion version de la DTD de base à supposer tant que le fichier ne l'a pas donnée
	 */
	public XMLVersionHandler(String version, String baseVersion) {
		super();
		// A null version becomes "", so the getters never return null and parseVersion gives 0.
		_version = version == null ? "" : version;
		_baseVersion = baseVersion == null ? "" : baseVersion;
	}

	/** La lecture s'arrête (BreakParsingSAXException) à la fin de l'élément dtd-version */
	public void setBreakOnEndDtdVersion(boolean breakOnEnd) {
		_breakOnEndDtdVersion = breakOnEnd;
	}

	public String getVersion() {
		return _version;
	}

	public String getBaseVersion() {
		return _baseVersion;
	}

	public String getApplVersion() {
		return _applVersion;
	}

	/** @return le type du document (nom de la DTD déclarée), à défaut le nom de l'élément racine */
	public String getDocType() {
		return _docType != null ? _docType : (_rootElement == null ? "" : _rootElement);
	}

	public String getRootElement() {
		return _rootElement;
	}

	/** @return la version de la DTD du module, 0 si elle est inconnue */
	public int getDtdVersion() {
		if (_cachedDtdVersion == Integer.MIN_VALUE)
			_cachedDtdVersion = parseVersion(_version);
		return _cachedDtdVersion;
	}

	/** @return la version de la DTD de base, 0 si elle est inconnue */
	public int getBaseDtdVersion() {
		if (_cachedBaseDtdVersion == Integer.MIN_VALUE)
			_cachedBaseDtdVersion = parseVersion(_baseVersion);
		return _cachedBaseDtdVersion;
	}

	private static int parseVersion(String v) {
		if (v == null)
			return 0;
		try {
			// Surrounding spaces are accepted (" 12" gives 12); any text that is not an int gives
			// 0.
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Lit l'élément racine et l'élément dtd-version */
	@Override
	protected void startEntity(String name, Map attribMap) throws SAXException {
		// The first element started is the root, because SAX reports elements in document order.
		if (_rootElement == null)
			_rootElement = name;
		if (DTD_VERSION_ELEMENT.equals(name)) {
			Object id = attribMap.get("id");
			if (id != null)
				_version = id.toString().trim();
			Object base = attribMap.get("baseid");
			if (base != null)
				_baseVersion = base.toString().trim();
			Object appl = attribMap.get("appl");
			if (appl != null)
				_applVersion = appl.toString().trim();
			// Without this reset, a version asked for before dtd-version was read would stay
			// cached as the constructor default.
			_cachedDtdVersion = Integer.MIN_VALUE;
			_cachedBaseDtdVersion = Integer.MIN_VALUE;
		}
	}

	@Override
	protected void endEntity(String name, Map attribMap) throws SAXException {
		if (_breakOnEndDtdVersion && DTD_VERSION_ELEMENT.equals(name))
			throw new BreakParsingSAXException();
	}

	/**
	 * La DTD d'un document ("file:/Dtd/TDoc.dtd") donne le type du document. Elle est lue parmi
	 * les ressources de l'application; absente, elle est remplacée par une DTD vide.
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		if (systemId != null && systemId.toLowerCase().endsWith(".dtd")) {
			// Backslashes are turned into slashes so that Windows paths split on the last '/' as
			// well.
			String name = systemId.replace('\\', '/');
			// Only the first DTD reference gives the document type; later ones do not change it.
			if (_docType == null)
				_docType = DTDVersions.getDtdPrefix(name);
			// Only the file name is kept, so "file:/Dtd/TDoc.dtd" is looked up as the resource
			// "/Dtd/TDoc.dtd".
			String resource = name.substring(name.lastIndexOf('/') + 1);
			InputStream in = XMLVersionHandler.class.getResourceAsStream("/Dtd/" + resource);
			// With an empty DTD the parser goes on even when the resource is missing; only
			// validation errors follow, and error() logs those.
			InputSource source = in != null ? new InputSource(in) : new InputSource(new StringReader(""));
			source.setSystemId(systemId);
			return source;
		}
		// Returning null leaves resolution of non-DTD entities to the parser.
		return null;
	}

	/**
	 * Les erreurs de validation (DTD absente ou en retard sur les fichiers) ne bloquent pas la
	 * lecture : elles sont journalisées.
	 */
	@Override
	public void error(SAXParseException e) throws SAXParseException {
		Loggeur.log(Level.FINEST, "XML validation, line " + e.getLineNumber() + ": " + e.getMessage());
	}
}
