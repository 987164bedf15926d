/*
 * Edits a torch block's properties through a modal dialog, as an undoable command. firstdo fills
 * the shared dialog from the block and saves every current value as the old snapshot. If the user
 * confirms, fromDlg reads back the new snapshot, wraps each text field in a fresh FormatLogicals
 * and compiles it, and myRedo writes the new values onto the block. undo and redo swap the two
 * snapshots inside a willBeModified/modified pair on the document's logical manager, and move
 * FormatLogicals user registrations between the old and new sets. Commands the dialog records in
 * _otherCmds are undone before the block's own change and replayed before it.
 */
package Petro.Cmd;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Petro.Box.OBoxEditBlocTorch;
import Petro.Doc.Blocs.OLogBlocTorch;
import Petro.Doc.Blocs.OToolBlocTorch;
import Petro.Doc.LogProp.OConditionSet;
import Petro.Util.Compiler.OCompilHelper;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OCmdEditBlocTorch extends Command
{
	/**
	 * _tool is the graphic the command was opened on; _log is the block resolved from it through
	 * the mediator, and it is the object whose properties are read and written.
	 */
	protected OToolBlocTorch _tool;
	protected OLogBlocTorch _log;
	/**
	 * Every FormatLogicals of the old and new snapshot, including those inside both condition
	 * sets; myRedo and undo swap user registrations between these two collections.
	 */
	protected Collection<FormatLogicals> _oldFormatLogicals;
	protected Collection<FormatLogicals> _newFormatLogicals;
	/**
	 * Sub-commands handed to the dialog so it can record edits it makes on its own; they are
	 * undone and redone together with this command.
	 */
	protected CmdArray _otherCmds;
	
	/**
	 * Each old/new pair is filled by toDlg and fromDlg respectively, and undoProperties or
	 * redoProperties writes one side back to the block.
	 */
	protected String _oldName, _newName;
	protected long _oldID, _newID;
	protected boolean _oldAutoName, _newAutoName;
	protected String _oldDesc, _newDesc;
	
	protected FormatLogicals _oldNk, _newNk;
	protected FormatLogicals _oldNkRel, _newNkRel;
	protected boolean _oldWithNkRel, _newWithNkRel;
	protected FormatLogicals _oldChargeEnv, _newChargeEnv;
	protected FormatLogicals _oldAllowedThreshold, _newAllowedThreshold;
	protected FormatLogicals _oldTauThreshold, _newTauThreshold;
	protected FormatLogicals _oldQm, _newQm;
	protected FormatLogicals _oldTm, _newTm;
	protected FormatLogicals _oldDelay, _newDelay;
	protected boolean _oldModeTm, _newModeTm;
	protected boolean _oldModeQm, _newModeQm;
	protected OConditionSet _oldCondToStart, _newCondToStart;
	protected boolean _oldWithCondToInit, _newWithCondToInit;
	protected OConditionSet _oldCondToInit, _newCondToInit;

	public OCmdEditBlocTorch(Document doc, OToolBlocTorch tg)
	{ 	super(doc);
		_tool = tg; 
		_log = (OLogBlocTorch)doc.getMediator().getLogical(tg);
		_oldFormatLogicals = new ArrayList<FormatLogicals>();
		_newFormatLogicals = new ArrayList<FormatLogicals>();
		_otherCmds = new CmdArray(doc);
	}
	
	/**
	 * One dialog is shared by all instances of this class; __codeRefresh holds the application's
	 * refresh code from when it was last built.
	 */
	protected static OBoxEditBlocTorch __dlg = null;
	protected static int __codeRefresh = -1;
	
	/**
	 * Rebuilds the shared dialog under the current modal window when appl.needRefresh reports it
	 * for the cached dialog and stored code, then records the new refresh code.
	 */
	protected OBoxEditBlocTorch getDlg()
	{
		Appl appl = _doc.getAppl();
		if (appl.needRefresh(__dlg, __codeRefresh))
		{	__dlg = new OBoxEditBlocTorch(appl.getCurrentModal());
			__codeRefresh = appl.getCodeRefresh();
		}
		return __dlg;
	}

	private static OCompilHelper _oCompil = null;
	
	/**
	 * Created lazily on first call and then shared by every edit of this class, so each user must
	 * call init with its manager and block before compiling, as fromDlg does.
	 */
	public static OCompilHelper getCompilHelper()
	{
		if (_oCompil==null)
			_oCompil = new OCompilHelper();
		return _oCompil;
	}
	
	@Override
	public boolean isUndoable(){ return true; }
	
	/**
	 * Each chained assignment puts a property both into the dialog and into its _old field, so the
	 * undo snapshot equals what the user starts from. Formula properties are kept as
	 * FormatLogicals objects for undo while the dialog receives only their formatted text.
	 */
	protected void toDlg(OBoxEditBlocTorch dlg)
	{
		_oldID = dlg._ID = _log.getLongProperty("ID");
		_oldAutoName = dlg._autoName = _log.getBoolProperty("AutoName");
		_oldName = dlg._name = (String)_log.getProperty("Name");
		_oldDesc = dlg._desc = (String)_log.getProperty("Desc");
		_oldModeTm = dlg._modeTm = _log.getBoolProperty("ModeTm");
		_oldModeQm = dlg._modeQm = _log.getBoolProperty("ModeQm");
		_oldNk = _log.getFLProperty("Nk");
		dlg._nk = _oldNk.getFormatedText();
		
		_oldNkRel = _log.getFLProperty("NkRel");
		dlg._nkRel = _oldNkRel.getFormatedText();
		_oldWithNkRel = dlg._withNkRel  = _log.getBoolProperty("WithNkRel");

		_oldChargeEnv = _log.getFLProperty("EnvCharges");
		dlg._chargeEnv = _oldChargeEnv.getFormatedText();
		_oldAllowedThreshold = _log.getFLProperty("AllowedThreshold");
		dlg._allowedThreshold = _oldAllowedThreshold.getFormatedText();
		_oldTauThreshold = _log.getFLProperty("TauThreshold");
		dlg._tauThreshold = _oldTauThreshold.getFormatedText();
		_oldQm = _log.getFLProperty("Qm");
		dlg._qm = _oldQm.getFormatedText();
		_oldTm = _log.getFLProperty("Tm");
		dlg._tm = _oldTm.getFormatedText();
		_oldDelay = _log.getFLProperty("DelayReset");
		dlg._delay = _oldDelay.getFormatedText();
		
		// Condition sets go to the dialog as objects, not text; fromDlg reads the edited sets back
		// from the same dialog fields.
		_oldCondToStart = dlg._condToStart = (OConditionSet)_log.getProperty("UserCondStart");
		_oldWithCondToInit = dlg._withCondToInit = _log.getBoolProperty("WithCondToInit");
		_oldCondToInit = dlg._condToInit = (OConditionSet)_log.getProperty("CondToInit");

		// Gathers every formula object of the current state, both condition sets included, so
		// myRedo can drop their user registrations once the new values take over.
		_oldFormatLogicals.add(_oldChargeEnv);
		_oldFormatLogicals.add(_oldAllowedThreshold);
		_oldFormatLogicals.add(_oldTauThreshold);
		_oldFormatLogicals.add(_oldNk);
		_oldFormatLogicals.add(_oldNkRel);
		_oldFormatLogicals.add(_oldQm);
		_oldFormatLogicals.add(_oldTm);
		_oldFormatLogicals.add(_oldDelay);
		_oldFormatLogicals.addAll(_oldCondToStart.getAllFls());
		_oldFormatLogicals.addAll(_oldCondToInit.getAllFls());
		
		dlg.setLogical(_log);
		dlg.setDataManager(_doc.getLogicalManager());
		dlg.setOtherCommands(_otherCmds);
	}
	/**
	 * Builds new FormatLogicals from the dialog's text for each formula field, leaving the old
	 * objects untouched for undo. The new objects are grouped into constants, expressions and
	 * complex conditions; all go into _newFormatLogicals, and each group is compiled against the
	 * block with its own parsing type.
	 */
	protected void fromDlg(OBoxEditBlocTorch dlg)
	{
		_newID = dlg._ID;
		_newName = dlg._name;
		_newAutoName = dlg._autoName;
		_newDesc = dlg._desc;
		_newModeTm = dlg._modeTm;
		_newModeQm = dlg._modeQm;
		_newNk = new FormatLogicals(dlg._nk);
		_newNkRel = new FormatLogicals(dlg._nkRel);
		_newWithNkRel = dlg._withNkRel;
		_newQm = new FormatLogicals(dlg._qm);
		_newTm = new FormatLogicals(dlg._tm);
		_newDelay = new FormatLogicals(dlg._delay);
		_newWithCondToInit = dlg._withCondToInit;
		_newCondToStart = dlg._condToStart;
		_newCondToInit = dlg._condToInit;
		_newChargeEnv = new FormatLogicals(dlg._chargeEnv);
		_newAllowedThreshold = new FormatLogicals(dlg._allowedThreshold);
		_newTauThreshold = new FormatLogicals(dlg._tauThreshold);
		

		List<FormatLogicals> lstCst = new ArrayList<FormatLogicals>();
		List<FormatLogicals> lstExpr = new ArrayList<FormatLogicals>();
		List<FormatLogicals> lstCondComplexe = new ArrayList<FormatLogicals>();
	
		//Parse expressions
		lstExpr.add(_newChargeEnv);
		lstExpr.add(_newAllowedThreshold);
		lstExpr.add(_newTauThreshold);
		
		//Parse constantes
		lstCst.add(_newNk);
		lstCst.add(_newNkRel);

		//Parse expressions
		lstExpr.add(_newQm);
		lstExpr.add(_newTm);
		
		lstExpr.add(_newDelay);
		
		//Parse conditions complexes
		lstCondComplexe.addAll(_newCondToStart.getAllFls());
		lstCondComplexe.addAll(_newCondToInit.getAllFls());
		
		
		_newFormatLogicals.addAll(lstCst);
		_newFormatLogicals.addAll(lstExpr);
		_newFormatLogicals.addAll(lstCondComplexe);
				
		// The shared helper is bound to this document's manager and this block before any parsing,
		// since every instance of the class uses the same helper.
		OCompilHelper oCompil = getCompilHelper();
		oCompil.init(_doc.getLogicalManager(), _log);

		//Constantes
		oCompil.setParsingType(3);
		oCompil.setTarget(1);
		// Null formulas and ones with null or empty text are skipped, not compiled; the same test
		// guards the two loops below.
		for (FormatLogicals fl : lstCst)
		{	
			if (fl != null && fl.getText() != null && fl.getText().length() > 0)
				oCompil.action(fl);
		}	
		
		//Expressions
		oCompil.setParsingType(1);
		oCompil.setTarget(1);
		for (FormatLogicals fl : lstExpr)
		{	
			if (fl != null && fl.getText() != null && fl.getText().length() > 0)
				oCompil.action(fl);
		}

		//Conditions complexes
		oCompil.setParsingType(2);
		oCompil.setTarget(1);
		for (FormatLogicals fl : lstCondComplexe)
		{	
			if (fl != null && fl.getText() != null && fl.getText().length() > 0)
				oCompil.action(fl);
		}
	}
	
	@Override
	public void firstdo()
	{	
		// Filling the dialog before DoModal both shows current values and captures the undo
		// snapshot.
		OBoxEditBlocTorch dlg = getDlg();
		toDlg(dlg);
		// On cancel the inherited withoutEffect flag is set and the method returns before fromDlg,
		// so no new values are captured and the block is not changed.
		if (!dlg.DoModal())
		{	withoutEffect=true;
			return;
		}
		fromDlg(dlg);

		myRedo();
	}

	/**
	 * Shared by firstdo and redo. The property writes sit between willBeModified and modified with
	 * one event for the block, and user registrations then move from the old formula objects to
	 * the new ones.
	 */
	private void myRedo()
	{
		DataManager math = _doc.getLogicalManager();
		LogEvent evt = new LogEvent(_log, true);
		math.willBeModified(evt);
		
		redoProperties();
		math.modified(evt);
		
		FormatLogicals.delUsers(_oldFormatLogicals);
		FormatLogicals.addUsers(_newFormatLogicals);
	
		_doc.setModified(true);
		refresh();
	}
	@Override
	public void undo()
	{
		// Sub-commands are undone before the old snapshot is restored, the reverse of redo, which
		// replays them first; registrations then move back from the new objects to the old.
		_otherCmds.undo();
		
		DataManager math = _doc.getLogicalManager();
		LogEvent evt = new LogEvent(_log, true);
		math.willBeModified(evt);
		undoProperties();
		math.modified(evt);
		
		FormatLogicals.delUsers(_newFormatLogicals);
		FormatLogicals.addUsers(_oldFormatLogicals);
	
		_doc.setModified(true);
		refresh();
	}
	@Override
	public void redo()
	{
		// As in the first run, the stored commands are replayed first, so the items they create
		// exist before the block refers to them again.
		_otherCmds.redo();
		myRedo();
	}
	
	/**
	 * Booleans are wrapped in CvtBool and the ID in CvtLong for setProperty; the keys are the ones
	 * toDlg reads, so a property added here must also be read there and written in redoProperties.
	 */
	protected void undoProperties()
	{
		_log.setProperty("ID", new CvtLong(_oldID));
		_log.setProperty("Name", _oldName);
		_log.setProperty("AutoName", new CvtBool(_oldAutoName));
		_log.setProperty("Desc", _oldDesc);
		_log.setProperty("ModeTm", new CvtBool(_oldModeTm));
		_log.setProperty("ModeQm", new CvtBool(_oldModeQm));
		_log.setProperty("Nk", _oldNk);
		_log.setProperty("NkRel", _oldNkRel);
		_log.setProperty("WithNkRel", new CvtBool(_oldWithNkRel));
		_log.setProperty("Qm", _oldQm);
		_log.setProperty("Tm", _oldTm);
		_log.setProperty("DelayReset", _oldDelay);
		_log.setProperty("EnvCharges", _oldChargeEnv);
		_log.setProperty("AllowedThreshold", _oldAllowedThreshold);
		_log.setProperty("TauThreshold", _oldTauThreshold);
		_log.setProperty("UserCondStart", _oldCondToStart);
		_log.setProperty("WithCondToInit", new CvtBool(_oldWithCondToInit));
		_log.setProperty("CondToInit", _oldCondToInit);
	}
	protected void redoProperties()
	{
		_log.setProperty("ID", new CvtLong(_newID));
		_log.setProperty("Name", _newName);
		_log.setProperty("AutoName", new CvtBool(_newAutoName));
		_log.setProperty("Desc", _newDesc);
		_log.setProperty("ModeTm", new CvtBool(_newModeTm));
		_log.setProperty("ModeQm", new CvtBool(_newModeQm));
		_log.setProperty("Nk", _newNk);
		_log.setProperty("NkRel", _newNkRel);
		_log.setProperty("WithNkRel", new CvtBool(_newWithNkRel));
		_log.setProperty("Qm", _newQm);
		_log.setProperty("Tm", _newTm);
		_log.setProperty("DelayReset", _newDelay);
		_log.setProperty("EnvCharges", _newChargeEnv);
		_log.setProperty("AllowedThreshold", _newAllowedThreshold);
		_log.setProperty("TauThreshold", _newTauThreshold);
		_log.setProperty("UserCondStart", _newCondToStart);
		_log.setProperty("WithCondToInit", new CvtBool(_newWithCondToInit));
		_log.setProperty("CondToInit", _newCondToInit);
	}
}
