package Tree.Import;

import Bool.Import.BooleanXMLDocCreateHandler;

import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;

import Tree.Doc.LogEvt;
import Tree.Doc.LogGate;
import Tree.Doc.TReportEvent;
import Tree.Doc.TReportGate;
import Tree.Doc.ToolEvent;
import Tree.Doc.ToolGate;
import Tree.Doc.ToolGlueSubTree;
import Tree.Doc.ToolTLink;
import Tree.Doc.TreeMediator;

import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Import handler for the create pass of a fault tree document: builds the empty graphics (gates,
 * events, their shortcuts, links, sub-tree glues) and logicals (gates, events, links) for each
 * element name; the other names go to the boolean handler.
 */
public class TXMLDocCreateHandler extends BooleanXMLDocCreateHandler {

	public TXMLDocCreateHandler(Document pDoc, String pDtdVersion, String pBaseDtdVersion) {
		super(pDoc, pDtdVersion, pBaseDtdVersion);
	}

	public TXMLDocCreateHandler(XMLHelperReader pHelper, String pDtdVersion, String pBaseDtdVersion) {
		super(pHelper, pDtdVersion, pBaseDtdVersion);
	}

	/**
	 * "evti" builds the shortcut of an event and "report" the shortcut of a gate. A name not
	 * listed here goes to the boolean handler, so a new graphic type needs its own case.
	 */
	@Override
	protected ToolGraph createGraphic(String type, Map attribMap) {
		switch (type) {
		case ToolGate.ID_XML:
			return new ToolGate();
		case ToolEvent.ID_XML:
			return new ToolEvent();
		case "evti":
			return new TReportEvent();
		case "report":
			return new TReportGate();
		case "link":
			return new ToolTLink();
		case ToolGlueSubTree.ID_XML_GLUE_SUB_TREE:
			return new ToolGlueSubTree();
		default:
			return super.createGraphic(type, attribMap);
		}
	}

	/**
	 * These three names are the ones the connect handler reads with readLogical; keep both lists
	 * in step, or a logical is created but never filled.
	 */
	@Override
	protected Logical createLogical(String realName, Map attribMap) throws SAXParseException {
		switch (realName) {
		case LogGate.ID_XML:
			return new LogGate();
		case LogEvt.ID_XML:
			return new LogEvt();
		case "link":
			return new TreeMediator.TLogLink();
		default:
			return super.createLogical(realName, attribMap);
		}
	}
}
