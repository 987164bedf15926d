package Cvt.Cmd;

import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;

import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Commande modifiant une propriété d'une variable logique.
 * <p>
 * Le modificateur connait la logique modifiée, la clef de la propriété et sa nouvelle valeur. Il sait se sauver
 * en XML (balise "modifier-cmd", attribut "class" = {@link #getXMLID()}) et se relire, ce qui permet de le
 * conserver dans les modificateurs de modèle (batch, cas de calcul).
 */
public interface CmdLogModifier {

	/**
	 * Returns the command that performs the modification (most of the time the object itself).
	 *
	 * @return the command to run, or null if there is nothing to run.
	 */
	Command getCommand();

	/**
	 * @return the logical whose property is modified.
	 */
	Logical getLogical();

	/**
	 * @return the key of the modified property.
	 */
	String getPropertyKey();

	/**
	 * @return the value the property gets once the command is done.
	 */
	Object getNewProperty();

	/**
	 * Receives a property read from XML (the content of the "modifier-cmd" tag).
	 *
	 * @param prop the property read.
	 */
	void addLogProp(Object prop);

	/**
	 * Reads the attributes of the "modifier-cmd" tag.
	 *
	 * @param attMap the attributes of the tag.
	 * @param helper the reader, which gives the logicals by creation index.
	 * @throws SAXParseException when the attributes do not designate a known logical.
	 */
	void readCommandXML(Map attMap, XMLHelperReader helper) throws SAXParseException;

	/**
	 * Writes the command as a "modifier-cmd" tag.
	 *
	 * @param out the writer.
	 * @throws IOException on a write error.
	 */
	void saveCommandToXML(IndentWriter out) throws IOException;

	/**
	 * @return the identifier written in the "class" attribute: the full name of the class, which
	 *         {@link CommandAutoFactory} uses to build the command again.
	 */
	String getXMLID();

	/**
	 * @return a copy with the same logical, key and new value, not yet done.
	 */
	CmdLogModifier clone();
}
