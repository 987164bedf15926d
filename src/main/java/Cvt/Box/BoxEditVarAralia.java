/*
 * Dialog that edits a variable: the inherited name/ID/description panel sits on top of a vertical
 * split, and tabs below it hold the law, the attribute values and a compute behavior. copyToCtrl
 * loads _law, _reliab, _negate, _behavior and the log's "Atts" property into the controls, and
 * copyFromCtrl writes them back. onCancel rolls back the commands gathered in the CmdArray passed
 * to init(DataManager, CmdArray). That init must run before copyToCtrl, because the law and
 * attribute panels get its manager and commands there. The reliable and negate checkboxes exist
 * only if their enable flags are set before the tabs are built.
 */
package Cvt.Box;

import Bool.Doc.ComputeBehavior;
import Bool.Law.ArlLawPanel;
import Bool.Res.ResAralia;

import Cvt.Att.Attribut;
import Cvt.Att.Box.PanelEditAttValues;
import Cvt.Cmd.CmdArray;
import Cvt.Law.JLawPanel;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Logical.AssocValues;
import Cvt.Logical.DataManager;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Swing.ComponentTitledBorder;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.GridBagConstraints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class BoxEditVarAralia extends BoxEditLogNameIDDesc {
    /**
     * Both flags are read when the general tab is built and again in copyToCtrl and copyFromCtrl,
     * which dereference the checkboxes when a flag is true. Set them before the panel is created
     * and leave them unchanged afterwards.
     */
    private boolean _reliabEnable = false;
    private boolean _negateEnable = false;
    protected boolean _reliab, _negate;
    protected transient Law _law;
    protected JCheckBox _ctrlReliable, _ctrlNegate;
    protected JLawPanel _ctrlLaw;

    private PanelEditAttValues _attributsPanel;
    private transient CmdArray _innerCmds;

    protected JComboBoxForEnum _ctrlBehavior;
    /**
     * Compute behavior edited on the advanced tab; null is treated as DEFAULT in both copy
     * directions.
     */
    public ComputeBehavior _behavior;
    private String _helpKey;

    public BoxEditVarAralia(Window parent, String helpKey) {
        super(parent);
        setJavaHelpID(helpKey);
        init();
    }

    public BoxEditVarAralia(Window parent) {
        this(parent, null);
    }

    public void setJavaHelpID(String helpKey) {
        _helpKey = helpKey;
    }

    @Override
    public String getJavaHelpID() {
        // A key given to the constructor or to setJavaHelpID takes precedence; null falls back to
        // the inherited help ID.
        if (_helpKey != null)
            return _helpKey;
        return super.getJavaHelpID();
    }

    protected void init() {
        // Uses the "Aralia" law manager, the same one copyFromCtrl asks for a new law when the
        // reliable box is checked.
        _ctrlLaw = new ArlLawPanel(LawManager.getManager("Aralia"), true);
        _ctrlLaw.doCreate();
    }

    @Override
    protected final JComponent createPanel() {
        JSplitPane maintSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        JPanel topPanel = new CvtJPanel();
        int y = 0;
        // The inherited name/ID panel becomes the header; if a subclass returns null here, the
        // description panel takes row 0.
        JComponent nameAndIdHeader = createHeader();
        if (nameAndIdHeader != null)
            topPanel.add(nameAndIdHeader, new GBC(0, y++).setFill(GBC.HORIZONTAL).setWeight(100., 0.).setInsets(5));
        JPanel descPanel = createDescPanel();
        topPanel.add(descPanel, new GBC(0, y++).setFill(GBC.BOTH).setWeight(100., 50.));

        maintSplit.add(topPanel);

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(ResCvt.getString("GLOBAL_GENERAL"), createGeneralTab());
        tabs.addTab(ResCvt.getString("GLOBAL_ATTRIBUTS"), createAttributTab());

        JComponent advTab = createAdvancedTab();
        if (advTab != null)
            tabs.addTab(ResCvt.getString("GLOBAL_ADVANCED"), createAdvancedTab());

        maintSplit.add(tabs);
        return maintSplit;
    }

    protected JComponent createHeader() {
        return super.createPanel();
    }

    protected JComponent createOther() {
        return null;
    }

    protected JComponent createGeneralTab() {
        JPanel generalPanel = new CvtJPanel();
        int y=0;
        generalPanel.add(createLawComponent(), new GBC(0, y++).setFill(GBC.BOTH).setWeight(100., 0.));
        if (_negateEnable) {
            _ctrlNegate = new JCheckBox(ResCvt.getString("GLOBAL_NEGATE"));
            generalPanel.add(_ctrlNegate, new GBC(0, y++).setFill(GBC.HORIZONTAL));
        }
        JComponent other = createOther();
        if (other != null)
            generalPanel.add(other, new GBC(0, y++).setFill(GBC.HORIZONTAL).setWeight(100., 0.));
        // Empty filler with a large vertical weight takes the spare height, so the law panel and
        // checkboxes stay at the top.
        generalPanel.add(new CvtJPanel(), new GBC(0, y++).setFill(GBC.BOTH).setWeight(100., 1000.));
        return generalPanel;
    }

    protected JComponent createLawComponent() {
        // Without the reliable option the law panel is placed directly. Otherwise it sits inside a
        // panel whose titled border carries the reliable checkbox, and toggling that box re-runs
        // updateLawVisibility.
        if (!_reliabEnable)
            return _ctrlLaw;
        _ctrlReliable = new JCheckBox(ResAralia.getString("GLOBAL_SAFE"));
        _ctrlReliable.addActionListener(e -> updateLawVisibility());
        JPanel law = new CvtJPanel();
        law.setBorder(new ComponentTitledBorder(_ctrlReliable, law, false));
        law.add(_ctrlLaw, new GBC(0, 0).setFill(GBC.BOTH));
        return law;
    }


    protected JComponent createAttributTab() {
        _attributsPanel = new PanelEditAttValues();
        _attributsPanel.doCreate();
        return _attributsPanel;
    }

    protected JComponent createAdvancedTab() {
        JLabel behaviorLbl = new JLabel(ResAralia.getString("DLG_BEHAVIOR"));
        // The combo lists every ComputeBehavior; its user action listener re-evaluates which law
        // controls are enabled.
        _ctrlBehavior = new JComboBoxForEnum(ComputeBehavior.values());
        _ctrlBehavior.addUserActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                updateLawVisibility();
            }
        });

        CvtJPanel advancedTab = new CvtJPanel();
        int gridy = 0;
        advancedTab.add(behaviorLbl, new GBC(0, gridy).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE).setWeight(100, 0).setInsets(5));
        advancedTab.add(_ctrlBehavior, new GBC(1, gridy++).setAnchor(GridBagConstraints.EAST).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(5));

        advancedTab.add(new JPanel(), new GBC(0, gridy++).setFill(GridBagConstraints.BOTH));

        return advancedTab;
    }

    protected void updateLawVisibility() {
        // The law panel is enabled only when the behavior is DEFAULT and the reliable option
        // doesn't replace the law. Example: DEFAULT with the reliable box checked gives isSafe
        // true, so the law panel is disabled. Any other behavior unchecks and disables the
        // reliable box and disables the law panel. Without a reliable checkbox isSafe stays false,
        // so only the behavior decides.
        boolean defaultBehavior = _ctrlBehavior.getSelectedItem() == ComputeBehavior.DEFAULT;
        boolean isSafe = false;
        if (_ctrlReliable != null) {
            isSafe = !_reliabEnable || _ctrlReliable.isSelected();
            _ctrlReliable.setEnabled(defaultBehavior);
            if (!defaultBehavior)
                _ctrlReliable.setSelected(false);
        }
        _ctrlLaw.setEnabled(defaultBehavior && !isSafe );
    }


    public void init(DataManager mng, CmdArray cmds) {
        // Stored for copyToCtrl, which hands this manager and command array to the law and
        // attribute panels, so onCancel can undo what they record.
        this._mng = mng;
        this._innerCmds = cmds;
    }

    @Override
    protected void copyToCtrl() {
        super.copyToCtrl();
        // The law panel is re-initialised with the current _law and _log each time, before its
        // controls are filled.
        _ctrlLaw.init(_mng, _innerCmds, _law, _log);
        _ctrlLaw.copyToCtrl();
        if (_reliabEnable) {
            _ctrlReliable.setVisible(true);
            _ctrlReliable.setSelected(_reliab);
        }
        if (_negateEnable) {
            _ctrlNegate.setVisible(true);
            _ctrlNegate.setSelected(_negate);
        }
        // Attribute choices come from the manager for the edited log's data type; current values
        // come from its "Atts" property.
        _attributsPanel.init(_mng, _innerCmds, _mng.collectAttributs(_log.getDataType()), (AssocValues) _log.getProperty("Atts"));
        _attributsPanel.copyToCtrl();
        if (_behavior == null) {
            _behavior = ComputeBehavior.DEFAULT;
        }
        _ctrlBehavior.setSelectedItemCvt(_behavior);

        // Runs last, so the enabled states reflect the loaded behavior and reliable flag.
        updateLawVisibility();
    }

    @Override
    protected void copyFromCtrl() throws DialogException {
        super.copyFromCtrl();
        // The law panel is read only when the law is in use. With the reliable box checked, its
        // content is discarded and a new law is created from the "Aralia" manager with argument
        // -1.
        boolean lawUsed = !_reliabEnable || !_ctrlReliable.isSelected();
        if (lawUsed) {
            _ctrlLaw.copyFromCtrl();
            _law = _ctrlLaw.getLaw();
        }
        else
            _law = LawManager.getManager("Aralia").createLaw(-1);
        if (_negateEnable)
            _negate = _ctrlNegate.isSelected();
        // _reliab can be true only when the option is enabled, and _negate keeps its previous
        // value when the negate option is off.
        _reliab = _reliabEnable && _ctrlReliable.isSelected();
        _attributsPanel.copyFromCtrl();
        _behavior = (ComputeBehavior) _ctrlBehavior.getSelectedItem();
        if (_behavior == null)
            _behavior = ComputeBehavior.DEFAULT;
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        _attributsPanel.onCancel();
        // Undo first, then clear, so the commands issued while editing are reverted and the array
        // is left empty.
        _innerCmds.undo();
        _innerCmds.clear();
    }

    public void setReliabEnable(boolean reliabEnable) {
        _reliabEnable = reliabEnable;
    }

    public void setNegateEnable(boolean negateEnable) {
        _negateEnable = negateEnable;
    }

    public void setLaw(Law law) {
        this._law = law;
    }

    public void setDesc(String desc) {
        this._desc = desc;
    }

    public Law getLaw() {
        return _law;
    }

    public String getDesc() {
        return _desc;
    }

    public boolean isReliab() {
        return _reliab;
    }

    public void setReliab(boolean reliab) {
        this._reliab = reliab;
    }

    public boolean isNegate() {
        return _negate;
    }

    public void setNegate(boolean negate) {
        this._negate = negate;
    }

    /**
     * Values come straight from the attribute panel, which exists only after createAttributTab has
     * run.
     */
    public Map<Attribut, String> getValues() {
        return _attributsPanel.getValues();
    }
}
