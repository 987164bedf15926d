/*
 * Builds a Swing panel that edits the proof-test properties of a logical component. Each editing
 * control is registered in __keyComponentMap under the property key it edits: LawType, T1, T1Unit,
 * T0, T0Unit, Pi, PiUnit and Khi. refreshParameter reacts to a change of LawType or CompNature by
 * calling updateState, and updateVisibleState then shows or hides rows according to the law. The
 * nested CheckBoxProperty saves a CvtBool property as soon as it is clicked, by doing a
 * CmdLogChgDataProperty and handing it to a CmdRegister. The nested PartialTestsPanel uses that
 * check box and number fields to edit partial stroking, whose rows appear only for a tested law,
 * default behaviour and the switch on.
 */
package SIL.Ihm.SComp;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import SIL.Doc.LawType;
import SIL.Doc.SLogComponentActuSensor;
import SIL.Ihm.UI.CmdRegister;
import SIL.Ihm.UI.SComponentProperty;
import SIL.Ihm.UI.SComboboxForEnum;
import SIL.Ihm.UI.SILPanel;
import SIL.Ihm.UI.STextFieldVerifFL;
import SIL.Res.ResSIL;

import Util.Bean.CvtBool;
import Util.Logging.GRIFMessages;
import Util.Math.CvtDimension;
import Util.Math.Interval;
import Util.Math.TimeUnit;
import Util.Swing.GBC;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

/**
 * Panel of the proof tests of a component: the law of the component (for a sensor or an actuator:
 * exponential, tested with the installation stopped, tested in operation), the interval between
 * the tests (T1) and the date of the first test (T0), the duration of a test (pi) and the
 * availability of the component during the test. The test parameters are hidden for a component
 * that is not tested.
 */
public class TestPanel extends SILPanel {

    private static final long serialVersionUID = 1L;

    /** True when the panel chooses the law of the component. */
    private final boolean _withLawChoice;

    /**
     * The labels and the Pi controls are kept as fields so that refreshUI can reset their texts
     * and updateVisibleState can hide them without looking them up in the map.
     */
    private JLabel _lawLabel;
    private JLabel _t1Label;
    private JLabel _t0Label;
    private JLabel _piLabel;
    private JLabel _khiLabel;
    private SComboboxForEnum _lawCombo;
    private STextFieldVerifFL _piJTF;
    private SComboboxForEnum _piUnitCombo;
    private CheckBoxProperty _khiCheck;

    /**
     * @param withLawChoice true to choose the law of the component in the panel
     */
    public TestPanel(boolean withLawChoice) {
        // This must be assigned before createLayout runs, because createLayout reads it to decide
        // whether the law row exists.
        _withLawChoice = withLawChoice;
        createLayout();
    }

    @Override
    protected void createLayout() {
        // refreshUI casts this border to TitledBorder, so it must stay a titled border.
        setBorder(BorderFactory.createTitledBorder(ResSIL.getString("DLG_SIF_TEST")));
        // y is the current grid row; each added row increments it so that the next row lands below
        // it.
        int y = 0;
        _lawLabel = new JLabel(ResSIL.getString("DLG_SIF_LAW"));
        // The label and the combo are built even without a law choice, because refreshUI sets the
        // label's text and tooltip without a null check. They are only added and registered when
        // the choice is wanted.
        _lawCombo = new SComboboxForEnum(new LawType[] { LawType.EXP, LawType.TESTUNITSTOP, LawType.TESTUNITWORK }, "LawType");
        if (_withLawChoice) {
            __keyComponentMap.put("LawType", _lawCombo);
            add(_lawLabel, new GBC(0, y).setAnchor(GBC.WEST).setInsets(5, 5, 0, 0).setWeight(0, 0).setFill(GBC.NONE));
            // y is only advanced in this branch, so without a law choice the T1 row takes row 0.
            add(_lawCombo, new GBC(1, y++, 2, 1).setAnchor(GBC.WEST).setInsets(5, 5, 0, 5).setWeight(0, 0).setFill(GBC.NONE));
        }

        // T0 and Pi share this interval. T1 gets its own interval whose third argument is false
        // instead of true.
        Interval time = new Interval(0, Double.POSITIVE_INFINITY, true, false);
        _t1Label = new JLabel("T1");
        // addTimeRow returns the next free row, which is then passed on to the T0 row.
        y = addTimeRow(y, _t1Label, "T1", "T1Unit", new Interval(0, Double.POSITIVE_INFINITY, false, false));
        _t0Label = new JLabel("T0");
        y = addTimeRow(y, _t0Label, "T0", "T0Unit", time);

        _piLabel = new JLabel(ResSIL.getString("DLG_SIF_PI"));
        // Pi is built inline rather than through addTimeRow because it needs a tooltip key, and
        // because its field and unit combo are kept as fields that updateVisibleState hides
        // separately.
        _piJTF = new STextFieldVerifFL("Pi", "DLG_SIF_PI_TOOLTIP", time, CvtDimension.TIME);
        _piUnitCombo = new SComboboxForEnum(TimeUnit.getUsualUnits(), "PiUnit");
        // The unit combo is linked to the text field, as addTimeRow also does for T1 and T0.
        _piJTF.setUnitComponent(_piUnitCombo);
        __keyComponentMap.put("Pi", _piJTF);
        __keyComponentMap.put("PiUnit", _piUnitCombo);
        add(_piLabel, new GBC(0, y).setAnchor(GBC.WEST).setInsets(5, 5, 0, 0).setWeight(0, 0).setFill(GBC.NONE));
        add(_piJTF, new GBC(1, y).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 5, 0, 0).setWeight(100, 0));
        add(_piUnitCombo, new GBC(2, y++).setAnchor(GBC.WEST).setInsets(5, 5, 0, 5).setWeight(0, 0).setFill(GBC.NONE));

