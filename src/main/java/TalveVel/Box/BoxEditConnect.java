package TalveVel.Box;

import Bool.Doc.GateType;

import Cvt.Box.BoxEditLogNameID;
import Cvt.Res.ResCvt;

import TalveVel.Res.ResTalveVel;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Edit dialog of a connector (or of an output tag) of a block diagram: its number and name, its
 * gate type (when the connector offers one) and the K of a K out of N connector (when it has more
 * than one input).
 * <p>
 * The dialog is shared by the commands: the command sets {@link #_gateTypeEnable} and
 * {@link #_KofNEnable} before each display.
 * @see TalveVel.Cmd.CmdEditConnect
 */
public class BoxEditConnect extends BoxEditLogNameID {

	static final long serialVersionUID = 1L;

	/** Gate types offered for a connector */
	private static final GateType[] CONNECTOR_TYPES = { GateType.KOFN, GateType.OR, GateType.AND, GateType.NEG };

	/** true when the K can be edited (the connector has more than one input) */
	public boolean _KofNEnable;
	/** K of the K out of N connector */
	public int _K;

	/** true when the gate type can be edited */
	public boolean _gateTypeEnable;
	/** gate type of the connector */
	public GateType _gateType;

	private JLabel _lblType;
	private JComboBoxForEnum _ctrlType;
	private JLabel _lblK;
	private JSpinner _ctrlK;

	public BoxEditConnect(Window parent) {
		super(parent);
	}

	/**
	 * @param win the parent window
	 * @return a new dialog
	 */
	public static BoxEditConnect create(Window win) {
		return new BoxEditConnect(win);
	}

	@Override
	protected JComponent createPanel() {
		JComponent nameAndID = createNameIDPanel(new GridLayout(2, 2));

		_lblType = new JLabel(ResCvt.getString("GLOBAL_TYPE"));
		_ctrlType = new JComboBoxForEnum(CONNECTOR_TYPES);
		// Changing the type re-evaluates the K controls, since K applies only to a K out of N
		// type.
		_ctrlType.addUserActionListener(e -> updateEnabled());
		_lblK = new JLabel(ResTalveVel.getString("DLG_CONNECT_K"));
		// Starts at 1 with no upper bound; the number of inputs is checked only when the dialog is
		// validated.
		_ctrlK = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));

		CvtJPanel panel = new CvtJPanel();
		int y = 0;
		panel.add(nameAndID, new GBC(0, y++, 2, 1).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(5));
		panel.add(_lblType, new GBC(0, y).setAnchor(GridBagConstraints.WEST).setInsets(5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		panel.add(_ctrlType, new GBC(1, y++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(5));
		panel.add(_lblK, new GBC(0, y).setAnchor(GridBagConstraints.WEST).setInsets(5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		panel.add(_ctrlK, new GBC(1, y++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(5));
		return panel;
	}

	/**
	 * The type is editable only when the command allows it; the K only when the connector has
	 * several inputs and is a K out of N one.
	 */
	private void updateEnabled() {
		_lblType.setEnabled(_gateTypeEnable);
		_ctrlType.setEnabled(_gateTypeEnable);
		GateType type = (GateType) _ctrlType.getSelectedItem();
		// No selection counts as K out of N, the type copyToCtrl shows by default.
		boolean kEnabled = _KofNEnable && (type == null || type == GateType.KOFN);
		_lblK.setEnabled(kEnabled);
		_ctrlK.setEnabled(kEnabled);
	}

	@Override
	protected void copyToCtrl() {
		super.copyToCtrl();
		// A connector with no type yet is shown as K out of N.
		_ctrlType.setSelectedItemCvt(_gateType == null ? GateType.KOFN : _gateType);
		// A K below 1, as an unset 0, is shown as 1, the spinner minimum.
		_ctrlK.setValue(Integer.valueOf(Math.max(1, _K)));
		// Called after the values are set so that enabling follows the type shown for this
		// connector.
		updateEnabled();
	}

	@Override
	protected void copyFromCtrl() throws DialogException {
		super.copyFromCtrl();
		// When the type cannot be edited, or nothing is selected, _gateType keeps its value.
		if (_gateTypeEnable) {
			GateType type = (GateType) _ctrlType.getSelectedItem();
			if (type != null)
				_gateType = type;
		}
		if (_KofNEnable) {
			int k = ((Number) _ctrlK.getValue()).intValue();
			// Only a LogConnect gives its number of inputs; for anything else K is only checked to
			// be at least 1. With 3 inputs, K from 1 to 3 is accepted and 4 is refused on the
			// spinner.
			int n = _log instanceof Cvt.Bloc.LogConnect ? ((Cvt.Bloc.LogConnect) _log).getCountPrev() : Integer.MAX_VALUE;
			// K must be between 1 and the number of inputs
			if (k < 1 || k > n)
				throw new DialogException(ResCvt.getString("VERIFY_CONNECTOR_KOFN"), _ctrlK);
			// Written only after the check passes, so a refused value leaves _K unchanged.
			_K = k;
		}
	}
}
