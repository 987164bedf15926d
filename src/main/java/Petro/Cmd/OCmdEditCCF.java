/*
 * Edits a CCF logical's ID, name, auto-name flag, description, four expression properties and its
 * ageing and efficiency settings through a modal dialog, as an undoable command. firstdo seeds the
 * dialog with toDlg, and if the dialog is accepted, fromDlg builds and compiles new expressions
 * and myRedo applies them. Old and new values sit in paired fields, so undo and redo only write
 * one set or the other back through setProperty, inside a willBeModified/modified pair. Commands
 * gathered by the dialog in _otherCmds run with this one: redone before its own properties and
 * undone after them.
 */
package Petro.Cmd;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petro.Box.OBoxEditCCF;
import Petro.Doc.Blocs.OToolBlocRessourceCCF;
import Petro.Doc.EfficiencyModel;
import Petro.Doc.PetroManager;
import Petro.Util.Compiler.OCompilHelper;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OCmdEditCCF extends Command {
	protected ToolGraph _graph;
	/**
	 * Every property read and write goes through this logical, which the mediator maps from the
	 * graphic element passed in.
	 */
	protected Logical _log;
	/**
	 * Handed to the dialog in toDlg so it can collect side commands, which redo and undo then
	 * replay.
	 */
	protected CmdArray _otherCmds;

	/**
	 * The old set holds the expressions read in toDlg and the new set holds those built in
	 * fromDlg; undo and myRedo move user registration between the two sets.
	 */
	protected Collection<FormatLogicals> _oldFormatLogicals, _newFormatLogicals;

	protected long _oldID, _newID;
	protected String _oldName, _newName;
	protected boolean _oldAutoName, _newAutoName;
	protected String _oldDesc, _newDesc;

	protected FormatLogicals _oldLambda, _newLambda;
	protected boolean _oldWithAgeing, _newWithAgeing;

	protected boolean _oldWithEff, _newWithEff;
	protected EfficiencyModel _oldMode, _newMode;
	protected FormatLogicals _oldEta, _newEta, _oldBeta, _newBeta, _oldEff, _newEff;

	public OCmdEditCCF(Document doc, OToolBlocRessourceCCF ccf) {
		super(doc);
		_graph = ccf;
		_log = doc.getMediator().getLogical(ccf);
		_otherCmds = new CmdArray(_doc);
		_oldFormatLogicals = new ArrayList<FormatLogicals>();
		_newFormatLogicals = new ArrayList<FormatLogicals>();
	}

	/**
	 * One cached dialog is shared by every instance of this class and is rebuilt only when getDlg
	 * finds it stale.
	 */
	protected static OBoxEditCCF __dlg = null;
	protected static int __codeRefresh = -1;

	/**
	 * Keeps __dlg unless appl.needRefresh reports it stale for the stored refresh code; in that
	 * case it creates a new dialog under the current modal window and records the new code.
	 */
	protected OBoxEditCCF getDlg() {
		Appl appl = _doc.getAppl();
		Window currentModal = appl.getCurrentModal();
		if (appl.needRefresh(__dlg, __codeRefresh)) {
			__dlg = OBoxEditCCF.create(currentModal);
			__codeRefresh = appl.getCodeRefresh();
		}
		return __dlg;
	}

	public boolean isUndoable() {
		return true;
	}

	/**
	 * If the dialog is cancelled, withoutEffect is set and the logical is left unchanged.
	 */
	public void firstdo() {
		OBoxEditCCF dlg = getDlg();
		toDlg(dlg);
		if (!dlg.DoModal()) {
			withoutEffect = true;
			return;
		}
		fromDlg(dlg);
		myRedo();
	}

	protected void toDlg(OBoxEditCCF dlg) {
		// Each chained assignment stores the old value for undo and fills the dialog field in one
		// step.
		_oldID = dlg._ID = _log.getLongProperty("ID");
		_oldAutoName = dlg._autoName = _log.getBoolProperty("AutoName");
		_oldName = dlg._name = (String) _log.getProperty("Name");
		_oldDesc = dlg._desc = (String) _log.getProperty("Desc");

		// The expression objects are kept for undo, while the dialog receives only their formatted
		// text.
		_oldLambda = _log.getFLProperty("lambdaCCF");
		dlg.lambda = _oldLambda.getFormatedText();
		_oldEta = _log.getFLProperty("EtaCCF");
		dlg.eta = _oldEta.getFormatedText();
		_oldBeta = _log.getFLProperty("BetaCCF");
		dlg.beta = _oldBeta.getFormatedText();
		_oldEff = _log.getFLProperty("AgeingRepEff");
		dlg.eff = _oldEff.getFormatedText();

		_oldWithAgeing = dlg.withAgeing = _log.getBoolProperty("WithAgeing");
		_oldWithEff = dlg.withEff = _log.getBoolProperty("WithRepEff");
		_oldMode = dlg.mode = (EfficiencyModel) _log.getProperty("EfficiencyModel");

		_oldFormatLogicals.add(_oldLambda);
		_oldFormatLogicals.add(_oldEta);
		_oldFormatLogicals.add(_oldBeta);
		_oldFormatLogicals.add(_oldEff);
		dlg.setDataManager(_doc.getLogicalManager());
		dlg.setLogical(_log);
		dlg.setOtherCommands(_otherCmds);
	}

	protected void fromDlg(OBoxEditCCF dlg) {
		_newID = dlg._ID;
		_newName = dlg._name;
		_newAutoName = dlg._autoName;
		_newDesc = dlg._desc;

		// New expression objects are built from the dialog text, so the old objects stay unchanged
		// for undo.
		_newLambda = new FormatLogicals(dlg.lambda);
		_newWithAgeing = dlg.withAgeing;
		_newEta = new FormatLogicals(dlg.eta);
		_newBeta = new FormatLogicals(dlg.beta);
		_newEff = new FormatLogicals(dlg.eff);

		_newMode = dlg.mode;
		_newWithEff = dlg.withEff;

		List<FormatLogicals> lstExprs = new ArrayList<FormatLogicals>();
		lstExprs.add(_newLambda);
		lstExprs.add(_newEta);
		lstExprs.add(_newBeta);
		lstExprs.add(_newEff);
		// The helper is shared, so init must run before each use to bind it to the current manager
		// and logical.
		OCompilHelper oCompil = getOCompilHelper();
		oCompil.init(_doc.getLogicalManager(), _log);
		oCompil.setParsingType(1);
		oCompil.setTarget(1);
		// compile every non-empty expression
		for (FormatLogicals fl : lstExprs)
			if (fl != null && fl.getText() != null && fl.getText().length() > 0)
				oCompil.action(fl);
		// Empty expressions are not compiled but are still stored and registered, so clearing a
		// field replaces the old expression instead of keeping it.
		_newFormatLogicals.addAll(lstExprs);
	}

	/**
	 * Moves user registration back to the old expressions before the event bracket, writes the old
	 * properties, and only then undoes _otherCmds.
	 */
	public void undo() {
		PetroManager mng = (PetroManager) _doc.getLogicalManager();

		FormatLogicals.delUsers(_newFormatLogicals);
		FormatLogicals.addUsers(_oldFormatLogicals);

		LogEvent evt = new LogEvent(_log, true);
		mng.willBeModified(evt);

		undoProperties();

		mng.modified(evt);
		_otherCmds.undo();
		_doc.setModified(true);
		refresh();
	}

	/**
	 * Called by both firstdo and redo: properties are written between willBeModified and modified
	 * with one LogEvent, and user registration moves to the new expressions afterwards.
	 */
	public void myRedo() {
		PetroManager mng = (PetroManager) _doc.getLogicalManager();

		LogEvent evt = new LogEvent(_log, true);
		mng.willBeModified(evt);

		redoProperties();

		mng.modified(evt);

		FormatLogicals.delUsers(_oldFormatLogicals);
		FormatLogicals.addUsers(_newFormatLogicals);
		_doc.setModified(true);
		refresh();
	}

	/**
	 * Replays the dialog's side commands before this command's own changes, the reverse of the
	 * order used in undo.
	 */
	public void redo() {
		_otherCmds.redo();
		myRedo();
	}

	protected void undoProperties() {
		_log.setProperty("ID", new CvtLong(_oldID));
		_log.setProperty("Name", _oldName);
		_log.setProperty("AutoName", new CvtBool(_oldAutoName));
		_log.setProperty("Desc", _oldDesc);

		_log.setProperty("lambdaCCF", _oldLambda);
		_log.setProperty("WithAgeing", new CvtBool(_oldWithAgeing));

		_log.setProperty("EtaCCF", _oldEta);
		_log.setProperty("BetaCCF", _oldBeta);
		_log.setProperty("WithRepEff", new CvtBool(_oldWithEff));
		_log.setProperty("EfficiencyModel", _oldMode);
		_log.setProperty("AgeingRepEff", _oldEff);
	}

	protected void redoProperties() {
		_log.setProperty("ID", new CvtLong(_newID));
		_log.setProperty("Name", _newName);
		_log.setProperty("AutoName", new CvtBool(_newAutoName));
		_log.setProperty("Desc", _newDesc);

		_log.setProperty("lambdaCCF", _newLambda);
		_log.setProperty("WithAgeing", new CvtBool(_newWithAgeing));
		_log.setProperty("EtaCCF", _newEta);
		_log.setProperty("BetaCCF", _newBeta);

		_log.setProperty("WithRepEff", new CvtBool(_newWithEff));
		_log.setProperty("EfficiencyModel", _newMode);
		_log.setProperty("AgeingRepEff", _newEff);
	}

	private static OCompilHelper _oCompil = null;

	/**
	 * Lazily creates one helper that all instances of this class share.
	 */
	public static OCompilHelper getOCompilHelper() {
		if (_oCompil == null)
			_oCompil = new OCompilHelper();
		return _oCompil;
	}
}
