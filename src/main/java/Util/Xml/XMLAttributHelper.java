package Util.Xml;

import Util.Bean.CvtFloatEspsilon;

import java.util.Map;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * Lecture typée des attributs d'un élément XML. Les attributs sont donnés sous forme de Map (nom
 * -> valeur texte), comme {@link CvtXMLDefaultHandler} les construit. Une valeur absente ou mal
 * formée lève une {@link SAXParseException} qui porte la position courante ({@link #getLocator()}).
 */
public interface XMLAttributHelper
{
	/**
	 * @return la position courante dans le fichier lu
	 */
	Locator getLocator();

	/**
	 * @throws SAXParseException si l'attribut est absent
	 */
	String getAttribut(Map attributs, String key) throws SAXParseException;

	/**
	 * @return la valeur, ou defaultValue si l'attribut est absent ou vide
	 */
	String getAttribut(Map attributs, String key, String defaultValue) throws SAXParseException;

	/**
	 * Typed readers follow the interface rule: an absent or malformed value raises
	 * SAXParseException at getLocator().
	 */
	Long getLongAttribut(Map attributs, String key) throws SAXParseException;

	Long getLongAttribut(Map attributs, String key, Long defaultValue) throws SAXParseException;

	Integer getIntAttribut(Map attributs, String key) throws SAXParseException;

	Boolean getBoolAttribut(Map attributs, String key) throws SAXParseException;

	Enum getEnumAttribut(Map attributs, String key, Class classeEnum) throws SAXParseException;

	/**
	 * Named Float, but typed Double: callers get double precision.
	 */
	Double getFloatAttribut(Map attributs, String key) throws SAXParseException;

	Double getFloatAttribut(Map attributs, String key, Double defaultValue) throws SAXParseException;

	/**
	 * @return la valeur lue avec son suffixe éventuel ("2.5+", "2.5-"), "NC" donnant NaN
	 */
	CvtFloatEspsilon getFloatEspsilonAttribut(Map attributs, String key) throws SAXParseException;
}
