package TalveVel.Doc;

import Bool.Import.BooleanXMLDocConnectHandler;

import Cvt.Import.XMLHelperReader;

import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Import handler for the connect pass of a block diagram: reads the blocs, the connectors and the
 * links; their graphics connect them to the document. The other elements go to the boolean
 * handler.
 */
public class BXMLDocConnectHandler extends BooleanXMLDocConnectHandler {

	public BXMLDocConnectHandler(XMLHelperReader pHelper, String pDtdVersion, String pBaseDtdVersion) {
		super(pHelper, pDtdVersion, pBaseDtdVersion);
	}

	@Override
	protected void startLogical(String realName, Map attribMap) throws SAXException {
		// Only these three names are read here; every other name, the tags included, is left to
		// the boolean handler.
		if (realName.equals("bloc") || realName.equals("conex") || realName.equals("link")) {
			readLogical(attribMap);
		} else {
			super.startLogical(realName, attribMap);
		}
	}
}