        // availability of the component during the test
        _khiLabel = new JLabel("\u03c7");
        // The chi label keeps this fixed symbol; refreshUI only gives it a tooltip.
        _khiCheck = new CheckBoxProperty("Khi");
        __keyComponentMap.put("Khi", _khiCheck);
        add(_khiLabel, new GBC(0, y).setAnchor(GBC.WEST).setInsets(5, 5, 5, 0).setWeight(0, 0).setFill(GBC.NONE));
        add(_khiCheck, new GBC(1, y++, 2, 1).setAnchor(GBC.WEST).setInsets(5, 5, 5, 5).setWeight(0, 0).setFill(GBC.NONE));
        // This runs last because it sets the text and tooltip of every label created above; the
        // law and chi tooltips get their first value here.
        refreshUI();
    }

    /**
     * Builds a time field without a tooltip key plus its unit combo, registers both under their
     * keys, and places label, field and unit in columns 0, 1 and 2 of row y. For example, with the
     * law row present it is called with y = 1 for T1, returns 2, and T0 goes to row 2.
     */
    private int addTimeRow(int y, JLabel label, String key, String unitKey, Interval interval) {
        STextFieldVerifFL field = new STextFieldVerifFL(key, null, interval, CvtDimension.TIME);
        SComboboxForEnum unit = new SComboboxForEnum(TimeUnit.getUsualUnits(), unitKey);
        field.setUnitComponent(unit);
        __keyComponentMap.put(key, field);
        __keyComponentMap.put(unitKey, unit);
        add(label, new GBC(0, y).setAnchor(GBC.WEST).setInsets(5, 5, 0, 0).setWeight(0, 0).setFill(GBC.NONE));
        add(field, new GBC(1, y).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 5, 0, 0).setWeight(100, 0));
        add(unit, new GBC(2, y).setAnchor(GBC.WEST).setInsets(5, 5, 0, 5).setWeight(0, 0).setFill(GBC.NONE));
        return y + 1;
    }

    @Override
    public void refreshUI() {
        // Every translatable text is read again from ResSIL so that a language change takes
        // effect. The T1 and T0 labels keep their fixed text.
        super.refreshUI();
        ((TitledBorder) getBorder()).setTitle(ResSIL.getString("DLG_SIF_TEST"));
        _lawLabel.setText(ResSIL.getString("DLG_SIF_LAW"));
        _lawLabel.setToolTipText(wrapToHtml(ResSIL.getString("DLG_SIF_LAW_TOOLTIP")));
        _piLabel.setText(ResSIL.getString("DLG_SIF_PI"));
        _piLabel.setToolTipText(wrapToHtml(ResSIL.getString("DLG_SIF_PI_TOOLTIP")));
        _khiLabel.setToolTipText(wrapToHtml(ResSIL.getString("DLG_SIF_KHI_TOOLTIP")));
        _khiCheck.setToolTipText(wrapToHtml(ResSIL.getString("DLG_SIF_KHI_TOOLTIP")));
    }

    @Override
    public void refreshParameter(String key) {
        super.refreshParameter(key);
        // Only these two keys can change which rows are visible; other keys go only to the
        // superclass.
        if ("LawType".equals(key) || "CompNature".equals(key)) {
            updateState();
        }
    }

    @Override
    public boolean updateVisibleState() {
        // The rows are only adjusted when the inherited check reports the panel as visible; its
        // result is returned unchanged.
        boolean visible = updateVisibleStateFor(true, true, true);
        if (visible) {
            // an exponential law has no proof test
            boolean tested = getLogical().getProperty("LawType") != LawType.EXP;
            _t1Label.setVisible(tested);
            _t0Label.setVisible(tested);
            _piLabel.setVisible(tested);
            _khiLabel.setVisible(tested);
            // Each of these keys is put into the map by createLayout, so every lookup finds a
            // component to cast.
            for (String key : new String[] { "T1", "T1Unit", "T0", "T0Unit", "Pi", "PiUnit", "Khi" }) {
                ((java.awt.Component) __keyComponentMap.get(key)).setVisible(tested);
            }
            // the duration of a test only matters when the installation keeps working
            boolean withPi = tested && getLogical().getProperty("LawType") != LawType.TESTUNITSTOP;
            // The Pi row is set a second time, after the loop, so that withPi wins over tested.
            // LawType EXP hides all rows; TESTUNITSTOP shows T1, T0 and chi but hides Pi;
            // TESTUNITWORK shows every row.
            _piLabel.setVisible(withPi);
            _piJTF.setVisible(withPi);
            _piUnitCombo.setVisible(withPi);
            // Revalidation makes the layout close the gaps left by hidden rows.
            revalidate();
        }
        return visible;
    }

    /**
     * Check box of a boolean property of the logical ({@link CvtBool}), saved at once through the
     * register of commands.
     */
    public static class CheckBoxProperty extends JCheckBox implements SComponentProperty {

        private static final long serialVersionUID = 1L;

        private final String _key;
        private Logical _log;
        private DataManager _mng;
        /**
         * By default the commands go to the document's undo list; setCmdRegister(null) brings this
         * default back.
         */
        private CmdRegister _cmdRegister = CmdRegister.DOC_REGISTER;
        /**
         * Set while updateFromLog selects the box, so that the action listener does not save that
         * value back.
         */
        private boolean _updating = false;

        /**
         * @param key the boolean property
         */
        public CheckBoxProperty(String key) {
            _key = key;
            // Each user click saves at once, unless the box is being updated from the logical.
            addActionListener(e -> {
                if (!_updating) {
                    saveToLogical();
                }
            });
        }

        @Override
        public String getProperty() {
            return _key;
        }

        @Override
        public void setLogical(Logical log) {
            _log = log;
        }

        @Override
        public void setLogicalManager(DataManager mng) {
            _mng = mng;
        }

        @Override
        public void setCmdRegister(CmdRegister cmdRegister) {
            _cmdRegister = (cmdRegister == null) ? CmdRegister.DOC_REGISTER : cmdRegister;
        }

        @Override
        public void updateFromLog() {
            // With no logical bound yet, the box keeps its current state.
            if (_log == null) {
                return;
            }
            _updating = true;
            try {
                Object value = _log.getProperty(_key);
                // Any value that is not a CvtBool, null included, shows the box unchecked.
                setSelected(value instanceof CvtBool && ((CvtBool) value).Bool());
            } finally {
                _updating = false;
            }
        }

        @Override
        public boolean verifyParameter(boolean fullCheck, GRIFMessages msgs, CmdArray cmds) {
            // A boolean has no wrong value, so nothing is checked and no command is added to cmds.
            return true;
        }

        @Override
        public void saveToLogical() {
            if (_log == null) {
                return;
            }
            Object value = _log.getProperty(_key);
            // The old value is read the same way as in updateFromLog, so a missing property counts
            // as false.
            boolean old = value instanceof CvtBool && ((CvtBool) value).Bool();
            // When nothing changed, no command is created. For example, with the property unset
            // and the box unchecked, old is false and equals isSelected(), so nothing is recorded;
            // checking the box records a change to CvtBool(true).
            if (old == isSelected()) {
                return;
            }
            // The document is taken from the manager when it has one, otherwise from the logical
            // itself.
            Document doc = (_mng != null && _mng.getDoc() != null) ? _mng.getDoc() : _log.getDoc();
            CmdLogChgDataProperty<CvtBool> cmd = new CmdLogChgDataProperty<CvtBool>(doc, _log, _key, new CvtBool(isSelected()));
            // The command is applied before it is registered, because CmdRegister expects commands
            // it receives to be already done.
            cmd.firstdo();
            // The key is passed as the changed property so that a register that refreshes can
            // update the controls of this key.
            _cmdRegister.addCommandUndo(doc, cmd, _key);
        }

        @Override
        public void refreshUI() {
            // the text of the box is given by its panel
        }
    }

    /**
     * Panel of the partial tests of a component (partial stroking of a valve, for example): the
     * partial tests are done or not, their number between two proof tests, their efficiency (the
     * part of the dangerous undetected failures they reveal), their duration and the availability
     * of the component during them.
     */
    public static class PartialTestsPanel extends SILPanel {

        private static final long serialVersionUID = 1L;

        /**
         * The switch that turns partial tests on. It is kept out of _details so that it stays
         * visible while the details are hidden.
         */
        private CheckBoxProperty _activeCheck;
        /**
         * _labels and _labelKeys are parallel lists: entry i of _labelKeys holds the text key and
         * the tooltip key of label i. A null text key leaves that label's text unchanged.
         */
        private final java.util.List<JLabel> _labels = new java.util.ArrayList<JLabel>();
        private final java.util.List<String[]> _labelKeys = new java.util.ArrayList<String[]>();
        /**
         * Every row except the switch; updateVisibleState shows or hides them together.
         */
        private final java.util.List<java.awt.Component> _details = new java.util.ArrayList<java.awt.Component>();

        public PartialTestsPanel() {
            createLayout();
        }

        @Override
        protected void createLayout() {
            setBorder(BorderFactory.createTitledBorder(ResSIL.getString("DLG_SIF_PARTIAL_STROKING")));
            int y = 0;
            _activeCheck = new CheckBoxProperty(SLogComponentActuSensor.PROPERTY_PARTIAL_STROKING);
            __keyComponentMap.put(SLogComponentActuSensor.PROPERTY_PARTIAL_STROKING, _activeCheck);
            // The switch spans all three columns and is the only control with horizontal weight on
            // its row.
            add(_activeCheck, new GBC(0, y++, 3, 1).setAnchor(GBC.WEST).setInsets(5, 5, 0, 5).setWeight(100, 0).setFill(GBC.NONE));

            // No unit key is given, so this count field gets the OTHER dimension and has no unit
            // combo.
            y = addRow(y, SLogComponentActuSensor.PROPERTY_NB_TESTS_PARTIAL_STROKING, "DLG_SIF_NB_TESTS_PARTIAL_STROKING",
                    "DLG_SIF_NB_TESTS_PARTIAL_STROKING_TOOLTIP", new Interval(0, Double.POSITIVE_INFINITY, true, false), null);
            y = addRow(y, SLogComponentActuSensor.PROPERTY_EFF_PARTIAL_STROKING, "DLG_SIF_EFF_PARTIAL_STROKING",
                    "DLG_SIF_EFF_PARTIAL_STROKING_TOOLTIP", Interval.PERCENTAGE, null);
            // Only the duration row has a unit key, which makes addRow give it the TIME dimension
            // and a unit combo.
            y = addRow(y, SLogComponentActuSensor.PROPERTY_PI_PARTIAL_STROKING, "DLG_SIF_PI", "DLG_SIF_PI_PARTIAL_STROKING_TOOLTIP",
                    new Interval(0, Double.POSITIVE_INFINITY, true, false), SLogComponentActuSensor.PROPERTY_PI_UNIT_PARTIAL_STROKING);

            JLabel khiLabel = new JLabel("\u03c7");
            _labels.add(khiLabel);
            // The null text key keeps the chi symbol; only the tooltip is translated.
            _labelKeys.add(new String[] { null, "DLG_SIF_X_PARTIAL_STROKING_TOOLTIP" });
            CheckBoxProperty khiCheck = new CheckBoxProperty(SLogComponentActuSensor.PROPERTY_X_PARTIAL_STROKING);
            __keyComponentMap.put(SLogComponentActuSensor.PROPERTY_X_PARTIAL_STROKING, khiCheck);
            add(khiLabel, new GBC(0, y).setAnchor(GBC.WEST).setInsets(5, 5, 5, 0).setWeight(0, 0).setFill(GBC.NONE));
            add(khiCheck, new GBC(1, y++, 2, 1).setAnchor(GBC.WEST).setInsets(5, 5, 5, 5).setWeight(0, 0).setFill(GBC.NONE));
            _details.add(khiLabel);
            _details.add(khiCheck);
            // Runs after every label is in _labels, since it sets their texts from _labelKeys.
            refreshUI();
        }

        /**
         * The label and its keys are appended together so the two lists stay aligned by index. A
         * null unitKey gives an OTHER field and two entries in _details; otherwise the field is
         * TIME, gets a unit combo, and three entries are added.
         */
        private int addRow(int y, String key, String labelKey, String tooltipKey, Interval interval, String unitKey) {
            JLabel label = new JLabel(ResSIL.getString(labelKey));
            _labels.add(label);
            _labelKeys.add(new String[] { labelKey, tooltipKey });
            STextFieldVerifFL field = new STextFieldVerifFL(key, tooltipKey, interval,
                    (unitKey == null) ? CvtDimension.OTHER : CvtDimension.TIME);
            __keyComponentMap.put(key, field);
            add(label, new GBC(0, y).setAnchor(GBC.WEST).setInsets(5, 5, 0, 0).setWeight(0, 0).setFill(GBC.NONE));
            add(field, new GBC(1, y).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 5, 0, 0).setWeight(100, 0));
            _details.add(label);
            _details.add(field);
            if (unitKey != null) {
                SComboboxForEnum unit = new SComboboxForEnum(TimeUnit.getUsualUnits(), unitKey);
                field.setUnitComponent(unit);
                __keyComponentMap.put(unitKey, unit);
                add(unit, new GBC(2, y).setAnchor(GBC.WEST).setInsets(5, 5, 0, 5).setWeight(0, 0).setFill(GBC.NONE));
                _details.add(unit);
            }
            return y + 1;
        }

        @Override
        public void refreshUI() {
            super.refreshUI();
            ((TitledBorder) getBorder()).setTitle(ResSIL.getString("DLG_SIF_PARTIAL_STROKING"));
            // The switch's text is set here because CheckBoxProperty.refreshUI does nothing.
            _activeCheck.setText(ResSIL.getString("DLG_SIF_PARTIAL_STROKING"));
            _activeCheck.setToolTipText(ResSIL.getString("DLG_SIF_PARTIAL_STROKING_TOOLTIP"));
            // Walks the parallel lists by the same index.
            for (int i = 0; i < _labels.size(); i++) {
                String[] keys = _labelKeys.get(i);
                if (keys[0] != null) {
                    _labels.get(i).setText(ResSIL.getString(keys[0]));
                }
                _labels.get(i).setToolTipText(ResSIL.getString(keys[1]));
            }
        }

        @Override
        public void refreshParameter(String key) {
            super.refreshParameter(key);
            // These three properties decide whether the switch and the details are shown.
            if (SLogComponentActuSensor.PROPERTY_PARTIAL_STROKING.equals(key) || "LawType".equals(key)
                    || SLogComponentActuSensor.PROPERTY_COMP_BEHAVIOR.equals(key)) {
                updateState();
            }
        }

        @Override
        public boolean updateVisibleState() {
            boolean visible = updateVisibleStateFor(true, true, true);
            if (visible) {
                // partial tests need proof tests, and no forced behaviour
                Object law = getLogical().getProperty("LawType");
                // Only the two test laws count as tested here, so EXP or a null law hides the
                // whole panel content.
                boolean tested = law == LawType.TESTUNITSTOP || law == LawType.TESTUNITWORK;
                boolean defaultBehavior = getLogical().getProperty(SLogComponentActuSensor.PROPERTY_COMP_BEHAVIOR)
                        == SLogComponentActuSensor.SifComponentBehavior.DEFAULT;
                _activeCheck.setVisible(tested && defaultBehavior);
                Object active = getLogical().getProperty(SLogComponentActuSensor.PROPERTY_PARTIAL_STROKING);
                // The details need every condition of the switch plus the switch turned on. For
                // example, TESTUNITWORK with DEFAULT behaviour and the switch off shows the switch
                // but hides every detail row.
                boolean details = tested && defaultBehavior && (active instanceof CvtBool) && ((CvtBool) active).Bool();
                for (java.awt.Component comp : _details) {
                    comp.setVisible(details);
                }
                // Revalidation lets the layout close the space of the hidden rows.
                revalidate();
            }
            return visible;
        }
    }
}
