/*
 * Lets the user edit a process-output block through a modal dialog, as an undoable command. Beyond
 * ID, name, auto-name and description, it edits a profile table and a WithProfilesRef flag with an
 * optional reference profile table. Both tables can add format logicals to the old and new lists.
 * These lists drive the user swap in myRedo and undo, which write the properties between
 * willBeModified and modified. The FormatLogicals update comes after the modified notice. Nested
 * dialog commands in _otherCmds are both undone and redone before this block's own changes.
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

import Petro.Box.OBoxEditBlocProcessOutput;
import Petro.Doc.Blocs.OLogBlocProcessOutput;
import Petro.Doc.Blocs.OToolBlocProcessOutput;
import Petro.Doc.LogProp.OTabProfile;
import Petro.Util.Compiler.OCompilHelper;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Commande d'edition des profiles de sortie
 * @see OBoxEditBlocProcessOutput
 *
 */
public class OCmdEditBlocProcessOutput extends Command {
	private OToolBlocProcessOutput _graph;
	private OLogBlocProcessOutput _log;
	
	private Collection<FormatLogicals> _oldFormatLogicals, _newFormatLogicals;
	private CmdArray _otherCmds;

	private long _oldID, _newID;
	private String _oldName, _newName;
	private boolean _oldAutoName, _newAutoName;
	private String _oldDesc, _newDesc;

	private OTabProfile _oldProfiles, _newProfiles;
	/**
	 * Flag and reference table stored as "WithProfilesRef" and "ProfilesRef"; the table may be
	 * null.
	 */
	private boolean _oldWithProfilesRef, _newWithProfilesRef;
	private OTabProfile _oldProfilesRef, _newProfilesRef;

	public OCmdEditBlocProcessOutput(Document doc, OToolBlocProcessOutput graph) {
		super(doc);
		_graph = graph;
		_log = (OLogBlocProcessOutput)doc.getMediator().getLogical(graph);
		_oldFormatLogicals = new ArrayList<FormatLogicals>();
		_newFormatLogicals = new ArrayList<FormatLogicals>();
		_otherCmds = new CmdArray(doc);
	}
	public OCmdEditBlocProcessOutput(Document doc, OLogBlocProcessOutput log) {
		super(doc);
		_graph = (OToolBlocProcessOutput)doc.getMediator().getGraph(log);
		_log = log;
		_oldFormatLogicals = new ArrayList<FormatLogicals>();
		_newFormatLogicals = new ArrayList<FormatLogicals>();
		_otherCmds = new CmdArray(doc);
	}

	private static OBoxEditBlocProcessOutput __dlg = null;
	private static int __codeRefresh = -1;
	/**
	 * Same shared-dialog rule as the input command, but a new dialog is built with its
	 * constructor, with the current modal window as parent.
	 */
	protected OBoxEditBlocProcessOutput getDlg()
	{
		Appl appl = _doc.getAppl();
		if(appl.needRefresh(__dlg, __codeRefresh))
		{
			__dlg = new OBoxEditBlocProcessOutput(appl.getCurrentModal());
			__codeRefresh = appl.getCodeRefresh();
		}
		return __dlg;
	}

	@Override
	public boolean isUndoable() { return true; }

