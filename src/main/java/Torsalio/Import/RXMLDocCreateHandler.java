package Torsalio.Import;

import Bool.Import.BooleanXMLDocCreateHandler;

import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;

import Torsalio.Doc.RLogLink;
import Torsalio.Doc.RLogNode;
import Torsalio.Doc.RToolLink;
import Torsalio.Doc.RToolNode;
import Torsalio.Doc.RToolReport;

import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Import handler for the create pass of a Torsalio document: builds the empty network graphics
 * (nodes, links, reports) and logicals (nodes, links) for each element name; the other names go
 * to the boolean handler.
 */
public class RXMLDocCreateHandler extends BooleanXMLDocCreateHandler {

	public RXMLDocCreateHandler(Document pDoc, String pDtdVersion, String pBaseDtdVersion) {
		super(pDoc, pDtdVersion, pBaseDtdVersion);
	}

	public RXMLDocCreateHandler(XMLHelperReader pHelper, String pDtdVersion, String pBaseDtdVersion) {
		super(pHelper, pDtdVersion, pBaseDtdVersion);
	}

	@Override
	protected ToolGraph createGraphic(String type, Map attribMap) {
		// The names node and link must match those tested in RXMLDocConnectHandler, which reads
		// the logicals created here.
		if (type.equals("node")) {
			return new RToolNode();
		} else if (type.equals("link")) {
			// the direction is taken from the logical of the link when it is connected
			return new RToolLink();
		} else if (type.equals("report")) {
			// A report gets a graphic here, but createLogical has no report case, so it gets no
			// logical.
			return new RToolReport();
		}
		return super.createGraphic(type, attribMap);
	}

	@Override
	protected Logical createLogical(String realName, Map attribMap) throws SAXParseException {
		if (realName.equals("node")) {
			return new RLogNode();
		} else if (realName.equals("link")) {
			return new RLogLink();
		}
		// Names not known to the network go to the boolean handler.
		return super.createLogical(realName, attribMap);
	}
}
