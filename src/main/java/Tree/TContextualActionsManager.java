/*
 * Chooses and builds the fault tree contextual menus. getContextMenuID maps the clicked graphs to
 * one of the four menu IDs, leaving any other case to the parent class; createPopup fills the
 * popup for that ID from named actions and menu items; createAction supplies the two tree-specific
 * actions, and updateAction enables them for the current selection and document state. Both
 * actions run their command with firstdo and add it to the undo list only when it had an effect.
 */
package Tree;

import Bool.BoolContextualActionsManager;

import Cvt.Action.ContextualGrifAbstractAction;
import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;
import Cvt.Res.ResIcon;

import Tree.Cmd.TCmdOrganisePage;
import Tree.Doc.TReportNode;
import Tree.Doc.ToolEvent;
import Tree.Doc.ToolGate;
import Tree.Res.ResTree;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JPopupMenu;

/**
 * Contextual menus of the fault trees: the menus of a gate (with the grouping of its sub-tree in a
 * page of its own), of an event, of the shortcuts and of a selection of several nodes (with the
 * automatic layout of their trees).
 * @see Tree.Doc.TDoc
 */
public class TContextualActionsManager extends BoolContextualActionsManager {

	/** Menu of one gate */
	public static final int SELECT_GATE = 13;
	/** Menu of one event */
	public static final int SELECT_EVENT = 14;
	/** Menu of one shortcut */
	public static final int SELECT_SHORTCUT = 15;
	/** Menu of several gates and events */
	public static final int SELECT_NODES = 16;

	/** Action grouping the sub-tree of a gate in a page of its own */
	public static final String ACTION_GROUP_SUB_SYSTEM = "groupSubSystem";
	/** Action laying out the trees of the selection */
	public static final String ACTION_AUTO_LAYOUT = "treeAutoLayout";

	public TContextualActionsManager(Appl appl) {
		super(appl);
	}

	@Override
	protected Integer getContextMenuID(List<ToolGraph> graphs) {
		// A single gate, event or shortcut gets its own menu; any other single graph falls through
		// to the parent's choice.
		if (graphs.size() == 1) {
			ToolGraph tg = graphs.get(0);
			if (tg instanceof ToolGate)
				return SELECT_GATE;
			if (tg instanceof ToolEvent)
				return SELECT_EVENT;
			if (tg instanceof TReportNode)
				return SELECT_SHORTCUT;
		}
		if (graphs.size() > 1) {
			boolean nodes = true;
			for (ToolGraph tg : graphs) {
				// Links count as nodes here, so two gates and the link between them get
				// SELECT_NODES; one graph of any other type sends the whole selection to the
				// parent's choice.
				if (!(tg instanceof ToolGate || tg instanceof ToolEvent || tg instanceof TReportNode
						|| tg instanceof ToolLink)) {
					nodes = false;
					break;
				}
			}
			if (nodes)
				return SELECT_NODES;
		}
		return super.getContextMenuID(graphs);
	}

