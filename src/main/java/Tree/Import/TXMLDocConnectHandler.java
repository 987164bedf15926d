package Tree.Import;

import Bool.Import.BooleanXMLDocConnectHandler;

import Cvt.Import.XMLHelperReader;

import Tree.Doc.LogEvt;
import Tree.Doc.LogGate;

import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Import handler for the connect pass of a fault tree document: reads the gates, the events and
 * the links of the tree; their graphics connect them to the document. The other elements go to
 * the boolean handler.
 */
public class TXMLDocConnectHandler extends BooleanXMLDocConnectHandler {

	public TXMLDocConnectHandler(XMLHelperReader pHelper, String pDtdVersion, String pBaseDtdVersion) {
		super(pHelper, pDtdVersion, pBaseDtdVersion);
	}

	/**
	 * Gates, events and links are read here so their logicals get their attributes; any other
	 * element name goes on to the boolean handler unchanged.
	 */
	@Override
	protected void startLogical(String realName, Map attribMap) throws SAXException {
		if (realName.equals(LogGate.ID_XML) || realName.equals(LogEvt.ID_XML) || realName.equals("link")) {
			readLogical(attribMap);
		} else {
			super.startLogical(realName, attribMap);
		}
	}
}
