/*
 * Edits a piquage block's name, description and profile table through a modal dialog, as an
 * undoable command. The block's logical comes from the mediator for the given tool. toDlg records
 * the old values and gathers the format logicals that the old profiles use, and fromDlg compiles
 * the new profiles into new format logicals. Applying the edit moves user registrations from the
 * old format logicals to the new ones, and undo moves them back. _cmds holds whatever commands the
 * dialog records.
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

import Petro.Box.OBoxEditPiquage;
import Petro.Doc.Blocs.OLogBlocPiquage;
import Petro.Doc.Blocs.OToolBlocPiquage;
import Petro.Doc.LogProp.OTabProfile;
import Petro.Util.Compiler.OCompilHelper;

import java.util.ArrayList;
import java.util.Collection;

public class OCmdEditPiquage extends Command
{
	protected final CmdArray _cmds;
	
	protected OToolBlocPiquage _toolPiquage;
	protected OLogBlocPiquage _logPiquage;
	protected Collection<FormatLogicals> _oldFormatLogicals, _newFormatLogicals;
	protected String _oldName, _newName;
	protected String _oldDesc, _newDesc;
	protected OTabProfile _oldProfiles, _newProfiles;
	
	public OCmdEditPiquage(Document doc, OToolBlocPiquage grph)
	{
		super(doc);
		
		_toolPiquage = grph;
		_logPiquage = (OLogBlocPiquage) _doc.getMediator().getLogical(_toolPiquage);
		_cmds = new CmdArray(_doc);
		_oldFormatLogicals = new ArrayList<FormatLogicals>();
		_newFormatLogicals = new ArrayList<FormatLogicals>();
	}
	
	/**
	 * Leaves _toolPiquage and _logPiquage unset; toDlg reads _logPiquage, so it has to be assigned
	 * before firstdo runs.
	 */
	protected OCmdEditPiquage(Document doc)
	{
		super(doc);
		
		_cmds = new CmdArray(_doc);
		_oldFormatLogicals = new ArrayList<FormatLogicals>();
		_newFormatLogicals = new ArrayList<FormatLogicals>();
	}
	
	protected static OBoxEditPiquage __dlg = null;
	protected static int __codeRefresh = -1;
	protected OBoxEditPiquage getDlg()
	{
		Appl appl = _doc.getAppl();
		// The static dialog is recreated whenever the application, given the cached dialog and
		// refresh code, reports that it needs refreshing.
		if (appl.needRefresh(__dlg, __codeRefresh))
		{
			__dlg = OBoxEditPiquage.create(appl.getCurrentModal());
			__codeRefresh = appl.getCodeRefresh();
		}
		return __dlg;
	}
	
	@Override
	public boolean isUndoable() { return true; }
	
	protected void toDlg(OBoxEditPiquage dlg)
	{
		dlg._name = _oldName = (String) _logPiquage.getProperty("Name");
		dlg._desc = _oldDesc = (String) _logPiquage.getProperty("Desc");
		dlg._profiles = _oldProfiles = (OTabProfile)_logPiquage.getProperty("Profiles");
		// RecupFL fills _oldFormatLogicals with the format logicals found in the old profiles.
		RecupFL recupFL = new RecupFL(_oldFormatLogicals);
		_oldProfiles.compilFormat(recupFL);
		// Passing _cmds lets the dialog record sub-commands, which cancel, undo and redo then act
		// on.
		dlg.init(_doc.getLogicalManager(), _logPiquage, _cmds);
	}
	
	protected void fromDlg(OBoxEditPiquage dlg)
	{
		_newName = dlg._name;
		_newDesc = dlg._desc;
		_newProfiles = dlg._profiles;
		// The compiled format logicals of the new profiles become the set whose users are
		// registered on redo.
		_newFormatLogicals.addAll(OTabProfile.compile(_doc,
				   _logPiquage, _newProfiles, getCompilHelper()));
	}
	
	/**
	 * A single helper is shared by all instances; init runs on every fetch, so it always targets
	 * the current manager and block.
	 */
	private static OCompilHelper _oCompil = null;
	public OCompilHelper getCompilHelper()
	{
		if (_oCompil == null)
			_oCompil = new OCompilHelper();
		
		_oCompil.init(_doc.getLogicalManager(), _logPiquage);
		return _oCompil;
	}
	
	@Override
	public void firstdo()
	{
		OBoxEditPiquage dlg = getDlg();
		
		toDlg(dlg);
		
		if (!dlg.DoModal())
		{
			// Cancel undoes whatever the dialog has already run through _cmds.
			_cmds.undo();
			withoutEffect = true;
			return;
		}
		
		fromDlg(dlg);
		myRedo();
	}
	
	private void myRedo()
	{
		DataManager mng = _doc.getLogicalManager();
		LogEvent evt = new LogEvent(_logPiquage, true);
		mng.willBeModified(evt);
		redoProperties();
		// Old registrations are removed before the new ones are added; undo does the mirror image.
		FormatLogicals.delUsers(_oldFormatLogicals);
		FormatLogicals.addUsers(_newFormatLogicals);
		mng.modified(evt);
		_doc.setModified(true);
		refresh();
	}
	
	@Override
	public void undo()
	{
		// The dialog's sub-commands are undone before the block's own properties.
		_cmds.undo();
		
		DataManager mng = _doc.getLogicalManager();
		LogEvent evt = new LogEvent(_logPiquage, true);
		mng.willBeModified(evt);
		undoProperties();
		FormatLogicals.delUsers(_newFormatLogicals);
		FormatLogicals.addUsers(_oldFormatLogicals);
		mng.modified(evt);
		
		_doc.setModified(true);
		refresh();
	}
	
	@Override
	public void redo()
	{
		_cmds.redo();
		myRedo();
	}
	
	protected void undoProperties()
	{
		_logPiquage.setProperty("Name", _oldName);
		_logPiquage.setProperty("Desc", _oldDesc);
		_logPiquage.setProperty("Profiles", _oldProfiles);
	}
	
	protected void redoProperties()
	{
		_logPiquage.setProperty("Name", _newName);
		_logPiquage.setProperty("Desc", _newDesc);
		_logPiquage.setProperty("Profiles", _newProfiles);
	}
}
