/*
 * Edits an existing attribute through a modal dialog and records the change as an undoable
 * command. firstdo fills the dialog from the attribute. On acceptance it turns the dialog's values
 * into a chain of property commands run in a set order inside a CmdArrayFailable. The ID, name,
 * auto-name flag and description are instead written directly, wrapped in a LogEventMultiProp sent
 * to the DataManager before and after. Commands the dialog runs while open are kept in _dlgCmds,
 * which is undone on cancel or failure and replayed with the rest on redo.
 */
package Cvt.Att;

import Cvt.Appl;
import Cvt.Att.Box.BoxEditAttribut;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdArrayFailable;
import Cvt.Cmd.CmdCancelable;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogEventMultiProp;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

public class CmdEditAttribut extends Command implements CmdCancelable {
	/** Attribut à modifier */
	private Attribut _log;

	/**
	 * Values captured by toDlg and fromDlg. undoProperties and redoProperties switch the four
	 * identity properties between the _old and _new fields.
	 */
	private long _oldID;
	private long _newID;
	private String _oldName;
	private String _newName;
	private boolean _oldAutoName;
	private boolean _newAutoName;
	private String _oldDesc;
	private String _newDesc;
	private Attribut.AttDomain _newDom;
	private FormatLogicals _newDef;
	private boolean _isMultiplesLines;
	private List<Integer> _newTypes;
	private AttConstraint _newConstraint;

	/**
	 * Commands collected by the dialog itself while it is open, kept apart from the property
	 * commands built after it closes.
	 */
	private final CmdArray _dlgCmds;
	private final CmdArrayFailable _cmds;
	private boolean _canceled;

	// constructeur
	public CmdEditAttribut(Document doc, Attribut log) {
		super(doc);
		_canceled = false;
		_log = log;
		_dlgCmds = new CmdArray(doc);
		_cmds = new CmdArrayFailable(doc);
	}

	/**
	 * One dialog instance shared by all edit commands. getDlg rebuilds it when the application's
	 * refresh code changes or the current modal window is a different parent.
	 */
	protected static BoxEditAttribut __dlg = null;
	protected static int __codeRefresh = -1;
	
	protected BoxEditAttribut getDlg() {
		Appl appl = _doc.getAppl();
		Window currentModal = appl.getCurrentModal();
		if (__dlg == null || appl.getCodeRefresh() != __codeRefresh
				|| __dlg.getParentWindow() != currentModal) {
			__dlg = new BoxEditAttribut(currentModal);
			__codeRefresh = appl.getCodeRefresh();
		}
		return __dlg;
	}

	@Override
	public void firstdo() {
		BoxEditAttribut dlg = getDlg();
		toDlg(dlg);
		// On cancel nothing stays applied: the dialog-side commands are undone, and isCanceled
		// lets CmdCreateAttribut drop a newly added attribute.
		if (!dlg.DoModal()) {
			_dlgCmds.undo();
			withoutEffect = true;
			_canceled = true;
			return;
		}
		fromDlg(dlg);
		{
			// on efface d'abord la valeur par défaut
			CmdLogModifierFormatLogical eraseDefValue = new CmdLogModifierFormatLogical(_doc, _log, Attribut.PROP_DEFAULT_VALUE, new FormatLogicals(""));
			// The default is cleared first, so the domain, linked types and constraint change
			// while it is empty. The new default is set only after them.
			_cmds.add(eraseDefValue, CmdArrayFailable.RollBackMode.RollBack_On_Failure);
		}
		{
			CmdLogModifierAttDomain dom = new CmdLogModifierAttDomain(_doc, _log, _newDom);
			_cmds.add(dom, CmdArrayFailable.RollBackMode.RollBack_On_Failure);
		}
		{
			CmdLogModifierAttLinkedDataTypes types = new CmdLogModifierAttLinkedDataTypes(_doc, _log, _newTypes);
			_cmds.add(types, CmdArrayFailable.RollBackMode.RollBack_On_Failure);
		}
		{
			CmdLogModifierAttConstraint constraint = new CmdLogModifierAttConstraint(_doc, _log, _newConstraint);
			_cmds.add(constraint, CmdArrayFailable.RollBackMode.RollBack_On_Failure);
		}
		{
			CmdLogModifierFormatLogical changeDefValue = new CmdLogModifierFormatLogical(_doc, _log, Attribut.PROP_DEFAULT_VALUE, _newDef);
			// s'il s'agit d'une chaîne on désactive la compilation
			if (_newDom == Attribut.AttDomain.STRING) {
				changeDefValue.setWithCompile(false);
			}
			_cmds.add(changeDefValue, CmdArrayFailable.RollBackMode.RollBack_On_Failure);
		}
		{
			CmdLogChgDataProperty changeMultipleLines = new CmdLogChgDataProperty(_doc, _log, Attribut.PROP_MULTIPLE_LINES,
					new CvtBool(_isMultiplesLines));
			_cmds.add(changeMultipleLines, CmdArrayFailable.RollBackMode.RollBack_On_Failure);
		}
		_cmds.firstdo();
		// If any queued command failed, the dialog's commands are undone too and the command
		// records no effect. The identity properties are left untouched in that case.
		if (_cmds.isFailed()) {
			_dlgCmds.undo();
			withoutEffect = true;
			return;
		}
		// The identity properties are applied last, once every property command has succeeded.
		myRedo();

		_doc.setModified(true);
		refresh();
	}

