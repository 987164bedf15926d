package ETree.Import;

import Bool.Import.BooleanXMLDocConnectHandler;

import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;

import ETree.Doc.ELogBarrier;
import ETree.Doc.ELogBarrierLaw;
import ETree.Doc.ELogColumn;
import ETree.Doc.ELogInitEvt;
import ETree.Doc.ELogLink;
import ETree.Doc.ELogNodeBarrier;
import ETree.Doc.ELogSequence;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;

/**
 * Import handler for the connect pass of an event tree document: reads the logicals of the tree
 * (their graphics connect them to the document) and adds the barrier laws, which are data, to the
 * manager. The other elements go to the boolean handler.
 */
public class EXMLDocConnectHandler extends BooleanXMLDocConnectHandler {

	/**
	 * This set is built once from the ID_XML constants. An event tree name left out of it goes
	 * through the boolean start handling instead.
	 */
	private static final Set<String> ETREE_ELEMENTS = new HashSet<String>(Arrays.asList(ELogInitEvt.ID_XML,
			ELogNodeBarrier.ID_XML, ELogLink.ID_XML, ELogSequence.ID_XML, ELogColumn.ID_XML,
			ELogBarrier.ID_XML_BARRIER, ELogBarrierLaw.ID_XML));

	public EXMLDocConnectHandler(XMLHelperReader pHelper, String pDtdVersion, String pBaseDtdVersion) {
		super(pHelper, pDtdVersion, pBaseDtdVersion);
	}

	@Override
	protected void startLogical(String realName, Map attribMap) throws SAXException {
		// Event tree names skip the boolean start handling entirely.
		if (ETREE_ELEMENTS.contains(realName))
			readLogical(attribMap);
		else
			super.startLogical(realName, attribMap);
	}

	@Override
	protected void endLogical(String realName, Map attribMap) throws SAXException {
		// This runs first, for every name including the event tree ones. The barrier law is
		// registered only after it.
		super.endLogical(realName, attribMap);
		if (ELogBarrierLaw.ID_XML.equals(realName)) {
			Logical log = getLogical(attribMap);
			// A law whose logical is not found from its attributes is skipped without error.
			if (log != null)
				addDataToManager(ELogBarrierLaw.DATA_TYPE, log);
		}
	}
}
