/*
 * Creates a LOPA chain on the current page from a modal dialog that picks an initiating state, an
 * end state and a list of barriers. firstdo finds or clones a node for each state, links them,
 * inserts the barriers along that link, then reorganises the page. Every sub-command, including
 * those the dialog records itself, goes into _cmds in execution order, so undo and redo only
 * replay that array.
 */
package Risk.Cmd;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdCreateLink;
import Cvt.Cmd.CmdCreateNode;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Mediator;

import ETree.Doc.ELogBarrierLaw;

import Risk.Box.DBoxEditLopa;
import Risk.Doc.DLogState;
import Risk.Doc.DLogStateNode;
import Risk.Doc.DToolLink;
import Risk.Doc.DToolState;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DCmdCreateLopa extends Command {
	
	/**
	 * Holds every sub-command run by this command and by the dialog, in order.
	 */
	private CmdArray _cmds;
	
	public DCmdCreateLopa(Document doc) {
		super(doc);
		_cmds = new CmdArray(doc);
	}

	@Override
	public void firstdo() {
		DataManager mng = _doc.getLogicalManager();
		DBoxEditLopa dlg = getDlg();
		dlg.init(mng, null, _cmds);
		
		// The dialog was given _cmds, so edits made while it was open are recorded there; on
		// cancel they are undone and the command is flagged as having no effect.
		if(!dlg.DoModal()) {
			_cmds.undo();
	        withoutEffect = true;
	        return;
		}
		DLogState ci = dlg.getCI();
		DLogState er = dlg.getER();
		
		ToolNode leftTool = getStateNode(ci);
		ToolNode rightTool = getStateNode(er);

		// A state found on the page keeps its node and position; otherwise a new node is created,
		// and only the left one is placed at a free spot.
		if(leftTool == null || leftTool.getParentPage() != _page) {
			leftTool = cloneState((DToolState) leftTool, ci);
			leftTool.setCoord(_page.findAvailablePlace());
			leftTool.updateRessources(null);
		}
		if(rightTool == null || rightTool.getParentPage() != _page) {
			rightTool = cloneState((DToolState) rightTool, er);
		}
		
		DToolLink link = new DToolLink();
		link.setParentDoc(_doc);
		link.setParentPage(_page);
		link.setConnectAndAttach(leftTool, rightTool);
		link.initialize();
		CmdCreateLink cmdCreateLink = new CmdCreateLink(_doc, link);
		cmdCreateLink.firstdo();
		_cmds.add(cmdCreateLink);
		
		// create barriers if needed
		List<ELogBarrierLaw> bns = dlg.getBarriers();
		// Each barrier is created between leftTool and rightTool, then becomes the new leftTool,
		// so with two barriers the second is created between the first barrier and the end node.
		for(int i = 0 ; i < bns.size() ; i++) {
			ELogBarrierLaw value = bns.get(i);
			DCmdCreateBarrier cmdCreate = new DCmdCreateBarrier(getDoc(), leftTool, rightTool, value);
			cmdCreate.setupdateView(false);
			cmdCreate.firstdo();
			_cmds.add(cmdCreate);
			leftTool = cmdCreate.getCreatedBarrier();
		}
		
		_doc.getGraphicManager().clearPage(_page);
		_doc.getGraphicManager().selectConnexGraph(link, true, GraphManager.Direction.BIDIR);
		DCmdOrganisePage cmdOrga = new DCmdOrganisePage(_doc, true);
		cmdOrga.firstdo();
		_cmds.add(cmdOrga);
	}
	
	/**
	 * Returns a node only when exactly one node on the current page refers to this state; none or
	 * several give null, so the caller clones a new node.
	 */
	private ToolNode getStateNode(DLogState state) {
		Collection<Logical> nodes = state.getParentUsers("State");
		List<ToolNode> eligibles = new ArrayList<ToolNode>();
		Mediator med = _doc.getMediator();
		for(Logical log : nodes) {
			ToolGraph tg = med.getGraph(log);
			if(tg != null && tg.getParentPage() == _page) {
				eligibles.add((ToolNode) tg);
			}
		}
		if(eligibles.size() == 1) {
			return eligibles.get(0);
		} else {
			return null;
		}
	}
	
	/**
	 * Clones srcTool, or builds a fresh state node when it is null, creates it on the current page
	 * and links its logical to the given state through the State property.
	 */
	private ToolNode cloneState(DToolState srcTool, DLogState state) {
		DToolState newLeftTool = srcTool == null ? new DToolState() : (DToolState) srcTool.clone();
		CmdCreateNode cmdCreate = new CmdCreateNode(_doc, newLeftTool);
		cmdCreate.setCurrentPage(_page);
		cmdCreate.firstdo();
		_cmds.add(cmdCreate);
		
		DLogStateNode stateNode = (DLogStateNode) cmdCreate.getCreatedLog();
		CmdLogModifierFormatLogical cmdLinkState = new CmdLogModifierFormatLogical(_doc, stateNode, "State", state);
		cmdLinkState.firstdo();
		_cmds.add(cmdLinkState);
		return newLeftTool;
	}

	protected static DBoxEditLopa __dlg = null;
	protected static int __codeRefresh = -1;
	protected DBoxEditLopa getDlg() {
		Appl appl = _doc.getAppl();
		Window currentModal = appl.getCurrentModal();
		// The dialog is static and shared by all instances; it is rebuilt when missing, after a
		// refresh code change, or when its parent is no longer the current modal window.
		if(__dlg == null || appl.getCodeRefresh() != __codeRefresh || __dlg.getParentWindow() != currentModal) {
			__dlg = new DBoxEditLopa(currentModal);
			__codeRefresh = appl.getCodeRefresh();
		}
		return __dlg;
	}
	
	@Override
	public void undo() {
		_cmds.undo();
	}

	@Override
	public void redo() {
		_cmds.redo();
	}

	@Override
	public boolean isUndoable() {
		return true;
	}

}
