package Torsalio.Doc;

import Cvt.Document;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Mediator;

import Util.Bean.CvtBool;

/**
 * Mediator of the Torsalio documents: creates the logical of a new node (RLogNode) or of a new
 * link (RLogLink, one-way or two-way as its tool). Reports have no logical of their own: they show
 * the logical of their source node.
 * @see RDoc
 */
public class RNetMediator extends Mediator {

	public RNetMediator(Document doc, GraphManager graphManager, DataManager logicalManager) {
		super(doc, graphManager, logicalManager);
	}

	@Override
	public Logical createLogical(ToolGraph tg) {
		if (tg instanceof RToolNode) {
			return new RLogNode();
		}
		if (tg instanceof RToolLink) {
			RLogLink link = new RLogLink();
			// the direction of a new link is the one of the tool that drew it
			link.setProperty("bidirect", new CvtBool(((RToolLink) tg).isBidirectional()));
			return link;
		}
		if (tg instanceof RToolReport) {
			// Null is returned instead of falling to the superclass, so a report never gets a
			// logical of its own.
			return null;
		}
		// Any other graphic is handled by the superclass.
		return super.createLogical(tg);
	}
}
