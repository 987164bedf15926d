/*
 * Builds the right-click menus of the event tree editor and the actions in them. getContextMenuID
 * maps a single selected graphic to a menu ID, createPopup fills a popup for that ID with actions
 * fetched by name through getAction, and createAction builds the event-tree actions for those
 * names. updateAction sets their enabled state from the document's read-only flag and the
 * selection. Each action wraps a command and hands it to EApplActionsCreator.run with the current
 * document. IDs and action names this class does not handle fall through to the boolean manager.
 */
package ETree;

import Bool.BoolContextualActionsManager;

import Cvt.Action.ContextualGrifAbstractAction;
import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;

import ETree.Cmd.ECmdChangeBarrier;
import ETree.Cmd.ECmdOrganisePage;
import ETree.Doc.EToolBarrier;
import ETree.Doc.EToolColumn;
import ETree.Doc.EToolInitEvt;
import ETree.Doc.EToolNodeBarrier;
import ETree.Doc.EToolSequence;
import ETree.EApplActionsCreator.BranchMode;
import ETree.EApplActionsCreator.ECmdAddBranches;
import ETree.EApplActionsCreator.ECmdInsertBarrier;
import ETree.Res.ResETree;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JPopupMenu;

/**
 * Contextual menus of the event trees: the menus of an initiating event, of a node of a barrier
 * column (with the addition of branches), of a barrier column (with the insertion of columns and
 * the change of its barrier law) and of a sequence.
 */
public class EContextualActionsManager extends BoolContextualActionsManager {

	/** Menu of one initiating event */
	public static final int SELECT_INIT_EVT = 13;
	/** Menu of one node of a barrier column */
	public static final int SELECT_NODE_BARRIER = 14;
	/** Menu of one barrier column */
	public static final int SELECT_BARRIER = 15;
	/** Menu of one sequence */
	public static final int SELECT_SEQUENCE = 16;
	/** Menu of another column */
	public static final int SELECT_COLUMN = 17;

	/**
	 * Action names are the keys shared by createPopup, createAction and updateAction, so a name
	 * added or renamed here must match in all three places.
	 */
	public static final String ACTION_ADD_FAILURE = "etree-addFailure";
	public static final String ACTION_ADD_ALL_FAILURES = "etree-addAllFailures";
	public static final String ACTION_ADD_ALL_FAILURES_AND_SUCCESS = "etree-addAllFailuresAndSuccess";
	public static final String ACTION_INSERT_BARRIER_LEFT = "etree-insertBarrierLeft";
	public static final String ACTION_INSERT_BARRIER_RIGHT = "etree-insertBarrierRight";
	public static final String ACTION_CHANGE_BARRIER = "changeBarrier";
	public static final String ACTION_AUTO_LAYOUT = "etree-autoLayout";

	/**
	 * The application goes to the boolean manager; updateAction later reads the current document
	 * through its _appl field.
	 */
	public EContextualActionsManager(Appl appl) {
		super(appl);
	}

	@Override
	protected Integer getContextMenuID(List<ToolGraph> graphs) {
		// An event-tree menu is chosen only for a selection of exactly one graphic; a null, empty
		// or multiple selection gets the boolean manager's menu.
		if (graphs != null && graphs.size() == 1) {
			ToolGraph tg = graphs.get(0);
			// The tests run in order and the first match wins, so a graphic that is an instance of
			// several of these classes gets the earliest ID.
			if (tg instanceof EToolInitEvt)
				return SELECT_INIT_EVT;
			if (tg instanceof EToolNodeBarrier)
				return SELECT_NODE_BARRIER;
			if (tg instanceof EToolBarrier)
				return SELECT_BARRIER;
			if (tg instanceof EToolSequence)
				return SELECT_SEQUENCE;
			if (tg instanceof EToolColumn)
				return SELECT_COLUMN;
		}
		return super.getContextMenuID(graphs);
	}

