/*
 * Edits a state node and its state in one tabbed dialog built on the variable dialog of its
 * superclass. The public fields are read by copyToCtrl and written by copyFromCtrl, so they are
 * set before the dialog shows and read after it closes. init passes the state to the superclass
 * and keeps the node, whose outgoing links fill the outputs tab. copyToCtrl supplies defaults for
 * null fields and enables the consequence and outputs tabs only when the state has a consequence
 * and the node has a successor. copyFromCtrl ends with the check of the outputs table.
 */
package Risk.Box;

import Bool.Doc.MatrixCoeff;
import Bool.Res.ResAralia;

import Cvt.Cmd.CmdArray;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogLink;
import Cvt.Res.ResCvt;

import ETree.Box.EPanelEditCoeff;
import ETree.Doc.StateCharacter;
import ETree.Res.ResETree;

import Risk.Doc.DLogLink;
import Risk.Doc.DLogState;
import Risk.Doc.DLogStateNode;
import Risk.Doc.StateBehavior;
import Risk.Doc.StateType;
import Risk.Res.ResRisk;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextArea;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Dialog editing a state node of a risk model and its state: the name, description, character and
 * law of the state, its common cause (CCE) description, the way the node combines its inputs and
 * its behaviour, the probabilities of its outputs, the coefficients and colour of the consequence
 * of the state and its attributes.
 */
public class DBoxEditState extends DBoxEditVarAralia {

    // state node
    public StateType _type;
    /**
     * K of the K-out-of-N combination; it is read back only when the type is KOFN, and must then
     * be at least 1, otherwise the old value stays.
     */
    public long _koon;
    public boolean _cce;
    public StateBehavior _behavior;

    // state
    public StateCharacter _character;
    public String _cceDesc;

    // consequence
    public Map<MatrixCoeff, String> _coeffs;
    /**
     * Colour of the consequence; null means none and shows as a non-opaque button.
     */
    public Color _col;

    /** The probabilities of the outputs of the node */
    public StateOutputsPanel _stateOutputsPanel;

    /**
     * Node edited, set by init; when it is null the outputs tab is hidden and not checked.
     */
    private DLogStateNode _node;

    private JComboBoxForEnum _typeCtrl;
    private CvtJTextField _koonCtrl;
    private JComboBoxForEnum _behaviorCtrl;
    private JComboBoxForEnum _characterCtrl;
    private JCheckBox _cceCtrl;
    private CvtJTextArea _cceDescCtrl;
    private EPanelEditCoeff _coeffsCtrl;
    private JButton _colCtrl;
    /**
     * Colour being chosen, kept apart from _col so that it reaches _col only in copyFromCtrl.
     */
    private Color _colEdited;
    private JPanel _csqPanel;
    private JTabbedPane _tabs;

    public DBoxEditState(Window parent) {
        super(parent);
    }

    @Override
    public String getJavaHelpID() {
        return "EDIT_STATE";
    }

    /**
     * @param mng the data manager
     * @param cmds receives the commands done while the dialog is open
     * @param node the state node edited
     * @param state its state
     */
    public void init(DataManager mng, CmdArray cmds, DLogStateNode node, DLogState state) {
        // The state goes to the superclass, which holds it as _log; copyToCtrl reads the
        // consequence from it there.
        super.init(mng, cmds, state);
        _node = node;
    }

    @Override
    protected PanelEditLawSimplified createSimpliedLawPanel() {
        // The law of the state is edited in the simplified Q and W form.
        return new PanelEditLawSimplified();
    }