	private void myRedo() {
		DataManager math = _doc.getLogicalManager();
		LogEvent evt = new LogEventMultiProp(_log, getModifiedProps(), getOldValues(), getNewValues(), true);
		math.willBeModified(evt);
		redoProperties();
		math.modified(evt);
	}

	@Override
	public void undo() {
		_cmds.undo();
		_dlgCmds.undo();
		DataManager math = _doc.getLogicalManager();
		LogEvent evt = new LogEventMultiProp(_log, getModifiedProps(), getNewValues(), getOldValues(), true);
		math.willBeModified(evt);
		undoProperties();
		math.modified(evt);
		_doc.setModified(true);
		refresh();
	}

	@Override
	public void redo() {
		_dlgCmds.redo();
		_cmds.redo();
		myRedo();
		_doc.setModified(true);
		refresh();
	}

	@Override
	public boolean isUndoable() {
		return true;
	}

	/**
	 * Starts the dialog from the attribute's current state and records the old identity values in
	 * the same assignments.
	 */
	protected void toDlg(BoxEditAttribut dlg) {
		_oldID = dlg._ID = _log.getLongProperty("ID");
		_oldAutoName = dlg._autoName = _log.getBoolProperty("AutoName");
		_oldName = dlg._name = (String) _log.getProperty("Name");
		_oldDesc = dlg._desc = (String) _log.getProperty("Desc");
		dlg._domain = (Attribut.AttDomain) _log.getProperty(Attribut.PROP_DOMAIN);
		dlg._defValue = _log.getFLProperty(Attribut.PROP_DEFAULT_VALUE).toString();
		dlg._isMultipleLines = _log.getBoolProperty(Attribut.PROP_MULTIPLE_LINES);
		dlg._dataTypes = new ArrayList<Integer>(_log.getLinkedDataTypes());// j'en copie le contenu
		dlg._constraint = (AttConstraint) _log.getProperty(Attribut.PROP_CONSTRAINT);
		dlg.setCmds(_dlgCmds);
		dlg.setDataManager(_doc.getLogicalManager());
		dlg.setLogical(_log);
	}

	/**
	 * Reads back the dialog fields after acceptance. _newTypes keeps the dialog's list itself.
	 */
	protected void fromDlg(BoxEditAttribut dlg) {
		_newID = dlg._ID;
		_newAutoName = dlg._autoName;
		_newName = dlg._name;
		_newDesc = dlg._desc;
		_newDom = dlg._domain;
		_newDef = new FormatLogicals(dlg._defValue);
		_isMultiplesLines = dlg._isMultipleLines;
		_newTypes = dlg._dataTypes;
		_newConstraint = dlg._constraint;
	}

	public void undoProperties() {
		_log.setProperty("ID", new CvtLong(_oldID));
		_log.setProperty("Name", _oldName);
		_log.setProperty("AutoName", new CvtBool(_oldAutoName));
		_log.setProperty("Desc", _oldDesc);
	}

	public void redoProperties() {
		_log.setProperty("ID", new CvtLong(_newID));
		_log.setProperty("Name", _newName);
		_log.setProperty("AutoName", new CvtBool(_newAutoName));
		_log.setProperty("Desc", _newDesc);
	}

	/**
	 * The three arrays are aligned by index, so a property name, its old value and its new value
	 * share a position. Adding a property means extending all three, plus undoProperties and
	 * redoProperties.
	 */
	protected String[] getModifiedProps() {
		return new String[] { "ID", "Name", "AutoName", "Desc" };
	}

	protected Object[] getOldValues() {
		return new Object[] { _oldID, _oldName, _oldAutoName, _oldDesc };
	}

	protected Object[] getNewValues() {
		return new Object[] { _newID, _newName, _newAutoName, _newDesc };
	}
	
	/**
	 * True only after the dialog was dismissed without acceptance in firstdo.
	 */
	@Override
	public boolean isCanceled() {
		return _canceled;
	}
}
