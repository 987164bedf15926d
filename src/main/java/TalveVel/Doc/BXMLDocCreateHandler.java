package TalveVel.Doc;

import Bool.Import.BooleanXMLDocCreateHandler;

import Cvt.Bloc.ToolBLink;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;

import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Import handler for the create pass of a block diagram: builds the empty graphics (blocs, blocs
 * "id", connectors, tags, links) and logicals (reference and repeated blocs, connectors, links) for
 * each element name; the other names go to the boolean handler.
 */
public class BXMLDocCreateHandler extends BooleanXMLDocCreateHandler {

	public BXMLDocCreateHandler(Document pDoc, String pDtdVersion, String pBaseDtdVersion) {
		super(pDoc, pDtdVersion, pBaseDtdVersion);
	}

	public BXMLDocCreateHandler(XMLHelperReader pHelper, String pDtdVersion, String pBaseDtdVersion) {
		super(pHelper, pDtdVersion, pBaseDtdVersion);
	}

	@Override
	protected ToolGraph createGraphic(String type, Map attribMap) {
		// Each graphic element name gets its own tool; an unknown name goes to the boolean
		// handler.
		if (type.equals("bloc")) {
			return new BToolBloc();
		} else if (type.equals("blocid")) {
			return new BToolBlocId();
		} else if (type.equals("conex")) {
			// the gate type is taken from the logical of the connector when it is connected
			return new BToolConnect();
		} else if (type.equals("tagin")) {
			return new BToolTagInput();
		} else if (type.equals("tagout")) {
			return new BToolTagOutput();
		} else if (type.equals("blink")) {
			// Links use the generic ToolBLink, not a TalveVel subclass.
			return new ToolBLink();
		}
		return super.createGraphic(type, attribMap);
	}

	@Override
	protected Logical createLogical(String realName, Map attribMap) throws SAXParseException {
		if (realName.equals("bloc")) {
			// a repeated bloc is saved as a bloc that names its reference
			if (attribMap.get("ref") != null) {
				return new BLogBlocRep();
			}
			// A bloc without a ref attribute is a reference bloc.
			return new BLogBlocRef();
		} else if (realName.equals("conex")) {
			return new BLogConnect();
		} else if (realName.equals("link")) {
			// The link logical is the class nested in BBlocMediator.
			return new BBlocMediator.BLogLink();
		}
		return super.createLogical(realName, attribMap);
	}
}