	protected void toDlg(OBoxEditBlocProcessOutput dlg)
	{
		_oldID = dlg._ID = _log.getLongProperty("ID");
		_oldAutoName = dlg._autoName = _log.getBoolProperty("AutoName");
		_oldName = dlg._name = (String)_log.getProperty("Name");
		_oldDesc = dlg._desc = (String)_log.getProperty("Desc");
		_oldProfiles = dlg._profiles = (OTabProfile)_log.getProperty("Profiles");
		_oldWithProfilesRef = dlg._withProfilesRef = _log.getBoolProperty("WithProfilesRef");
		_oldProfilesRef = dlg._profilesRef = (OTabProfile)_log.getProperty("ProfilesRef");
		// One RecupFL feeds both tables' definitions into the same old list.
		RecupFL recup = new RecupFL(_oldFormatLogicals);
		_oldProfiles.compilFormat(recup);
		// The reference table is scanned whenever it exists, whatever the flag. For example, with
		// the flag off and a table present, the old list holds the reference definitions while
		// fromDlg adds none to the new list.
		if(_oldProfilesRef!=null) _oldProfilesRef.compilFormat(recup);
		dlg.init(_doc.getLogicalManager(), _log, _otherCmds);
	}
	protected void fromDlg(OBoxEditBlocProcessOutput dlg)
	{
		_newID = dlg._ID;
		_newName = dlg._name;
		_newAutoName = dlg._autoName;
		_newDesc = dlg._desc;
		_newProfiles = dlg._profiles;
		_newWithProfilesRef = dlg._withProfilesRef;
		_newProfilesRef = dlg._profilesRef;
		_newFormatLogicals.addAll( OTabProfile.compile(_doc, _log, _newProfiles, getCompilHelper()) );
		// The reference table contributes new definitions only when the flag is on and the table
		// is non-null.
		if(_newWithProfilesRef && _newProfilesRef!=null)
		_newFormatLogicals.addAll( OTabProfile.compile(_doc, _log, _newProfilesRef, getCompilHelper()) );
	}
	/**
	 * Shared by all instances and re-initialised with this command's data manager and block on
	 * each call.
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
		OBoxEditBlocProcessOutput dlg = getDlg();
		toDlg(dlg);
		if(!dlg.DoModal()) { withoutEffect = true; return; }
		fromDlg(dlg);
		myRedo();
	}
	
	/**
	 * The modified notice is sent before the FormatLogicals users are swapped, so at that point
	 * listeners still see the old registrations.
	 */
	private void myRedo()
	{
		DataManager dataManager = _doc.getLogicalManager();
		LogEvent evt = new LogEvent(_log, true);
		dataManager.willBeModified(evt);
		// set prop
		redoProperties();
		dataManager.modified(evt);
		// FormatLogicals
		FormatLogicals.delUsers(_oldFormatLogicals);
		FormatLogicals.addUsers(_newFormatLogicals);
		_doc.setModified(true);
		refresh();
	}
	
	@Override
	public void undo() {
		// other commands
		_otherCmds.undo();
		// cmd de base
		DataManager dataManager = _doc.getLogicalManager();
		LogEvent evt = new LogEvent(_log, true);
		dataManager.willBeModified(evt);
		undoProperties();
		dataManager.modified(evt);
		// FormatLogicals
		FormatLogicals.delUsers(_newFormatLogicals);
		FormatLogicals.addUsers(_oldFormatLogicals);
		_doc.setModified(true);
		refresh();
	}
	@Override
	public void redo() {
		// other commands
		_otherCmds.redo();
		myRedo();
	}
	/**
	 * Writes back all seven properties captured in toDlg, including the reference table, which may
	 * be null.
	 */
	protected void undoProperties() {
		_log.setProperty("ID", new CvtLong(_oldID));
		_log.setProperty("Name", _oldName);
		_log.setProperty("AutoName", new CvtBool(_oldAutoName));
		_log.setProperty("Desc", _oldDesc);
		_log.setProperty("Profiles", _oldProfiles);
		_log.setProperty("WithProfilesRef", new CvtBool(_oldWithProfilesRef));
		_log.setProperty("ProfilesRef", _oldProfilesRef);
	}
	protected void redoProperties() {
		_log.setProperty("ID", new CvtLong(_newID));
		_log.setProperty("Name", _newName);
		_log.setProperty("AutoName", new CvtBool(_newAutoName));
		_log.setProperty("Desc", _newDesc);
		_log.setProperty("Profiles", _newProfiles);
		_log.setProperty("WithProfilesRef", new CvtBool(_newWithProfilesRef));
		_log.setProperty("ProfilesRef", _newProfilesRef);
	}
}
