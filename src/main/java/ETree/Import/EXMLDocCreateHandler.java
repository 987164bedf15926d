/*
 * Turns XML element names of an event tree document into new empty objects during the import's
 * create pass: graphics, logicals and curve styles. Each factory method switches on the name,
 * builds the matching event-tree class, and passes any other name to the boolean handler, so
 * boolean elements in the same file still load.
 */
package ETree.Import;

import Bool.Import.BooleanXMLDocCreateHandler;

import Cvt.Courbe.CourbesStyle;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;

import ETree.Courbe.RiskMatrixToolCourbe;
import ETree.Courbe.riskmatrix.CourbesStyleRiskMatrix;
import ETree.Doc.ELogBarrier;
import ETree.Doc.ELogBarrierLaw;
import ETree.Doc.ELogColumn;
import ETree.Doc.ELogInitEvt;
import ETree.Doc.ELogLink;
import ETree.Doc.ELogNodeBarrier;
import ETree.Doc.ELogSequence;
import ETree.Doc.EToolBarrier;
import ETree.Doc.EToolInitEvt;
import ETree.Doc.EToolInitEvtColumn;
import ETree.Doc.EToolLink;
import ETree.Doc.EToolNodeBarrier;
import ETree.Doc.EToolSequence;

import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Import handler for the create pass of an event tree document: builds the empty graphics
 * (initiating event, nodes, branches, sequences, columns, risk matrix curve) and logicals
 * (initiating event, nodes, branches, sequences, columns, barrier laws) for each element name;
 * the other names go to the boolean handler.
 */
public class EXMLDocCreateHandler extends BooleanXMLDocCreateHandler {

	public EXMLDocCreateHandler(Document pDoc, String pDtdVersion, String pBaseDtdVersion) {
		super(pDoc, pDtdVersion, pBaseDtdVersion);
	}

	public EXMLDocCreateHandler(XMLHelperReader pHelper, String pDtdVersion, String pBaseDtdVersion) {
		super(pHelper, pDtdVersion, pBaseDtdVersion);
	}

	@Override
	protected ToolGraph createGraphic(String type, Map attribMap) {
		// A switch on a String throws NullPointerException when type is null.
		switch (type) {
		case EToolInitEvt.ID_XML:
			return new EToolInitEvt();
		case EToolNodeBarrier.ID_XML:
			return new EToolNodeBarrier();
		// The branch and risk matrix curve graphics are matched by literal names rather than
		// ID_XML constants, so these must equal the element names in the file.
		case "link":
			return new EToolLink();
		case EToolSequence.ID_XML:
			return new EToolSequence();
		case EToolInitEvtColumn.ID_XML:
			return new EToolInitEvtColumn();
		case EToolBarrier.ID_XML:
			return new EToolBarrier();
		case EToolSequence.EToolSequenceColumn.ID_XML_COLUMN:
			return new EToolSequence.EToolSequenceColumn();
		case "rmcou":
			return new RiskMatrixToolCourbe();
		default:
			return super.createGraphic(type, attribMap);
		}
	}

	@Override
	protected Logical createLogical(String realName, Map attribMap) throws SAXParseException {
		switch (realName) {
		case ELogInitEvt.ID_XML:
			return new ELogInitEvt();
		case ELogNodeBarrier.ID_XML:
			return new ELogNodeBarrier();
		case ELogLink.ID_XML:
			return new ELogLink();
		case ELogSequence.ID_XML:
			return new ELogSequence();
		case ELogColumn.ID_XML: {
			// The column kind comes from attribute "t"; when it is absent the column is read as an
			// initiating-event column. intValue narrows the long, so a value beyond int range
			// wraps.
			Long type = getLongAttribut(attribMap, "t", Long.valueOf(ELogColumn.INIT_EVENT_COLUMN));
			return new ELogColumn(type.intValue());
		}
		case ELogBarrier.ID_XML_BARRIER:
			return new ELogBarrier();
		case ELogBarrierLaw.ID_XML:
			return new ELogBarrierLaw();
		default:
			return super.createLogical(realName, attribMap);
		}
	}

	@Override
	protected CourbesStyle createCourbeStyle(String type) {
		// Only "riskmatrix" is handled here; the literal comes first in equals, so a null type
		// reaches the parent without throwing.
		if ("riskmatrix".equals(type))
			return new CourbesStyleRiskMatrix();
		return super.createCourbeStyle(type);
	}
}
