/*
 * Parses XML with SAX and turns each element into a map holding its attributes plus its name
 * (NAME_KEY), a text buffer (CHAR_KEY) and, while child tracking is on, a list of its children
 * (SONS_KEY). startElement and endElement push and pop these maps on a stack kept innermost first,
 * then pass the map to the subclass hooks startEntity and endEntity. characters appends text to
 * the innermost open element's buffer. The typed attribute readers raise SAXParseException
 * positioned by the current locator. Every process overload ends in process(InputSource), which
 * builds a parser from SaxParserUtils and parses with this handler.
 */
package Util.Xml;

import Cvt.Import.BreakParsingSAXException;

import Util.Bean.CvtFloat;
import Util.Bean.CvtFloatEspsilon;
import Util.Bean.CvtLong;
import Util.IO.CvtReader;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.LocatorImpl;

/**
 * Super class of sax parser, provide the creation of the parser and manages the stack of elements.
 */
abstract public class CvtXMLDefaultHandler extends DefaultHandler
	implements XMLAttributHelper {
	// Key for the current element
	public static final String NAME_KEY = "@Name";
	// Key for the string construct
	public static final String CHAR_KEY = "@Char";
	// Key for sons list of current element
	public static final String SONS_KEY = "@Sons";
	/**
	 * Before parsing this is the placeholder LocatorImpl; during parsing it is whatever the parser
	 * passed to setDocumentLocator, so exception positions follow the parser.
	 */
	public Locator getLocator(){
		return _locator;
	}

	// Parent of dom
	protected LinkedList<Map<String, Object>> _elementsStack; // vector of hashmap

	// Messages output
	protected GRIFMessages _msgs;
	protected Locator _locator;

	/**
	 * When true, pushElement also adds each new element's map to its parent's SONS_KEY list;
	 * startSons and stopSons switch it.
	 */
	protected boolean _memorizedSons = false;

	/**
	 * Constructor
	 */
	public CvtXMLDefaultHandler() {
		super();
		_elementsStack = new LinkedList<>();
		_msgs = new GRIFMessages();
		// A default locator keeps getLocator non-null if attribute readers run before the parser
		// supplies one.
		_locator = new LocatorImpl();
	}

	@Override
	public void setDocumentLocator(Locator value) {
		_locator = value;
	}


	/**
	 * Return the messages generate by encoders
	 */
	public GRIFMessages getMessages() {
		return _msgs;
	}

	/**
	 * Defaults to true, so whitespace reported as ignorable is dropped unless
	 * setIgnoreSpace(false) is called.
	 */
	boolean _ignoreSpace = true;
	public void setIgnoreSpace(boolean v){
		_ignoreSpace = v;
	}
	// ignorable whitespace = ' ' + '\n' + '\t' + '\r'

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException{
		if (_ignoreSpace)
			super.ignorableWhitespace(ch,start, length);
		else{
			StringBuffer sb = (StringBuffer) getFatherAttribut(CHAR_KEY);
			// Whitespace is kept only after the element already has text, so leading ignorable
			// whitespace is never added to the buffer.
			if (sb!=null && sb.length()>0)
				sb.append(new String(ch,start, length));
		}
	}

	// Operation SAX
	public void startElement(String nameSpaceURI, String localName, String rawName, Attributes attributs)
		throws SAXException {
		Map attribMap = createAttributsMap(attributs);
		String realName = getRealName(localName, rawName);
		// The element is pushed before startEntity runs, so inside the hook the top of the stack
		// is the element's own map.
		pushElement(realName, attribMap);
		this.startEntity(realName, attribMap);
	}

	public void endElement(String nameSpaceURI, String localName, String rawName) throws SAXException {
		String realName = getRealName(localName, rawName);
		// popElement returns null when the closing name does not match the top of the stack, and
		// endEntity then receives that null.
		Map attribMap = popElement(realName);
		this.endEntity(realName, attribMap);
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		// Every pushed map carries a CHAR_KEY buffer, so this lookup always stops at the innermost
		// open element.
		StringBuffer sb = (StringBuffer) getFatherAttribut(CHAR_KEY);
		sb.append(ch, start, length);
	}

	public void error(SAXParseException e) throws SAXParseException {
		// Rethrowing turns recoverable parser errors into parse failures; warnings below are only
		// logged.
		throw e;
	}

	public void warning(SAXParseException err) throws SAXParseException {
		Loggeur.log(
			getClass(),
			Loggeur.SEVERE,
			"** Warning"
				+ ", line "
				+ err.getLineNumber()
				+ ", uri "
				+ err.getSystemId());
		Loggeur.log(getClass(), Loggeur.SEVERE, "   " + err.getMessage());

	}
	/**
	 * Operation called when a new entity is found (as soon as the start
	 * tag is identified).
	 * Work only in this method and the child method(s). Throws only SAXException
	 */
	abstract protected void startEntity(String name, Map attribMap) throws SAXException;
	/**
	 * operation called when the endTag of a new entity is found
	 * Work only in this method and the child method(s). Throws only SAXException
	 */
	abstract protected void endEntity(String name, Map attribMap) throws SAXException;

	// Manage hierarchical structure

	protected void pushElement(String name, Map attribs) {
		attribs.put(NAME_KEY, name);
		attribs.put(CHAR_KEY, new StringBuffer(32));
		// With an empty stack the element is the root, so it has no parent list to join.
		if (_memorizedSons && ! _elementsStack.isEmpty()){
			Map father = _elementsStack.getFirst();
			LinkedList sonLst = (LinkedList)father.get(SONS_KEY);
			if (sonLst == null){
				sonLst = new LinkedList();
				father.put(SONS_KEY, sonLst);
			}
			// addFirst stores children in reverse document order; getSonEntity therefore finds the
			// last matching child first.
			sonLst.addFirst(attribs);
		}
		_elementsStack.addFirst(attribs);
	}

	protected Map popElement(String name) {
		// Only the top map is checked; a mismatched name leaves the stack unchanged.
		Map attribs = (Map) _elementsStack.getFirst();
		if (name.equals(attribs.get(NAME_KEY))) {
			_elementsStack.removeFirst();
		} else {
			// Pb d'indentation
			attribs = null;
		}
		return attribs;
	}

	// acces to father attribut
	public Object getFatherAttribut(String key) {
		// Searches from the innermost element outwards and returns the first non-null value, so a
		// key on the current element shadows the same key on its ancestors.
		Iterator i = _elementsStack.iterator();

		while (i.hasNext()) {
			Map map = (Map) i.next();
			Object val = map.get(key);
			if (val != null)
				return val;
		}
		return null;
	}

	protected Map<String, Object> getFatherEntity (String entityName) {
		Iterator<Map<String, Object>> i = _elementsStack.iterator();

		while (i.hasNext()) {
			Map<String, Object> map = i.next();
			String name = (String)map.get(NAME_KEY);
			if (entityName.equals(name))
				return map;
		}
		return null;
	}

	/**
	 * Skips the top entry and returns the name of the element directly enclosing it, or null when
	 * fewer than two elements are open.
	 */
	protected Object getFatherName(){
		Iterator i = _elementsStack.iterator();
		if (! i.hasNext())
			return null;
		i.next();
		if (! i.hasNext())
			return null;
		return ((Map)i.next()).get(NAME_KEY);
	}

	protected List<Map<String, Object>> getSons(Map<String, Object> attribMap){
		return (List<Map<String, Object>>)attribMap.get(SONS_KEY);
	}

	protected Map<String, Object> getSonEntity (Map<String, Object> attribMap, String entityName) {
		List<Map<String, Object>> sons = getSons(attribMap);
		if (sons == null)
			return null;
		Iterator<Map<String, Object>> i = sons.iterator();

		while (i.hasNext()) {
			Map<String, Object> son = i.next();
			String name = (String)son.get(NAME_KEY);
			if (entityName.equals(name))
				return son;
		}
		return null;
	}

	protected void startSons(Map<String, Object> attribMap){
		_memorizedSons = true;
		// Adds the given map to the SONS_KEY list of whatever map is on top of the stack when
		// called.
		if (! _elementsStack.isEmpty()){
			Map father = _elementsStack.getFirst();
			LinkedList sonLst = (LinkedList)father.get(SONS_KEY);
			if (sonLst == null){
				sonLst = new LinkedList();
				father.put(SONS_KEY, sonLst);
			}
			sonLst.addFirst(attribMap);
		}
	}
	protected void stopSons(Map<String, Object> attribMap){
		_memorizedSons = false;
		// Removing the list lets the children collected under this element be released once it has
		// been handled.
		attribMap.remove(SONS_KEY);
	}
	protected String getSonPcData (Map<String, Object> attribMap, String entityName) {
		Map<String, Object> map = getSonEntity(attribMap, entityName);
		if (map == null)
			return "";
		// Returns the text collected in the child's buffer, or an empty string when no child has
		// that name.
		return String.valueOf(map.get(CHAR_KEY));
	}

	// Entity attributs manager
	public String getAttribut(Map attributs, String key) throws SAXParseException {
		Object obj = attributs.get(key);
		if (obj == null )
			throw new SAXParseException(
				"No find '" + key + "' attribut",
				getLocator());
		else {
			// Unlike the variant with a default, this value is returned untrimmed.
			return obj.toString();
		}
	}
	public String getAttribut(Map attributs, String key, String defaultValue) throws SAXParseException {
		Object str = attributs.get(key);
		// Absent or blank values give the default; anything else is returned trimmed.
		if (str == null || String.valueOf(str).trim().isEmpty()){
			return defaultValue;
		}else{
			return String.valueOf(str).trim();
		}
	}

	public Long getLongAttribut(Map attributs, String key) throws SAXParseException {
		Object obj = attributs.get(key);
		if (obj == null )
			throw new SAXParseException(
				"No find '" + key + "' attribut",
				getLocator());
		else {
			// The key exists here, so a blank value yields the null default rather than an
			// exception.
			return getLongAttribut(attributs, key, null);
		}
	}
	public Long getLongAttribut(Map attributs, String key, Long defaultValue) throws SAXParseException {
		Object str = attributs.get(key);
		if (str == null || String.valueOf(str).trim().isEmpty()){
			return defaultValue;
		}else{
			String trim = String.valueOf(str).trim();
			try {
				// Parsing uses the trimmed text, so " 12 " gives 12; "1.5" raises
				// SAXParseException.
				return new Long(trim);
			} catch (NumberFormatException e) {
				throw new SAXParseException(
					"No long '" + key + "' attribut",
					getLocator(),
					e);
			}
	}
	}


	public Integer getIntAttribut(Map attributs, String key) throws SAXParseException {
		String str = getAttribut(attributs, key);
		try {
			// The value is not trimmed, so " 5" fails with NumberFormatException and is reported
			// as SAXParseException.
			return new Integer(str);
		} catch (NumberFormatException e) {
			throw new SAXParseException(
				"XML attribut is not Integer: '" + key + "'",
				getLocator(),
				e);
		}
	}
	public Boolean getBoolAttribut(Map attributs, String key) throws SAXParseException{
		String str = getAttribut(attributs, key);
		// Only "true" or "false", in any letter case, are accepted.
		if (str.equalsIgnoreCase("true"))
			return true;
		else if (str.equalsIgnoreCase("false"))
			return false;
		else
			throw new SAXParseException(
				"No bool '" + key + "' attribut",
				getLocator());
	}

	public Enum getEnumAttribut(Map attributs, String key, Class classeEnum) throws SAXParseException {
		 String val = getAttribut (attributs, key);

		 if(val==null)
			 return null;
		 else
			try{
				// Enum.valueOf needs the exact constant name, so letter case must match.
				return  Enum.valueOf (classeEnum, val);
			}catch(IllegalArgumentException e){
				throw new SAXParseException
				("Invalid "+ classeEnum.getName(),
				  getLocator());
			}
	}

	public Double getFloatAttribut(Map attributs, String key) throws SAXParseException{
        Object obj = attributs.get(key);
		if (obj == null )
			throw new SAXParseException(
				"No find '" + key + "' attribut",
				getLocator());
		else {
			// A key that is present but blank returns null through the default.
			return getFloatAttribut(attributs, key, null);
		}
	}
	public Double getFloatAttribut(Map attributs, String key, Double defaultValue) throws SAXParseException{
		Object str = attributs.get(key);
		if (str == null || String.valueOf(str).trim().isEmpty()){
			return defaultValue;
		}else{
			String trim = String.valueOf(str).trim();
			// Special spellings come first: "NC" gives NaN and "1.#INF00" gives positive infinity.
			// "-INF" does not start with "INF", so it reaches the negative check.
			if (trim.equalsIgnoreCase("NC"))
				return Double.NaN;
			else if (trim.startsWith( "1.#INF") || trim.startsWith( "#INF") || trim.startsWith( "INF"))
				return Double.POSITIVE_INFINITY;
			else if (trim.startsWith("-1.#INF") || trim.startsWith("-#INF") || trim.startsWith("-INF"))
				return Double.NEGATIVE_INFINITY;
			else
				try {
				return new Double(trim);
			} catch (NumberFormatException e) {
				throw new SAXParseException("No float '" + key + "' attribut", getLocator(),e);
			}

	}
	}

	public CvtFloatEspsilon getFloatEspsilonAttribut (Map attributs, String key) throws SAXParseException{
		String str = getAttribut(attributs, key);
		if (str.trim().equalsIgnoreCase("NC"))
			return new CvtFloatEspsilon( Double.NaN );
		else
			try {
				str = str.trim();
				// A trailing sign marks the epsilon kind and is removed: "1.5+" is built from
				// "1.5" with PLUS_EPSIPLON, and "2-" from "2" with MINUS_EPSILON.
				if(str.endsWith("+"))
					return new CvtFloatEspsilon( str.substring(0,str.length()-1), CvtFloat.TYPE.PLUS_EPSIPLON);
				else if(str.endsWith("-"))
					return new CvtFloatEspsilon(str.substring(0,str.length()-1), CvtFloat.TYPE.MINUS_EPSILON);
				else
					return new CvtFloatEspsilon(str, CvtFloat.TYPE.NORMAL);
			} catch (NumberFormatException e) {
				throw new SAXParseException("No float '" + key + "' attribut", getLocator(),e);
			}
	}

	// Argument of event
	protected String getRealName(String localName, String rawName) {
		// Parsers without namespace processing may report an empty local name, so the raw
		// qualified name is used instead.
		if (localName.length() > 0)
			return localName;
		else
			return rawName;
	}

	protected Map createAttributsMap(Attributes attributs) {
		Map map = new HashMap();
		for (int index = 0; index < attributs.getLength(); index++) {
			String att = attributs.getLocalName(index);
			// The same fallback applies to attribute names, keeping map keys non-empty.
			if (att.length() == 0)
				att = attributs.getQName(index);
			map.put(att, attributs.getValue(index));

		}
		return map;
	}

	// Encoder interface
	public void process(Reader reader, boolean validate) throws SAXException, IOException {
		Writer writer = new StringWriter();

		// The whole input is copied into memory before parsing begins.
		CvtReader.transferTo(reader, writer);
		writer.flush();

		StringReader cpy = new StringReader(writer.toString());
		this.process(new InputSource(cpy), validate);
	}

	public void process(File file, boolean validate) throws SAXException, IOException {
		this.process(getInputSource(file), validate);
	}

	public void process(InputStream stream, boolean validate) throws SAXException, IOException {
		this.process(new InputSource(stream), validate);
	}

	@SuppressWarnings("deprecation")
	public void process(InputSource src, boolean validate) throws SAXException, IOException {

		// The validate flag is passed to the shared factory setup; configuration failures are
		// rethrown below as SAXException.
		SAXParserFactory fabrique = SaxParserUtils.createSaxParserFactory(validate);

		// Parseur cr?? ?partir de la fabrique
		SAXParser parseur;

		try {
			parseur = fabrique.newSAXParser();
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
		// Lancement de l'analyse de l'entr?? par le parseur
		// en utilisant ce gestionnaire
		parseur.parse(src, this);
	}

	private InputSource getInputSource(File f) {
		return new InputSource(f.toURI().toASCIIString());
	}

	/**
	 * Demonstrates an early stop: the handler counts td start tags and throws
	 * BreakParsingSAXException when the first tr ends, so nbCols ends at 13, the cell count of the
	 * first row.
	 */
	public static void main(String[] args) throws IOException {
		final String s =
			"<html>\n<body>\n<table>\n<tr>\n  <td>FLOAT</td>\n  <td>parama</td>\n  <td></td>\n  <td>1.0E-6</td>\n  <td>OTHER</td>\n  <td></td>\n  <td>FALSE</td>\n  <td>24</td>\n  <td></td>\n  <td></td>\n  <td></td>\n  <td></td>\n  <td>-1</td>\n</tr>\n<tr>\n  <td>BOOL</td>\n  <td>paramb</td>\n  <td>desc param b</td>\n  <td>FALSE</td>\n  <td>OTHER</td>\n  <td></td>\n  <td>FALSE</td>\n  <td>25</td>\n  <td></td>\n  <td></td>\n  <td></td>\n  <td></td>\n  <td>-1</td>\n</tr>\n</table>\n</body>\n</html>";
		StringReader reader = new StringReader(s) {
			@Override
			public void close() {
				super.close();
			}
		};

		final CvtLong nbCols = new CvtLong(0L);
		CvtXMLDefaultHandler nbColsReader = new CvtXMLDefaultHandler() {

			@Override
			protected void startEntity(String name, Map arg1) throws SAXException {
				if ("td".equals(name))
					nbCols.setValue(nbCols.Int() + 1);
			}

			@Override
			protected void endEntity(String name, Map arg1) throws SAXException {
				if ("thead".equals(name) || "tr".equals(name))
					throw new BreakParsingSAXException();
			}
		};
		try {
			nbColsReader.process(reader, false);
		}catch (BreakParsingSAXException e) {}
		catch (Exception e){
			Loggeur.log(e);
		}finally {
			reader.reset();
		}

	}

}
