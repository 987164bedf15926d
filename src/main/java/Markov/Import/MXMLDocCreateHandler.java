package Markov.Import;

import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Import.XMLDocCreateHandler;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;

import Markov.Doc.MLogLink;
import Markov.Doc.MLogMatrix;
import Markov.Doc.MLogNode;
import Markov.Doc.MToolLink;
import Markov.Doc.MToolNode;
import Markov.Doc.MToolReport;

import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Import handler for the create pass of a Markov document: builds the empty graphics (states,
 * transitions, repetitions) and logicals (states, transitions, matrixes) for each element name;
 * the other names go to the common handler.
 */
public class MXMLDocCreateHandler extends XMLDocCreateHandler {

	public MXMLDocCreateHandler(Document doc, String version, String baseVersion) {
		super(doc, version, baseVersion);
	}

	public MXMLDocCreateHandler(XMLHelperReader helper, String version, String baseVersion) {
		super(helper, version, baseVersion);
	}

	@Override
	protected ToolGraph createGraphic(String type, Map attribMap) {
		// "report" has a graphic but no logical of its own, since a repetition shows the logical
		// of its state.
		if (type.equals("node")) {
			return new MToolNode();
		} else if (type.equals("link")) {
			return new MToolLink();
		} else if (type.equals("report")) {
			return new MToolReport();
		}
		// Unknown names go to the common handler.
		return super.createGraphic(type, attribMap);
	}

	@Override
	protected Logical createLogical(String realName, Map attribMap) throws SAXParseException {
		if (realName.equals("node")) {
			return new MLogNode();
		} else if (realName.equals("link")) {
			return new MLogLink();
		} else if (realName.equals("matrix")) {
			return new MLogMatrix();
		}
		return super.createLogical(realName, attribMap);
	}
}
