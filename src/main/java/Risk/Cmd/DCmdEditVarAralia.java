/*
 * Base edit command for variables with a law, adding the law, law mode, data source and remark to
 * the basic name, ID and description edit. A law change runs at once as a sub-command in
 * _innerCmds. The other three are plain properties, applied through redoProperties and
 * undoProperties and listed in the parallel getModifiedProps, getOldValues and getNewValues arrays
 * that subclasses extend.
 */
package Risk.Cmd;

import Bool.Cmd.CmdLogModifierLawBoolParamCompiler;

import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdEditBasicProp;
import Cvt.Document;
import Cvt.Law.Law;
import Cvt.Law.LawMode;
import Cvt.Logical.Logical;

import Risk.Box.DBoxEditVarAralia;

import java.util.Arrays;

public class DCmdEditVarAralia extends CmdEditBasicProp {

	/**
	 * Subclasses add their own sub-commands here; its effect counts toward modified(), and it is
	 * replayed with the base edit.
	 */
	protected CmdArray _innerCmds;
	
	private LawMode _oldLawMode;
	private LawMode _newLawMode;
	private String _oldSrc;
	private String _newSrc;
	
	private String _oldRmk;
	private String _newRmk;
	
	public DCmdEditVarAralia(Document doc, Logical log) {
		super(doc, log);
		_innerCmds = new CmdArray(doc);
	}

	@Override
	protected void toDlg(BoxEditLogNameIDDesc dlg) {
		super.toDlg(dlg);
		DBoxEditVarAralia box = (DBoxEditVarAralia) dlg;

		Law oldLaw = _log.getLawProperty("Law");
		assert oldLaw != null;
		// The dialog gets a clone of the law, and fromDlg clones the edited one again before
		// comparing.
		box._law = oldLaw.clone();
		_oldLawMode = box._lawMode = (LawMode) _log.getProperty("LawMode");
		_oldSrc = box._source = (String) _log.getProperty("datasource");
		_oldRmk = box._remark = (String) _log.getProperty("remark");
	}
	
	@Override
	protected void fromDlg(BoxEditLogNameIDDesc dlg) {
		super.fromDlg(dlg);
		DBoxEditVarAralia box = (DBoxEditVarAralia) dlg;
		_newLawMode = box._lawMode;
		_newSrc = box._source;
		_newRmk = box._remark;
		
		Law newLaw = box._law.clone();
		// A law command is created only when the edited law differs from the current one, so an
		// unchanged law adds nothing to _innerCmds.
		if (!newLaw.equals(_log.getLawProperty("Law"))) {
			CmdLogModifierLawBoolParamCompiler cmdLaw = new CmdLogModifierLawBoolParamCompiler(_doc, _log, "Law", newLaw);
			cmdLaw.firstdo();
			_innerCmds.add(cmdLaw);
		}
	}

	@Override
	protected boolean modified() {
		return super.modified() || !_innerCmds.noEffect();
	}

	@Override
	public void redo() {
		super.redo();
		_innerCmds.redo();
	}

	@Override
	public void undo() {
		// Undo runs in reverse of redo: inner commands first, then the basic properties.
		_innerCmds.undo();
		super.undo();
	}
	
	@Override
	protected String[] getModifiedProps() {
		String[] origin = super.getModifiedProps();
		// Appended after the inherited names; each index must match getOldValues and getNewValues,
		// and DCmdEditBarrier appends its own three after these.
		String[] dest = Arrays.copyOf(origin, origin.length + 3);
		dest[origin.length] = "LawMode";
		dest[origin.length + 1] = "datasource";
		dest[origin.length + 2] = "remark";
		return dest;
	}
	
	@Override
	protected Object[] getOldValues() {
		Object[] origin = super.getOldValues();
		Object[] dest = Arrays.copyOf(origin, origin.length + 3);
		dest[origin.length] = _oldLawMode;
		dest[origin.length + 1] = _oldSrc;
		dest[origin.length + 2] = _oldRmk;
		return dest;
	}
	
	@Override
	protected Object[] getNewValues() {
		Object[] origin = super.getNewValues();
		Object[] dest = Arrays.copyOf(origin, origin.length + 3);
		dest[origin.length] = _newLawMode;
		dest[origin.length + 1] = _newSrc;
		dest[origin.length + 2] = _newRmk;
		return dest;
	}
	
	@Override
	public void redoProperties() {
		super.redoProperties();
		_log.setProperty("LawMode", _newLawMode);
		_log.setProperty("datasource", _newSrc);
		_log.setProperty("remark", _newRmk);
	}
	
	@Override
	public void undoProperties() {
		super.undoProperties();
		_log.setProperty("LawMode", _oldLawMode);
		_log.setProperty("datasource", _oldSrc);
		_log.setProperty("remark", _oldRmk);
	}
}
