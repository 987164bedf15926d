/*
 * Edits a barrier logical through its own dialog, adding the barrier behaviour, type and mode to
 * the law, law mode, source and remark handled by DCmdEditVarAralia. toDlg records the old values
 * and fills the dialog, and fromDlg reads the new ones. The inherited property mechanism then
 * applies them through the parallel arrays extended here and through redoProperties and
 * undoProperties.
 */
package Risk.Cmd;

import Bool.Doc.ComputeBehavior;

import Cvt.Att.Attribut;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdEditVarAralia;
import Cvt.Document;
import Cvt.Law.Law;

import ETree.Doc.BarrierMode;
import ETree.Doc.ELogBarrierLaw;

import Risk.Box.DBoxEditBarrier;

import Util.Bean.CvtBool;

import java.awt.Window;
import java.util.Arrays;
import java.util.Map;

public class DCmdEditBarrier extends DCmdEditVarAralia {

	private boolean _oldToStudy;
	private boolean _newToStudy;
	
	private BarrierMode _oldBarrierMode;
	private BarrierMode _newBarrierMode;
	
	public DCmdEditBarrier(Document doc, ELogBarrierLaw log) {
		super(doc, log);
	}

	/**
	 * Shared static dialog, rebuilt when missing, after an application refresh code change, or
	 * when the current modal window is no longer its parent.
	 */
	protected static DBoxEditBarrier _dlg = null;
	protected static int _codeRefresh = -1;
	
	@Override
	protected DBoxEditBarrier getDlg() {
		Window parent = _doc.getAppl().getCurrentModal();
		int newCodeRefresh = _doc.getAppl().getCodeRefresh();
		if (_dlg == null || newCodeRefresh != _codeRefresh || _dlg.getParentWindow() != parent) {
			_dlg = new DBoxEditBarrier(parent);
			_codeRefresh = newCodeRefresh;
		}
		return _dlg;
	}

	@Override
	protected void toDlg(BoxEditLogNameIDDesc dlg) {
		super.toDlg(dlg);
		DBoxEditBarrier box = (DBoxEditBarrier) dlg;
		ELogBarrierLaw.BarrierType barrierType = ((ELogBarrierLaw) _log).getBarrierType();
		box._type = barrierType;
		// Only the TOSTUDY type becomes a true toStudy flag; any other type stores false.
		_oldToStudy = barrierType == ELogBarrierLaw.BarrierType.TOSTUDY;
		_oldBarrierMode = box._mode = ((ELogBarrierLaw) _log).getBarrierMode();

		Law oldLaw = _log.getLawProperty("Law");
		assert oldLaw != null;
		box._law = oldLaw.clone();
		// The behaviour goes through getDlg(), the cached dialog, rather than the dlg argument;
		// fromDlg reads it back the same way.
		_oldBehavior = getDlg()._behavior = (ComputeBehavior) _log.getProperty("Behavior");

		box.setLogical(_log);
		box.init(_doc.getLogicalManager(), _innerCmds, _log);
	}

	@Override
	protected void fromDlg(BoxEditLogNameIDDesc dlg) {
		super.fromDlg(dlg);
		DBoxEditBarrier box = (DBoxEditBarrier) dlg;
		_newBehavior = getDlg()._behavior; //see toDlg

		_newToStudy = box._type == ELogBarrierLaw.BarrierType.TOSTUDY;
		_newBarrierMode = box._mode;
		
		Map<Attribut, String> newvalues = box.getAttValues();
		boolean attChangeOK = CmdEditVarAralia.changeAttValue(_log, newvalues, _innerCmds);
		// If an attribute value is rejected, the inner commands, attribute changes included, are
		// rolled back and the whole edit has no effect.
		if(!attChangeOK) {
			_innerCmds.undo();
			withoutEffect = true;
		}
	}

	@Override
	protected String[] getModifiedProps() {
		String[] origin = super.getModifiedProps();
		// Appends three names after the inherited ones; index origin.length + k must name the
		// property whose values sit at that index in getOldValues and getNewValues, so the three
		// methods change together. The barrier mode is stored under conditionalEvent.
		String[] dest = Arrays.copyOf(origin, origin.length + 3);
		dest[origin.length] = "Behavior";
		dest[origin.length + 1] = "toStudy";
		dest[origin.length + 2] = "conditionalEvent";
		return dest;
	}
	
	@Override
	protected Object[] getOldValues() {
		Object[] origin = super.getOldValues();
		Object[] dest = Arrays.copyOf(origin, origin.length + 3);
		dest[origin.length] = _oldBehavior;
		dest[origin.length + 1] = _oldToStudy;
		dest[origin.length + 2] = _oldBarrierMode;
		return dest;
	}
	
	@Override
	protected Object[] getNewValues() {
		Object[] origin = super.getNewValues();
		Object[] dest = Arrays.copyOf(origin, origin.length + 3);
		dest[origin.length] = _newBehavior;
		dest[origin.length + 1] = _newToStudy;
		dest[origin.length + 2] = _newBarrierMode;
		return dest;
	}
	
	@Override
	public void redoProperties() {
		super.redoProperties();
		_log.setProperty("Behavior", _newBehavior);
		// Writes the same three properties getModifiedProps lists, with the flag wrapped in a
		// CvtBool.
		_log.setProperty("toStudy", new CvtBool(_newToStudy));
		_log.setProperty("conditionalEvent", _newBarrierMode);
	}

	@Override
	public void undoProperties() {
		super.undoProperties();
		_log.setProperty("Behavior", _oldBehavior);
		_log.setProperty("toStudy", new CvtBool(_oldToStudy));
		_log.setProperty("conditionalEvent", _oldBarrierMode);
	}

	private ComputeBehavior _oldBehavior;

	private ComputeBehavior _newBehavior;
}
