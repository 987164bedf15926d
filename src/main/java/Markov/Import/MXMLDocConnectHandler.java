package Markov.Import;

import Cvt.Import.XMLDocConnectHandler;
import Cvt.Import.XMLHelperReader;

import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Import handler for the connect pass of a Markov document: reads the states and the transitions,
 * which their graphics connect to the document, and the matrixes, which are data of the document
 * without graphics.
 */
public class MXMLDocConnectHandler extends XMLDocConnectHandler {

	public MXMLDocConnectHandler(XMLHelperReader helper, String version, String baseVersion) {
		super(helper, version, baseVersion);
	}

	@Override
	protected void startLogical(String realName, Map attribMap) throws SAXException {
		// States, transitions and matrixes are read here; every other element name goes to the
		// common handler.
		if (realName.equals("node") || realName.equals("link") || realName.equals("matrix")) {
			readLogical(attribMap);
		} else {
			super.startLogical(realName, attribMap);
		}
	}

	@Override
	protected void endLogical(String realName, Map attribMap) throws SAXException {
		// The common end handling runs before a matrix is added to the document.
		super.endLogical(realName, attribMap);
		if (realName.equals("matrix")) {
			// a matrix has no graphic to connect it: it is added to the document here
			addDataToManager(200, getLogical(attribMap));
		}
	}
}