	@Override
	protected JPopupMenu createPopup(Integer menuID) {
		JPopupMenu popup = createPopupMenu();
		// menuID is unboxed here, so it must not be null.
		switch (menuID.intValue()) {
		// Only the initiating-event menu carries the boolean submenus and the law preprocessing
		// action taken from the parent manager.
		case SELECT_INIT_EVT:
			popup.add(getAction(ACTION_ADD_ALL_FAILURES));
			popup.add(getAction(ACTION_ADD_ALL_FAILURES_AND_SUCCESS));
			popup.add(getAction(ACTION_AUTO_LAYOUT));
			popup.addSeparator();
			popup.add(getAction("remove"));
			popup.add(getAction("changePage"));
			popup.addSeparator();
			popup.add(createMenuItem("font"));
			popup.addSeparator();
			popup.add(createMenuItem(MENU_CCF));
			popup.add(createMenuItem(MENU_COMP));
			popup.add(createMenuItem(MENU_INITIATOR));
			popup.add(createMenuItem(MENU_OBSERVED));
			popup.add(createMenuItem(MENU_CURVES_FROM_NODES));
			popup.addSeparator();
			popup.add(getAction(ACTION_LAW_PREPROC));
			popup.addSeparator();
			popup.add(getAction("copy-from-log"));
			popup.add(getAction("property"));
			break;

		case SELECT_NODE_BARRIER:
			// The single-failure action appears only in this menu; updateAction enables it only
			// for a barrier node, while the two "all failures" actions are also enabled for an
			// initiating event.
			popup.add(getAction(ACTION_ADD_FAILURE));
			popup.add(getAction(ACTION_ADD_ALL_FAILURES));
			popup.add(getAction(ACTION_ADD_ALL_FAILURES_AND_SUCCESS));
			popup.add(getAction(ACTION_AUTO_LAYOUT));
			popup.addSeparator();
			popup.add(getAction("remove"));
			popup.addSeparator();
			popup.add(getAction("property"));
			break;

		// Column insertion and barrier change appear only here, matching the EToolBarrier checks
		// in their actions and in updateAction.
		case SELECT_BARRIER:
			popup.add(getAction(ACTION_INSERT_BARRIER_LEFT));
			popup.add(getAction(ACTION_INSERT_BARRIER_RIGHT));
			popup.add(getAction(ACTION_CHANGE_BARRIER));
			popup.addSeparator();
			popup.add(getAction("remove"));
			popup.addSeparator();
			popup.add(createMenuItem("font"));
			popup.add(getAction("property"));
			break;

		case SELECT_SEQUENCE:
			popup.add(getAction(ACTION_AUTO_LAYOUT));
			popup.addSeparator();
			popup.add(getAction("remove"));
			popup.addSeparator();
			popup.add(createMenuItem("font"));
			popup.add(createMenuItem(MENU_CURVES_FROM_NODES));
			popup.addSeparator();
			popup.add(getAction("copy-from-log"));
			popup.add(getAction("property"));
			break;

		case SELECT_COLUMN:
			popup.add(getAction(ACTION_AUTO_LAYOUT));
			popup.addSeparator();
			popup.add(createMenuItem("font"));
			popup.add(getAction("property"));
			break;

		default:
			// For any other ID the popup made above is dropped and the parent's popup is returned
			// instead.
			return super.createPopup(menuID);
		}
		return popup;
	}

