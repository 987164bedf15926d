package Tree.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdPageChange;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Tree.Doc.LogEvt;
import Tree.Doc.TReportEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings the given events into the current page: an event drawn alone on another page (linked to
 * no gate) is moved to the current page; an event already used on another page gets a shortcut on
 * the current page. Events already on the current page are left as they are.
 */
public class TCmdMoveOrShorcutEvent extends Command {

	private final List<? extends Logical> _logs;
	private final CmdArray _cmds;

	/**
	 * @param doc the document
	 * @param evts the events
	 */
	public TCmdMoveOrShorcutEvent(Document doc, List<LogEvt> evts) {
		super(doc);
		_logs = evts == null ? new ArrayList<LogEvt>() : evts;
		_cmds = new CmdArray(doc);
	}

	@Override
	public boolean isUndoable() {
		return true;
	}

	@Override
	public void firstdo() {
		Page page = _doc.getCurrentPage();
		for (Logical log : _logs) {
			ToolGraph graph = _doc.getMediator().getGraph(log);
			if (!(graph instanceof ToolNode) || graph.getParentPage() == page)
				continue;
			ToolNode node = (ToolNode) graph;
			// An event is alone when it feeds no gate, is in no glue and has no shortcut. Only
			// such an event is moved; any other gets a shortcut and stays on its page.
			boolean alone = ((LogNode) log).getCountNext() == 0 && !node.isInGlue() && node.getReports().isEmpty();
			Command cmd;
			if (alone) {
				CmdPageChange move = new CmdPageChange(_doc);
				// The move starts from the page of the event, not from the current page.
				move.setCurrentPage(node.getParentPage());
				List<ToolGraph> sel = new ArrayList<ToolGraph>();
				sel.add(node);
				move.setSelected(sel);
				move.setDestinationPage(page);
				// The view stays on the current page after the move.
				move.setChPageAfterMove(false);
				move.firstdo();
				// A move without effect is not recorded.
				cmd = move.noEffect() ? null : move;
			} else {
				cmd = TCmdCreateGateShorcut.createShortcut(_doc, page, node, new TReportEvent());
			}
			if (cmd != null)
				_cmds.add(cmd);
		}
		// With no move and no shortcut, the command has no effect and the document is not marked
		// modified.
		withoutEffect = (_cmds.sizeOfCmds() == 0);
		if (!withoutEffect) {
			_doc.setModified(true);
			refresh();
		}
	}

	@Override
	public void undo() {
		_cmds.undo();
	}

	@Override
	public void redo() {
		_cmds.redo();
	}
}
