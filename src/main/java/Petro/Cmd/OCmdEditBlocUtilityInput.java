/*
 * Edits a utility input block's ID, name, auto-name flag, description and its Psp link through a
 * modal dialog, as an undoable command. toDlg saves the current values as the old snapshot and
 * gives the dialog the first logical that Psp refers to. On confirm, fromDlg rebuilds Psp as a
 * formula holding the chosen item's name, firstdo compiles it, and myRedo applies it. undo and
 * redo swap the snapshots and move attachment between the old and new Psp objects.
 */
package Petro.Cmd;

import Cvt.Appl;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Petro.Box.OBoxEditBlocUtilityInput;
import Petro.Doc.Blocs.OLogBlocUtilityInput;
import Petro.Doc.Blocs.OToolBlocUtilityInput;
import Petro.Util.Compiler.OCompilHelper;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.awt.Window;

public class OCmdEditBlocUtilityInput extends Command
{
	protected OToolBlocUtilityInput _graph;
	protected OLogBlocUtilityInput _log;
	
	protected long _oldID, _newID;
	protected String _oldName, _newName;
	protected boolean _oldAutoName, _newAutoName;
	protected String _oldDesc, _newDesc;
	protected FormatLogicals _oldPsp, _newPsp;

	public OCmdEditBlocUtilityInput(Document doc, OToolBlocUtilityInput grph)
	{ 	
		super(doc);
		_graph = grph;
		_log = (OLogBlocUtilityInput)doc.getMediator().getLogical(grph);
	}
	/**
	 * Resolves the graphic from the block through the mediator, for callers that hold only the
	 * block.
	 */
	public OCmdEditBlocUtilityInput(Document doc, OLogBlocUtilityInput log)
	{ 	
		super(doc);
		_graph = (OToolBlocUtilityInput)doc.getMediator().getGraph(log);
		_log = log;
	}
	
	protected static OBoxEditBlocUtilityInput __dlg = null;
	protected static int __codeRefresh = -1;
	
	/**
	 * The shared dialog is rebuilt when none exists, the refresh code changed, or its parent is
	 * not the current modal window; e.g. opened from inside another modal window, a new dialog is
	 * created under that window.
	 */
	protected OBoxEditBlocUtilityInput getDlg()
	{
		Appl appl = _doc.getAppl();
		Window w = appl.getCurrentModal();
		if (__dlg==null || appl.getCodeRefresh()!=__codeRefresh || __dlg.getParentWindow()!=w)
		{	__dlg = OBoxEditBlocUtilityInput.create(w);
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
	
	protected void toDlg(OBoxEditBlocUtilityInput dlg)
	{
		_oldID = dlg._ID = _log.getLongProperty("ID");
		_oldAutoName = dlg._autoName = _log.getBoolProperty("AutoName");
		_oldName = dlg._name = (String)_log.getProperty("Name");
		_oldDesc = dlg._desc = (String)_log.getProperty("Desc");
		_oldPsp = _log.getFLProperty("Psp");
		// The dialog edits Psp as one chosen item, not as text.
		dlg._pspSrc = _oldPsp.getFirstLogical();
		dlg.setLogical(_log);
		dlg.setDataManager(_doc.getLogicalManager());
	}
	protected void fromDlg(OBoxEditBlocUtilityInput dlg)
	{
		_newID = dlg._ID;
		_newName = dlg._name;
		_newAutoName = dlg._autoName;
		_newDesc = dlg._desc;
		// A null choice gives an empty formula; otherwise the formula text is the chosen item's
		// Name property, which compiling then resolves.
		_newPsp = new FormatLogicals(dlg._pspSrc == null ? "" : dlg._pspSrc.getProperty("Name").toString());
	}
	@Override
	public void firstdo()
	{	
		OBoxEditBlocUtilityInput dlg = getDlg();
		toDlg(dlg);
		if (!dlg.DoModal())
		{	withoutEffect = true;
			return;
		}
		fromDlg(dlg);

		OCompilHelper oCompil = getCompilHelper();
		oCompil.init(_doc.getLogicalManager(), _log);

		// Psp is compiled here with parsing type 2, after fromDlg; an empty Psp is not compiled.
		oCompil.setParsingType(2);
		oCompil.setTarget(1);
		if (_newPsp != null && _newPsp.getText() != null && _newPsp.getText().length() > 0)
			oCompil.action(_newPsp);
	
		myRedo();
	}

	private void myRedo()
	{
		DataManager math = _doc.getLogicalManager();
		LogEvent evt = new LogEvent(_log, true);
		math.willBeModified(evt);
		
		redoProperties();
		// The old Psp is detached and the new one attached inside the event bracket; undo does the
		// reverse pair, so only the block's current Psp stays attached.
		_oldPsp.detachs();
		_newPsp.attachs();

		math.modified(evt);
		_doc.setModified(true);
		refresh();
	}
	@Override
	public void undo()
	{
		DataManager math = _doc.getLogicalManager();
		LogEvent evt = new LogEvent(_log, true);
		math.willBeModified(evt);
		undoProperties();
		_newPsp.detachs();
		_oldPsp.attachs();
		math.modified(evt);
		_doc.setModified(true);
		refresh();
	}
	@Override
	public void redo()
	{
		// Reuses _newPsp as compiled in firstdo; nothing is recompiled on redo.
		myRedo();
	}
	protected void undoProperties()
	{
		_log.setProperty("ID", new CvtLong(_oldID));
		_log.setProperty("Name", _oldName);
		_log.setProperty("AutoName", new CvtBool(_oldAutoName));
		_log.setProperty("Desc", _oldDesc);
		_log.setProperty("Psp", _oldPsp);
	}
	protected void redoProperties()
	{
		_log.setProperty("ID", new CvtLong(_newID));
		_log.setProperty("Name", _newName);
		_log.setProperty("AutoName", new CvtBool(_newAutoName));
		_log.setProperty("Desc", _newDesc);
		_log.setProperty("Psp", _newPsp);
	}
}
