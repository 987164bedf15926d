package ETree.Doc;

import Bool.Doc.BoolDocumentAction;

import Cvt.Appl;
import Cvt.Cmd.CmdArrayFailable;
import Cvt.Cmd.Command;
import Cvt.Cmd.CopyPaste.CmdClipboardCopy;
import Cvt.Cmd.CopyPaste.CmdClipboardCopyTools;
import Cvt.Cmd.CopyPaste.CmdClipboardCutTools;
import Cvt.Cmd.CopyPaste.CmdClipboardDeleteTools;
import Cvt.Cmd.CopyPaste.CmdClipboardPaste;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.Logical;

import ETree.Cmd.ECmdClipboardPaste;
import ETree.Cmd.ECmdOrganisePage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Commands of the menus of an event tree document. The graphics of an event tree are not deleted,
 * copied or cut one by one: deleting a failure branch (or its sequence) removes the whole branch,
 * deleting a node removes its failures, deleting the initiating event or a column removes the
 * whole tree; copying or cutting takes the whole tree of the page.
 * @see EDoc
 */
public class EDocAction extends BoolDocumentAction {

	public EDocAction(Document document) {
		super(document);
	}

	/**
	 * @param tg a graphic
	 * @return false for the graphics of an event tree, which have their own deletion, copy and cut
	 */
	public static final boolean defaultAction(ToolGraph tg) {
		return !(tg instanceof EToolNode || tg instanceof EToolColumn || tg instanceof EToolLink);
	}

	/**
	 * @param page a page
	 * @return every graphic of the event tree of the page
	 */
	private static List<ToolGraph> getTreeGraphs(Page page) {
		List<ToolGraph> graphs = new ArrayList<ToolGraph>();
		for (ToolGraph tg : page) {
			if (!defaultAction(tg))
				graphs.add(tg);
		}
		return graphs;
	}

	/**
	 * Adds a node, the branches after it and their nodes.
	 */
	private static void addSubTree(ToolNode node, Set<ToolGraph> graphs) {
		// add returns false for a node already collected, so a node reached twice is walked once
		// and the recursion ends.
		if (!graphs.add(node))
			return;
		for (ToolGraph link : node.getOutGoingLinks()) {
			graphs.add(link);
			// Links of other types are kept, but their destinations are not followed.
			if (link instanceof EToolLink && ((EToolLink) link).getDestination() != null)
				addSubTree(((EToolLink) link).getDestination(), graphs);
		}
	}

	/**
	 * @param doc the document
	 * @param grphs graphics of event trees
	 * @return the graphics removed to delete them
	 */
	private static Set<ToolGraph> getDeletedGraphs(Document doc, List<ToolGraph> grphs) {
		Set<ToolGraph> deleted = new LinkedHashSet<ToolGraph>();
		for (ToolGraph tg : grphs) {
			// An initiating event or a column takes the whole tree of its page; the set absorbs
			// the graphics added twice.
			if (tg instanceof EToolInitEvt || tg instanceof EToolColumn) {
				deleted.addAll(getTreeGraphs(tg.getParentPage()));
				continue;
			}
			EToolLink branch = null;
			if (tg instanceof EToolLink) {
				branch = (EToolLink) tg;
			} else if (tg instanceof EToolSequence) {
				// The first arriving link of a sequence is taken as the branch ending in it.
				List<ToolGraph> ins = new ArrayList<ToolGraph>(((ToolNode) tg).getArrivingLinks());
				if (!ins.isEmpty() && ins.get(0) instanceof EToolLink)
					branch = (EToolLink) ins.get(0);
			} else if (tg instanceof EToolNodeBarrier) {
				// the node stops soliciting its barrier: its failures go
				for (ToolGraph out : ((ToolNode) tg).getOutGoingLinks()) {
					Logical log = doc.getMediator().getLogical(out);
					// Only its conditional failure branches are removed; the success and the
					// unconditional branches stay.
					if (log instanceof ELogLink && !((ELogLink) log).isSuccess() && ((ELogLink) log).isConditional())
						addBranch((EToolLink) out, deleted);
				}
				continue;
			}
			if (branch == null)
				continue;
			Logical log = doc.getMediator().getLogical(branch);
			// the success (or the single branch) of a node cannot be removed alone
			if (log instanceof ELogLink && (((ELogLink) log).isSuccess() || !((ELogLink) log).isConditional()))
				continue;
			addBranch(branch, deleted);
		}
		return deleted;
	}

	private static void addBranch(EToolLink branch, Set<ToolGraph> graphs) {
		graphs.add(branch);
		if (branch.getDestination() != null)
			addSubTree(branch.getDestination(), graphs);
	}

