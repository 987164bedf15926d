/*
 * Lays out a mode combo and two sub-panels of failure-rate fields, factorised and developed, and
 * shows only one of them according to the stored parameter mode. Each field is an
 * STextFieldVerifFL built with its property key, a value interval and a dimension, and is put in
 * __keyComponentMap under that key. Unit labels are kept in an array, each carrying its resource
 * key as its component name so that refreshUI can reread the text. The alarmed-only row inside the
 * factorised sub-panel is shown only for sensor logicals, and a change of mode reloads every field
 * and updates the states again.
 */
package SIL.Ihm.SComp;

import SIL.Doc.ParamsMode;
import SIL.Doc.SLogComponentActuSensor;
import SIL.Doc.SLogComponentSensor;
import SIL.Ihm.UI.SComboboxForEnum;
import SIL.Ihm.UI.STextFieldVerifFL;
import SIL.Res.ResSIL;

import Util.Math.CvtDimension;
import Util.Math.Interval;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import javax.swing.JLabel;

/**
 * Parameters of the failure rates of a sensor or an actuator, in one of two descriptions chosen by
 * the user: factorised (the failure rate, the dangerous failure fraction and the diagnostic
 * coverages of the dangerous and safe failures) or developed (the four rates DU, DD, SU and SD).
 * The other description is computed from the one entered. For a sensor, the part of the detected
 * failures that is only alarmed is entered too.
 */
public class InstrumentParamsPanelActuSensor extends InstrumentParamsPanel {

    private static final long serialVersionUID = 1L;

    private JLabel _modeLabel;
    private CvtJPanel _factorisedPanel;
    private CvtJPanel _developedPanel;
    private JLabel _lambdaLabel;
    private JLabel _dffLabel;
    private JLabel _dcdLabel;
    private JLabel _dcsLabel;
    private JLabel _dcAlarmedLabel;
    private STextFieldVerifFL _dcAlarmedJTF;
    private JLabel _dcAlarmedUnitLabel;
    private JLabel _lambdaDULabel;
    private JLabel _lambdaDDLabel;
    private JLabel _lambdaSULabel;
    private JLabel _lambdaSDLabel;
    /**
     * Slots 0 to 3 are filled by the factorised rows and 4 to 7 by the developed rows; refreshUI
     * skips empty slots.
     */
    private final JLabel[] _unitLabels = new JLabel[9];

    public InstrumentParamsPanelActuSensor() {
        createLayout();
    }

