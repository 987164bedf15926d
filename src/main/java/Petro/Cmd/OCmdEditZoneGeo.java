/*
 * Edits a geographic zone logical through a modal dialog and records the edit as an undoable
 * command. firstdo fills the dialog from the logical's properties and keeps them as the old
 * values, runs the dialog, reads the edited fields back as the new values, and applies them. undo
 * and redo then switch the logical between the two saved sets. Each switch is wrapped in
 * willBeModified and modified calls on the document's logical manager, using one multi-property
 * event. A nested command list holds the optional change to the zone's attached logicals, so that
 * change is undone and redone with the properties.
 */
package Petro.Cmd;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogEventMultiProp;
import Cvt.Logical.LogZoneGeo;

import Petro.Box.OBoxEditZoneGeo;

import Util.Bean.CvtBool;
import Util.Bean.CvtColor;
import Util.Bean.CvtLong;

public class OCmdEditZoneGeo extends Command
{
	private LogZoneGeo _log;
	private long _oldID, _newID;
	private String _oldName, _newName;
	private boolean _oldAutoName, _newAutoName;
	private String _oldDesc, _newDesc;
	private CvtColor _oldColor, _newColor;
	private boolean _oldDisplay, _newDisplay;
	private boolean _oldDefault, _newDefault;
	/**
	 * Sub-commands recorded during firstdo; undo and redo replay them around the property switch.
	 */
	private final CmdArray _cmds;
	/**
	 * When false, the dialog is told to hide its logicals panels and firstdo creates no
	 * sub-command for the attached logicals.
	 */
	private boolean _displayLogPanels = true;

	public OCmdEditZoneGeo(Document doc, LogZoneGeo log)
	{
		super(doc);
		_log = log;
		_cmds = new CmdArray(doc);
	}
	public void setDisplayLogPanel(boolean display)
	{
		_displayLogPanels = display;
	}
	/**
	 * All instances of this command share one dialog. getDlg rebuilds it only when the application
	 * reports it as stale for the refresh code stored when it was created.
	 */
	private static OBoxEditZoneGeo __dlg = null;
	private static int __codeRefresh = -1;
	private OBoxEditZoneGeo getDlg()
	{
		Appl appl = _doc.getAppl();
		if (appl.needRefresh(__dlg, __codeRefresh))
		{
			__dlg = OBoxEditZoneGeo.create(appl.getCurrentModal());
			__codeRefresh = appl.getCodeRefresh();
		}
		return __dlg;
	}
	@Override
	public boolean isUndoable() { return true; }
	/**
	 * Must run before the dialog opens, because this is the only place the old values are
	 * captured, and undo writes them back.
	 */
	protected void toDlg(OBoxEditZoneGeo dlg)
	{
		_oldID = dlg._ID = _log.getLongProperty("ID");
		_oldAutoName = dlg._autoName = _log.getBoolProperty("AutoName");
		_oldName = dlg._name = (String)_log.getProperty("Name");
		_oldDesc = dlg._desc = (String)_log.getProperty("Desc");
		_oldColor = dlg.color = (CvtColor)_log.getProperty("Color");
		_oldDisplay = dlg._display = _log.getBoolProperty("Display");
		_oldDefault = dlg._default = _log.getBoolProperty("Default");
		dlg._displayLogPanels = _displayLogPanels;
		dlg.setLogical(_log);
		dlg.setDataManager(_doc.getLogicalManager());
	}
	protected void fromDlg(OBoxEditZoneGeo dlg)
	{
		_newID = dlg._ID;
		_newName = dlg._name;
		_newAutoName = dlg._autoName;
		_newDesc = dlg._desc;
		_newDisplay = dlg._display;
		_newDefault = dlg._default;
		_newColor = dlg.color;
	}
	@Override
	public void firstdo()
	{
		OBoxEditZoneGeo dlg = getDlg();
		toDlg(dlg);
		// A cancelled dialog leaves the logical untouched and marks the command as having no
		// effect.
		if (!dlg.DoModal()) { withoutEffect = true; return; }
		fromDlg(dlg);
		if (_displayLogPanels)
		{
			// Built from the dialog's edited logicals list and run at once, then stored so undo
			// and redo can replay it.
			CmdLogModifierFormatLogical cmdModifierCollection = new CmdLogModifierFormatLogical(_doc,_log, "Logicals", dlg._logicals);
			cmdModifierCollection.firstdo();
			_cmds.add(cmdModifierCollection);
		}
		myRedo();
	}
	@Override
	public void undo()
	{
		DataManager manager = _doc.getLogicalManager();

		// The old and new arrays are passed in the opposite order to myRedo, so listeners see the
		// change going back to the saved values.
		LogEvent evt = new LogEventMultiProp(_log, getModifiedProps(), getNewValues(), getOldValues(), true);
		manager.willBeModified(evt);
		undoProperties();
		manager.modified(evt);

		// The properties are restored first and the attached-logicals change is undone after them;
		// redo replays them in the reverse order.
		_cmds.undo();

		_doc.setModified(true);
		refresh();
	}
	private void myRedo()
	{
		DataManager manager = _doc.getLogicalManager();

		LogEvent evt = new LogEventMultiProp(_log, getModifiedProps(), getOldValues(), getNewValues(), true);
		manager.willBeModified(evt);
		redoProperties();
		manager.modified(evt);


		_doc.setModified(true);
		refresh();
	}
	@Override
	public void redo()
	{
		myRedo();
		_cmds.redo();

		_doc.setModified(true);
		refresh();
	}
	/**
	* Undo properties of log.
	*/
	protected void undoProperties()
	{
		// Primitive values are wrapped in CvtLong or CvtBool before being stored, while strings
		// and colors are stored as they are.
		_log.setProperty("ID", new CvtLong(_oldID));
		_log.setProperty("Name", _oldName);
		_log.setProperty("AutoName", new CvtBool(_oldAutoName));
		_log.setProperty("Desc", _oldDesc);
		_log.setProperty("Color", _oldColor);
		_log.setProperty("Display", new CvtBool(_oldDisplay));
		_log.setProperty("Default", new CvtBool(_oldDefault));
	}
	/**
	* Redo properties of log.
	*/
	protected void redoProperties()
	{
		_log.setProperty("ID", new CvtLong(_newID));
		_log.setProperty("Name", _newName);
		_log.setProperty("AutoName", new CvtBool(_newAutoName));
		_log.setProperty("Desc", _newDesc);
		_log.setProperty("Color", _newColor);
		_log.setProperty("Display", new CvtBool(_newDisplay));
		_log.setProperty("Default", new CvtBool(_newDefault));
	}
	/**
	* Return the array of property of the log modified.
	*/
	protected String[] getModifiedProps()
	{
		// Each position here matches the same position in getOldValues and getNewValues, so the
		// three arrays must keep the same order and length.
		return new String[]{
			"ID", "Name", "AutoName", "Desc", "Color", "Display"
		};
	}
	/**
	* Return the array of object denoting the old values
	* of properties of the log which can be modified.
	*/
	protected Object[] getOldValues()
	{
		return new Object[]{
			_oldID, _oldName,_oldAutoName, _oldDesc, _oldColor, _oldDisplay
		};
	}
	/**
	* Return the array of object denoting the new values
	* of properties of the log which can be modified.
	*/
	protected Object[] getNewValues()
	{
		return new Object[]{
			_newID, _newName, _newAutoName, _newDesc, _newColor, _newDisplay
		};
	}
}
