/*
 * Edits a node of a barrier column: the base command edits the number, name and description, and
 * this class adds the efficacity property on top. toDlg copies the stored fraction into a shared
 * dialog, fromDlg reads it back, and the three overridden array methods append the efficacity at
 * the same last index so that property names, old values and new values stay aligned. Undo and
 * redo restore or reapply the efficacity after the base properties. The dialog shows percent and
 * stores a fraction between 0 and 1.
 */
package ETree.Cmd;

import Cvt.Appl;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Box.DefaultBoxEditNameAndEdit;
import Cvt.Cmd.CmdEditBasicProp;
import Cvt.Document;

import ETree.Doc.ELogNodeBarrier;
import ETree.Doc.EToolNodeBarrier;
import ETree.Res.ResETree;

import Util.Bean.CvtFloat;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.GridBagConstraints;
import java.awt.Window;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Edition of a node of a barrier column of an event tree: its number, name, description and the
 * efficacity of the barrier at this node (in percent in the dialog).
 */
public class ECmdEditNodeBarrier extends CmdEditBasicProp {

	private CvtFloat _oldEff, _newEff;

	public ECmdEditNodeBarrier(Document doc, EToolNodeBarrier tool) {
		super(doc, tool);
	}

	/**
	 * One dialog is cached and shared by every instance of this command, together with the refresh
	 * code it was built under.
	 */
	private static BoxEditNodeBarrier __dlg = null;
	private static int __codeRefresh = -1;

	@Override
	protected BoxEditLogNameIDDesc getDlg() {
		Appl appl = _doc.getAppl();
		Window modal = appl.getCurrentModal();
		// The dialog is rebuilt when none exists yet, when the application's refresh code has
		// changed, or when the current modal window is no longer its parent.
		if (__dlg == null || appl.getCodeRefresh() != __codeRefresh || __dlg.getParentWindow() != modal) {
			__dlg = new BoxEditNodeBarrier(modal);
			__codeRefresh = appl.getCodeRefresh();
		}
		return __dlg;
	}

	@Override
	protected void toDlg(BoxEditLogNameIDDesc dlg) {
		super.toDlg(dlg);
		// The value read before editing is kept here so that undo can restore it.
		_oldEff = new CvtFloat(_log.getFloatProperty(ELogNodeBarrier.PROP_EFFICACITY).doubleValue());
		((BoxEditNodeBarrier) dlg)._efficacity = _oldEff.Float();
	}

	@Override
	protected void fromDlg(BoxEditLogNameIDDesc dlg) {
		super.fromDlg(dlg);
		_newEff = new CvtFloat(((BoxEditNodeBarrier) dlg)._efficacity);
	}

	@Override
	protected String[] getModifiedProps() {
		String[] origin = super.getModifiedProps();
		// The efficacity goes at index origin.length, the same index used in getOldValues and
		// getNewValues, so that the three arrays match entry by entry.
		String[] dest = Arrays.copyOf(origin, origin.length + 1);
		dest[origin.length] = ELogNodeBarrier.PROP_EFFICACITY;
		return dest;
	}

	@Override
	protected Object[] getOldValues() {
		Object[] origin = super.getOldValues();
		Object[] dest = Arrays.copyOf(origin, origin.length + 1);
		dest[origin.length] = _oldEff;
		return dest;
	}

	@Override
	protected Object[] getNewValues() {
		Object[] origin = super.getNewValues();
		Object[] dest = Arrays.copyOf(origin, origin.length + 1);
		dest[origin.length] = _newEff;
		return dest;
	}

	@Override
	protected void redoProperties() {
		super.redoProperties();
		_log.setProperty(ELogNodeBarrier.PROP_EFFICACITY, _newEff);
	}

	@Override
	protected void undoProperties() {
		super.undoProperties();
		_log.setProperty(ELogNodeBarrier.PROP_EFFICACITY, _oldEff);
	}

	/**
	 * Dialog of a node: the basic properties and the efficacity in percent.
	 */
	static class BoxEditNodeBarrier extends DefaultBoxEditNameAndEdit {

		static final long serialVersionUID = 1L;

		/** Efficacity, between 0 and 1 */
		double _efficacity = 1.0;

		private CvtJTextField _ctrlEff;

		BoxEditNodeBarrier(Window parent) {
			super(parent);
		}

		@Override
		protected JComponent createPanel() {
			JComponent base = super.createPanel();
			_ctrlEff = new CvtJTextField(8);
			CvtJPanel panel = new CvtJPanel();
			panel.add(base, new GBC(0, 0, 2, 1).setFill(GridBagConstraints.BOTH).setWeight(100, 100));
			panel.add(new JLabel(ResETree.getString(ResETree.DLG_EDIT_NODE_EFFICACITY) + " (%)"),
					new GBC(0, 1).setAnchor(GridBagConstraints.WEST).setInsets(5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
			panel.add(_ctrlEff, new GBC(1, 1).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(5));
			return panel;
		}

		@Override
		protected void copyToCtrl() {
			super.copyToCtrl();
			// A stored 0.75 shows as "75.0".
			_ctrlEff.setText(String.valueOf(_efficacity * 100.0));
		}

		@Override
		protected void copyFromCtrl() throws DialogException {
			super.copyFromCtrl();
			double eff;
			try {
				// Entering "50" gives 0.5; text that does not parse is reported as an error on
				// this field.
				eff = Double.parseDouble(_ctrlEff.getText().trim()) / 100.0;
			} catch (NumberFormatException e) {
				throw new DialogException(ResETree.getString(ResETree.VERIFY_ETREE_NODE_EFFICACITY), _ctrlEff);
			}
			// Double.parseDouble accepts "NaN", and NaN fails both range comparisons, so it needs
			// its own check; "150" gives 1.5 and is rejected.
			if (Double.isNaN(eff) || eff < 0 || eff > 1)
				throw new DialogException(ResETree.getString(ResETree.VERIFY_ETREE_NODE_EFFICACITY), _ctrlEff);
			_efficacity = eff;
		}
	}
}