    @Override
    protected void createLayout() {
        int y = 0;
        // Only the first mode name for now; refreshUI replaces it with both names.
        _modeLabel = new JLabel(ResSIL.getString("DLG_SIF_FACTORISED"));
        SComboboxForEnum modeCombo = new SComboboxForEnum(ParamsMode.values(), SLogComponentActuSensor.PROPERTY_PARAMS_MODE);
        __keyComponentMap.put(SLogComponentActuSensor.PROPERTY_PARAMS_MODE, modeCombo);
        add(_modeLabel, new GBC(0, y).setAnchor(GBC.WEST).setInsets(5, 5, 0, 0).setWeight(0, 0).setFill(GBC.NONE));
        // No fill, so the combo keeps its preferred width instead of stretching.
        add(modeCombo, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(5, 5, 0, 5).setWeight(0, 0).setFill(GBC.NONE));

        // factorised description
        _factorisedPanel = new CvtJPanel();
        int yf = 0;
        _lambdaLabel = new JLabel(ResSIL.getString("DLG_SIF_LAMBDA"));
        // The overall rate accepts any value from zero upward with no upper limit.
        yf = addRow(_factorisedPanel, yf, _lambdaLabel, "Lambda", "DLG_SIF_LAMBDA_TOOLTIP",
                new Interval(0, Double.POSITIVE_INFINITY, true, false), CvtDimension.RATE, 0, "DLG_SIF_FREQUENCY");
        _dffLabel = new JLabel(ResSIL.getString("DLG_SIF_DFF"));
        yf = addRow(_factorisedPanel, yf, _dffLabel, SLogComponentActuSensor.PROPERTY_DFF, "DLG_SIF_DFF_TOOLTIP",
                Interval.PERCENTAGE, CvtDimension.OTHER, 1, "DLG_SIF_PERCENT");
        _dcdLabel = new JLabel(ResSIL.getString("DLG_SIF_DC_D"));
        yf = addRow(_factorisedPanel, yf, _dcdLabel, SLogComponentActuSensor.PROPERTY_DC_D, "DLG_SIF_DC_D_TOOLTIP",
                Interval.PERCENTAGE, CvtDimension.OTHER, 2, "DLG_SIF_PERCENT");
        _dcsLabel = new JLabel(ResSIL.getString("DLG_SIF_DC_S"));
        yf = addRow(_factorisedPanel, yf, _dcsLabel, SLogComponentActuSensor.PROPERTY_DC_S, "DLG_SIF_DC_S_TOOLTIP",
                Interval.PERCENTAGE, CvtDimension.OTHER, 3, "DLG_SIF_PERCENT");
        _dcAlarmedLabel = new JLabel(ResSIL.getString("DLG_SIF_DC_ALARMED_ONLY"));
        // Built outside addRow so that its label and unit stay in fields, which updateVisibleState
        // can hide for actuators; its unit label is not in _unitLabels.
        _dcAlarmedJTF = new STextFieldVerifFL(SLogComponentSensor.PROPERTY_DC_ALARMED_ONLY, "DLG_SIF_DC_ALARMED_ONLY_TOOLTIP",
                Interval.PERCENTAGE, CvtDimension.OTHER);
        __keyComponentMap.put(SLogComponentSensor.PROPERTY_DC_ALARMED_ONLY, _dcAlarmedJTF);
        _dcAlarmedUnitLabel = new JLabel(ResSIL.getString("DLG_SIF_PERCENT"));
        _factorisedPanel.add(_dcAlarmedLabel, new GBC(0, yf).setAnchor(GBC.WEST).setInsets(5, 5, 0, 0).setWeight(0, 0).setFill(GBC.NONE));
        _factorisedPanel.add(_dcAlarmedJTF, new GBC(1, yf).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 5, 0, 0).setWeight(100, 0));
        _factorisedPanel.add(_dcAlarmedUnitLabel, new GBC(2, yf++).setAnchor(GBC.WEST).setInsets(5, 5, 0, 5).setWeight(0, 0).setFill(GBC.NONE));
        // Each sub-panel spans both columns of the outer grid, below the mode row.
        add(_factorisedPanel, new GBC(0, y++, 2, 1).setAnchor(GBC.NORTHWEST).setFill(GBC.HORIZONTAL).setInsets(0).setWeight(100, 0));

