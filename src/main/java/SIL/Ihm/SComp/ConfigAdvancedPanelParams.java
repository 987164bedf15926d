/*
 * Panel of advanced test parameters. createLayout builds one grid row per property key, registers
 * each editable control in __keyComponentMap under that key, and records each row's components in
 * _rows and each label's resource keys in _labels. updateVisibleState hides the whole panel for
 * the EXP, CST and LAW_SPEC laws. Otherwise it shows a row only when the edited logical has a
 * non-null value for its key, and disables lambda* while LambdaStarEqualToLambda is true.
 * refreshUI reloads texts and tooltips from the resources, and refreshParameter updates the state
 * again when one of three keys changes.
 */
package SIL.Ihm.SComp;

import SIL.Doc.LawType;
import SIL.Doc.SLogComponentActuSensor;
import SIL.Ihm.SComp.TestPanel.CheckBoxProperty;
import SIL.Ihm.UI.SComboboxForEnum;
import SIL.Ihm.UI.SILPanel;
import SIL.Ihm.UI.STextFieldVerifFL;
import SIL.Res.ResSIL;

import Util.Math.CvtDimension;
import Util.Math.Interval;
import Util.Math.TimeUnit;
import Util.Swing.GBC;

import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

/**
 * Advanced parameters of the tests of a component: the failure rate during the test (lambda*, or
 * equal to lambda), the probability that the test detects nothing (sigma), the probabilities of a
 * failure caused by the test or by the repair (omega), and for the sensors and actuators the
 * coverage of the proof test, the lifetime of the component, the hardware fault tolerance given by
 * hand and the repair of the safe failures. A row is shown only for a component that has its
 * property.
 */
public class ConfigAdvancedPanelParams extends SILPanel {

    private static final long serialVersionUID = 1L;

    /** Controls of each row, by key of property. */
    private final Map<String, List<Component>> _rows = new LinkedHashMap<String, List<Component>>();
    /** Labels and their resources. */
    private final Map<JLabel, String[]> _labels = new LinkedHashMap<JLabel, String[]>();

    /**
     * The layout is built at once, so the controls exist before any logical is shown.
     */
    public ConfigAdvancedPanelParams() {
        createLayout();
    }

    @Override
    protected void createLayout() {
        setBorder(BorderFactory.createTitledBorder(ResSIL.getString("DLG_SIF_TEST_PARAMS")));
        // Each add method returns the next free row, which threads y through the sequence.
        int y = 0;
        Interval proba = Interval.PROBABILITY;
        y = addRow(y, "LambdaStar", "DLG_SIF_LAMBDASTAR", "DLG_SIF_LAMBDASTAR_TOOLTIP",
                new Interval(0, Double.POSITIVE_INFINITY, true, false), CvtDimension.RATE, null, "DLG_SIF_FREQUENCY");
        // The check box row reuses the lambda* tooltip.
        y = addCheckRow(y, "LambdaStarEqualToLambda", "DLG_SIF_EQUAL_TO_LAMBDA", "DLG_SIF_LAMBDASTAR_TOOLTIP");
        y = addRow(y, "Sigma", "DLG_SIF_SIGMA", "DLG_SIF_SIGMA_TOOLTIP", proba, CvtDimension.PROBABILITY, null, "DLG_SIF_PROBABILITY");
        y = addRow(y, "Omega", "DLG_SIF_OMEGA", "DLG_SIF_OMEGA_TOOLTIP", proba, CvtDimension.PROBABILITY, null, "DLG_SIF_PROBABILITY");
        y = addRow(y, "OmegaTest", "DLG_SIF_OMEGA_TEST", "DLG_SIF_OMEGA_TEST_TOOLTIP", proba, CvtDimension.PROBABILITY, null,
                "DLG_SIF_PROBABILITY");
        y = addRow(y, SLogComponentActuSensor.PROPERTY_COVERAGE_TEST, "DLG_SIF_COVERAGE_TEST", "DLG_SIF_COVERAGE_TEST_TOOLTIP",
                Interval.PERCENTAGE, CvtDimension.OTHER, null, "DLG_SIF_PERCENT");
        // The lifetime is the only row with a time unit combo, registered under its own unit key.
        y = addRow(y, SLogComponentActuSensor.PROPERTY_LIFETIME_COMPONENT, "DLG_SIF_LIFETIME_COMP", "DLG_SIF_LIFETIME_COMP_TOOLTIP",
                new Interval(0, Double.POSITIVE_INFINITY, false, false), CvtDimension.TIME,
                SLogComponentActuSensor.PROPERTY_LIFETIME_COMPONENT_UNIT, null);
        y = addRow(y, SLogComponentActuSensor.PROPERTY_MANUAL_HFT, "DLG_SIF_HFT", "DLG_SIF_HFT_TOOLTIP",
                new Interval(0, 10, true, true), CvtDimension.OTHER, null, null);
        y = addCheckRow(y, SLogComponentActuSensor.PROPERTY_REPAIR_PRS, "DLG_SIF_REPAIR_PSR", "DLG_SIF_REPAIR_PSR_TOOLTIP");
        refreshUI();
    }

