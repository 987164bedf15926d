package ETree;

import Cvt.Action.DocGrifAbstractAction;
import Cvt.Action.GrifActionMap;
import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.LogLink;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Res.ResIcon;

import ETree.Cmd.ECmdNewETree;
import ETree.Cmd.ECmdOrganisePage;
import ETree.Doc.ELogBarrier;
import ETree.Doc.ELogColumn;
import ETree.Doc.ELogLink;
import ETree.Doc.ELogNode;
import ETree.Doc.ELogSequence;
import ETree.Doc.EToolBarrier;
import ETree.Doc.EToolInitEvt;
import ETree.Doc.EToolLink;
import ETree.Doc.EToolNodeBarrier;
import ETree.Res.InitiatorEventIcon;
import ETree.Res.ResETree;

import Util.Bean.CvtLong;

import java.awt.event.ActionEvent;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Actions of the event tree module: creation of a tree, addition of branches (failures, successes)
 * to the nodes, insertion of barrier columns, display of the tables of the module. The commands
 * are nested here so that the contextual menus (EContextualActionsManager) use them too.
 */
public class EApplActionsCreator {

	/**
	 * Identifiers of the application menus. The contextual menus use their own "etree-"
	 * identifiers for the same commands.
	 */
	public static final String ACTION_NEW_ETREE = "newETree";
	public static final String ACTION_ADD_FAILURE = "addFailure";
	public static final String ACTION_ADD_ALL_FAILURES = "addAllFailures";
	public static final String ACTION_ADD_ALL_FAILURES_AND_SUCCESS = "addAllFailuresAndSuccess";
	public static final String ACTION_INSERT_BARRIER_LEFT = "insertBarrierLeft";
	public static final String ACTION_INSERT_BARRIER_RIGHT = "insertBarrierRight";
	public static final String ACTION_MATRIX_COEFF_EDITION = "matrixCoeffEdition";
	public static final String ACTION_ORGANISE_PAGE = "etreeAutoLayout";

	protected final Appl _appl;
	protected final GrifActionMap _actionMap;

	public EApplActionsCreator(Appl appl, GrifActionMap actionMap) {
		_appl = appl;
		_actionMap = actionMap;
	}

	/**
	 * Adds the actions of the module to the action map.
	 */
	public void createApplActions() {
		_actionMap.addAction(ACTION_NEW_ETREE, new DocGrifAbstractAction(ResETree.MENU_NEW_ETREE,
				new InitiatorEventIcon(16, 16), null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				run(doc, new ECmdNewETree(doc));
			}
		});

