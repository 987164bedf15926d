/*
 * Edits a utility output block through a modal dialog, as an undoable command: ID, name, auto-name
 * flag, description and a Profiles formula enabled by the WithProfiles flag. toDlg records the old
 * values and formula object, fromDlg builds and compiles the new formula, and myRedo applies them
 * while moving FormatLogicals user registrations from the old formula to the new one. Sub-commands
 * the dialog records in _otherCmds are undone before the block change and redone after it.
 */
package Petro.Cmd;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Petro.Box.OBoxEditBlocUtilityOutput;
import Petro.Doc.Blocs.OLogBlocUtilityOutput;
import Petro.Doc.Blocs.OToolBlocUtilityOutput;
import Petro.Util.Compiler.OCompilHelper;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OCmdEditBlocUtilityOutput extends Command
{
	protected OToolBlocUtilityOutput _graph;
	protected OLogBlocUtilityOutput _log;
	/**
	 * Old and new formula objects whose user registrations are swapped on do and undo; here each
	 * holds the single Profiles formula.
	 */
	protected Collection<FormatLogicals> _oldFormatLogicals;
	protected Collection<FormatLogicals> _newFormatLogicals;
	protected CmdArray _otherCmds;

	protected long _oldID, _newID;
	protected String _oldName, _newName;
	protected boolean _oldAutoName, _newAutoName;
	protected String _oldDesc, _newDesc;
	protected boolean _oldWithProfile, _newWithProfile;
	protected FormatLogicals _oldProfile, _newProfile;

	public OCmdEditBlocUtilityOutput(Document doc, OToolBlocUtilityOutput grph)
	{ 	
		super(doc);
		_graph = grph;
		_log = (OLogBlocUtilityOutput)doc.getMediator().getLogical(grph);
		_oldFormatLogicals = new ArrayList<FormatLogicals>();
		_newFormatLogicals = new ArrayList<FormatLogicals>();
		_otherCmds = new CmdArray(doc);
	}
	
	protected static OBoxEditBlocUtilityOutput __dlg = null;
	protected static int __codeRefresh = -1;
	
	/**
	 * Same reuse rule as the input edit: rebuilt when absent, when the refresh code changed, or
	 * when the current modal window is not its parent.
	 */
	protected OBoxEditBlocUtilityOutput getDlg()
	{
		Appl appl = _doc.getAppl();
		Window w = appl.getCurrentModal();
		if (__dlg==null || appl.getCodeRefresh()!=__codeRefresh || __dlg.getParentWindow()!=w)
		{
			__dlg = OBoxEditBlocUtilityOutput.create(w);
			__codeRefresh = appl.getCodeRefresh();
		}
		return __dlg;
	}

	private static OCompilHelper _oCompil = null;
	
	public static OCompilHelper getCompilHelper()
	{
		if (_oCompil==null)
			_oCompil = new OCompilHelper();
		return _oCompil;
	}

	@Override
	public boolean isUndoable(){ return true; }
	
	protected void toDlg(OBoxEditBlocUtilityOutput dlg)
	{
		_oldID = dlg._ID = _log.getLongProperty("ID");
		_oldAutoName = dlg._autoName = _log.getBoolProperty("AutoName");
		_oldName = dlg._name = (String)_log.getProperty("Name");
		_oldDesc = dlg._desc = (String)_log.getProperty("Desc");

		_oldWithProfile = dlg._withProfiles = _log.getBoolProperty("WithProfiles");
		// The Profiles object itself is kept for undo, while the dialog gets only its formatted
		// text.
		_oldProfile = _log.getFLProperty("Profiles");
		dlg._profiles = _oldProfile.getFormatedText();
		_oldFormatLogicals.add(_oldProfile);
		
		
		dlg.setLogical(_log);
		dlg.setDataManager(_doc.getLogicalManager());
		dlg.setOtherCommands(_otherCmds);
	}

	protected void fromDlg(OBoxEditBlocUtilityOutput dlg)
	{
		_newID = dlg._ID;
		_newName = dlg._name;
		_newAutoName = dlg._autoName;
		_newDesc = dlg._desc;

		_newWithProfile = dlg._withProfiles;
		// With profiles off, the dialog text is dropped and an empty formula is stored; e.g.
		// unchecking WithProfiles while the text is "x" still writes "" to Profiles, and the
		// compile loop below skips it.
		_newProfile = _newWithProfile ? new FormatLogicals(dlg._profiles) : new FormatLogicals("");

		List<FormatLogicals> lstExpr = new ArrayList<FormatLogicals>();
	
		//Parse expressions
		lstExpr.add(_newProfile);

		_newFormatLogicals.addAll(lstExpr);
				
		// The shared helper is bound to this document and block before parsing; the profile is
		// compiled as an expression, parsing type 1.
		OCompilHelper oCompil = getCompilHelper();
		oCompil.init(_doc.getLogicalManager(), _log);

		//Expressions
		oCompil.setParsingType(1);
		oCompil.setTarget(1);
		for (FormatLogicals fl : lstExpr)
		{	
			if (fl != null && fl.getText() != null && fl.getText().length() > 0)
				oCompil.action(fl);
		}
	}
	
	@Override
	public void firstdo()
	{	
		OBoxEditBlocUtilityOutput dlg = getDlg();
		toDlg(dlg);
		if (!dlg.DoModal())
		{	withoutEffect=true;
			return;
		}
		fromDlg(dlg);

		myRedo();
	}

	/**
	 * Registrations are removed before and added after the property writes, all within the same
	 * willBeModified/modified bracket; undo mirrors this order.
	 */
	private void myRedo()
	{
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
	
	@Override
	public void undo()
	{
		// Sub-commands are undone first, so their effects are gone before the old profile is put
		// back.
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
	
	@Override
	public void redo()
	{
		// Commands the dialog stored are replayed after the edit itself.
		myRedo();
		_otherCmds.redo();
	}
	
	/**
	 * Writes the same keys that toDlg reads; a property added here must also be added to
	 * redoProperties and toDlg.
	 */
	protected void undoProperties()
	{
		_log.setProperty("ID", new CvtLong(_oldID));
		_log.setProperty("Name", _oldName);
		_log.setProperty("AutoName", new CvtBool(_oldAutoName));
		_log.setProperty("Desc", _oldDesc);
		_log.setProperty("WithProfiles", new CvtBool(_oldWithProfile));
		_log.setProperty("Profiles", _oldProfile);
	}

	protected void redoProperties()
	{
		_log.setProperty("ID", new CvtLong(_newID));
		_log.setProperty("Name", _newName);
		_log.setProperty("AutoName", new CvtBool(_newAutoName));
		_log.setProperty("Desc", _newDesc);
		_log.setProperty("WithProfiles", new CvtBool(_newWithProfile));
		_log.setProperty("Profiles", _newProfile);
	}
}
