/*
 * Factory overrides that let the boolean XML create handler build risk-model objects. Graphic type
 * names and logical element names map to risk-specific tool and logical classes, and a riskmatrix
 * curve type maps to its own style. Every unknown name is passed to the superclass.
 */
package Risk.Import;

import Bool.Import.BooleanXMLDocCreateHandler;

import Cvt.Courbe.CourbesStyle;
import Cvt.Document;
import Cvt.Graphic.ToolCourbe;
import Cvt.Graphic.ToolGraph;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;

import ETree.Courbe.RiskMatrixToolCourbe;
import ETree.Courbe.riskmatrix.CourbesStyleRiskMatrix;
import ETree.Doc.BarrierMode;

import Risk.Doc.DLogBarrierNode;
import Risk.Doc.DLogLink;
import Risk.Doc.DLogState;
import Risk.Doc.DLogStateNode;
import Risk.Doc.DToolBarrier;
import Risk.Doc.DToolLink;
import Risk.Doc.DToolState;

import java.util.Map;

import org.xml.sax.SAXParseException;

public class DXMLDocCreateHandler extends BooleanXMLDocCreateHandler {

	public DXMLDocCreateHandler(Document pDoc, String pDtdVersion, String pBaseDtdVersion) {
		super(pDoc, pDtdVersion, pBaseDtdVersion);
	}

	public DXMLDocCreateHandler(XMLHelperReader pHelper, String pDtdVersion, String pBaseDtdVersion) {
		super(pHelper, pDtdVersion, pBaseDtdVersion);
	}

	@Override
	protected ToolGraph createGraphic(String type, Map attribMap) {
		// Names are compared exactly and case-sensitively, and attribMap is not read here, so a
		// barrier tool is always built in BarrierMode.BARRIER.
		if (type.equals("barrier")) {
			return new DToolBarrier(BarrierMode.BARRIER);
		} else if (type.equals("state")) {
			return new DToolState();
		} else if (type.equals("link")) {
			return new DToolLink();
		} else if (type.equals("cou")) {
			return new ToolCourbe();
		} else if (type.equals("rmcou")) {
			return new RiskMatrixToolCourbe();
		}
		return super.createGraphic(type, attribMap);
	}

	@Override
	protected Logical createLogical(String realName, Map attribMap) throws SAXParseException {
		// These are the same four names the connect handler in this package routes to readLogical,
		// so each gets a concrete logical here.
		if (realName.equals("link")) {
			return new DLogLink();
		} else if (realName.equals("barrier-node")) {
			return new DLogBarrierNode();
		} else if (realName.equals("state-node")) {
			return new DLogStateNode();
		} else if (realName.equals("state")) {
			return new DLogState();
		}
		return super.createLogical(realName, attribMap);
	}

	@Override
	protected CourbesStyle createCourbeStyle(String type) {
		// The null-safe comparison lets a null type reach the superclass instead of throwing.
		if ("riskmatrix".equals(type)) {
			return new CourbesStyleRiskMatrix();
		}
		return super.createCourbeStyle(type);
	}
}
