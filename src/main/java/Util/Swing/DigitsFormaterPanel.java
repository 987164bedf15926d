/*
 * Edits a copy of a number format in Swing controls and gives back a new format only when the
 * dialog is confirmed. setDigitFormater stores a clone, and doCreate lays out the controls and
 * wires each change to updatePreview. copyToCtrl fills the controls from the stored format, so it
 * needs doCreate first. copyFromCtrl replaces the stored format with the result of readCtrl in
 * strict mode. The preview calls readCtrl in lenient mode, so a bad field falls back to the stored
 * value instead of failing.
 */
package Util.Swing;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Res.ResCvt;

import Util.DigitsFormater;
import Util.Exception.DialogException;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Panel editing a number format (DigitsFormater): digits before and after the decimal separator,
 * the range written without exponent, and, when asked, the limit under which values are written 0
 * (epsilon). A preview shows some values in the format being edited.
 * <p>
 * The format given to {@link #setDigitFormater(DigitsFormater)} is not changed: OK gives a new one
 * to {@link #getDigitFormater()}.
 */
public class DigitsFormaterPanel extends BoxDialogEXPanel {

    private static final long serialVersionUID = 1L;

    /** Values shown in the preview. */
    private static final double[] PREVIEW_VALUES = { 0.000012345, 0.5, 3.14159265, 123456.789 };

    /**
     * Working format: it is replaced by copyFromCtrl and cloned by readCtrl, never changed in
     * place.
     */
    private DigitsFormater _df = new DigitsFormater();
    /**
     * Kept apart from the controls because it may be set before doCreate has created them.
     */
    private boolean _displayEpsilon = false;

    private JSpinner _afterCtrl;
    private JCheckBox _afterOptionalCtrl;
    private JSpinner _beforeCtrl;
    private JCheckBox _beforeOptionalCtrl;
    private CvtJTextField _sciBeginCtrl;
    private CvtJTextField _sciEndCtrl;
    private JCheckBox _epsilonCtrl;
    private CvtJTextField _epsilonValueCtrl;
    private JLabel _previewLbl;

    public DigitsFormaterPanel() {
        super();
    }

    /**
     * @param df the format shown (copied)
     */
    public void setDigitFormater(DigitsFormater df) {
        // A null argument gives a default format to edit.
        _df = df == null ? new DigitsFormater() : df.clone();
    }

    /**
     * @return the format edited (after OK)
     */
    public DigitsFormater getDigitFormater() {
        return _df;
    }

    /**
     * @param display true to show the limit under which values are written 0; to call before the
     *        panel is built
     */
    public void setDisplayEpsilonCheckBox(boolean display) {
        _displayEpsilon = display;
        // Before doCreate the controls are null, so only the flag is stored; doCreate applies it
        // later.
        if (_epsilonCtrl != null) {
            _epsilonCtrl.setVisible(display);
            _epsilonValueCtrl.setVisible(display);
        }
    }

    @Override
    public void doCreate() {
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        int y = 0;

        // Digits before the separator range from 1 to 20 and start at 1; digits after range from 0
        // to 20 and start at 4.
        _beforeCtrl = new JSpinner(new SpinnerNumberModel(1, 1, 20, 1));
        _beforeOptionalCtrl = new JCheckBox(ResCvt.getString("DLG_DIGITAL_FORMAT_OPTIONAL"));
        add(new JLabel(ResCvt.getString("DLG_DIGITAL_FORMAT_BEFORE")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
        add(_beforeCtrl, new GBC(1, y).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(3).setWeight(0, 0));
        add(_beforeOptionalCtrl, new GBC(2, y++).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));

        _afterCtrl = new JSpinner(new SpinnerNumberModel(4, 0, 20, 1));
        _afterOptionalCtrl = new JCheckBox(ResCvt.getString("DLG_DIGITAL_FORMAT_OPTIONAL"));
        add(new JLabel(ResCvt.getString("DLG_DIGITAL_FORMAT_AFTER")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
        add(_afterCtrl, new GBC(1, y).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(3).setWeight(0, 0));
        add(_afterOptionalCtrl, new GBC(2, y++).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));

        _sciBeginCtrl = new CvtJTextField(8);
        add(new JLabel(ResCvt.getString("DLG_DIGITAL_FORMAT_SCIENTIFIC_BEGIN")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
        // Spans two columns, under the spinner and its check box, and with weight 100 takes the
        // extra width.
        add(_sciBeginCtrl, new GBC(1, y++, 2, 1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(3));

        _sciEndCtrl = new CvtJTextField(8);
        add(new JLabel(ResCvt.getString("DLG_DIGITAL_FORMAT_SCIENTIFIC_END")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
        add(_sciEndCtrl, new GBC(1, y++, 2, 1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(3));

        _epsilonCtrl = new JCheckBox(ResCvt.getString("DLG_DIGITAL_FORMAT_EPSILON"));
        _epsilonValueCtrl = new CvtJTextField(8);
        // The value field is usable only while the check box is ticked, and the preview follows at
        // once.
        _epsilonCtrl.addActionListener(e -> {
            _epsilonValueCtrl.setEnabled(_epsilonCtrl.isSelected());
            updatePreview();
        });
        add(_epsilonCtrl, new GBC(0, y).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
        add(_epsilonValueCtrl, new GBC(1, y++, 2, 1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(3));
        // Applies a flag set before the controls existed.
        setDisplayEpsilonCheckBox(_displayEpsilon);

        // A single space keeps the label's height before the first preview is written.
        _previewLbl = new JLabel(" ");
        _previewLbl.setBorder(BorderFactory.createTitledBorder(ResCvt.getString("DLG_DIGITAL_FORMAT_PREVIEW")));
        add(_previewLbl, new GBC(0, y, 3, 1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(8, 3, 3, 3));

        // Listeners are added once every control exists, because updatePreview reads all of them.
        _beforeCtrl.addChangeListener(e -> updatePreview());
        _afterCtrl.addChangeListener(e -> updatePreview());
        _beforeOptionalCtrl.addActionListener(e -> updatePreview());
        _afterOptionalCtrl.addActionListener(e -> updatePreview());
        _sciBeginCtrl.addActionListener(e -> updatePreview());
        _sciEndCtrl.addActionListener(e -> updatePreview());
        _epsilonValueCtrl.addActionListener(e -> updatePreview());
    }

    @Override
    public void copyToCtrl() {
        // Raises stored values to the spinner minimums: a stored -1 shows as 1 before the
        // separator and 0 after.
        _beforeCtrl.setValue(Math.max(1, _df.getDigitsBeforeSeparator()));
        _beforeOptionalCtrl.setSelected(_df.isDigitsBeforeSeparatorOptional());
        _afterCtrl.setValue(Math.max(0, _df.getDigitsAfterSeparator()));
        _afterOptionalCtrl.setSelected(_df.isDigitsAfterSeparatorOptional());
        _sciBeginCtrl.setText(String.valueOf(_df.getScientificBeginLimit()));
        _sciEndCtrl.setText(String.valueOf(_df.getScientificEndLimit()));
        // A zero limit above 0 means the option is on; 0 or less leaves it unticked with an empty,
        // disabled field.
        boolean epsilon = _df.getZeroLimit() > 0;
        _epsilonCtrl.setSelected(epsilon);
        _epsilonValueCtrl.setText(epsilon ? String.valueOf(_df.getZeroLimit()) : "");
        _epsilonValueCtrl.setEnabled(epsilon);
        updatePreview();
    }

    @Override
    public void copyFromCtrl() throws DialogException {
        // Any invalid field throws DialogException before the assignment, so the stored format
        // stays as it was.
        _df = readCtrl(true);
    }

    @Override
    public String getTitle() {
        return ResCvt.getString("DLG_DIGITAL_FORMAT_TITLE");
    }

    /**
     * @param strict true to throw on a wrong value, false to keep the current one
     * @return a new format with the values of the controls
     */
    private DigitsFormater readCtrl(boolean strict) throws DialogException {
        // The clone keeps the preview from touching _df and gives the fallback values used in
        // lenient mode.
        DigitsFormater df = _df.clone();
        df.setDigitsBeforeSeparator(((Number) _beforeCtrl.getValue()).intValue());
        df.setDigitsBeforeSeparatorOptional(_beforeOptionalCtrl.isSelected());
        df.setDigitsAfterSeparator(((Number) _afterCtrl.getValue()).intValue());
        df.setDigitsAfterSeparatorOptional(_afterOptionalCtrl.isSelected());
        df.setScientificBeginLimit(readPositive(_sciBeginCtrl, df.getScientificBeginLimit(), strict));
        df.setScientificEndLimit(readPositive(_sciEndCtrl, df.getScientificEndLimit(), strict));
        // Only strict mode checks the order. For example, begin 1000 with end 0.001 throws,
        // pointing at the begin field.
        if (strict && df.getScientificBeginLimit() > df.getScientificEndLimit()) {
            throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR") + " : "
                    + _sciBeginCtrl.getText() + " > " + _sciEndCtrl.getText(), _sciBeginCtrl);
        }
        // When the option is hidden, the zero limit of the clone is kept as it was; when it is
        // shown but unticked, it is set to 0.
        if (_displayEpsilon) {
            df.setZeroLimit(_epsilonCtrl.isSelected() ? readPositive(_epsilonValueCtrl, df.getZeroLimit(), strict) : 0.);
        }
        df.reconstructDF();
        return df;
    }

    private static double readPositive(CvtJTextField field, double current, boolean strict) throws DialogException {
        // A null text is read as empty, which then fails to parse.
        String text = field.getText() == null ? "" : field.getText().trim();
        try {
            double value = Double.parseDouble(text);
            // Zero and above pass. Input such as "-2", "abc" or an empty field falls through:
            // strict mode throws, and lenient mode returns current.
            if (value >= 0 && !Double.isNaN(value)) {
                return value;
            }
        }
        catch (NumberFormatException e) {
            // Reported below.
        }
        if (strict) {
            throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR") + " : " + text, field);
        }
        return current;
    }

    private void updatePreview() {
        // Returns until doCreate has built the label, for example when copyToCtrl runs early.
        if (_previewLbl == null) {
            return;
        }
        DigitsFormater df;
        try {
            // Lenient mode, so a half-typed field shows the last valid value instead of failing.
            df = readCtrl(false);
        }
        catch (DialogException e) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // The values are joined with three spaces, in the order of PREVIEW_VALUES.
        for (double value : PREVIEW_VALUES) {
            if (sb.length() > 0) {
                sb.append("   ");
            }
            sb.append(df.formatValue(value));
        }
        _previewLbl.setText(sb.toString());
    }
}
