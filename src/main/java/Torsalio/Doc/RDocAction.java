package Torsalio.Doc;

import Bool.Doc.BoolDocumentAction;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;

import java.util.Iterator;

/**
 * Commands of the menus of a Torsalio document that depend on the document content: the change of
 * direction of the selected links, and the removal of all the sources or all the targets.
 * @see RDoc
 */
public class RDocAction extends BoolDocumentAction {

	public RDocAction(Document document) {
		super(document);
	}

	/**
	 * Updates the enabled commands of the menu bar.
	 */
	@Override
	public void modifEnabledCommand() {
		super.modifEnabledCommand();
		Document doc = getDoc();
		// A read-only document stops here, so the link and source/target commands are left as the
		// superclass set them.
		if (doc.isReadOnly())
			return;
		Appl appl = getAppl();
		// When there is no current mode, it counts as creation mode.
		boolean create = appl.getCurrentMode() == null || appl.getCurrentMode().isCreateMode();

		// the direction of links can be changed only if a link is selected
		boolean withLink = false;
		for (ToolGraph graph : getGraphicManager().getSelectedGraphs()) {
			if (graph instanceof RToolLink) {
				withLink = true;
				break;
			}
		}
		appl.setEnabledCommand("link-bidir", create && withLink);
		appl.setEnabledCommand("link-unidir", create && withLink);

		// sources and targets can be removed only if some node is one
		boolean withSrc = false;
		boolean withTgt = false;
		Iterator<? extends Logical> nodes = doc.getLogicalManager().iterator(30);
		// The scan stops as soon as both a source and a target have been found.
		while (nodes.hasNext() && !(withSrc && withTgt)) {
			Logical node = nodes.next();
			withSrc |= node.isBoolProperty(RLogNode.PROP_SRC);
			withTgt |= node.isBoolProperty(RLogNode.PROP_TGT);
		}
		appl.setEnabledCommand("removeSources", create && withSrc);
		appl.setEnabledCommand("removeTargets", create && withTgt);
	}
}
