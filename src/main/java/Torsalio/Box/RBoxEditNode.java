package Torsalio.Box;

import Cvt.Box.BoxEditVarAralia;
import Cvt.Res.ResCvt;

import Torsalio.Doc.NodeType;
import Torsalio.Res.ResTorsalio;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.GridBagConstraints;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Edit dialog of a node of a reliability network: name, ID, description, reliability and law
 * (from {@link BoxEditVarAralia}), plus the type of the node (OR, AND, K-of-N) and its K.
 * @see Torsalio.Cmd.RCmdEditNode
 */
public class RBoxEditNode extends BoxEditVarAralia {

	static final long serialVersionUID = 1L;

	/** Type of the node, read and written by the command */
	public NodeType _type;
	/** K of a K-of-N node, read and written by the command */
	public int _K;

	private JComboBoxForEnum _ctrlType;
	private JSpinner _ctrlK;
	private JLabel _lblK;

	public RBoxEditNode(Window parent) {
		super(parent, "Torsalio.Diagramme.Saisie.Node");
		// a node may be reliable (it never fails): the check box must exist before the panel is
		// built at the first display
		setReliabEnable(true);
	}

	@Override
	protected JComponent createOther() {
		CvtJPanel panel = new CvtJPanel();
		JLabel lblType = new JLabel(ResCvt.getString("GLOBAL_TYPE"));
		// The combo lists the enum constants in declaration order, so OR comes first.
		_ctrlType = new JComboBoxForEnum(NodeType.values());
		// Only user actions call this; copyToCtrl sets the type by code and then calls
		// updateKVisibility itself.
		_ctrlType.addUserActionListener(e -> updateKVisibility());
		_lblK = new JLabel(ResTorsalio.getString("DLG_NODE_K"));
		// The spinner starts at 1 and never goes below 1.
		_ctrlK = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));

		int y = 0;
		panel.add(lblType, new GBC(0, y).setAnchor(GridBagConstraints.WEST).setInsets(5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		panel.add(_ctrlType, new GBC(1, y++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(5));
		panel.add(_lblK, new GBC(0, y).setAnchor(GridBagConstraints.WEST).setInsets(5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		panel.add(_ctrlK, new GBC(1, y++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(5));
		return panel;
	}

	/**
	 * K is meaningful only for a K-of-N node.
	 */
	private void updateKVisibility() {
		// K is greyed out, not cleared, for OR and AND: its value is still read and written back.
		boolean kofn = _ctrlType.getSelectedItem() == NodeType.KOFN;
		_ctrlK.setEnabled(kofn);
		_lblK.setEnabled(kofn);
	}

	@Override
	protected void copyToCtrl() {
		super.copyToCtrl();
		// A node with no type yet is shown as OR, the same default the computation uses.
		_ctrlType.setSelectedItemCvt(_type == null ? NodeType.OR : _type);
		// A K below 1, such as 0 on a node never set, is shown as 1.
		_ctrlK.setValue(Integer.valueOf(Math.max(1, _K)));
		updateKVisibility();
	}

	@Override
	protected void copyFromCtrl() throws DialogException {
		super.copyFromCtrl();
		NodeType type = (NodeType) _ctrlType.getSelectedItem();
		// With nothing selected the node is saved as OR.
		_type = type == null ? NodeType.OR : type;
		int k = ((Number) _ctrlK.getValue()).intValue();
		// A K below 1 is refused and the dialog points the user at the spinner.
		if (k < 1)
			throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"), _ctrlK);
		_K = k;
	}
}
