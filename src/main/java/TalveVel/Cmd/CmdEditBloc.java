package TalveVel.Cmd;

import Cvt.Appl;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Box.DefaultBoxEditNameAndEdit;
import Cvt.Cmd.CmdEditBasicProp;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Bean.CvtBool;
import Util.Exception.DialogException;
import Util.Swing.GBC;

import java.awt.GridBagConstraints;
import java.awt.Window;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Undoable command editing the basic properties of a bloc that carries no law of its own: a source
 * or a target bloc, or a repeated bloc (bloc "id", whose law is the one of its reference). The
 * number, the name and the description are edited, and the negation when it is enabled.
 * @see BCmdEditBloc for the blocs with a law
 */
public class CmdEditBloc extends CmdEditBasicProp {

	/** Shared dialog, rebuilt when the application asks for a refresh */
	private static BoxEditBloc __dlg = null;
	private static int __codeRefresh = -1;

	/**
	 * False by default: the check box is shown disabled unless setNegateEnable(true) is called
	 * before the dialog is filled.
	 */
	private boolean _negateEnable = false;
	private boolean _oldNeg, _newNeg;

	public CmdEditBloc(Document doc, ToolGraph tg) {
		super(doc, tg);
	}

	public CmdEditBloc(Document doc, Logical log) {
		super(doc, log);
	}

	/**
	 * @param negateEnable true to let the user negate the bloc
	 */
	public void setNegateEnable(boolean negateEnable) {
		// Takes effect only if it is called before toDlg, which copies it into the dialog.
		_negateEnable = negateEnable;
	}

	@Override
	protected BoxEditLogNameIDDesc getDlg() {
		Appl appl = _doc.getAppl();
		Window currentModal = appl.getCurrentModal();
		// The dialog is rebuilt when none exists yet, when the refresh code has changed, or when
		// its parent is no longer the current modal window.
		if (__dlg == null || appl.getCodeRefresh() != __codeRefresh || __dlg.getParentWindow() != currentModal) {
			__dlg = new BoxEditBloc(currentModal);
			__codeRefresh = appl.getCodeRefresh();
		}
		return __dlg;
	}

	@Override
	protected void toDlg(BoxEditLogNameIDDesc dlg) {
		super.toDlg(dlg);
		BoxEditBloc dlgBloc = (BoxEditBloc) dlg;
		_oldNeg = _log.isBoolProperty("Neg");
		// The dialog is shared, so both fields are written at each display; otherwise the values
		// left by the previous command would stay.
		dlgBloc._negateEnable = _negateEnable;
		dlgBloc._negate = _oldNeg;
	}

	@Override
	protected void fromDlg(BoxEditLogNameIDDesc dlg) {
		super.fromDlg(dlg);
		BoxEditBloc dlgBloc = (BoxEditBloc) dlg;
		// the negation is kept as it is when it cannot be edited
		_newNeg = _negateEnable ? dlgBloc._negate : _oldNeg;
	}

	@Override
	protected String[] getModifiedProps() {
		String[] origin = super.getModifiedProps();
		String[] dest = Arrays.copyOf(origin, origin.length + 1);
		// "Neg" is appended last in the names and in both value arrays, so a name and its values
		// stay at the same index.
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
		// The negation is set after the base properties.
		_log.setProperty("Neg", new CvtBool(_newNeg));
	}

	@Override
	protected void undoProperties() {
		super.undoProperties();
		// Undo restores the negation read when the dialog was filled.
		_log.setProperty("Neg", new CvtBool(_oldNeg));
	}

	/**
	 * Dialog of the basic properties of a bloc, with its negation.
	 */
	public static class BoxEditBloc extends DefaultBoxEditNameAndEdit {

		static final long serialVersionUID = 1L;

		/** true when the negation can be edited */
		public boolean _negateEnable;
		/** negation of the bloc */
		public boolean _negate;

		private JCheckBox _ctrlNegate;

		public BoxEditBloc(Window parent) {
			super(parent);
		}

		@Override
		protected JComponent createPanel() {
			JComponent pane = super.createPanel();
			_ctrlNegate = new JCheckBox(ResCvt.getString("GLOBAL_NEGATE"));
			JPanel res = new JPanel(new java.awt.GridBagLayout());
			// The base panel takes all the extra space; the check box sits below it at its own
			// size, on the left.
			res.add(pane, new GBC(0, 0).setFill(GridBagConstraints.BOTH).setWeight(100, 100));
			res.add(_ctrlNegate, new GBC(0, 1).setAnchor(GridBagConstraints.WEST).setInsets(0, 5, 5, 5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
			return res;
		}

		@Override
		protected void copyToCtrl() {
			super.copyToCtrl();
			// When disabled, the check box still shows the current negation.
			_ctrlNegate.setEnabled(_negateEnable);
			_ctrlNegate.setSelected(_negate);
		}

		@Override
		protected void copyFromCtrl() throws DialogException {
			super.copyFromCtrl();
			// When disabled, _negate keeps the value given by the command.
			if (_negateEnable)
				_negate = _ctrlNegate.isSelected();
		}
	}
}
