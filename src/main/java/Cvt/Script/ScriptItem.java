package Cvt.Script;

import Cvt.Import.XMLHelperReader;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Util.IO.DocumentWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

public interface ScriptItem {

	String SEPARATOR_IN_SCRIPT = ".";
	String ERROR = "error";
	String NOTFOUND = "?";
	String POINT_NOT_FOUND = "???";

	/**
	 * Generation d'un script.
	 */
	String getScript();

	/**
	 * Resolution d'un script.
	 *
	 * @param context
	 */
	String getResult(ScriptContext context);

	/**
	 * Runs the given compiler on the item's own format logicals, so they are prepared before the
	 * item is resolved or written.
	 */
	void compilFormat(FormatLogsCompiler lfc);

	/**
	 * Ecriture des donnes externes.
	 */
	void writeExternalXML(DocumentWriter out) throws IOException;

	/**
	 * Ie lecture des donnees provenant d'un fichier. Le param en entree provient de la landmark.
	 */
	void readExternalXML(Map param, XMLHelperReader reader) throws SAXParseException;

	public ScriptItem clone();

}
