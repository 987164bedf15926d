package Tree;

import Bool.Doc.ComputeBehavior;
import Bool.Doc.GateType;
import Bool.Res.ResAralia;

import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Tree.Doc.LogGate;
import Tree.Res.ResTree;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Edit dialog of a fault tree gate: number, name, description, type, K of the counting gates,
 * upper bound of the cardinality gates, the three inputs of an if-then-else gate (chosen among the
 * inputs linked to the gate), behaviour in the computations and confidentiality.
 * <p>
 * The dialog is shared by the commands; {@link TCmdEditGate} fills the public fields and calls
 * {@link #setLogical(Logical)} before each display.
 */
public class TBoxEditGate extends BoxEditLogNameIDDesc {

	static final long serialVersionUID = 1L;

	/** Type of the gate */
	public GateType _type = GateType.OR;
	/** K of a K out of N gate, lower bound of a cardinality gate */
	public int _K = 1;
	/** Upper bound of a cardinality gate */
	public int _atMost = 1;
	/** Behaviour of the gate in the computations */
	public ComputeBehavior _Behavior = ComputeBehavior.DEFAULT;
	/** Confidentiality of the gate */
	public boolean _isConfidential = false;
	/** Number of the inputs of the gate */
	public int _nbrPrevious = 0;

	/**
	 * An empty string means no input is chosen. The three names are reset to empty when the gate
	 * is not an if-then-else.
	 */
	private String _ifNode = "";
	private String _thenNode = "";
	private String _elseNode = "";

	private JComboBoxForEnum _ctrlType;
	private JLabel _lblK;
	private JSpinner _ctrlK;
	private JLabel _lblAtMost;
	private JSpinner _ctrlAtMost;
	private JComboBoxForEnum _ctrlBehavior;
	private JCheckBox _ctrlConfidential;
	private JPanel _itePanel;
	private JComboBox<String> _ctrlIf;
	private JComboBox<String> _ctrlThen;
	private JComboBox<String> _ctrlElse;

	public TBoxEditGate(Window parent) {
		super(parent);
	}

	/**
	 * @param win the parent window
	 * @return a new dialog
	 */
	public static TBoxEditGate create(Window win) {
		return new TBoxEditGate(win);
	}

	@Override
	public String getJavaHelpID() {
		return "Arbre.Portes";
	}

	/**
	 * @return the name of the condition input of an if-then-else gate
	 */
	public String getIfNode() {
		return _ifNode;
	}

	/**
	 * @return the name of the "then" input of an if-then-else gate
	 */
	public String getThenNode() {
		return _thenNode;
	}

	/**
	 * @return the name of the "else" input of an if-then-else gate
	 */
	public String getElseNode() {
		return _elseNode;
	}

	@Override
	protected JComponent createPanel() {
		JComponent nameAndID = createNameIDPanel(new GridLayout(2, 2));
		JPanel desc = createDescPanel();

		_ctrlType = new JComboBoxForEnum(GateType.values());
		// Any change of the type by the user refreshes which controls are enabled.
		_ctrlType.addUserActionListener(e -> updateEnabled());
		_lblK = new JLabel(ResCvt.getString("GLOBAL_K_OF_N"));
		// The spinner allows 0, but a K out of N gate needs K of at least 1; copyFromCtrl rejects
		// 0 for that type.
		_ctrlK = new JSpinner(new SpinnerNumberModel(1, 0, Integer.MAX_VALUE, 1));
		_lblAtMost = new JLabel(ResTree.getString(ResTree.GLOBAL_AT_MOST));
		_ctrlAtMost = new JSpinner(new SpinnerNumberModel(1, 0, Integer.MAX_VALUE, 1));
		_ctrlBehavior = new JComboBoxForEnum(ComputeBehavior.values());
		_ctrlConfidential = new JCheckBox(ResTree.getString(ResTree.DLG_GATE_CONFIDENTIAL));

		_ctrlIf = new JComboBox<String>();
		_ctrlThen = new JComboBox<String>();
		_ctrlElse = new JComboBox<String>();
		_itePanel = new CvtJPanel();
		_itePanel.setBorder(BorderFactory.createTitledBorder(GateType.ITE.getDesc()));
		int yi = 0;
		_itePanel.add(new JLabel(ResTree.getString(ResTree.DLG_GATE_IF)), new GBC(0, yi).setAnchor(GridBagConstraints.WEST).setInsets(3).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		_itePanel.add(_ctrlIf, new GBC(1, yi++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(3));
		_itePanel.add(new JLabel(ResTree.getString(ResTree.DLG_GATE_THEN)), new GBC(0, yi).setAnchor(GridBagConstraints.WEST).setInsets(3).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		_itePanel.add(_ctrlThen, new GBC(1, yi++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(3));
		_itePanel.add(new JLabel(ResTree.getString(ResTree.DLG_GATE_ELSE)), new GBC(0, yi).setAnchor(GridBagConstraints.WEST).setInsets(3).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		_itePanel.add(_ctrlElse, new GBC(1, yi++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(3));

		CvtJPanel panel = new CvtJPanel();
		int y = 0;
		panel.add(nameAndID, new GBC(0, y++, 2, 1).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(5));
		panel.add(desc, new GBC(0, y++, 2, 1).setFill(GridBagConstraints.BOTH).setWeight(100, 100).setInsets(5));
		panel.add(new JLabel(ResCvt.getString("GLOBAL_TYPE")), new GBC(0, y).setAnchor(GridBagConstraints.WEST).setInsets(5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		panel.add(_ctrlType, new GBC(1, y++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(5));
		panel.add(_lblK, new GBC(0, y).setAnchor(GridBagConstraints.WEST).setInsets(5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		panel.add(_ctrlK, new GBC(1, y++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(5));
		panel.add(_lblAtMost, new GBC(0, y).setAnchor(GridBagConstraints.WEST).setInsets(5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		panel.add(_ctrlAtMost, new GBC(1, y++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(5));
		panel.add(_itePanel, new GBC(0, y++, 2, 1).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(5));
		panel.add(new JLabel(ResAralia.getString("DLG_BEHAVIOR")), new GBC(0, y).setAnchor(GridBagConstraints.WEST).setInsets(5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		panel.add(_ctrlBehavior, new GBC(1, y++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(5));
		panel.add(_ctrlConfidential, new GBC(0, y++, 2, 1).setAnchor(GridBagConstraints.WEST).setInsets(5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		return panel;
	}

	/**
	 * The K is editable for the counting gates, the upper bound for the cardinality gates, the
	 * inputs of the if-then-else gates for this type only.
	 */
	private void updateEnabled() {
		GateType type = (GateType) _ctrlType.getSelectedItem();
		boolean k = type == GateType.KOFN || type == GateType.CARD;
		_lblK.setEnabled(k);
		_ctrlK.setEnabled(k);
		boolean atMost = type == GateType.CARD;
		_lblAtMost.setEnabled(atMost);
		_ctrlAtMost.setEnabled(atMost);
		boolean ite = type == GateType.ITE;
		_itePanel.setVisible(ite);
		_ctrlIf.setEnabled(ite);
		_ctrlThen.setEnabled(ite);
		_ctrlElse.setEnabled(ite);
	}

	/**
	 * @return the names of the inputs of the gate edited
	 */
	private List<String> getInputNames() {
		List<String> names = new ArrayList<String>();
		// The empty first entry lets each combo show "no input". It is selected when the gate has
		// none set.
		names.add("");
		// Only logical nodes have inputs; otherwise the list holds only the empty entry.
		if (_log instanceof LogNode) {
			for (LogNode prev : ((LogNode) _log).getPreviousNodes())
				names.add((String) prev.getProperty("Name"));
		}
		return names;
	}

	private static void fill(JComboBox<String> combo, List<String> names, LogNode selected) {
		combo.removeAllItems();
		for (String name : names)
			combo.addItem(name);
		combo.setSelectedItem(selected == null ? "" : (String) selected.getProperty("Name"));
	}

	@Override
	protected void copyToCtrl() {
		super.copyToCtrl();
		_ctrlType.setSelectedItemCvt(_type == null ? GateType.OR : _type);
		// Negative values are clamped to 0, the minimum of the spinner models.
		_ctrlK.setValue(Integer.valueOf(Math.max(0, _K)));
		_ctrlAtMost.setValue(Integer.valueOf(Math.max(0, _atMost)));
		_ctrlBehavior.setSelectedItemCvt(_Behavior == null ? ComputeBehavior.DEFAULT : _Behavior);
		_ctrlConfidential.setSelected(_isConfidential);

		List<String> names = getInputNames();
		LogGate gate = _log instanceof LogGate ? (LogGate) _log : null;
		fill(_ctrlIf, names, gate == null ? null : gate.getIfNode());
		fill(_ctrlThen, names, gate == null ? null : gate.getThenNode());
		fill(_ctrlElse, names, gate == null ? null : gate.getElseNode());
		// Called after loading so the enabled and visible state matches the loaded type before the
		// dialog is shown.
		updateEnabled();
	}

	@Override
	protected void copyFromCtrl() throws DialogException {
		super.copyFromCtrl();
		// No selection is treated as an OR gate.
		GateType type = (GateType) _ctrlType.getSelectedItem();
		if (type == null)
			type = GateType.OR;
		// negation and remark gates accept one input only
		if ((type == GateType.NEG || type == GateType.RMK) && _nbrPrevious > 1)
			throw new DialogException(ResTree.getString(ResTree.DLG_MSG_NEG_RMK_ONE_SON), _ctrlType);
		int k = ((Number) _ctrlK.getValue()).intValue();
		int atMost = ((Number) _ctrlAtMost.getValue()).intValue();
		// K must lie between 1 and the number of inputs. The upper limit is only checked when
		// inputs exist: with 3 inputs K=4 is rejected, and with none any K of at least 1 passes.
		if (type == GateType.KOFN && (k < 1 || (_nbrPrevious > 0 && k > _nbrPrevious)))
			throw new DialogException(ResTree.getString(ResTree.VERIFY_GATE_K_OF_N_INVALID_K), _ctrlK);
		// A cardinality gate needs K <= atMost <= number of inputs; K may be 0 here. With 3
		// inputs, K=2 and atMost=4 is rejected.
		if (type == GateType.CARD && (k > atMost || (_nbrPrevious > 0 && atMost > _nbrPrevious)))
			throw new DialogException(ResTree.getString(ResTree.VERIFY_GATE_AT_MOST_INVALID), _ctrlAtMost);
		if (type == GateType.ITE) {
			String ifNode = (String) _ctrlIf.getSelectedItem();
			String thenNode = (String) _ctrlThen.getSelectedItem();
			String elseNode = (String) _ctrlElse.getSelectedItem();
			// The three inputs must be non-empty and pairwise distinct. The emptiness tests come
			// first, so a null never reaches equals.
			if (isEmpty(ifNode) || isEmpty(thenNode) || isEmpty(elseNode) || ifNode.equals(thenNode)
					|| ifNode.equals(elseNode) || thenNode.equals(elseNode))
				throw new DialogException(ResTree.getString(ResTree.VERIFY_GATE_ITE_SONS), _ctrlIf);
			_ifNode = ifNode;
			_thenNode = thenNode;
			_elseNode = elseNode;
		} else {
			_ifNode = "";
			_thenNode = "";
			_elseNode = "";
		}
		// Every check above throws before any field is set, so a rejected entry leaves the
		// previous type, K and bounds untouched.
		_type = type;
		_K = k;
		_atMost = atMost;
		ComputeBehavior behavior = (ComputeBehavior) _ctrlBehavior.getSelectedItem();
		_Behavior = behavior == null ? ComputeBehavior.DEFAULT : behavior;
		_isConfidential = _ctrlConfidential.isSelected();
	}

	private static boolean isEmpty(String s) {
		// Names made only of blanks count as empty.
		return s == null || s.trim().isEmpty();
	}
}
