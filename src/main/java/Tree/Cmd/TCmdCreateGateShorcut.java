package Tree.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdCreateToolReport;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.NodeObservable;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Graphic.ToolReport;
import Cvt.Logical.Logical;

import Tree.Doc.LogGate;
import Tree.Doc.TReportGate;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Inserts in the current page a shortcut of each of the given gates drawn on another page, so the
 * gates can be used as inputs on the current page. Gates already on the current page are left as
 * they are.
 */
public class TCmdCreateGateShorcut extends Command {

	private final List<? extends Logical> _logs;
	private final CmdArray _cmds;

	/**
	 * @param doc the document
	 * @param gates the gates
	 */
	public TCmdCreateGateShorcut(Document doc, List<LogGate> gates) {
		super(doc);
		// A null list is taken as empty, and the command then ends without effect.
		_logs = gates == null ? new ArrayList<LogGate>() : gates;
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
			// A gate without a node graphic, or already on the current page, is skipped.
			if (!(graph instanceof ToolNode) || graph.getParentPage() == page)
				continue;
			Command cmd = createShortcut(_doc, page, (ToolNode) graph, new TReportGate());
			if (cmd != null)
				_cmds.add(cmd);
		}
		// With no shortcut created, the command has no effect and the document is not marked
		// modified.
		withoutEffect = (_cmds.sizeOfCmds() == 0);
		if (!withoutEffect) {
			_doc.setModified(true);
			refresh();
		}
	}

	/**
	 * Creates on a page a shortcut of a node, at a free place of the page.
	 * @param doc the document
	 * @param page the page of the shortcut
	 * @param source the node shown by the shortcut
	 * @param shortcut the new shortcut (without source)
	 * @return the command done, null when it had no effect
	 */
	static Command createShortcut(Document doc, Page page, ToolNode source, ToolReport shortcut) {
		// The document, page and source are set before the command runs, since the command creates
		// the shortcut on that page.
		shortcut.setParentDoc(doc);
		shortcut.setParentPage(page);
		shortcut.setObserved((NodeObservable) source);
		Point2D place = page.findAvailablePlace();
		// With no free place, the shortcut keeps its own coordinates.
		if (place != null)
			shortcut.setCoord(place);
		shortcut.updateRessources(null);
		CmdCreateToolReport cmd = new CmdCreateToolReport(doc, shortcut);
		cmd.setCurrentPage(page);
		cmd.firstdo();
		if (cmd.noEffect()) {
			// A shortcut that was not created stops observing its source.
			shortcut.setObserved(null);
			return null;
		}
		return cmd;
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
