/*
 * Edits a profile table through a modal dialog as one undoable command, with optional panels for
 * discretization steps and for requesting a new variable. firstdo first collects the dialog's own
 * commands. It then adds a steps command when the table can be discretized and a define command
 * when the argument list is non-empty. If either fails, everything collected so far is undone and
 * the command has no effect; otherwise ID, name, auto-name and description are written with before
 * and after notifications. createVar and getCreateVarName report the variable request to a caller
 * such as QCmdCreateTabProfils once firstdo returns.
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

import Petri12.Box.QBoxEditOneTabProfil;
import Petri12.Doc.QLogTabProfils;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

public class QCmdEditTabProfils extends Command {

	protected QLogTabProfils _log;
	/**
	 * Whether the dialog shows the steps panel and the variable panel; both start hidden.
	 */
	protected boolean _createStepVisible, _createVarVisible;
	/**
	 * Read from the dialog only when the variable panel was visible, so otherwise it stays false.
	 */
	protected boolean _createVar;
	protected String _createVarName;
	protected boolean _valuesEditable = true;
	
	protected CvtLong _oldID, _newID;
	protected String _oldName, _newName;
	protected CvtBool _oldAutoName, _newAutoName;
	protected String _oldDesc, _newDesc;

	protected CmdArray _cmds;
	
	public QCmdEditTabProfils(Document doc, QLogTabProfils log) {
		super(doc);
		_log = log;
		_cmds = new CmdArray(doc);
		_createVarVisible = false;
		_createStepVisible = false;
	}
	
	/**
	 * Controls only the visibility of the variable panel; the actual request comes from the
	 * dialog.
	 */
	public void setCreateVar(boolean createMode) {
		_createVarVisible = createMode;
	}
	
	public void setValuesEditable(boolean editableValues) {
		_valuesEditable = editableValues;
	}
	
	public void setCreateStep(boolean createMode) {
		_createStepVisible = createMode;
	}

	public boolean createVar() {
		return _createVar;
	}
	
	public String getCreateVarName() {
		return _createVarName;
	}

	@Override
	public final void firstdo() {
		Window parent = Appl.getAppl().getCurrentWindowFocusOwner();
		QBoxEditOneTabProfil boxEdit = createBox(parent);
		boxEdit.setValuesEditable(_valuesEditable);
		toDlg(boxEdit);
		
		if (!boxEdit.DoModal()) {
			withoutEffect = true;
			return;
		}
		fromDlg(boxEdit);
		// The dialog's own commands go first, so a later failure undoes them too.
		_cmds.addAll(boxEdit.getCmds());
		
		if(_log.canBeDiscretized()) {
			CmdLogModifierFLQParamCompiler cmdSteps = new CmdLogModifierFLQParamCompiler(_doc, _log, "Steps",
					new FormatLogicals(boxEdit._steps));
			cmdSteps.firstdo();
			// A failed step compilation rolls back every collected command, including the
			// dialog's.
			if(cmdSteps.isFailed()) {
				_cmds.undo();
				withoutEffect = true;
				return;
			}else
				_cmds.add(cmdSteps);
		}

		List<FormatLogicals> args = boxEdit.getArgs();
		// An empty argument list skips the define command entirely.
		if(!args.isEmpty()) {
			QCmdTabProfilsDefine cmdDefine = getCmdTabDefine(_doc, _log, args);
			cmdDefine.firstdo();
			if(cmdDefine.noEffect()) {
				_cmds.undo();
				withoutEffect = true;
				return;
			}else
				_cmds.add(cmdDefine);
		}
		myRedo();
		_doc.setModified(true);
		refresh();
	}
	
	protected QCmdTabProfilsDefine getCmdTabDefine(Document doc, QLogTabProfils tab, List<FormatLogicals> defines) {
		return new QCmdTabProfilsDefine(doc, tab, defines);
	}

	protected QBoxEditOneTabProfil createBox(Window parent) {
		return new QBoxEditOneTabProfil(parent);
	}

	protected void toDlg(QBoxEditOneTabProfil dlg) {
		_oldID = (CvtLong) _log.getProperty("ID");
		dlg._ID = _oldID.Long();

		_oldName = (String) _log.getProperty("Name");
		dlg._name = _oldName;

		_oldAutoName = new CvtBool(_log.getBoolProperty("AutoName"));

		_oldDesc = (String) _log.getProperty("Desc");
		dlg._desc = _oldDesc;

		dlg._autoName = _oldAutoName.Bool();

		// A table that is not discretized shows its steps as "0"; the steps panel appears only
		// after setCreateStep(true).
		dlg._steps = _log.isDiscretized() ? _log.getFLProperty("Steps").getFormatedText() : "0";
		dlg.setStepsPanelVisible(_createStepVisible);
		@SuppressWarnings("unchecked")
		List<FormatLogicals> args = (List<FormatLogicals>) _log.getProperty("Args");
		// A missing Args property is shown as an empty list.
		if(args==null)
			args = new ArrayList<>();
		dlg.setArgs(args);	
		dlg.varPanelVisible(_createVarVisible);
		// Pre-ticks variable creation and proposes the old name plus "_Var", so a table named P1
		// suggests P1_Var.
		if(_createVarVisible) {
			dlg._createVar = true;
			dlg._createVarName = _oldName+"_Var";
		}
		dlg.setLogical(_log);
		dlg.setDataManager(_doc.getLogicalManager());
	}

	protected void fromDlg(QBoxEditOneTabProfil dlg) {
		_newID = new CvtLong(dlg._ID);
		_newName = dlg._name;
		_newAutoName = new CvtBool(dlg._autoName);
		_newDesc = dlg._desc;
		if(_createVarVisible) {
			_createVar = dlg._createVar;
			_createVarName = dlg._createVarName;
		}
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