	/**
	 * Adds branches from the first selected graphic in the given mode; if that graphic is not a
	 * ToolNode, the click does nothing.
	 */
	private GrifAbstractAction createBranchAction(String label, final BranchMode mode) {
		return new ContextualGrifAbstractAction(label, null, null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				ToolGraph first = getFirst();
				if (first instanceof ToolNode)
					EApplActionsCreator.run(doc, new ECmdAddBranches(doc, (ToolNode) first, mode));
			}
		};
	}

	/**
	 * left set to true inserts a barrier column to the left of the selected one, false to the
	 * right; if the first selected graphic is not an EToolBarrier, nothing happens.
	 */
	private GrifAbstractAction createInsertAction(String label, final boolean left) {
		return new ContextualGrifAbstractAction(label, null, null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				ToolGraph first = getFirst();
				if (first instanceof EToolBarrier)
					EApplActionsCreator.run(doc, new ECmdInsertBarrier(doc, (EToolBarrier) first, left));
			}
		};
	}

	/**
	 * Returns a new action for an event-tree action name and leaves any other name to the boolean
	 * manager.
	 */
	@Override
	protected GrifAbstractAction createAction(String actionID) {
		if (ACTION_ADD_FAILURE.equals(actionID))
			return createBranchAction(ResETree.MENU_ADD_FAILURE, BranchMode.ONE_FAILURE);
		if (ACTION_ADD_ALL_FAILURES.equals(actionID))
			return createBranchAction(ResETree.MENU_ADD_ALL_FAILURES, BranchMode.ALL_FAILURES);
		if (ACTION_ADD_ALL_FAILURES_AND_SUCCESS.equals(actionID))
			return createBranchAction(ResETree.MENU_ADD_ALL_FAILURES_AND_SUCCESS, BranchMode.ALL_FAILURES_AND_SUCCESS);
		if (ACTION_INSERT_BARRIER_LEFT.equals(actionID))
			return createInsertAction(ResETree.MENU_INSERT_BARRIER_LEFT, true);
		if (ACTION_INSERT_BARRIER_RIGHT.equals(actionID))
			return createInsertAction(ResETree.MENU_INSERT_BARRIER_RIGHT, false);
		if (ACTION_CHANGE_BARRIER.equals(actionID)) {
			return new ContextualGrifAbstractAction(ResETree.MENU_CHANGE_BARRIER, null, null) {
				@Override
				public void actionPerformed(Document doc, ActionEvent ae) {
					ECmdChangeBarrier cmd = new ECmdChangeBarrier(doc);
					// Unlike the branch and insert actions, the barrier change command gets the
					// whole selection, not only its first graphic.
					cmd.setSelected(getSelection());
					EApplActionsCreator.run(doc, cmd);
				}
			};
		}
		if (ACTION_AUTO_LAYOUT.equals(actionID)) {
			// The label is given as a literal resource key; the layout command acts on the whole
			// document page and ignores the selection.
			return new ContextualGrifAbstractAction("MENU_EDIT_AUTO_LAYOUT_PAGE", null, null) {
				@Override
				public void actionPerformed(Document doc, ActionEvent ae) {
					EApplActionsCreator.run(doc, new ECmdOrganisePage(doc));
				}
			};
		}
		return super.createAction(actionID);
	}

	@Override
	protected void updateAction(Integer contextID, List<ToolGraph> tgs, MouseEvent e) {
		// The parent updates its own actions first; the lines below then set the state of the
		// event-tree actions.
		super.updateAction(contextID, tgs, e);
		Document doc = _appl.getDocument();
		// With no open document, or a read-only one, every event-tree action is disabled.
		boolean modif = doc != null && !doc.isReadOnly();
		// With a multiple selection tg is null, and instanceof is false for null, so each
		// selection-dependent action is disabled, while auto layout depends only on modif.
		ToolGraph tg = tgs != null && tgs.size() == 1 ? tgs.get(0) : null;
		getAction(ACTION_ADD_FAILURE).setEnabled(modif && tg instanceof EToolNodeBarrier);
		// Adding all failures, with or without success, works from a barrier node or from the
		// initiating event.
		boolean node = tg instanceof EToolNodeBarrier || tg instanceof EToolInitEvt;
		getAction(ACTION_ADD_ALL_FAILURES).setEnabled(modif && node);
		getAction(ACTION_ADD_ALL_FAILURES_AND_SUCCESS).setEnabled(modif && node);
		getAction(ACTION_INSERT_BARRIER_LEFT).setEnabled(modif && tg instanceof EToolBarrier);
		getAction(ACTION_INSERT_BARRIER_RIGHT).setEnabled(modif && tg instanceof EToolBarrier);
		getAction(ACTION_CHANGE_BARRIER).setEnabled(modif && tg instanceof EToolBarrier);
		getAction(ACTION_AUTO_LAYOUT).setEnabled(modif);
	}
}
