/*
 * Abstract undoable command that edits a connector logical through a modal dialog: ID, name,
 * auto-name flag, description, an ordered component list stored as the CompOrder expression, and
 * the NkMax flag and expression. Subclasses supply the dialog and the node list and extend toDlg,
 * fromDlg and the property writers. firstdo fills the dialog, and if it is accepted, fromDlg
 * builds and compiles the new expressions before myRedo writes them. Undo handles the dialog's
 * side commands first and redo replays them last, so the two run in mirror order.
 */
package Petro.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCollectionCompiler;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Petro.Box.OBoxEditConnectorConvDiv;
import Petro.Doc.Connector.OLogConnectConvDiv;
import Petro.Doc.Connector.OToolConnectConvDiv;
import Petro.Doc.PetroManager;
import Petro.Util.Compiler.OCompilHelper;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class OCmdEditConnectorConvDiv extends Command {
	protected ToolGraph _graph;
	protected Logical _log;

	protected long _oldID, _newID;
	protected String _oldName, _newName;
	protected boolean _oldAutoName, _newAutoName;
	protected String _oldDesc, _newDesc;
	protected boolean _oldWithNkMax, _newWithNkMax;
	protected FormatLogicals _oldNkMax, _newNkMax;
	protected FormatLogicals _oldCompOrder, _newCompOrder;

	/**
	 * Subclasses append their own expressions to both lists, so user registration covers every
	 * edited expression.
	 */
	protected List<FormatLogicals> _oldFormatLogicals, _newFormatLogicals;
	protected CmdArray _otherCmds;

	/**
	 * Each constructor finds the other side through the mediator, so _graph and _log refer to the
	 * same connector.
	 */
	public OCmdEditConnectorConvDiv(Document doc, OToolConnectConvDiv grph) {
		super(doc);
		_graph = grph;
		_log = doc.getMediator().getLogical(grph);
		_oldFormatLogicals = new ArrayList<FormatLogicals>();
		_newFormatLogicals = new ArrayList<FormatLogicals>();
		_otherCmds = new CmdArray(doc);
	}

	public OCmdEditConnectorConvDiv(Document doc, OLogConnectConvDiv log) {
		super(doc);
		_graph = doc.getMediator().getGraph(log);
		_log = log;
		_oldFormatLogicals = new ArrayList<FormatLogicals>();
		_newFormatLogicals = new ArrayList<FormatLogicals>();
		_otherCmds = new CmdArray(doc);
	}

	protected abstract OBoxEditConnectorConvDiv getDlg();

	protected abstract List<LogNode> getNodes();

	public boolean isUndoable() {
		return true;
	}

	protected void toDlg(OBoxEditConnectorConvDiv dlg) {
		_oldID = dlg._ID = _log.getLongProperty("ID");
		_oldAutoName = dlg._autoName = _log.getBoolProperty("AutoName");
		_oldName = dlg._name = (String) _log.getProperty("Name");
		_oldDesc = dlg._desc = (String) _log.getProperty("Desc");
		final OLogConnectConvDiv log = (OLogConnectConvDiv) _log;
		dlg._utility = log.isUtility();

		_oldCompOrder = log.getFLProperty("CompOrder");
		_oldFormatLogicals.add(_oldCompOrder);
		// These are the logicals the stored order currently names; they are used to rank the
		// nodes.
		final List<? extends Logical> orderedLogs = _oldCompOrder.getAttachedLogicals();
		List<LogNode> nodes = this.getNodes();
		// Sorts the nodes in place by their position in the stored order; nodes missing from it go
		// last and keep their relative order because the sort is stable. For example, order [B, A]
		// with nodes [A, C, B] gives [B, A, C].
		Collections.sort(nodes, new Comparator<LogNode>() {
			public int compare(LogNode o1, LogNode o2) {
				int index1 = orderedLogs.indexOf(o1);
				int index2 = orderedLogs.indexOf(o2);
				if (index1 == index2)
					return 0;
				if (index1 < 0)
					return 1;
				if (index2 < 0)
					return -1;
				return index1 - index2;
			}
		});
		// The detach flag is forced on when the order names a logical that is no longer among the
		// nodes; for example, order [A, D] with nodes [A, B] sets it.
		boolean withDetach = _oldCompOrder.withDetach();
		//check new graph connections
		if (!withDetach && !orderedLogs.isEmpty()) {
			for (Logical attach : orderedLogs) {
				if (!nodes.contains(attach)) {
					withDetach = true;
					break;
				}
			}
		}
		dlg._withDetach = withDetach;
		dlg._components = nodes;

		_oldWithNkMax = dlg._withNkMax = _log.getBoolProperty("WithNkMax");
		_oldNkMax = _log.getFLProperty("NkMax");
		dlg._nkMax = _oldNkMax.getFormatedText();
		_oldFormatLogicals.add(_oldNkMax);
		dlg.setLogical(_log);
		dlg.setDataManager(_doc.getLogicalManager());
		dlg.setOtherCommands(_otherCmds);
	}

	protected void fromDlg(OBoxEditConnectorConvDiv dlg) {
		_newID = dlg._ID;
		_newName = dlg._name;
		_newAutoName = dlg._autoName;
		_newDesc = dlg._desc;
		List<LogNode> logs = dlg._components;

		// The new order follows the dialog's component list as the dialog leaves it. It is
		// compiled only when it holds at least one logical, but it always joins the new set.
		_newCompOrder = FormatLogicals.createUnAttachedFormatLogicals(logs, _log);
		FormatLogsCollectionCompiler collectionCompiler = getCollectionCompiler();
		if (_newCompOrder.getLogicals() != null && _newCompOrder.getLogicals().size() > 0)
			collectionCompiler.action(_newCompOrder);
		_newFormatLogicals.add(_newCompOrder);

		_newWithNkMax = dlg._withNkMax;
		_newNkMax = new FormatLogicals(dlg._nkMax);
		_newFormatLogicals.add(_newNkMax);
		// NkMax is compiled with parsing type 3 and, unlike the subclass's KofN path, is compiled
		// even when its text is empty.
		OCompilHelper oCompil = getCompilHelper();
		oCompil.init(_doc.getLogicalManager(), _log);
		oCompil.setParsingType(3);
		oCompil.setTarget(1);
		oCompil.action(_newNkMax);
	}

	private static FormatLogsCollectionCompiler _compiler = null;

	/**
	 * The compiler is created once per class and re-initialised on every call with the current
	 * manager, logical and component types, so it is always bound to the calling command.
	 */
	protected FormatLogsCollectionCompiler getCollectionCompiler() {
		if (_compiler == null)
			_compiler = new FormatLogsCollectionCompiler();
		PetroManager petroManager = (PetroManager) _doc.getLogicalManager();
		_compiler.init(petroManager, _log, petroManager.getComponentTypes());
		return _compiler;
	}

	private static OCompilHelper _oCompil = null;

	public static OCompilHelper getCompilHelper() {
		if (_oCompil == null)
			_oCompil = new OCompilHelper();
		return _oCompil;
	}

	/**
	 * A cancelled dialog marks the command withoutEffect and leaves the logical unchanged.
	 */
	public void firstdo() {
		OBoxEditConnectorConvDiv dlg = getDlg();
		toDlg(dlg);
		if (!dlg.DoModal()) {
			withoutEffect = true;
			return;
		}
		fromDlg(dlg);
		myRedo();
	}

	/**
	 * Within one willBeModified/modified bracket, it releases the old expressions' users, writes
	 * the new properties, then registers users for the new expressions.
	 */
	private void myRedo() {
		DataManager math = _doc.getLogicalManager();
		LogEvent evt = new LogEvent(_log, true);
		math.willBeModified(evt);

		FormatLogicals.delUsers(_oldFormatLogicals);

		redoProperties();

		FormatLogicals.addUsers(_newFormatLogicals);
		math.modified(evt);
		_doc.setModified(true);
		refresh();
	}

	/**
	 * Mirror of redo: the side commands are undone first, then the new expressions' users are
	 * released, the old properties written and the old users restored.
	 */
	public void undo() {
		_otherCmds.undo();
		DataManager math = _doc.getLogicalManager();
		LogEvent evt = new LogEvent(_log, true);
		math.willBeModified(evt);
		FormatLogicals.delUsers(_newFormatLogicals);
		undoProperties();
		FormatLogicals.addUsers(_oldFormatLogicals);

		math.modified(evt);
		_doc.setModified(true);
		refresh();
	}

	public void redo() {
		myRedo();
		_otherCmds.redo();
	}

	protected void undoProperties() {
		_log.setProperty("ID", new CvtLong(_oldID));
		_log.setProperty("Name", _oldName);
		_log.setProperty("AutoName", new CvtBool(_oldAutoName));
		_log.setProperty("Desc", _oldDesc);

		_log.setProperty("CompOrder", _oldCompOrder);

		_log.setProperty("WithNkMax", new CvtBool(_oldWithNkMax));
		_log.setProperty("NkMax", _oldNkMax);

	}

	protected void redoProperties() {
		_log.setProperty("ID", new CvtLong(_newID));
		_log.setProperty("Name", _newName);
		_log.setProperty("AutoName", new CvtBool(_newAutoName));
		_log.setProperty("Desc", _newDesc);

		_log.setProperty("CompOrder", _newCompOrder);

		_log.setProperty("WithNkMax", new CvtBool(_newWithNkMax));
		_log.setProperty("NkMax", _newNkMax);
	}
}