	@Override
	protected JPopupMenu createPopup(Integer menuID) {
		JPopupMenu popup = createPopupMenu();
		// Gate and event menus share one case; the menuID tests inside add the grouping and layout
		// actions for gates only and the ccf and comp items for events only.
		switch (menuID) {
		case SELECT_GATE:
		case SELECT_EVENT:
			popup.add(getAction("cut"));
			popup.add(getAction("copy"));
			popup.add(getAction("pasteAndRenum"));
			popup.add(getAction("remove"));
			popup.addSeparator();
			popup.add(createMenuItem("position"));
			popup.add(getAction("changePage"));
			popup.add(getAction("reportNavigate"));
			if (menuID == SELECT_GATE) {
				popup.add(getAction(ACTION_GROUP_SUB_SYSTEM));
				popup.add(getAction(ACTION_AUTO_LAYOUT));
			}
			popup.addSeparator();
			popup.add(createMenuItem("rmkDimMenu"));
			popup.add(createMenuItem("font"));
			popup.addSeparator();
			if (menuID == SELECT_EVENT) {
				popup.add(createMenuItem("ccf"));
				popup.add(createMenuItem("comp"));
				popup.addSeparator();
			}
			popup.add(createMenuItem("observed"));
			popup.add(createMenuItem("curves-from-nodes"));
			popup.addSeparator();
			popup.add(getAction("copy-from-log"));
			popup.add(getAction("property"));
			break;

		// A shortcut menu has no paste, font or computation entries, and offers reportPermute
		// where nodes offer reportNavigate.
		case SELECT_SHORTCUT:
			popup.add(getAction("cut"));
			popup.add(getAction("copy"));
			popup.add(getAction("remove"));
			popup.addSeparator();
			popup.add(createMenuItem("position"));
			popup.add(getAction("changePage"));
			popup.add(getAction("reportPermute"));
			popup.addSeparator();
			popup.add(createMenuItem("rmkDimMenu"));
			popup.add(getAction("property"));
			break;

		case SELECT_NODES:
			popup.add(getAction("cut"));
			popup.add(getAction("copy"));
			popup.add(getAction("pasteAndRenum"));
			popup.add(getAction("remove"));
			popup.addSeparator();
			popup.add(createMenuItem("glue"));
			popup.add(createMenuItem("position"));
			popup.add(createMenuItem("align"));
			popup.add(createMenuItem("align2"));
			popup.add(getAction("changePage"));
			popup.add(getAction(ACTION_AUTO_LAYOUT));
			popup.addSeparator();
			popup.add(createMenuItem("rmkDimMenu"));
			popup.add(createMenuItem("font"));
			popup.addSeparator();
			popup.add(createMenuItem("ccf"));
			popup.add(createMenuItem("comp"));
			popup.addSeparator();
			popup.add(createMenuItem("observed"));
			popup.add(createMenuItem("curves-from-nodes"));
			popup.addSeparator();
			popup.add(getAction("copy-from-log"));
			popup.add(createMenuItem("multiEdit"));
			break;

		// IDs not handled here, including the parent's own, are built by the parent, and the popup
		// created above is discarded.
		default:
			return super.createPopup(menuID);
		}
		return popup;
	}

	@Override
	protected GrifAbstractAction createAction(String actionID) {
		if (ACTION_GROUP_SUB_SYSTEM.equals(actionID)) {
			return new ContextualGrifAbstractAction(ResTree.MENU_TOOLS_GROUP_SUB_SYSTEM, ResIcon.getIcon("GROUP"), null) {
				@Override
				public void actionPerformed(Document doc, ActionEvent ae) {
					ToolGraph first = getFirst();
					// The action works on the first selected graph only, so it re-checks that this
					// graph is a gate and otherwise does nothing.
					if (!(first instanceof ToolGate))
						return;
					TCmdGroupSubSytem cmd = new TCmdGroupSubSytem(doc, (ToolGate) first);
					cmd.firstdo();
					// A command that changed nothing is not added, so undo never steps over an
					// empty change.
					if (!cmd.noEffect())
						doc.addCommandUndo(cmd);
				}
			};
		}
		if (ACTION_AUTO_LAYOUT.equals(actionID)) {
			return new ContextualGrifAbstractAction("MENU_EDIT_AUTO_LAYOUT_PAGE", null, null) {
				@Override
				public void actionPerformed(Document doc, ActionEvent ae) {
					TCmdOrganisePage cmd = new TCmdOrganisePage(doc);
					// The whole selection is handed to the layout command, not just the first
					// graph, so several trees are laid out in one undoable step.
					cmd.setSelected(getSelection());
					cmd.firstdo();
					if (!cmd.noEffect())
						doc.addCommandUndo(cmd);
				}
			};
		}
		return super.createAction(actionID);
	}

	@Override
	protected void updateAction(Integer contextID, List<ToolGraph> tgs, MouseEvent e) {
		super.updateAction(contextID, tgs, e);
		// modif is false when there is no document or it is read-only, which disables both actions
		// whatever the selection.
		boolean modif = _appl.getDocument() != null && !_appl.getDocument().isReadOnly();
		// Grouping needs exactly one gate, matching the check in its actionPerformed; layout needs
		// only a non-empty selection, for example a lone event or shortcut.
		getAction(ACTION_GROUP_SUB_SYSTEM).setEnabled(modif && tgs.size() == 1 && tgs.get(0) instanceof ToolGate);
		getAction(ACTION_AUTO_LAYOUT).setEnabled(modif && !tgs.isEmpty());
	}
}
