package Risk.Cmd;

import Bool.Law.LawUtils;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdCreateNode;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.LogNode;

import Risk.Doc.DLogState;
import Risk.Doc.DLogStateNode;
import Risk.Doc.DToolState;

import java.awt.geom.Point2D;

/**
 * Creates a state node and a new state, then links them, recording each step so undo and redo
 * replay them together.
 */
public class DCmdCreateState extends Command {

	private CmdArray _cmds;
	private ToolNode _createdNode;
	private LogNode _createdLog;
	public DCmdCreateState(Document doc) {
		super(doc);
		_cmds = new CmdArray(doc);
	}

	public DCmdCreateState(Document doc, DToolState createdNode) {
		super(doc);
		_cmds = new CmdArray(doc);
		_createdNode = createdNode;
	}

	@Override
	public void firstdo() {
		// Without a supplied node, a new one is placed at a free spot on the current page.
		if(_createdNode == null) {
			_createdNode = new DToolState();
			Point2D pt = _doc.getCurrentPage().findAvailablePlace();
			_createdNode.setCoord(pt.getX(), pt.getY());
		}
		// create Tool Node
		CmdCreateNode cmdCreate = new CmdCreateNode(_doc, _createdNode);
		cmdCreate.firstdo();
		_cmds.add(cmdCreate);

		DLogStateNode stateNode = (DLogStateNode) cmdCreate.getCreatedLog();

		// create Logical Node
		DLogState state = new DLogState();
		// The first ID whose export ID is a free name (in a multi-model document, the name of a
		// sequence of an event tree may take it); the name is this export ID.
		CmdCreateNode.setFreeID(_doc.getLogicalManager(), state);
		state.setProperty("Name", state.getExportID());
		LawUtils.setUserDefaultLaw(state, _doc.getDocOptions(), _createdNode.getOptionKey(), true);
		CmdLogDataAdd cmdAddState = new CmdLogDataAdd(_doc, _doc.getLogicalManager(), state);
		cmdAddState.firstdo();
		_cmds.add(cmdAddState);

		// Link states
		CmdLogModifierFormatLogical cmdLinkState = new CmdLogModifierFormatLogical(_doc, stateNode, "State", state);
		cmdLinkState.firstdo();
		_cmds.add(cmdLinkState);

		_createdLog = stateNode;
	}
	
	public LogNode getCreatedLog() {
		return _createdLog;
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
