/*
 * Lets the user edit a process-input block through a modal dialog, as an undoable command. Its
 * editable content is a profile table stored as one "Profiles" property rather than a per-key map.
 * Format logicals are found by compiling profiles: toDlg gathers those of the current table and
 * fromDlg compiles the edited table with a shared OCompilHelper. Unlike the generic block command,
 * myRedo and undo send the data manager's modified notice only after the FormatLogicals users have
 * been updated too.
 */
package Petro.Cmd;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.RecupFL;

import Petro.Box.OBoxEditBlocProcessInput;
import Petro.Doc.Blocs.OLogBlocProcessInput;
import Petro.Doc.Blocs.OToolBlocProcessInput;
import Petro.Doc.LogProp.OTabProfile;
import Petro.Util.Compiler.OCompilHelper;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.util.ArrayList;
import java.util.Collection;

/**
 * cmd d'edition d'un bloc d'injection
 */
public class OCmdEditBlocProcessInput extends Command {
	protected OToolBlocProcessInput _graph;
	protected OLogBlocProcessInput _log;

	/**
	 * Created empty in the constructors. The old list is filled in toDlg and the new list in
	 * fromDlg with addAll, so a cancelled edit leaves the new list empty.
	 */
	protected Collection<FormatLogicals> _oldFormatLogicals, _newFormatLogicals;
	private CmdArray _otherCmds;

	protected long _oldID, _newID;
	protected String _oldName, _newName;
	protected boolean _oldAutoName, _newAutoName;
	protected String _oldDesc, _newDesc;

	protected OTabProfile _oldProfiles, _newProfiles;

	public OCmdEditBlocProcessInput(Document doc, OToolBlocProcessInput graph) {
		super(doc);
		_graph = graph;
		_log = (OLogBlocProcessInput)doc.getMediator().getLogical(graph);
		_oldFormatLogicals = new ArrayList<FormatLogicals>();
		_newFormatLogicals = new ArrayList<FormatLogicals>();
		_otherCmds = new CmdArray(doc);
	}
	public OCmdEditBlocProcessInput(Document doc, OLogBlocProcessInput log) {
		super(doc);
		_graph = (OToolBlocProcessInput)doc.getMediator().getGraph(log);
		_log = log;
		_oldFormatLogicals = new ArrayList<FormatLogicals>();
		_newFormatLogicals = new ArrayList<FormatLogicals>();
		_otherCmds = new CmdArray(doc);
	}

	protected static OBoxEditBlocProcessInput __dlg = null;
	protected static int __codeRefresh = -1;
	/**
	 * The decision to rebuild the shared dialog is left to the application's needRefresh, given
	 * the cached dialog and the refresh code it was built under.
	 */
	protected OBoxEditBlocProcessInput getDlg()
	{
		Appl appl = _doc.getAppl();
		if(appl.needRefresh(__dlg, __codeRefresh))
		{
			__dlg = OBoxEditBlocProcessInput.create(appl.getCurrentModal());
			__codeRefresh = appl.getCodeRefresh();
		}
		return __dlg;
	}

	@Override
	public boolean isUndoable() { return true; }

	protected void toDlg(OBoxEditBlocProcessInput dlg)
	{
		_oldID = dlg._ID = _log.getLongProperty("ID");
		_oldAutoName = dlg._autoName = _log.getBoolProperty("AutoName");
		_oldName = dlg._name = (String)_log.getProperty("Name");
		_oldDesc = dlg._desc = (String)_log.getProperty("Desc");
		_oldProfiles = dlg._profiles = (OTabProfile)_log.getProperty("Profiles");
		// The RecupFL wraps _oldFormatLogicals and is given to the current table's compilFormat;
		// this is the only place the old list receives entries.
		RecupFL recup = new RecupFL(_oldFormatLogicals);
		_oldProfiles.compilFormat(recup);
		dlg.init(_doc.getLogicalManager(), _log, _otherCmds);
	}
	protected void fromDlg(OBoxEditBlocProcessInput dlg)
	{
		_newID = dlg._ID;
		_newName = dlg._name;
		_newAutoName = dlg._autoName;
		_newDesc = dlg._desc;
		_newProfiles = dlg._profiles;
		// The edited table is compiled against this document and block, and the result is appended
		// to the new list.
		_newFormatLogicals.addAll( OTabProfile.compile(_doc, _log, _newProfiles, getCompilHelper()) );
	}
	/**
	 * A single helper shared by all instances; getCompilHelper rebinds it to this command's data
	 * manager and block on every call.
	 */
	private static OCompilHelper _oCompil = null;
	public OCompilHelper getCompilHelper() {
		if(_oCompil==null) _oCompil = new OCompilHelper();
		_oCompil.init(_doc.getLogicalManager(), _log);
		return _oCompil;
	}

	@Override
	public void firstdo() {
		// Show the modal dialog
		OBoxEditBlocProcessInput dlg = getDlg();
		toDlg(dlg);
		if(!dlg.DoModal()) { withoutEffect = true; return; }
		fromDlg(dlg);
		myRedo();
	}
	
	/**
	 * The modified notice comes after the FormatLogicals users are updated, so listeners are
	 * notified once both the properties and the user registrations have changed.
	 */
	private void myRedo()
	{
		DataManager dataManager = _doc.getLogicalManager();
		LogEvent evt = new LogEvent(_log, true);
		dataManager.willBeModified(evt);
		// set prop
		redoProperties();
		// FormatLogicals
		FormatLogicals.delUsers(_oldFormatLogicals);
		FormatLogicals.addUsers(_newFormatLogicals);
		dataManager.modified(evt);
		_doc.setModified(true);
		refresh();
	}
	
	@Override
	public void undo() {
		// cmd de base
		DataManager dataManager = _doc.getLogicalManager();
		LogEvent evt = new LogEvent(_log, true);
		dataManager.willBeModified(evt);
		// The block's own properties are restored first; the nested command list is undone
		// afterwards, and redo replays it before the block's own changes.
		undoProperties();
		// FormatLogicals
		FormatLogicals.delUsers(_newFormatLogicals);
		FormatLogicals.addUsers(_oldFormatLogicals);
		dataManager.modified(evt);
		_doc.setModified(true);
		refresh();
		_otherCmds.undo();
	}
	@Override
	public void redo() {
		_otherCmds.redo();
		myRedo();
	}
	/**
	 * The whole table is restored by reference as one property, so no per-key clearing is needed
	 * here.
	 */
	protected void undoProperties() {
		_log.setProperty("ID", new CvtLong(_oldID));
		_log.setProperty("Name", _oldName);
		_log.setProperty("AutoName", new CvtBool(_oldAutoName));
		_log.setProperty("Desc", _oldDesc);
		_log.setProperty("Profiles", _oldProfiles);
	}
	protected void redoProperties() {
		_log.setProperty("ID", new CvtLong(_newID));
		_log.setProperty("Name", _newName);
		_log.setProperty("AutoName", new CvtBool(_newAutoName));
		_log.setProperty("Desc", _newDesc);
		_log.setProperty("Profiles", _newProfiles);
	}
}
