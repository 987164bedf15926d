/*
 * Edits a table's ID, name, auto-name flag and description through a modal dialog as one undoable
 * command. toDlg snapshots the current values and fills the dialog, fromDlg captures the edited
 * ones, and the dialog's argument list is applied through a separate define command kept in _cmds.
 * The four properties are written between willBeModified and modified notifications that carry
 * both old and new values. undo restores the old values before undoing the define command, and
 * redo writes the new values before redoing it.
 */
package Petri12.Cmd;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogEventMultiProp;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Petri12.Box.QBoxEditOneTab;
import Petri12.Doc.QLogTab;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.awt.Window;
import java.util.List;

public class QCmdEditTab extends Command {

	private QLogTab _log;
	
	protected CvtLong _oldID, _newID;
	protected String _oldName, _newName;
	protected CvtBool _oldAutoName, _newAutoName;
	protected String _oldDesc, _newDesc;

	private CmdArray _cmds;
	
	public QCmdEditTab(Document doc, QLogTab log) {
		super(doc);
		_log = log;
		_cmds = new CmdArray(doc);
	}
	
	@Override
	public void firstdo() {
		// toDlg must run before DoModal so the old values are captured even if the user cancels.
		QBoxEditOneTab boxEdit = createBox();
		toDlg(boxEdit);
		// Cancelling marks the command as having no effect and changes nothing.
		if (!boxEdit.DoModal()) {
			withoutEffect = true;
			return;
		}

		fromDlg(boxEdit);
		List<FormatLogicals> defines = boxEdit.getArgs();
		// The define command runs before the four properties are written.
		QCmdTabDefine cmdDefine = getCmdTabDefine(_doc, _log, defines);
		cmdDefine.firstdo();
		_cmds.add(cmdDefine);
		
		myRedo();
		_doc.setModified(true);
		refresh();
	}
	
	protected QCmdTabDefine getCmdTabDefine(Document doc, QLogTab tab, List<FormatLogicals> defines) {
		return new QCmdTabDefine(doc, tab, defines);
	}
	
	protected QBoxEditOneTab createBox() {
		Window parent = Appl.getAppl().getCurrentWindowFocusOwner();
		QBoxEditOneTab boxEdit = QBoxEditOneTab.create(parent);
		boxEdit.setWithSimul(false);
		boxEdit.headerPanelVisible(true);
		return boxEdit;
	}
	
	protected void toDlg(QBoxEditOneTab dlg) {
		// The old values kept here are the objects undo puts back; AutoName is rewrapped in a new
		// CvtBool built from the boolean read.
		_oldID = (CvtLong) _log.getProperty("ID");
		dlg._ID = _oldID.Long();

		_oldName = (String) _log.getProperty("Name");
		dlg._name = _oldName;

		_oldDesc = (String) _log.getProperty("Desc");
		dlg._desc = _oldDesc;

		_oldAutoName = new CvtBool(_log.getBoolProperty("AutoName"));
		dlg._autoName = _oldAutoName.Bool();

		dlg.setArgs((List) _log.getProperty("Args"));
		dlg.setArgsSimul((List) _log.getProperty("ArgsSimul"));
		dlg.setLogical(_log);
		dlg.setDataManager(_doc.getLogicalManager());
	}

	protected void fromDlg(QBoxEditOneTab dlg) {
		_newID = new CvtLong(dlg._ID);
		_newName = dlg._name;
		_newDesc = dlg._desc;
		_newAutoName = new CvtBool(dlg._autoName);
	}

	@Override
	public void undo() {
		DataManager math = _doc.getLogicalManager();
		// The event lists the new values as the before state and the old values as the after
		// state, the reverse of myRedo.
		LogEvent evt = new LogEventMultiProp(_log,
				getModifiedProps(),
				getNewValues(),
				getOldValues(), true);
		math.willBeModified(evt);
		undoProperties();
		math.modified(evt);
		_cmds.undo();
		_doc.setModified(true);
		refresh();
	}
	
	private void myRedo() {
		DataManager math = _doc.getLogicalManager();
		LogEvent evt = new LogEventMultiProp(_log,
				getModifiedProps(),
				getOldValues(),
				getNewValues(), true);
		math.willBeModified(evt);
		redoProperties();
		math.modified(evt);
	}
	
	@Override
	public void redo() {
		myRedo();
		_cmds.redo();
		_doc.setModified(true);
		refresh();
	}
	
	@Override
	public boolean isUndoable() {
		return true;
	}

	public void undoProperties() {
		_log.setProperty("ID", _oldID);
		_log.setProperty("Name", _oldName);
		_log.setProperty("AutoName", _oldAutoName);
		_log.setProperty("Desc", _oldDesc);
	}

	public void redoProperties() {
		_log.setProperty("ID", _newID);
		_log.setProperty("Name", _newName);
		_log.setProperty("AutoName", _newAutoName);
		_log.setProperty("Desc", _newDesc);
	}

	/**
	 * The three arrays are index-aligned, so element k of the old and new values belongs to
	 * property k.
	 */
	protected String[] getModifiedProps() {
		return new String[]{
				"ID", "Name", "AutoName", "Desc"
		};
	}

	protected Object[] getOldValues() {
		return new Object[]{
				_oldID, _oldName, _oldAutoName, _oldDesc
		};
	}

	protected Object[] getNewValues() {
		return new Object[]{
				_newID, _newName, _newAutoName, _newDesc
		};
	}
}
