package ETree.Box;

import Cvt.Box.BoxEditVarAralia;

import ETree.Res.ResETree;

import Util.Exception.DialogException;

import java.awt.Window;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Edit dialog of a failure branch of an event tree: its own law is used only when "specific law"
 * is checked; otherwise the branch follows the law of the barrier of its column, shown but not
 * editable.
 * @see ETree.Cmd.ECmdEditLink
 */
public class EBoxEditLink extends BoxEditVarAralia {

	static final long serialVersionUID = 1L;

	/** True when the branch has its own law */
	public boolean _specificLaw = false;

	private JCheckBox _ctrlSpecificLaw;

	public EBoxEditLink(Window parent) {
		super(parent, "ETree.Link");
	}

	/**
	 * @param win the parent window
	 * @return a new dialog
	 */
	public static EBoxEditLink create(Window win) {
		return new EBoxEditLink(win);
	}

	@Override
	protected JComponent createOther() {
		_ctrlSpecificLaw = new JCheckBox(ResETree.getString(ResETree.DLG_SPECIFIC_LAW));
		// Ticking or clearing the box updates the law controls at once.
		_ctrlSpecificLaw.addActionListener(e -> updateLawVisibility());
		return _ctrlSpecificLaw;
	}

	/**
	 * The law is editable only for a branch with its own law.
	 */
	@Override
	protected void updateLawVisibility() {
		super.updateLawVisibility();
		// Without the check box, the base behaviour is left unchanged.
		if (_ctrlSpecificLaw != null && !_ctrlSpecificLaw.isSelected())
			_ctrlLaw.setEnabled(false);
	}

	@Override
	protected void copyToCtrl() {
		// The box is set before the base copy, so any law update made during that copy already
		// sees it. The call below applies the disabled state once the base has filled the
		// controls.
		_ctrlSpecificLaw.setSelected(_specificLaw);
		super.copyToCtrl();
		updateLawVisibility();
	}

	@Override
	protected void copyFromCtrl() throws DialogException {
		super.copyFromCtrl();
		// The law fields are copied even when the box is cleared. _specificLaw tells whether they
		// apply.
		_specificLaw = _ctrlSpecificLaw.isSelected();
	}
}