	/**
	 * @param doc the document
	 * @param grphs graphics of event trees
	 * @return the command deleting them (see the class), followed by the layout of the page
	 */
	public static final Command getDeleteCmd(Document doc, List<ToolGraph> grphs) {
		CmdArrayFailable cmds = new CmdArrayFailable(doc);
		Set<ToolGraph> deleted = getDeletedGraphs(doc, grphs);
		// With nothing to delete, the command array is returned empty.
		if (deleted.isEmpty())
			return cmds;
		CmdClipboardDeleteTools cmd = new CmdClipboardDeleteTools(doc, new ArrayList<ToolGraph>(deleted));
		cmd.setDisplayDetails(true);
		cmds.add(cmd, CmdArrayFailable.RollBackMode.RollBack_On_noEffect);
		// Once the initiating event goes, the whole tree is gone and the page needs no layout.
		boolean wholeTree = false;
		for (ToolGraph tg : deleted)
			wholeTree |= tg instanceof EToolInitEvt;
		if (!wholeTree)
			cmds.add(new ECmdOrganisePage(doc), CmdArrayFailable.RollBackMode.RollBack_On_noEffect);
		return cmds;
	}

	/**
	 * @return the command copying the whole trees of the graphics
	 */
	public static final CmdClipboardCopy getCopyCmd(Document doc, List<ToolGraph> grphs) {
		return new CmdClipboardCopyTools(doc, getWholeTrees(grphs));
	}

	/**
	 * @return the command cutting the whole trees of the graphics
	 */
	public static final Command getCutCmd(Document doc, List<ToolGraph> grphs) {
		return new CmdClipboardCutTools(doc, getWholeTrees(grphs));
	}

	/**
	 * @return the graphics given, with every graphic of the event trees they belong to
	 */
	private static List<ToolGraph> getWholeTrees(List<ToolGraph> grphs) {
		Set<ToolGraph> res = new LinkedHashSet<ToolGraph>();
		Set<Page> pages = new LinkedHashSet<Page>();
		for (ToolGraph tg : grphs) {
			res.add(tg);
			if (!defaultAction(tg))
				pages.add(tg.getParentPage());
		}
		for (Page page : pages)
			res.addAll(getTreeGraphs(page));
		// The linked set keeps the graphics given first, then those of the trees, with no
		// duplicates.
		return new ArrayList<ToolGraph>(res);
	}

	@Override
	public Command getDeleteCmd(List<ToolGraph> grphs) {
		List<ToolGraph> tree = new ArrayList<ToolGraph>();
		List<ToolGraph> others = new ArrayList<ToolGraph>();
		// Tree graphics get the cascading deletion and the others the inherited one, both in one
		// command array.
		for (ToolGraph tg : grphs) {
			if (defaultAction(tg))
				others.add(tg);
			else
				tree.add(tg);
		}
		CmdArrayFailable cmds = new CmdArrayFailable(getDoc());
		if (!tree.isEmpty())
			cmds.add(getDeleteCmd(getDoc(), tree), CmdArrayFailable.RollBackMode.RollBack_On_noEffect);
		if (!others.isEmpty())
			cmds.add(super.getDeleteCmd(others), CmdArrayFailable.RollBackMode.RollBack_On_noEffect);
		return cmds;
	}

	@Override
	public void selectedCopy() {
		Command cmd = getCopyCmd(getDoc(), getGraphicManager().getSelectedGraphs());
		// The command is run first, then registered so that it can be undone.
		cmd.firstdo();
		getDoc().addCommandUndo(cmd);
	}

	@Override
	public void selectedCut() {
		Command cmd = getCutCmd(getDoc(), getGraphicManager().getSelectedGraphs());
		cmd.firstdo();
		getDoc().addCommandUndo(cmd);
	}

	@Override
	public CmdClipboardPaste getCmdClipboardPaste() {
		return new ECmdClipboardPaste(getDoc());
	}

	/**
	 * The branch commands need one selected node of a barrier column (or the initiating event), the
	 * insertion of a barrier one selected barrier column.
	 */
	@Override
	public void modifEnabledCommand() {
		super.modifEnabledCommand();
		Appl app = getAppl();
		// Without an application or a graphic manager, the states set by the superclass are left
		// as they are.
		if (app == null || getGraphicManager() == null)
			return;
		boolean modif = !getDoc().isReadOnly();
		List<ToolGraph> tgs = getGraphicManager().getSelectedGraphs();
		// With no selection, or more than one selected graphic, the five commands are disabled.
		ToolGraph tg = tgs != null && tgs.size() == 1 ? tgs.get(0) : null;
		app.setEnabledCommand("addFailure", modif && tg instanceof EToolNodeBarrier);
		app.setEnabledCommand("addAllFailures", modif && (tg instanceof EToolNodeBarrier || tg instanceof EToolInitEvt));
		app.setEnabledCommand("addAllFailuresAndSuccess", modif && (tg instanceof EToolNodeBarrier || tg instanceof EToolInitEvt));
		app.setEnabledCommand("insertBarrierLeft", modif && tg instanceof EToolBarrier);
		app.setEnabledCommand("insertBarrierRight", modif && tg instanceof EToolBarrier);
	}
}
