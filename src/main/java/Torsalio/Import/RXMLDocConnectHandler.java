package Torsalio.Import;

import Bool.Import.BooleanXMLDocConnectHandler;

import Cvt.Import.XMLHelperReader;

import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Import handler for the connect pass of a Torsalio document: reads the nodes and the links of
 * the network; their graphics connect them to the document. The other elements go to the boolean
 * handler.
 */
public class RXMLDocConnectHandler extends BooleanXMLDocConnectHandler {

	public RXMLDocConnectHandler(XMLHelperReader pHelper, String pDtdVersion, String pBaseDtdVersion) {
		super(pHelper, pDtdVersion, pBaseDtdVersion);
	}

	@Override
	protected void startLogical(String realName, Map attribMap) throws SAXException {
		// Only node and link elements carry a logical read at this pass. Reports and all other
		// names go to the superclass.
		if (realName.equals("node") || realName.equals("link")) {
			readLogical(attribMap);
		} else {
			super.startLogical(realName, attribMap);
		}
	}
}