		_actionMap.addAction(ACTION_ADD_FAILURE, new DocGrifAbstractAction(ResETree.MENU_ADD_FAILURE, null, null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				// The selection is read when the action fires. Without exactly one suitable node,
				// nothing runs.
				ToolNode node = getSelectedNode(doc);
				if (node != null)
					run(doc, new ECmdAddBranches(doc, node, BranchMode.ONE_FAILURE));
			}
		});

		_actionMap.addAction(ACTION_ADD_ALL_FAILURES, new DocGrifAbstractAction(ResETree.MENU_ADD_ALL_FAILURES, null, null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				ToolNode node = getSelectedNode(doc);
				if (node != null)
					run(doc, new ECmdAddBranches(doc, node, BranchMode.ALL_FAILURES));
			}
		});

		_actionMap.addAction(ACTION_ADD_ALL_FAILURES_AND_SUCCESS, new DocGrifAbstractAction(
				ResETree.MENU_ADD_ALL_FAILURES_AND_SUCCESS, null, null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				ToolNode node = getSelectedNode(doc);
				if (node != null)
					run(doc, new ECmdAddBranches(doc, node, BranchMode.ALL_FAILURES_AND_SUCCESS));
			}
		});

		_actionMap.addAction(ACTION_INSERT_BARRIER_LEFT, new DocGrifAbstractAction(ResETree.MENU_INSERT_BARRIER_LEFT,
				null, null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				EToolBarrier col = getSelectedBarrier(doc);
				if (col != null)
					run(doc, new ECmdInsertBarrier(doc, col, true));
			}
		});

		_actionMap.addAction(ACTION_INSERT_BARRIER_RIGHT, new DocGrifAbstractAction(ResETree.MENU_INSERT_BARRIER_RIGHT,
				null, null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				EToolBarrier col = getSelectedBarrier(doc);
				if (col != null)
					run(doc, new ECmdInsertBarrier(doc, col, false));
			}
		});

		_actionMap.addAction(ACTION_ORGANISE_PAGE, new DocGrifAbstractAction("MENU_EDIT_AUTO_LAYOUT_PAGE", null, null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				run(doc, new ECmdOrganisePage(doc));
			}
		});

		_actionMap.addAction(ACTION_MATRIX_COEFF_EDITION, new DocGrifAbstractAction(ResETree.MENU_NET_COEFFS,
				ResIcon.getIcon("MATRIX_RISK"), null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				_appl.displayFrame(EAppl.PanelInfoConsequenceCoeff);
			}
		});

		addPanelAction("initialEvents", EAppl.PanelInfoInitialEvt, ResETree.MENU_NET_INIT_EVT);
		addPanelAction("barrierLaws", EAppl.PanelInfoBarrier, ResETree.MENU_NET_BARRIER_LAW);
		addPanelAction("sequences", EAppl.PanelInfoSequence, ResETree.MENU_NET_SEQUENCE);
		addPanelAction("consequences", EAppl.PanelInfoConsequence, ResETree.MENU_NET_CONSEQUENCE);
	}

	/**
	 * Registers an action that only opens the frame of panelKey. The document is not used.
	 */
	private void addPanelAction(String actionID, final String panelKey, String label) {
		_actionMap.addAction(actionID, new DocGrifAbstractAction(label, null, null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				_appl.displayFrame(panelKey);
			}
		});
	}

	/**
	 * Does a command and keeps it for the undo when it had an effect.
	 */
	public static void run(Document doc, Command cmd) {
		// Without a document there is no undo list, so the command is not run at all.
		if (doc == null)
			return;
		// A command that ends with no effect is not kept, so an undo never replays an empty step.
		cmd.firstdo();
		if (!cmd.noEffect())
			doc.addCommandUndo(cmd);
	}

	/**
	 * @return the node selected alone (a node of a barrier column or an initiating event), null
	 *         otherwise
	 */
	public static ToolNode getSelectedNode(Document doc) {
		ToolGraph tg = getSingleSelection(doc);
		// A multiple selection or a graph of another kind gives null, and every caller then does
		// nothing.
		return tg instanceof EToolNodeBarrier || tg instanceof EToolInitEvt ? (ToolNode) tg : null;
	}

	/**
	 * @return the barrier column selected alone, null otherwise
	 */
	public static EToolBarrier getSelectedBarrier(Document doc) {
		ToolGraph tg = getSingleSelection(doc);
		return tg instanceof EToolBarrier ? (EToolBarrier) tg : null;
	}

	private static ToolGraph getSingleSelection(Document doc) {
		if (doc == null || doc.getGraphicManager() == null)
			return null;
		List<ToolGraph> tgs = doc.getGraphicManager().getSelectedGraphs();
		// A null or empty selection, or more than one graph, gives null.
		return tgs != null && tgs.size() == 1 ? tgs.get(0) : null;
	}

	// =====================================================================================
	// Commands
	// =====================================================================================

	/** What ECmdAddBranches adds. */
	public enum BranchMode {
		/** one more failure branch to the node */
		ONE_FAILURE,
		/** a failure branch to each node of the sub-tree that has none */
		ALL_FAILURES,
		/** a failure branch and a success branch to each node of the sub-tree lacking them */
		ALL_FAILURES_AND_SUCCESS
	}

	/**
	 * Adds branches to a node of a barrier column, or to the nodes of its sub-tree (of the sub-tree
	 * of an initiating event). Each branch goes through a node in each following barrier column
	 * to a new sequence. The page is laid out again.
	 */
	public static class ECmdAddBranches extends Command {

		private final ToolNode _node;
		private final BranchMode _mode;
		/**
		 * Collects every sub-command that firstdo runs, so undo and redo replay exactly the same
		 * steps.
		 */
		private final CmdArray _cmds;

		public ECmdAddBranches(Document doc, ToolNode node, BranchMode mode) {
			super(doc);
			_node = node;
			_mode = mode;
			_cmds = new CmdArray(doc);
		}

		@Override
		public boolean isUndoable() {
			return true;
		}

		/** @return the types of the branches leaving a node */
		private List<Long> getBranchTypes(ToolNode node) {
			// Links whose logical is not an ELogLink are skipped. In firstdo, type 0 is a success
			// branch and any other type is a failure.
			List<Long> types = new ArrayList<Long>();
			for (ToolLink link : node.getOutGoingLinks()) {
				Logical log = _doc.getMediator().getLogical(link);
				if (log instanceof ELogLink)
					types.add(((ELogLink) log).getSuccessType());
			}
			return types;
		}

		@Override
		public void firstdo() {
			// With no node, or a node without a page, the command ends without effect and is not
			// kept.
			Page page = _node == null ? null : _node.getParentPage();
			if (page == null) {
				withoutEffect = true;
				return;
			}
			if (_mode == BranchMode.ONE_FAILURE) {
				// In this mode, only a barrier node gets a branch. For an initiating event nothing
				// is created, and the command then ends without effect.
				if (_node instanceof EToolNodeBarrier) {
					// The new failure takes the type after the largest one. Branches of types 0, 1
					// and 2 give type 3. With no branch, max stays 0 and the type is 1.
					long max = 0L;
					for (Long type : getBranchTypes(_node))
						max = Math.max(max, type.longValue());
					ECmdNewETree.createBranch(_doc, page, _node, max + 1L, _cmds);
				}
			} else {
				// Breadth-first walk of the sub-tree. The seen set visits each node once, even
				// when several links reach it.
				Deque<ToolNode> queue = new ArrayDeque<ToolNode>();
				Set<ToolNode> seen = new HashSet<ToolNode>();
				queue.add(_node);
				seen.add(_node);
				while (!queue.isEmpty()) {
					ToolNode node = queue.poll();
					if (node instanceof EToolNodeBarrier) {
						List<Long> types = getBranchTypes(node);
						// A success branch has type 0. Any non-zero type counts as a failure.
						boolean success = types.contains(Long.valueOf(0L));
						boolean failure = false;
						for (Long type : types)
							failure |= type.longValue() != 0L;
						// Only a node with no failure at all gets one, of type 1. A node that
						// already has failures keeps them unchanged.
						if (!failure)
							ECmdNewETree.createBranch(_doc, page, node, 1L, _cmds);
						if (!success && _mode == BranchMode.ALL_FAILURES_AND_SUCCESS)
							ECmdNewETree.createBranch(_doc, page, node, 0L, _cmds);
					}
					// Every destination is queued, whatever its kind, so the walk goes through the
					// initiating event and on to the barrier nodes beyond it.
					for (ToolLink link : node.getOutGoingLinks()) {
						ToolNode dst = link.getDestination();
						if (dst != null && seen.add(dst))
							queue.add(dst);
					}
				}
			}
			// Every node already had its branches. There is nothing to lay out or to undo.
			if (_cmds.sizeOfCmds() == 0) {
				withoutEffect = true;
				return;
			}
			// The layout is recorded in _cmds, so it belongs to the same undoable step as the new
			// branches.
			ECmdOrganisePage organise = new ECmdOrganisePage(_doc);
			organise.setCurrentPage(page);
			organise.firstdo();
			_cmds.add(organise);
			_doc.setModified(true);
			refresh();
		}

		@Override
		public void undo() {
			_cmds.undo();
			refresh();
		}

		@Override
		public void redo() {
			_cmds.redo();
			refresh();
		}
	}

	/**
	 * Inserts a barrier column (with a new barrier law) on the left or the right of a barrier
	 * column. Each branch crossing the new column goes through a new node of it, which does not
	 * solicit its barrier.
	 */
	public static class ECmdInsertBarrier extends Command {

		private final EToolBarrier _column;
		private final boolean _left;
		private final CmdArray _cmds;

		public ECmdInsertBarrier(Document doc, EToolBarrier column, boolean left) {
			super(doc);
			_column = column;
			_left = left;
			_cmds = new CmdArray(doc);
		}

		@Override
		public boolean isUndoable() {
			return true;
		}

		/** @return the rank of the column of a node: before all for the initiating events, after all for the sequences */
		private static long getRank(Logical node) {
			// Gives a rank comparable with the barrier orders. A logical that is not a node, a
			// node without a column, and an initiating event rank below every order. A sequence
			// ranks above every order.
			ELogColumn col = node instanceof ELogNode ? ((ELogNode) node).getColumn() : null;
			if (col == null || col.isInitEventColumn())
				return Long.MIN_VALUE;
			if (col.isSequenceColumn())
				return Long.MAX_VALUE;
			return col.getOrder();
		}

		@Override
		public void firstdo() {
			Page page = _column.getParentPage();
			Logical colLog = _doc.getMediator().getLogical(_column);
			if (page == null || !(colLog instanceof ELogBarrier)) {
				withoutEffect = true;
				return;
			}
			long order = ((ELogBarrier) colLog).getOrder();
			// On the left, the new column takes the order of the selected one; on the right, the
			// next order. A selected order 3 gives 3 on the left and 4 on the right.
			long newOrder = _left ? order : order + 1L;

			// the branches crossing the place of the new column
			List<ToolLink> crossing = new ArrayList<ToolLink>();
			for (ToolGraph tg : page) {
				if (!(tg instanceof EToolLink))
					continue;
				ToolLink link = (ToolLink) tg;
				// A link lacking one of its ends is not rerouted.
				if (link.getSource() == null || link.getDestination() == null)
					continue;
				long src = getRank(_doc.getMediator().getLogical(link.getSource()));
				long dst = getRank(_doc.getMediator().getLogical(link.getDestination()));
				if (src < newOrder && newOrder <= dst)
					crossing.add(link);
			}

			// room for the new column
			for (ELogBarrier barrier : ECmdNewETree.getBarriers(_doc, page)) {
				if (barrier.getOrder() >= newOrder) {
					CmdLogChgDataProperty<CvtLong> cmd = new CmdLogChgDataProperty<CvtLong>(_doc, barrier,
							ELogColumn.PROP_ORDER, new CvtLong(barrier.getOrder() + 1L));
					cmd.firstdo();
					_cmds.add(cmd);
				}
			}

			ToolGraph newCol = ECmdNewETree.createBarrierColumn(_doc, page, newOrder, _cmds);
			// The order shifts already done are undone, so a failed creation leaves the orders as
			// they were.
			if (newCol == null) {
				_cmds.undo();
				withoutEffect = true;
				return;
			}
			ELogBarrier newBarrier = (ELogBarrier) _doc.getMediator().getLogical(newCol);

			// Each crossing link is cut in two. It now ends on a new node of the new column, and a
			// new link of type 0 goes from that node to the old destination.
			for (ToolLink link : crossing) {
				ToolNode dst = link.getDestination();
				EToolNodeBarrier node = new EToolNodeBarrier();
				ECmdNewETree.createNode(_doc, page, node, newBarrier, _cmds);
				CmdRetargetLink retarget = new CmdRetargetLink(_doc, link, node);
				retarget.firstdo();
				_cmds.add(retarget);
				ELogLink newLink = ECmdNewETree.createLink(_doc, page, node, dst, 0L, _cmds);
				Logical dstLog = _doc.getMediator().getLogical(dst);
				// A sequence refers through "RefLink" to the link reaching it. That reference must
				// move to the new link, which now ends on the sequence.
				if (dstLog instanceof ELogSequence) {
					CmdLogModifierFormatLogical cmdRef = new CmdLogModifierFormatLogical(_doc, dstLog, "RefLink", newLink);
					cmdRef.firstdo();
					_cmds.add(cmdRef);
				}
			}

			ECmdOrganisePage organise = new ECmdOrganisePage(_doc);
			organise.setCurrentPage(page);
			organise.firstdo();
			_cmds.add(organise);
			_doc.setModified(true);
			refresh();
		}

		@Override
		public void undo() {
			_cmds.undo();
			refresh();
		}

		@Override
		public void redo() {
			_cmds.redo();
			refresh();
		}
	}

	/**
	 * Gives another destination to a link, for its graphic and its logical.
	 */
	public static class CmdRetargetLink extends Command {

		private final ToolLink _link;
		private final ToolNode _oldDst;
		private final ToolNode _newDst;

		public CmdRetargetLink(Document doc, ToolLink link, ToolNode newDst) {
			super(doc);
			_link = link;
			// The old destination is taken at construction, so the command must be built before
			// the link is moved.
			_oldDst = link.getDestination();
			_newDst = newDst;
		}

		@Override
		public boolean isUndoable() {
			return true;
		}

		/**
		 * Moves the graphic link from one node to another, then reconnects its logical with the
		 * same source. Undo calls it with the two nodes swapped.
		 */
		private void connect(ToolNode from, ToolNode to) {
			ToolNode src = _link.getSource();
			if (from != null)
				from.detach(_link);
			_link.setConnect(src, to);
			if (to != null)
				to.attach(_link, true);
			Logical log = _doc.getMediator().getLogical(_link);
			Logical dstLog = to == null ? null : _doc.getMediator().getLogical(to);
			// The logical is reconnected only when the new end has a LogNode logical. Otherwise
			// only the graphic moves.
			if (log instanceof LogLink && dstLog instanceof LogNode) {
				LogLink logLink = (LogLink) log;
				LogNode logSrc = logLink.getSrc();
				logLink.detach();
				logLink.setConnect(logSrc, (LogNode) dstLog);
				logLink.attach();
			}
			// Done after the move, so the link is redrawn at its new place.
			_link.updateRessources(null);
			addClipArea(_link);
			_doc.setModified(true);
		}

		@Override
		public void firstdo() {
			connect(_oldDst, _newDst);
		}

		@Override
		public void undo() {
			connect(_newDst, _oldDst);
			refresh();
		}

		@Override
		public void redo() {
			connect(_oldDst, _newDst);
			refresh();
		}
	}
}
