/*
 * Creates a new flow logical or edits an existing one through a modal dialog, keeping the old and
 * new property values so that undo and redo can swap them. In create mode, firstdo first builds an
 * OLogFlow with the next ID and a default name. toDlg then copies the current values into the
 * dialog and the _old fields, and after the user confirms, fromDlg copies the dialog back into the
 * _new fields. A new flow is added through a CmdLogDataAdd kept in _cmds, so undoing and redoing a
 * created flow goes through that sub-command.
 */
package Petro.Cmd;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Logical;

import Petro.Box.OBoxEditFlow;
import Petro.Doc.OLogFlow;

import Util.Bean.CvtBool;
import Util.Bean.CvtColor;
import Util.Bean.CvtLong;
import Util.Math.TimeUnit;

import java.awt.Window;

public class OCmdEditFlow extends Command
{
	/**
	 * Holds the CmdLogDataAdd in create mode and nothing when editing.
	 */
	private final CmdArray _cmds;
	private Logical _log;
	private final boolean _create;
	
	private long _oldID, _newID;
	private String _oldName, _newName;
	private boolean _oldAutoName, _newAutoName;
	private OLogFlow.FlowType _oldFlowType, _newFlowType;
	private String _oldVolUnit, _newVolUnit;
	private TimeUnit _oldTimeUnit, _newTimeUnit;
	private CvtColor _oldColor, _newColor;
	/**
	 * Used only in create mode; if it is still null when firstdo runs, it becomes "flow" plus the
	 * new ID.
	 */
	private String _defaultName;
	
	public OCmdEditFlow(Document doc)
	{
		super(doc);
		
		_cmds = new CmdArray(doc);
		
		_create = true;
	}
	
	public OCmdEditFlow(Document doc, OLogFlow log)
	{
		super(doc);
		
		_cmds = new CmdArray(doc);
		
		_log = log;
		
		_create = false;
	}
	
	/**
	 * In create mode this is null until firstdo has run.
	 */
	public OLogFlow getCreatedLog() { return (OLogFlow) _log; }
	
	public void setDefaultName(String name) { _defaultName = name; }
	
	protected static OBoxEditFlow __dlg = null;
	protected static int __codeRefresh = -1;
	/**
	 * The dialog is shared statically by all instances. It is rebuilt when none exists, when the
	 * application's refresh code has changed, or when the current modal window is no longer its
	 * parent.
	 */
	protected OBoxEditFlow getDlg()
	{
		Appl appl = _doc.getAppl();
		
		Window currentModal = appl.getCurrentModal();
		
		if (__dlg == null ||
			   appl.getCodeRefresh() != __codeRefresh ||
			   __dlg.getParentWindow() != currentModal)
		{
			__dlg = OBoxEditFlow.create(currentModal);
			__codeRefresh = appl.getCodeRefresh();
		}
		
		return __dlg;
	}
	
	@Override
	public void firstdo()
	{
		DataManager mng = _doc.getLogicalManager();
		
		if (_create)
		{
			// The new ID is one past the manager's last one; for example, a last ID of 12 gives 13
			// and, with no preset name, the name "flow13".
			long id = mng.getLastID(89) + 1;
			
			if (_defaultName == null)
				_defaultName = "flow" + id;
			
			_log = new OLogFlow();
			
			CvtLong ID = (CvtLong) _log.getProperty("ID");
			ID.setValue(id);
			
			_log.setProperty("Name", _defaultName);
			
			// AutoName is set true only when the export ID equals the name just set; otherwise it
			// is false.
			if (!_log.getExportID().equals(_defaultName))
				_log.setProperty("AutoName", new CvtBool(false));
			else
				_log.setProperty("AutoName", new CvtBool(true));
		}
		
		OBoxEditFlow dlg = getDlg();
		
		toDlg(dlg);
		
		// On cancel the command is marked without effect, and in create mode the new logical is
		// never added.
		if (!dlg.DoModal())
		{
			withoutEffect = true;
			return;
		}
		
		fromDlg(dlg);
		
		if (_create)
		{
			// The add runs before myRedo, so the logical is already in the manager when the
			// modification events are sent.
			CmdLogDataAdd cmd = new CmdLogDataAdd(_doc, mng, _log);
			cmd.firstdo();
			_cmds.add(cmd);
		}
		
		myRedo();
	}
	
	protected void toDlg(OBoxEditFlow dlg)
	{
		// Each chained assignment fills the dialog field and the _old snapshot at once;
		// undoProperties restores exactly these values.
		dlg._ID = _oldID = _log.getLongProperty("ID");
		dlg._autoName = _oldAutoName = _log.getBoolProperty("AutoName");
		dlg._name = _oldName = (String) _log.getProperty("Name");
		dlg.type = _oldFlowType = (OLogFlow.FlowType) _log.getProperty("Type");
		dlg.volUnit = _oldVolUnit = (String) _log.getProperty("VolUnit");
		dlg.timeUnit = _oldTimeUnit = (TimeUnit) _log.getProperty("TimeUnit");
		dlg.color = _oldColor = (CvtColor) _log.getProperty("Color");
		dlg.setDataManager(_doc.getLogicalManager());
		dlg.setLogical(_log);
	}
	
	protected void fromDlg(OBoxEditFlow dlg)
	{
		_newID = dlg._ID;
		_newName = dlg._name;
		_newAutoName = dlg._autoName;
		_newFlowType = dlg.type;
		_newVolUnit = dlg.volUnit;
		_newTimeUnit = dlg.timeUnit;
		_newColor = dlg.color;
	}
	
	/**
	 * The property writes sit between willBeModified and modified, both given the same event
	 * object.
	 */
	private void myRedo()
	{
		DataManager mng = _doc.getLogicalManager();
		LogEvent evt = new LogEvent(_log, true);
		mng.willBeModified(evt);
		redoProperties();
		mng.modified(evt);
		
		_doc.setModified(true);
		refresh();
	}
	
	@Override
	public void undo()
	{
		// A created flow is undone only through its add command; its properties are not rolled
		// back.
		if (_create)
			_cmds.undo();
		else
		{
			DataManager mng = _doc.getLogicalManager();
			LogEvent evt = new LogEvent(_log, true);
			mng.willBeModified(evt);
			undoProperties();
			mng.modified(evt);
		}
		
		_doc.setModified(true);
		refresh();
	}
	
	@Override
	public void redo()
	{
		// The add is replayed before the new values are applied, in the same order as firstdo.
		_cmds.redo();
		myRedo();
		_doc.setModified(true);
		refresh();
	}
	
	@Override
	public boolean isUndoable() { return true; }
	
	protected void undoProperties()
	{
		_log.setProperty("ID", new CvtLong(_oldID));
		_log.setProperty("Name", _oldName);
		_log.setProperty("AutoName", new CvtBool(_oldAutoName));
		_log.setProperty("Type", _oldFlowType);
		_log.setProperty("VolUnit", _oldVolUnit);
		_log.setProperty("TimeUnit", _oldTimeUnit);
		_log.setProperty("Color", _oldColor);
	}
	
	protected void redoProperties()
	{
		_log.setProperty("ID", new CvtLong(_newID));
		_log.setProperty("Name", _newName);
		_log.setProperty("AutoName", new CvtBool(_newAutoName));
		_log.setProperty("Type", _newFlowType);
		_log.setProperty("VolUnit", _newVolUnit);
		_log.setProperty("TimeUnit", _newTimeUnit);
		_log.setProperty("Color", _newColor);
	}
}