        // developed description
        _developedPanel = new CvtJPanel();
        int yd = 0;
        // One interval, from zero with no upper limit, is shared by the four developed rates.
        Interval rate = new Interval(0, Double.POSITIVE_INFINITY, true, false);
        _lambdaDULabel = new JLabel(ResSIL.getString("DLG_SIF_LAMBDA_DU"));
        yd = addRow(_developedPanel, yd, _lambdaDULabel, SLogComponentActuSensor.PROPERTY_LAMBDA_DU, "DLG_SIF_LAMBDA_DU_TOOLTIP",
                rate, CvtDimension.RATE, 4, "DLG_SIF_FREQUENCY");
        _lambdaDDLabel = new JLabel(ResSIL.getString("DLG_SIF_LAMBDA_DD"));
        yd = addRow(_developedPanel, yd, _lambdaDDLabel, SLogComponentActuSensor.PROPERTY_LAMBDA_DD, "DLG_SIF_LAMBDA_DD_TOOLTIP",
                rate, CvtDimension.RATE, 5, "DLG_SIF_FREQUENCY");
        _lambdaSULabel = new JLabel(ResSIL.getString("DLG_SIF_LAMBDA_SU"));
        yd = addRow(_developedPanel, yd, _lambdaSULabel, SLogComponentActuSensor.PROPERTY_LAMBDA_SU, "DLG_SIF_LAMBDA_SU_TOOLTIP",
                rate, CvtDimension.RATE, 6, "DLG_SIF_FREQUENCY");
        _lambdaSDLabel = new JLabel(ResSIL.getString("DLG_SIF_LAMBDA_SD"));
        yd = addRow(_developedPanel, yd, _lambdaSDLabel, SLogComponentActuSensor.PROPERTY_LAMBDA_SD, "DLG_SIF_LAMBDA_SD_TOOLTIP",
                rate, CvtDimension.RATE, 7, "DLG_SIF_FREQUENCY");
        add(_developedPanel, new GBC(0, y++, 2, 1).setAnchor(GBC.NORTHWEST).setFill(GBC.HORIZONTAL).setInsets(0).setWeight(100, 0));
    }

    /** Adds a row label / field / unit, and registers the field under its property. */
    private int addRow(CvtJPanel panel, int y, JLabel label, String key, String tooltipKey, Interval interval,
            CvtDimension dimension, int unitIdx, String unitKey) {
        // The field, its label and its unit share row y of the given sub-panel, in columns 0, 1
        // and 2; the label's tooltip is wrapped into HTML.
        STextFieldVerifFL field = new STextFieldVerifFL(key, tooltipKey, interval, dimension);
        __keyComponentMap.put(key, field);
        JLabel unit = new JLabel(ResSIL.getString(unitKey));
        unit.setName(unitKey);
        // Each call needs its own index, or a later unit label replaces an earlier one and that
        // one is no longer refreshed.
        _unitLabels[unitIdx] = unit;
        label.setToolTipText(wrapToHtml(ResSIL.getString(tooltipKey)));
        panel.add(label, new GBC(0, y).setAnchor(GBC.WEST).setInsets(5, 5, 0, 0).setWeight(0, 0).setFill(GBC.NONE));
        panel.add(field, new GBC(1, y).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 5, 0, 0).setWeight(100, 0));
        panel.add(unit, new GBC(2, y).setAnchor(GBC.WEST).setInsets(5, 5, 0, 5).setWeight(0, 0).setFill(GBC.NONE));
        return y + 1;
    }

    @Override
    public void refreshUI() {
        super.refreshUI();
        // The mode label names both modes joined by a slash.
        _modeLabel.setText(ResSIL.getString("DLG_SIF_FACTORISED") + " / " + ResSIL.getString("DLG_SIF_DEVELOPPED"));
        _lambdaLabel.setText(ResSIL.getString("DLG_SIF_LAMBDA"));
        _dffLabel.setText(ResSIL.getString("DLG_SIF_DFF"));
        _dcdLabel.setText(ResSIL.getString("DLG_SIF_DC_D"));
        _dcsLabel.setText(ResSIL.getString("DLG_SIF_DC_S"));
        _dcAlarmedLabel.setText(ResSIL.getString("DLG_SIF_DC_ALARMED_ONLY"));
        _dcAlarmedLabel.setToolTipText(wrapToHtml(ResSIL.getString("DLG_SIF_DC_ALARMED_ONLY_TOOLTIP")));
        _dcAlarmedUnitLabel.setText(ResSIL.getString("DLG_SIF_PERCENT"));
        _lambdaDULabel.setText(ResSIL.getString("DLG_SIF_LAMBDA_DU"));
        _lambdaDDLabel.setText(ResSIL.getString("DLG_SIF_LAMBDA_DD"));
        _lambdaSULabel.setText(ResSIL.getString("DLG_SIF_LAMBDA_SU"));
        _lambdaSDLabel.setText(ResSIL.getString("DLG_SIF_LAMBDA_SD"));
        for (JLabel unit : _unitLabels) {
            // The text is reread from the resource key stored in the label's name.
            if (unit != null && unit.getName() != null) {
                unit.setText(ResSIL.getString(unit.getName()));
            }
        }
    }

    @Override
    public void refreshParameter(String key) {
        super.refreshParameter(key);
        // updateState here also swaps which sub-panel is visible.
        if (SLogComponentActuSensor.PROPERTY_PARAMS_MODE.equals(key)) {
            // the other description was computed: every field is shown again
            updateFromLog();
            updateState();
        }
    }

    @Override
    public boolean updateVisibleState() {
        boolean visible = super.updateVisibleState();
        if (visible) {
            // Only DEVELOPED shows the developed rates; any other stored value, including null,
            // shows the factorised panel.
            boolean developed = getLogical().getProperty(SLogComponentActuSensor.PROPERTY_PARAMS_MODE) == ParamsMode.DEVELOPED;
            _factorisedPanel.setVisible(!developed);
            _developedPanel.setVisible(developed);
            boolean sensor = getLogical() instanceof SLogComponentSensor;
            _dcAlarmedLabel.setVisible(sensor);
            _dcAlarmedJTF.setVisible(sensor);
            _dcAlarmedUnitLabel.setVisible(sensor);
            // Lays the panel out again after the sub-panels and the alarmed-only row change
            // visibility.
            revalidate();
        }
        return visible;
    }
}
