package TalveVel.Doc;

import Bool.Doc.BoolDocumentAction;

import Cvt.Appl;
import Cvt.Bloc.BlocContextualActionsManager;
import Cvt.Bloc.ToolBLink;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;

import java.util.Iterator;
import java.util.List;

/**
 * Commands of the menus of a block diagram that depend on the document: the routing of the
 * selected links (automatic or manual), the grouping of the selection in a sub-system, the removal
 * of all the sources or all the targets.
 * @see BDoc
 */
public class BDocAction extends BoolDocumentAction {

	public BDocAction(Document document) {
		super(document);
	}

	/**
	 * Updates the enabled commands of the menu bar.
	 */
	@Override
	public void modifEnabledCommand() {
		super.modifEnabledCommand();
		Document doc = getDoc();
		// In a read-only document, the state left by the base class is kept for these commands.
		if (doc.isReadOnly())
			return;
		Appl appl = getAppl();
		// No current mode counts as create mode.
		boolean create = appl.getCurrentMode() == null || appl.getCurrentMode().isCreateMode();

		// routing of links: automatic when a manual link is selected, manual when an automatic one
		boolean manualLink = false;
		boolean autoLink = false;
		List<ToolGraph> graphs = getGraphicManager().getSelectedGraphs();
		for (ToolGraph graph : graphs) {
			if (graph instanceof ToolBLink) {
				// A selection mixing both kinds sets both flags, so both routing commands are
				// enabled.
				boolean auto = ((ToolBLink) graph).isAutoPoint();
				autoLink |= auto;
				manualLink |= !auto;
			}
		}
		appl.setEnabledCommand(BlocContextualActionsManager.ACTION_LINK_AUTO, create && manualLink);
		appl.setEnabledCommand(BlocContextualActionsManager.ACTION_LINK_MANUAL, create && autoLink);
		appl.setEnabledCommand(BlocContextualActionsManager.ACTION_GROUP_SUB_SYS_CREATE_FROM_SELECTION,
				create && !graphs.isEmpty());

		// sources and targets can be removed only if some bloc is one
		boolean withSrc = false;
		boolean withTgt = false;
		Iterator<? extends Logical> blocs = doc.getLogicalManager().iterator(20);
		// Stops as soon as both a source and a target have been found.
		while (blocs.hasNext() && !(withSrc && withTgt)) {
			Logical bloc = blocs.next();
			withSrc |= bloc.isBoolProperty("Src");
			withTgt |= bloc.isBoolProperty("Tgt");
		}
		appl.setEnabledCommand("removeSources", create && withSrc);
		appl.setEnabledCommand("removeTargets", create && withTgt);
	}
}
