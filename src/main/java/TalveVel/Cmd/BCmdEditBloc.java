package TalveVel.Cmd;

import Cvt.Appl;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Box.BoxEditVarAralia;
import Cvt.Cmd.CmdEditVarAralia;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;

import Util.Bean.CvtBool;

import java.awt.Window;
import java.util.Arrays;

/**
 * Undoable command editing a bloc of a block diagram that has its own law (neither a source nor a
 * target): number, name, description, law, attributes and compute behaviour (from
 * {@link CmdEditVarAralia}), plus the negation of the bloc.
 * @see CmdEditBloc for the source, target and repeated blocs
 */
public class BCmdEditBloc extends CmdEditVarAralia {

	/** Shared dialog, rebuilt when the application asks for a refresh */
	private static BoxEditVarAralia __dlg = null;
	private static int __codeRefresh = -1;

	private boolean _oldNeg, _newNeg;

	public BCmdEditBloc(Document doc, ToolGraph grph) {
		super(doc, grph);
	}

	public BCmdEditBloc(Document doc, Logical log) {
		super(doc, log);
	}

	@Override
	protected BoxEditVarAralia getDlg() {
		Appl appl = _doc.getAppl();
		Window currentModal = appl.getCurrentModal();
		// The dialog is rebuilt when none exists yet, when the application's refresh code has
		// changed, or when its parent is no longer the current modal window.
		if (__dlg == null || appl.getCodeRefresh() != __codeRefresh || __dlg.getParentWindow() != currentModal) {
			__dlg = new BoxEditVarAralia(currentModal, "TalveVel.Diagramme.Saisie.Bloc");
			// the negation check box must exist before the panel is built at the first display
			__dlg.setNegateEnable(true);
			__codeRefresh = appl.getCodeRefresh();
		}
		return __dlg;
	}

	@Override
	protected void toDlg(BoxEditLogNameIDDesc dlg) {
		super.toDlg(dlg);
		// Read before the display and kept as the undo value.
		_oldNeg = _log.isBoolProperty("Neg");
		((BoxEditVarAralia) dlg).setNegate(_oldNeg);
	}

	@Override
	protected void fromDlg(BoxEditLogNameIDDesc dlg) {
		super.fromDlg(dlg);
		_newNeg = ((BoxEditVarAralia) dlg).isNegate();
	}

	@Override
	protected String[] getModifiedProps() {
		String[] origin = super.getModifiedProps();
		// "Neg" is appended last in the names and in both value arrays, so a name and its values
		// stay at the same index.
		String[] dest = Arrays.copyOf(origin, origin.length + 1);
		dest[origin.length] = "Neg";
		return dest;
	}

	@Override
	protected Object[] getOldValues() {
		Object[] origin = super.getOldValues();
		Object[] dest = Arrays.copyOf(origin, origin.length + 1);
		dest[origin.length] = _oldNeg;
		return dest;
	}

	@Override
	protected Object[] getNewValues() {
		Object[] origin = super.getNewValues();
		Object[] dest = Arrays.copyOf(origin, origin.length + 1);
		dest[origin.length] = _newNeg;
		return dest;
	}

	@Override
	protected void redoProperties() {
		super.redoProperties();
		// The negation is set after the base properties, from the value read out of the dialog.
		_log.setProperty("Neg", new CvtBool(_newNeg));
	}

	@Override
	protected void undoProperties() {
		super.undoProperties();
		// Undo restores the negation read when the dialog was filled.
		_log.setProperty("Neg", new CvtBool(_oldNeg));
	}
}