    @Override
    protected JComponent createPanel() {
        // The superclass header and info panel frame the General tab, above and below the state
        // panel.
        JComponent header = super.createPanel();
        JComponent info = createInfoPanel();

        // Built before the tabs, which take _lawPanel and _attributsPanel below.
        createLawPanel();
        createAttributTab();

        CvtJPanel general = new CvtJPanel();
        int y = 0;
        general.add(header, new GBC(0, y++).setFill(GBC.HORIZONTAL).setWeight(100, 0));
        general.add(createStatePanel(), new GBC(0, y++).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
        general.add(info, new GBC(0, y++).setFill(GBC.BOTH).setWeight(100, 100));

        // Created after the General tab controls; copyToCtrl later hides or disables them.
        _stateOutputsPanel = new StateOutputsPanel();
        _csqPanel = createConsequencePanel();

        _tabs = new JTabbedPane();
        _tabs.add(ResCvt.getString("GLOBAL_GENERAL"), general);
        _tabs.add(ResCvt.getString("GLOBAL_LAW"), _lawPanel);
        _tabs.add(ResRisk.getString("DLG_STATE_OUTPUTS"), _stateOutputsPanel);
        _tabs.add(ResRisk.getString("GLOBAL_RISK_CONSEQUENCE"), _csqPanel);
        _tabs.add(ResCvt.getString("GLOBAL_ATTRIBUTS"), _attributsPanel);

        CvtJPanel panel = new CvtJPanel();
        panel.add(_tabs, new GBC(0, 0).setFill(GBC.BOTH).setWeight(100, 100).setInsets(5));
        return panel;
    }

    private JComponent createStatePanel() {
        _characterCtrl = new JComboBoxForEnum(StateCharacter.values());
        _typeCtrl = new JComboBoxForEnum(StateType.values());
        // Only a user change of type refreshes the K field here; copyToCtrl calls updateKoon
        // itself after setting the type.
        _typeCtrl.addUserActionListener(e -> updateKoon());
        _koonCtrl = new CvtJTextField(5);
        _behaviorCtrl = new JComboBoxForEnum(StateBehavior.values());
        _cceCtrl = new JCheckBox(ResRisk.getString("DLG_STATE_CCE"));
        // The description is editable only while CCE is ticked; the lambda reads _cceDescCtrl at
        // click time, after the field is built below.
        _cceCtrl.addActionListener(e -> _cceDescCtrl.setEnabled(_cceCtrl.isSelected()));
        _cceDescCtrl = new CvtJTextArea(3, 20);
        _cceDescCtrl.setLineWrap(true);
        _cceDescCtrl.setWrapStyleWord(true);

        CvtJPanel panel = new CvtJPanel();
        int y = 0;
        // Three columns: a label, then a control spanning columns 1 and 2, except the type row,
        // where the K field takes column 2.
        panel.add(new JLabel(ResETree.getString("DLG_STATE_CHAR")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
        panel.add(_characterCtrl, new GBC(1, y++, 2, 1).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(2));
        panel.add(new JLabel(ResRisk.getString("DLG_STATE_TYPE")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
        panel.add(_typeCtrl, new GBC(1, y).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(2));
        panel.add(_koonCtrl, new GBC(2, y++).setFill(GBC.NONE).setInsets(2).setWeight(0, 0));
        panel.add(new JLabel(ResAralia.getString("DLG_BEHAVIOR")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
        panel.add(_behaviorCtrl, new GBC(1, y++, 2, 1).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(2));
        panel.add(_cceCtrl, new GBC(0, y++, 3, 1).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
        JScrollPane cceScroll = new JScrollPane(_cceDescCtrl);
        cceScroll.setBorder(BorderFactory.createTitledBorder(ResRisk.getString("DLG_CCE_DESC")));
        panel.add(cceScroll, new GBC(0, y++, 3, 1).setFill(GBC.BOTH).setWeight(100, 0).setInsets(2));
        return panel;
    }

    private JPanel createConsequencePanel() {
        _coeffsCtrl = new EPanelEditCoeff();
        _colCtrl = new JButton(ResETree.getString("GLOBAL_COLOR"));
        _colCtrl.addActionListener(e -> {
            // The chooser starts from the colour being edited; a cancel returns null and leaves
            // that colour unchanged.
            Color c = JColorChooser.showDialog(this, ResCvt.getString("DLG_COLOR_CHOOSER_TITLE"), _colEdited);
            if (c != null) {
                _colEdited = c;
                updateColorButton();
            }
        });
        CvtJPanel panel = new CvtJPanel();
        panel.add(new JLabel(ResETree.getString("DLG_CONSEQUENCE_COEFFS")), new GBC(0, 0).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
        panel.add(_coeffsCtrl, new GBC(0, 1).setFill(GBC.BOTH).setWeight(100, 100).setInsets(2));
        panel.add(_colCtrl, new GBC(0, 2).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
        return panel;
    }

    private void updateColorButton() {
        _colCtrl.setBackground(_colEdited);
        // Opaque only with a colour, so the button keeps its normal look when no colour is set.
        _colCtrl.setOpaque(_colEdited != null);
    }

    private void updateKoon() {
        // K is editable only for the KOFN type.
        _koonCtrl.setEnabled(_typeCtrl.getSelectedItem() == StateType.KOFN);
    }

    @Override
    protected void copyToCtrl() {
        super.copyToCtrl();
        // Null fields show defaults: UNDEFINED character, OR type, DEFAULT behaviour and an empty
        // description. Because copyFromCtrl reads the controls, these defaults are what it writes
        // back.
        _characterCtrl.setSelectedItemCvt(_character == null ? StateCharacter.UNDEFINED : _character);
        _typeCtrl.setSelectedItemCvt(_type == null ? StateType.OR : _type);
        // K is shown even when the type is not KOFN; updateKoon then disables the field.
        _koonCtrl.setText(String.valueOf(_koon));
        updateKoon();
        _behaviorCtrl.setSelectedItemCvt(_behavior == null ? StateBehavior.DEFAULT : _behavior);
        _cceCtrl.setSelected(_cce);
        _cceDescCtrl.setText(_cceDesc == null ? "" : _cceDesc);
        _cceDescCtrl.setEnabled(_cce);

        _stateOutputsPanel.init(_node);
        // The outputs tab is shown only when the node has at least one successor.
        _stateOutputsPanel.setVisible(_node != null && _node.getCountNext() > 0);

        DLogState state = (DLogState) _log;
        boolean withCsq = state != null && state.getConsequence() != null;
        // With null coefficients, the coefficient panel keeps whatever it already held.
        if (_coeffs != null) {
            _coeffsCtrl.setCoeffs(_coeffs);
        }
        _colEdited = _col;
        updateColorButton();
        // indexOfComponent returns -1 when the panel is not a tab, hence the tests; the
        // consequence tab is usable only when the state has a consequence.
        int idx = _tabs.indexOfComponent(_csqPanel);
        if (idx >= 0) {
            _tabs.setEnabledAt(idx, withCsq);
        }
        idx = _tabs.indexOfComponent(_stateOutputsPanel);
        if (idx >= 0) {
            _tabs.setEnabledAt(idx, _stateOutputsPanel.isVisible());
        }
    }

    @Override
    protected void copyFromCtrl() throws DialogException {
        super.copyFromCtrl();
        _character = (StateCharacter) _characterCtrl.getSelectedItem();
        _type = (StateType) _typeCtrl.getSelectedItem();
        // Example: with type KOFN, a typed 0 throws on the K field, while a typed 2 sets _koon to
        // 2. For other types the field is ignored and _koon is kept.
        if (_type == StateType.KOFN) {
            long k = _koonCtrl.getLong();
            if (k < 1) {
                throw new DialogException(ResCvt.msgFormat("VERIFY_VALUE_STRICTLY_POSITIVE_MF", k), _koonCtrl);
            }
            _koon = k;
        }
        _behavior = (StateBehavior) _behaviorCtrl.getSelectedItem();
        _cce = _cceCtrl.isSelected();
        _cceDesc = _cceDescCtrl.getText();
        // Ends any cell edit in progress so the last value typed is included in the coefficients
        // read next.
        _coeffsCtrl.stopEditing();
        _coeffs = _coeffsCtrl.getCoeffs();
        _col = _colEdited;
        // Checked last, so the other fields are already written when the outputs check throws.
        _stateOutputsPanel.verify();
    }

    // -------------------------------------------------------------------
    // Outputs
    // -------------------------------------------------------------------

    /**
     * The outputs of the state node (its outgoing links), with their probability: all taken (1)
     * or split between them.
     */
    public class StateOutputsPanel extends CvtJPanel {

        private final JCheckBox _withProbaCtrl;
        /**
         * Column 0 holds the destination name and column 1 the probability text; only column 1 is
         * editable, and only while probabilities are on.
         */
        private final DefaultTableModel _model;
        private final JTable _table;

        StateOutputsPanel() {
            _withProbaCtrl = new JCheckBox(ResRisk.getString("DLG_STATE_PROBA_ON_OUTPUTS"));
            // Ticking the box enables the table, and isCellEditable also reads the box, so both
            // follow it.
            _withProbaCtrl.addActionListener(e -> getOutputsTable().setEnabled(_withProbaCtrl.isSelected()));
            _model = new DefaultTableModel(new Object[] { ResCvt.getString("GLOBAL_NAME"),
                    ResRisk.getString("DLG_LINK_PROBA_NODE") }, 0) {
                @Override
                public boolean isCellEditable(int row, int column) {
                    return column == 1 && _withProbaCtrl.isSelected();
                }
            };
            _table = new JTable(_model);
            JScrollPane scroll = new JScrollPane(_table);
            scroll.setPreferredSize(new Dimension(300, 120));
            add(_withProbaCtrl, new GBC(0, 0).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
            add(scroll, new GBC(0, 1).setFill(GBC.BOTH).setWeight(100, 100).setInsets(2));
        }

        void init(DLogStateNode node) {
            // Rows are rebuilt from scratch, one per outgoing link, in the order getOutLinks
            // gives.
            _model.setRowCount(0);
            boolean withProba = false;
            if (node != null) {
                for (LogLink link : node.getOutLinks()) {
                    DLogLink dLink = (DLogLink) link;
                    // A link without a destination gets an empty name.
                    String dst = link.getDest() == null ? "" : link.getDest().getExport();
                    _model.addRow(new Object[] { dst, dLink.getFLProperty(DLogLink.PROP_PROBA).getFormatedText() });
                    // The box is ticked when at least one link has a probability; for example,
                    // three links of which one has a probability give true.
                    withProba |= dLink.hasProba();
                }
            }
            _withProbaCtrl.setSelected(withProba);
            _table.setEnabled(withProba);
        }

        /**
         * @return the table of the outputs: one row per outgoing link, in the order of the links,
         *         the probability in column 1
         */
        public JTable getOutputsTable() {
            return _table;
        }

        /**
         * @return true when the outputs carry probabilities
         */
        public boolean withProbaOnOutputs() {
            return _withProbaCtrl.isSelected();
        }

        void verify() throws DialogException {
            // Commits the cell being typed so that its value is counted in the check.
            if (_table.isEditing()) {
                _table.getCellEditor().stopCellEditing();
            }
            // There is nothing to check without a node, without successors, or with probabilities
            // off.
            if (_node == null || _node.getCountNext() <= 0 || !withProbaOnOutputs()) {
                return;
            }
            List<String> empty = new ArrayList<String>();
            // Collects the names of rows whose probability is blank; for example, rows A empty, B
            // 0.5 and C only spaces give a message ending in ": A, C".
            for (int row = 0; row < _model.getRowCount(); row++) {
                Object val = _model.getValueAt(row, 1);
                if (val == null || val.toString().trim().isEmpty()) {
                    empty.add(String.valueOf(_model.getValueAt(row, 0)));
                }
            }
            if (!empty.isEmpty()) {
                throw new DialogException(ResCvt.getString("VERIFY_DEFINE_EMPTY") + " : " + String.join(", ", empty), _table);
            }
        }
    }
}
