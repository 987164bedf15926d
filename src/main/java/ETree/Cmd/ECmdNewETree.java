package ETree.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdCreateLink;
import Cvt.Cmd.CmdCreateNode;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.CmdPageNew;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.DataManagerTypes;
import Cvt.Logical.Logical;

import ETree.Doc.ELogBarrier;
import ETree.Doc.ELogBarrierLaw;
import ETree.Doc.ELogColumn;
import ETree.Doc.ELogLink;
import ETree.Doc.ELogNode;
import ETree.Doc.EToolBarrier;
import ETree.Doc.EToolColumn;
import ETree.Doc.EToolInitEvt;
import ETree.Doc.EToolInitEvtColumn;
import ETree.Doc.EToolLink;
import ETree.Doc.EToolNodeBarrier;
import ETree.Doc.EToolSequence;
import ETree.Res.ResETree;

import Util.Bean.CvtLong;
import Util.Swing.CvtOptionPane;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Creation of a new event tree on the current page (on a new event-tree page when the current page
 * is a page of another model, in a multi-model document): the column of the initiating event, a
 * barrier column with a new barrier law, the column of the sequences, the initiating event and its
 * single branch through the barrier column to a first sequence. A page holds one event tree only.
 * <p>
 * The static methods build the parts of a tree (columns, nodes, branches) for the other commands.
 */
public class ECmdNewETree extends Command {

	private final CmdArray _cmds;

	public ECmdNewETree(Document doc) {
		super(doc);
		_cmds = new CmdArray(doc);
	}

	@Override
	public boolean isUndoable() {
		return true;
	}

	@Override
	public void firstdo() {
		// On a page of another model, a new event-tree page is created and the tree goes there;
		// the page command is the first one in _cmds.
		if (_page.getMngType() != DataManagerTypes.ETREE) {
			CmdPageNew pageNew = new CmdPageNew(_doc, true);
			pageNew.setDefaultType(DataManagerTypes.ETREE);
			pageNew.firstdo();
			if (pageNew.noEffect()) {
				withoutEffect = true;
				return;
			}
			_cmds.add(pageNew);
			_page = pageNew.getNewPage();
		}
		Page page = _page;
		// One tree per page: an existing initiating event stops the command with a message.
		for (ToolGraph tg : page) {
			if (tg instanceof EToolInitEvt) {
				CvtOptionPane.showMessageDialog(_doc.getAppl().getCurrentModal(),
						ResETree.getString(ResETree.VERIFY_ETREE_ALREADY_EXISTS));
				withoutEffect = true;
				return;
			}
		}

		// Column orders: initiating event 0, barrier 1, sequences Integer.MAX_VALUE, so the
		// sequence column stays after any barrier column added later.
		EToolColumn ieCol = createColumn(_doc, page, new EToolInitEvtColumn(), new ELogColumn(ELogColumn.INIT_EVENT_COLUMN), 0L, _cmds);
		EToolColumn barrierCol = createBarrierColumn(_doc, page, 1L, _cmds);
		// Without a barrier law the commands already done, the initiating event column and any new
		// page, are undone.
		if (barrierCol == null) {
			_cmds.undo();
			withoutEffect = true;
			return;
		}
		createColumn(_doc, page, new EToolSequence.EToolSequenceColumn(), new ELogColumn(ELogColumn.SEQUENCE_COLUMN),
				Integer.MAX_VALUE, _cmds);

		EToolInitEvt ie = new EToolInitEvt();
		createNode(_doc, page, ie, (ELogColumn) _doc.getMediator().getLogical(ieCol), _cmds);
		// The branch of the initiating event crosses the one barrier column to a first sequence,
		// with success type 0.
		createBranch(_doc, page, ie, 0L, _cmds);

		ECmdOrganisePage organise = new ECmdOrganisePage(_doc);
		organise.firstdo();
		// Always kept, unlike in the other commands that lay out the page.
		_cmds.add(organise);
		_doc.setModified(true);
		refresh();
	}