    /**
     * Adds a label in column 0 and a verified field in column 1, then fills column 2 with one of
     * three things. With unitKey set, it adds a combo of usual time units registered under unitKey
     * and linked to the field. With only unitLabelKey set, it adds a fixed unit label. With
     * neither, column 2 stays empty. Returns the next row.
     */
    private int addRow(int y, String key, String labelKey, String tooltipKey, Interval interval, CvtDimension dimension,
            String unitKey, String unitLabelKey) {
        List<Component> row = new ArrayList<Component>();
        JLabel label = new JLabel(ResSIL.getString(labelKey));
        // The resource keys are kept so refreshUI can reload the label text and tooltip.
        _labels.put(label, new String[] { labelKey, tooltipKey });
        STextFieldVerifFL field = new STextFieldVerifFL(key, tooltipKey, interval, dimension);
        __keyComponentMap.put(key, field);
        add(label, new GBC(0, y).setAnchor(GBC.WEST).setInsets(5, 5, 0, 0).setWeight(0, 0).setFill(GBC.NONE));
        add(field, new GBC(1, y).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 5, 0, 0).setWeight(100, 0));
        row.add(label);
        row.add(field);
        if (unitKey != null) {
            SComboboxForEnum unit = new SComboboxForEnum(TimeUnit.getUsualUnits(), unitKey);
            field.setUnitComponent(unit);
            __keyComponentMap.put(unitKey, unit);
            add(unit, new GBC(2, y).setAnchor(GBC.WEST).setInsets(5, 5, 0, 5).setWeight(0, 0).setFill(GBC.NONE));
            row.add(unit);
        } else if (unitLabelKey != null) {
            JLabel unit = new JLabel(ResSIL.getString(unitLabelKey));
            // A null tooltip key means the unit label gets no tooltip.
            _labels.put(unit, new String[] { unitLabelKey, null });
            add(unit, new GBC(2, y).setAnchor(GBC.WEST).setInsets(5, 5, 0, 5).setWeight(0, 0).setFill(GBC.NONE));
            row.add(unit);
        }
        // put replaces any row already stored under the same key.
        _rows.put(key, row);
        return y + 1;
    }

    /**
     * Same shape as addRow but with a check box in column 1 and its label in column 0; it has no
     * unit column.
     */
    private int addCheckRow(int y, String key, String labelKey, String tooltipKey) {
        List<Component> row = new ArrayList<Component>();
        CheckBoxProperty check = new CheckBoxProperty(key);
        __keyComponentMap.put(key, check);
        JLabel label = new JLabel(ResSIL.getString(labelKey));
        _labels.put(label, new String[] { labelKey, tooltipKey });
        add(check, new GBC(1, y).setAnchor(GBC.WEST).setInsets(5, 5, 0, 0).setWeight(0, 0).setFill(GBC.NONE));
        add(label, new GBC(0, y).setAnchor(GBC.WEST).setInsets(5, 5, 0, 0).setWeight(0, 0).setFill(GBC.NONE));
        row.add(check);
        row.add(label);
        _rows.put(key, row);
        return y + 1;
    }

    @Override
    public void refreshUI() {
        super.refreshUI();
        ((TitledBorder) getBorder()).setTitle(ResSIL.getString("DLG_SIF_TEST_PARAMS"));
        for (Map.Entry<JLabel, String[]> entry : _labels.entrySet()) {
            entry.getKey().setText(ResSIL.getString(entry.getValue()[0]));
            if (entry.getValue()[1] != null) {
                entry.getKey().setToolTipText(wrapToHtml(ResSIL.getString(entry.getValue()[1])));
            }
        }
    }

    @Override
    public void refreshParameter(String key) {
        super.refreshParameter(key);
        // LawType decides whether the panel is shown, LambdaStarEqualToLambda decides whether
        // lambda* is editable, and CompNature changes which rows appear.
        if ("LambdaStarEqualToLambda".equals(key) || "LawType".equals(key) || "CompNature".equals(key)) {
            updateState();
        }
    }

    @Override
    public boolean updateVisibleState() {
        // Rows are adjusted only when the base visibility rule keeps the panel shown.
        boolean visible = updateVisibleStateFor(true, true, true);
        if (visible) {
            LawType law = (LawType) getLogical().getProperty("LawType");
            // the advanced parameters of the tests do not concern a component that is not tested
            if (law == LawType.EXP || law == LawType.CST || law == LawType.LAW_SPEC) {
                setVisible(false);
                return false;
            }
            for (Map.Entry<String, List<Component>> row : _rows.entrySet()) {
                // A property the component does not have, whose value is null, hides its whole
                // row, including the label and unit.
                boolean rowVisible = getLogical().getProperty(row.getKey()) != null;
                for (Component comp : row.getValue()) {
                    comp.setVisible(rowVisible);
                }
            }
            // lambda* is entered only when it differs from lambda
            Object equal = getLogical().getProperty("LambdaStarEqualToLambda");
            // Only a CvtBool holding true counts as equal; null or any other value leaves lambda*
            // editable.
            boolean starEqual = (equal instanceof Util.Bean.CvtBool) && ((Util.Bean.CvtBool) equal).Bool();
            ((Component) __keyComponentMap.get("LambdaStar")).setEnabled(!starEqual && isEnabled());
            // The layout is redone after rows have been hidden or shown.
            revalidate();
        }
        return visible;
    }
}
