package Tree.Doc;

import Bool.Doc.BoolDocumentAction;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;

import java.util.List;

/**
 * Commands of the menus of a fault tree document that depend on the selection: grouping a
 * sub-tree needs one selected gate, moving events to the page or creating shortcuts needs selected
 * events or gates.
 * @see TDoc
 */
public class TDocAction extends BoolDocumentAction {

	public TDocAction(Document document) {
		super(document);
	}

	@Override
	public void modifEnabledCommand() {
		super.modifEnabledCommand();
		Document doc = getDoc();
		Appl appl = getAppl();
		if (appl == null || getGraphicManager() == null)
			return;
		// Commands that change the tree need a writable document and either no current mode or a
		// create mode.
		boolean modif = !doc.isReadOnly()
				&& (appl.getCurrentMode() == null || appl.getCurrentMode().isCreateMode());
		List<ToolGraph> graphs = getGraphicManager().getSelectedGraphs();
		int nbGates = 0;
		boolean others = false;
		if (graphs != null) {
			for (ToolGraph graph : graphs) {
				// Links do not count; any other selected graph that is not a gate disables
				// grouping.
				if (graph instanceof ToolGate)
					nbGates++;
				else if (!graph.isLink())
					others = true;
			}
		}
		// Grouping needs exactly one gate and nothing else but links.
		appl.setEnabledCommand("groupSubSystem", modif && nbGates == 1 && !others);
		appl.setEnabledCommand("autoLayout", modif);
	}
}