	@Override
	public void undo() {
		_cmds.undo();
		// the page of the tree may be removed: the commands undone show their page
		refresh(false);
	}

	@Override
	public void redo() {
		_cmds.redo();
		refresh();
	}

	// ---------------------------------------------------------------------------------------
	// Construction of the parts of a tree
	// ---------------------------------------------------------------------------------------

	/**
	 * Creates a column.
	 * @param doc the document
	 * @param page the page of the tree
	 * @param tool the graphic of the column
	 * @param log its logical
	 * @param order its rank from the left
	 * @param cmds receives the commands done
	 * @return the graphic of the column
	 */
	public static EToolColumn createColumn(Document doc, Page page, EToolColumn tool, ELogColumn log, long order,
			CmdArray cmds) {
		// The order is set on the logical before the node is created.
		log.setProperty(ELogColumn.PROP_ORDER, new CvtLong(order));
		// Placed at 0,0: the layout of the page places the columns.
		tool.setCoord(new Point2D.Double(0, 0));
		CmdCreateNode cmd = new CmdCreateNode(doc, tool, log);
		cmd.setCurrentPage(page);
		cmd.firstdo();
		cmds.add(cmd);
		// Left unselected, as are the nodes and branches created here.
		doc.getGraphicManager().setSelected(tool, false);
		return tool;
	}

	/**
	 * Creates a barrier column with a new barrier law.
	 * @return the graphic of the column, null when the barrier law could not be created
	 */
	public static EToolColumn createBarrierColumn(Document doc, Page page, long order, CmdArray cmds) {
		ECmdCreateBarrierLaw cmdLaw = new ECmdCreateBarrierLaw(doc);
		cmdLaw.firstdo();
		if (cmdLaw.noEffect())
			return null;
		cmds.add(cmdLaw);
		ELogBarrier barrier = new ELogBarrier();
		EToolColumn tool = createColumn(doc, page, new EToolBarrier(), barrier, order, cmds);
		ELogBarrierLaw law = cmdLaw.getCreatedLog();
		// The new column refers to the new law through its boolean reference.
		CmdLogModifierFormatLogical cmdRef = new CmdLogModifierFormatLogical(doc, barrier, ELogBarrier.PROP_BOOLREF, law);
		cmdRef.firstdo();
		cmds.add(cmdRef);
		return tool;
	}

	/**
	 * Creates a node in a column.
	 * @param doc the document
	 * @param page the page of the tree
	 * @param tool the graphic of the node
	 * @param column the column of the node
	 * @param cmds receives the commands done
	 * @return the logical of the node
	 */
	public static ELogNode createNode(Document doc, Page page, ToolNode tool, ELogColumn column, CmdArray cmds) {
		tool.setCoord(new Point2D.Double(0, 0));
		CmdCreateNode cmd = new CmdCreateNode(doc, tool);
		cmd.setCurrentPage(page);
		cmd.firstdo();
		cmds.add(cmd);
		doc.getGraphicManager().setSelected(tool, false);
		ELogNode node = (ELogNode) cmd.getCreatedLog();
		// A null column, e.g. a page without a sequence column, leaves the node without a column.
		if (column != null) {
			CmdLogModifierFormatLogical cmdCol = new CmdLogModifierFormatLogical(doc, node, ELogNode.PROP_COLUMN, column);
			cmdCol.firstdo();
			cmds.add(cmdCol);
		}
		return node;
	}

