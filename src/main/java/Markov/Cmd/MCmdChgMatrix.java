/*
 * Modal, undoable edit of one matrix's number, name, description and entries. firstdo snapshots
 * these four values, fills a MMatrixChainPanel and runs the dialog. The dialog gives the panel the
 * shared CmdArray. Cancelling undoes that CmdArray and leaves the command without effect. apply
 * writes a full set of values between modification notices. undo and redo mirror each other: the
 * property reset runs before the CmdArray undo, and the CmdArray redo runs before the values are
 * reapplied.
 */
package Markov.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogEventMultiProp;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Markov.Doc.MLogMatrix;
import Markov.Ihm.MMatrixChainPanel;

import Util.Bean.CvtLong;
import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Undoable edition of a matrix of the multi-phase Markov computations: its number, name,
 * description and entries, in a dialog showing a {@link MMatrixChainPanel}. Cancelling the dialog
 * leaves the command without effect.
 * @see MLogMatrix
 */
public class MCmdChgMatrix extends Command {

	/**
	 * The index order here (id, name, description, chain) must match the order of the value arrays
	 * built in firstdo.
	 */
	private static final String[] PROPS = { Logical.PROP_ID, Logical.PROP_NAME, Logical.PROP_DESC, MLogMatrix.PROP_CHAIN };

	private final MLogMatrix _matrix;
	private final CmdArray _cmds;
	private Object[] _oldValues;
	/**
	 * Stays null when the dialog is cancelled, which is what undo and redo test.
	 */
	private Object[] _newValues;

	public MCmdChgMatrix(Document doc, MLogMatrix matrix) {
		super(doc);
		_matrix = matrix;
		_cmds = new CmdArray(doc);
	}

	@Override
	public boolean isUndoable() {
		return true;
	}

	@Override
	public void firstdo() {
		_oldValues = new Object[] { _matrix.getProperty(Logical.PROP_ID), _matrix.getProperty(Logical.PROP_NAME),
				_matrix.getProperty(Logical.PROP_DESC), _matrix.getChain() };

		BoxEditMatrix box = new BoxEditMatrix(_doc.getAppl().getCurrentModal(), _doc, _cmds, _matrix);
		MMatrixChainPanel panel = box.getPanel();
		// The id property is expected to be a CvtLong; any other type fails this cast.
		panel.setId(((CvtLong) _oldValues[0]).Int());
		panel.setName((String) _oldValues[1]);
		panel.setDesc((String) _oldValues[2]);
		panel.setChain((String) _oldValues[3]);
		// On cancel, the CmdArray given to the panel is undone, so nothing recorded during the
		// edit remains.
		if (!box.DoModal()) {
			_cmds.undo();
			withoutEffect = true;
			return;
		}
		// The id is wrapped back into a CvtLong so that the new values have the same types as the
		// snapshot.
		_newValues = new Object[] { new CvtLong(panel.getId()), panel.getName(), panel.getDesc(), panel.getChain() };
		boolean changed = false;
		// Values are compared as strings, so null entries need no special case. Example: id 3 kept
		// and name "A" changed to "B" gives changed = true.
		for (int i = 0; i < PROPS.length; i++)
			changed |= !String.valueOf(_oldValues[i]).equals(String.valueOf(_newValues[i]));
		// The command drops out only when neither the properties nor the CmdArray changed
		// anything.
		if (!changed && _cmds.noEffect()) {
			withoutEffect = true;
			return;
		}
		apply(_oldValues, _newValues);
	}

	private void apply(Object[] before, Object[] after) {
		DataManager mng = _doc.getLogicalManager();
		LogEvent evt = new LogEventMultiProp(_matrix, PROPS, before, after);
		// The willBeModified and modified notices enclose all four setProperty calls with one
		// multi-property event holding before and after.
		mng.willBeModified(evt);
		for (int i = 0; i < PROPS.length; i++)
			_matrix.setProperty(PROPS[i], after[i]);
		mng.modified(evt);
		_doc.setModified(true);
		refresh();
	}

	@Override
	public void undo() {
		if (_newValues != null)
			apply(_newValues, _oldValues);
		_cmds.undo();
	}

	@Override
	public void redo() {
		_cmds.redo();
		if (_newValues != null)
			apply(_oldValues, _newValues);
	}

	/**
	 * Dialog of a matrix: the panel of the matrix, whose number must be free and name correct.
	 */
	public static class BoxEditMatrix extends BoxDialogEX {

		static final long serialVersionUID = 1L;

		/**
		 * Built when the field is initialised, before the constructor body, so that init can be
		 * called there.
		 */
		private final MMatrixChainPanel _panel = new MMatrixChainPanel();
		private final Document _doc;
		private final MLogMatrix _matrix;

		public BoxEditMatrix(Window parent, Document doc, CmdArray cmds, MLogMatrix matrix) {
			super(parent);
			_doc = doc;
			_matrix = matrix;
			setTitle(ResCvt.msgFormat("DLG_EDIT_TITLE_SIMPLE_MF", matrix.getUserUnderstandableName()));
			// the constants may be used in the values of the entries
			List<String> completion = new ArrayList<String>();
			for (Iterator<? extends Logical> it = doc.getLogicalManager().iterator(101); it.hasNext();)
				completion.add(it.next().getUserUnderstandableName());
			_panel.init(doc, cmds, completion);
		}

		public MMatrixChainPanel getPanel() {
			return _panel;
		}

		@Override
		protected void doCreate() {
			_panel.init();
			classicInit(_panel);
		}

		@Override
		protected void copyToCtrl() {
			super.copyToCtrl();
			_panel.copyToContol();
		}

		@Override
		protected void copyFromCtrl() throws DialogException {
			super.copyFromCtrl();
			_panel.copyFromControl();
			DataManager mng = _doc.getLogicalManager();
			// the number of the matrix must be free
			Logical found = mng.findById(200, new CvtLong(_panel.getId()));
			// Finding this same matrix is allowed, so keeping its own number passes.
			if (found != null && found != _matrix)
				throw new DialogException(ResCvt.getString("VERIFY_DATA_ID_ALREADY_EXISTS"), _panel);
			String name = _panel.getName();
			// The trimmed name is checked and then stored back (for example " M1 " becomes "M1"),
			// so firstdo reads the trimmed name from the panel.
			if (name == null || name.trim().isEmpty() || !mng.verifyName(200, name.trim()))
				throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"), _panel);
			_panel.setName(name.trim());
		}
	}
}
