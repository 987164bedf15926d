/*
 * Reads risk-model XML on top of the boolean connect handler. Link, barrier-node, state-node and
 * state elements go to readLogical, and each closed state element is registered under type 300.
 * After loading, adjustModel migrates older base DTD versions and then rebuilds the model for
 * create mode.
 */
package Risk.Import;

import Bool.Import.BooleanXMLDocConnectHandler;

import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Util.Draw.ShapePaintConfiguration;

import Risk.Doc.DLogBarrierNode;
import Risk.Utils.DLopaBuilder;

import java.util.Iterator;
import java.util.Map;

import org.xml.sax.SAXException;

public class DXMLDocConnectHandler extends BooleanXMLDocConnectHandler {

	public DXMLDocConnectHandler(XMLHelperReader pHelper, String pDtdVersion, String pBaseDtdVersion) {
		super(pHelper, pDtdVersion, pBaseDtdVersion);
	}

	@Override
	protected void startLogical(String realName, Map attribMap) throws SAXException {
		// Any other element name falls through to the superclass.
		if (realName.equals("link") || realName.equals("barrier-node") || realName.equals("state-node")
				|| realName.equals("state"))
			readLogical(attribMap);
		else {
			super.startLogical(realName, attribMap);
		}
	}

	@Override
	protected void endLogical(String realName, Map attribMap) throws SAXException {
		super.endLogical(realName, attribMap);
		// The parent's end handling runs first, and only state elements are then added to the
		// manager.
		if ("state".equals(realName)) {
			addDataToManager(300, getLogical(attribMap));
			return;
		}
	}

	@Override
	public void adjustModel(boolean specificToModule) {
		if (getBaseDtdVersion() == 15) {
			ShapePaintConfiguration cfg = (ShapePaintConfiguration) getDoc().getDocOptions()
					.getProperty("RiskState", "RectPaintCfg");
			cfg.setRoundedRect(true);
		}
		// For base versions up to 18, a barrier's Boolref link is cleared and its first logical is
		// moved to BarrierIntern, each through a command's firstdo.
		if (getBaseDtdVersion() <= 18) {
			Iterator itRM = _doc.getLogicalManager().iterator(301);
			while (itRM.hasNext()) {
				DLogBarrierNode barreriere = (DLogBarrierNode) itRM.next();
				FormatLogicals fl = barreriere.getFLProperty("Boolref");
				if (fl != null) {
					CmdLogModifierFormatLogical cmdRM = new CmdLogModifierFormatLogical(_doc, barreriere,
							"Boolref", (FormatLogicals) null);
					cmdRM.firstdo();
					CmdLogModifierFormatLogical cmdAdd = new CmdLogModifierFormatLogical(_doc, barreriere,
							"BarrierIntern", fl.getFirstLogical());
					cmdAdd.firstdo();
				}
			}
		}
		// The create-mode build below runs whether or not the parent adjustment is skipped.
		if (!specificToModule)
			super.adjustModel(specificToModule);
		DLopaBuilder.buildModelForCreateMode(_doc.getLogicalManager());
	}
}