	/**
	 * Creates a branch between two nodes.
	 * @param successType 0 for the success, 1, 2... for the failures
	 * @return the logical of the branch
	 */
	public static ELogLink createLink(Document doc, Page page, ToolNode src, ToolNode dst, long successType,
			CmdArray cmds) {
		EToolLink link = new EToolLink();
		link.setParentDoc(doc);
		link.setParentPage(page);
		link.setConnect(src, dst);
		ELogLink log = new ELogLink();
		log.setProperty(ELogLink.PROP_SUCCESS_TYPE, new CvtLong(successType));
		// Number: the last branch ID in use plus one; the name comes from its export ID.
		log.setProperty(Logical.PROP_ID, new CvtLong(doc.getLogicalManager().getLastIDSpace(ELogLink.DATA_TYPE) + 1L));
		log.setProperty(Logical.PROP_NAME, log.getExportID());
		// The graphic is tied to its logical before it is created on the page.
		doc.getMediator().addConnect(link, log);
		CmdCreateLink cmd = new CmdCreateLink(doc, link);
		cmd.setCurrentPage(page);
		cmd.firstdo();
		cmds.add(cmd);
		doc.getGraphicManager().setSelected(link, false);
		return log;
	}

	/**
	 * @param page a page
	 * @param doc the document
	 * @return the barrier columns of the tree of the page, from the left
	 */
	public static List<ELogBarrier> getBarriers(Document doc, Page page) {
		List<ELogBarrier> barriers = new ArrayList<ELogBarrier>();
		for (ToolGraph tg : page) {
			Logical log = doc.getMediator().getLogical(tg);
			if (tg instanceof EToolBarrier && log instanceof ELogBarrier)
				barriers.add((ELogBarrier) log);
		}
		// Sorted by order from the left; columns with the same order keep their page order.
		barriers.sort(Comparator.comparingLong(ELogBarrier::getOrder));
		return barriers;
	}

	/**
	 * @param doc the document
	 * @param page a page
	 * @return the column of the sequences of the tree of the page, null when there is none
	 */
	public static ELogColumn getSequenceColumn(Document doc, Page page) {
		for (ToolGraph tg : page) {
			Logical log = doc.getMediator().getLogical(tg);
			if (log instanceof ELogColumn && ((ELogColumn) log).isSequenceColumn())
				return (ELogColumn) log;
		}
		return null;
	}

	/**
	 * Creates a branch from a node to a new sequence, through a new node (that does not solicit its
	 * barrier) in each barrier column after the column of the node.
	 * @param doc the document
	 * @param page the page of the tree
	 * @param src the graphic of the node
	 * @param successType the type of the first branch (0 for the success, 1, 2... for the
	 *            failures)
	 * @param cmds receives the commands done
	 * @return the first branch created
	 */
	public static ELogLink createBranch(Document doc, Page page, ToolNode src, long successType, CmdArray cmds) {
		Logical srcLog = doc.getMediator().getLogical(src);
		ELogColumn srcCol = srcLog instanceof ELogNode ? ((ELogNode) srcLog).getColumn() : null;
		// From the initiating event column or from no column, Long.MIN_VALUE makes every barrier
		// column crossed.
		long srcOrder = srcCol == null || srcCol.isInitEventColumn() ? Long.MIN_VALUE : srcCol.getOrder();
		ToolNode current = src;
		ELogLink first = null;
		long type = successType;
		for (ELogBarrier barrier : getBarriers(doc, page)) {
			// Only the barrier columns after the source: from a node in the column of order 2,
			// with columns 1 to 4, nodes are made in columns 3 and 4.
			if (barrier.getOrder() <= srcOrder)
				continue;
			EToolNodeBarrier tool = new EToolNodeBarrier();
			createNode(doc, page, tool, barrier, cmds);
			ELogLink link = createLink(doc, page, current, tool, type, cmds);
			if (first == null)
				first = link;
			current = tool;
			// Only the first branch has successType; the following ones are successes (0).
			type = 0L;
		}
		EToolSequence seqTool = new EToolSequence();
		ELogNode seq = createNode(doc, page, seqTool, getSequenceColumn(doc, page), cmds);
		ELogLink last = createLink(doc, page, current, seqTool, type, cmds);
		// The sequence refers to its branch in "RefLink".
		CmdLogModifierFormatLogical cmdRef = new CmdLogModifierFormatLogical(doc, seq, "RefLink", last);
		cmdRef.firstdo();
		cmds.add(cmdRef);
		// With no barrier column after the source, the only branch goes straight to the sequence
		// and is returned.
		return first == null ? last : first;
	}
}
