/*
 * Adds an event type combo and an allocated probability field to the boolean variable edit dialog,
 * in the extra panel that the base class gets from createOther. copyToCtrl lets the base class
 * fill its own controls and then loads the two public fields. copyFromCtrl runs the base checks
 * first, then reads the type and parses and range-checks the allocation, throwing a
 * DialogException that names the allocation field when the text is not a probability.
 */
package Tree;

import Cvt.Box.BoxEditVarAralia;
import Cvt.Res.ResCvt;

import Tree.Doc.EventType;
import Tree.Res.ResTree;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.GridBagConstraints;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Edit dialog of a fault tree event: the dialog of the boolean variables (name, law, attributes,
 * behaviour) with the type of the event and its allocated probability.
 * @see TCmdEditVarAralia
 */
public class TBoxEditVarAralia extends BoxEditVarAralia {

	static final long serialVersionUID = 1L;

	/** Type of the event */
	public EventType _type = EventType.ELEM;
	/** Allocated probability of the event (0 for none) */
	public double _allocation = 0.0;

	private JComboBoxForEnum _ctrlType;
	private CvtJTextField _ctrlAllocation;

	public TBoxEditVarAralia(Window parent) {
		// The second argument is the help ID of the event dialog, given to the base class here
		// rather than through an override.
		super(parent, "Arbre.Evenements");
	}

	@Override
	protected JComponent createOther() {
		_ctrlType = new JComboBoxForEnum(EventType.values());
		_ctrlAllocation = new CvtJTextField(10);

		CvtJPanel panel = new CvtJPanel();
		panel.add(new JLabel(ResCvt.getString("GLOBAL_TYPE")),
				new GBC(0, 0).setAnchor(GridBagConstraints.WEST).setInsets(5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		panel.add(_ctrlType, new GBC(1, 0).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(5));
		panel.add(new JLabel(ResTree.getString(ResTree.GLOBAL_ALLOCATION)),
				new GBC(0, 1).setAnchor(GridBagConstraints.WEST).setInsets(5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		panel.add(_ctrlAllocation, new GBC(1, 1).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(5));
		return panel;
	}

	@Override
	protected void copyToCtrl() {
		super.copyToCtrl();
		_ctrlType.setSelectedItemCvt(_type == null ? EventType.ELEM : _type);
		// String.valueOf writes 0.0 for an event with no allocation, which parses back to the same
		// value when the dialog is confirmed unchanged.
		_ctrlAllocation.setText(String.valueOf(_allocation));
	}

	@Override
	protected void copyFromCtrl() throws DialogException {
		super.copyFromCtrl();
		EventType type = (EventType) _ctrlType.getSelectedItem();
		_type = type == null ? EventType.ELEM : type;
		// Trimming lets an entry such as " 0.25 " parse, and a blank field then means no
		// allocation and gives 0.0.
		String txt = _ctrlAllocation.getText().trim();
		double alloc;
		try {
			// Text such as "abc" throws NumberFormatException, which is turned into a
			// DialogException on the allocation field.
			alloc = txt.isEmpty() ? 0.0 : Double.parseDouble(txt);
		} catch (NumberFormatException e) {
			throw new DialogException(ResTree.getString(ResTree.VERIFY_GLOBAL_VALUE_ERROR), _ctrlAllocation);
		}
		// The NaN test is needed because Double.parseDouble accepts "NaN" and both range
		// comparisons are false for it; "Infinity" fails alloc > 1. For example "1.5" is rejected
		// and "0.25" kept.
		if (alloc < 0 || alloc > 1 || Double.isNaN(alloc))
			throw new DialogException(ResTree.getString(ResTree.VERIFY_GLOBAL_VALUE_ERROR), _ctrlAllocation);
		// Assigned only after both checks pass, so a rejected entry leaves the previous allocation
		// in place.
		_allocation = alloc;
	}
}
