/*
 * Edits the retail price of each output flow that has a retail-price target in the case analysis,
 * with one row per target. doCreate builds the rows, and copyToCtrl fills them from the option
 * Moca / CostsPrice.<engine id>. Checking a row's box makes its price field editable. Unchecking
 * it shows the computed value and removes the option. Each change is written back at once, when
 * the checkbox is toggled or the field really loses focus, and the listener is told. That is why
 * copyFromCtrl has nothing to do.
 */
package Petro.Computation.Ihm.Cost;

import Computation.Case.CAParams;
import Computation.Case.CATarget;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Option.OptionDoubleNullable;

import Petri12.QEvaluateHelper;

import Petro.Computation.CATargetOutputRetailPrice;
import Petro.Computation.OMocaCaseAnalysis;
import Petro.Doc.Blocs.OLogBlocProcessOutput;
import Petro.Doc.OLogFlow;
import Petro.Res.ResPetro;

import Util.Appl.Option.OptionsToolsListener;
import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.Swing.CvtFocusAdapter;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.textComponent.JTextComponentEditionColored;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class OPanelCostsPrices extends BoxDialogEXPanel {

    private OMocaCaseAnalysis _ca;
    private OptionsToolsListener _listener;
    /**
     * Holds one entry per shown target, in sorted order. The list's size also gives the grid row
     * for the next entry.
     */
    private List<FlowLineCtrl> _flowLines = new ArrayList<>();
    /**
     * Groups one target's output block, flow and option key with the four controls of its grid
     * row.
     */
    private class FlowLineCtrl {

        public OLogBlocProcessOutput _output;
        public OLogFlow _flow;
        public String _optKey;
        public JLabel _descLbl;
        public JCheckBox _defineCtrl;
        public OptionTxtField _retailPriceCtrl;
        public JLabel _retailPriceUnitLbl;
    }

    public OPanelCostsPrices(OMocaCaseAnalysis ca, OptionsToolsListener listener) {
        _ca = ca;
        _listener = listener;
    }

    @Override
    public void doCreate() {
        this.setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_EDIT_BLOC_PROCESS_OUTPUT_RETAILPRICE")));
        this.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_PROCESS_OUTPUT_RETAILPRICE_TOOLTIP"));

        // build controls for each flow


        // for each retailPrice targets
        Collection<CATarget> tgts = _ca.getAllTargets(100);
        // gather target and sort them
        List<CATargetOutputRetailPrice> tgtRetailPrices = new ArrayList<>();
        for (CATarget tgt : tgts) {
            // The class must match exactly, so instances of subclasses of
            // CATargetOutputRetailPrice are not shown.
            if(CATargetOutputRetailPrice.class.equals(tgt.getClass()))
                tgtRetailPrices.add((CATargetOutputRetailPrice)tgt);
        }
        // nothing to do
        if(tgts.isEmpty()) return;
        // else
        Collections.sort(tgtRetailPrices);
        // Rows appear in the natural order of the targets, which sorting requires to be
        // Comparable.
        for (final CATargetOutputRetailPrice tgt : tgtRetailPrices) {
            final FlowLineCtrl lineCtrl = new FlowLineCtrl();
            // The target's logical element must be an OLogBlocProcessOutput, otherwise this cast
            // throws. Its computed flows supply the default price.
            lineCtrl._output = (OLogBlocProcessOutput) tgt.getLogical();
            lineCtrl._flow = tgt.getFlow();
            // The engine id keys the stored price option as "CostsPrice." followed by the id, in
            // the Moca group.
            lineCtrl._optKey = tgt.getEngineID();
            lineCtrl._descLbl = new JLabel(lineCtrl._output.getExport() + " - " + lineCtrl._flow.getExport());
            lineCtrl._defineCtrl = new JCheckBox();
            lineCtrl._defineCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_PROCESS_OUTPUT_RETAILPRICE_TOOLTIP"));
            lineCtrl._retailPriceCtrl = new OptionTxtField(lineCtrl);
            lineCtrl._retailPriceCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_PROCESS_OUTPUT_RETAILPRICE_TOOLTIP"));
            // The unit reads as currency per volume unit of the flow. For example, currency USD
            // with volume unit bbl gives USD/bbl.
            lineCtrl._retailPriceUnitLbl = new JLabel(getCurrency() + "/" + lineCtrl._flow.getProperty("VolUnit").toString());

            // y is the number of rows already added, so each target goes on the next grid row,
            // across columns 0 to 3.
            int y = _flowLines.size();
            this.add(lineCtrl._descLbl,
                    new GBC(0, y).setInsets(0, 5, 0, 5).setFill(GBC.NONE).setAnchor(GBC.NORTHWEST).setWeight(0.0, 0d));
            this.add(lineCtrl._defineCtrl,
                    new GBC(1, y).setInsets(0, 5, 0, 0).setFill(GBC.NONE).setAnchor(GBC.NORTHEAST).setWeight(0.0, 0d));
            // Only the price field has a horizontal weight, so it takes all the extra width of the
            // row.
            this.add(lineCtrl._retailPriceCtrl,
                    new GBC(2, y).setInsets(2, 2, 2, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHEAST).setWeight(100.0, 0d));
            this.add(lineCtrl._retailPriceUnitLbl,
                    new GBC(3, y).setInsets(0, 5, 0, 5).setFill(GBC.NONE).setAnchor(GBC.NORTHEAST).setWeight(0.0, 0d));

            _flowLines.add(lineCtrl);

            // The checkbox only switches modes. The initial values are set later by copyToCtrl.
            lineCtrl._defineCtrl.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    switchMode(lineCtrl);
                }
            });
        }
    }

    /**
     * Returns the currency of the case analysis.
     */
    public String getCurrency() {
        // Reads the Moca/Currency option and casts it to a String. It is used for the unit labels.
        return (String) _ca.getParams().getProperty("Moca", "Currency");
    }

    @Override
    public void copyToCtrl() {
        for (FlowLineCtrl l : _flowLines) {
            copyToLineCtrl(l);
        }
    }

    /**
     * The enable state is updated first. If the box is now unchecked, the field is reset to the
     * computed value. The option is then written, which removes it when the box is unchecked and
     * stores the field's value when it is checked.
     */
    private void switchMode(FlowLineCtrl lineCtrl) {
        // enable/disable the price field
        updateLineEnableState(lineCtrl);
        boolean userValue = lineCtrl._defineCtrl.isSelected();
        // set computed  value
        if (!userValue) {
            // The computed value for this flow must be non-null, otherwise toString throws.
            lineCtrl._retailPriceCtrl.setText(lineCtrl._output.getAssocValue("ComputedFlows", lineCtrl._flow).toString());
        }
        // set user defined value (which may be the same as computed)
        copyFromLineCtrl(lineCtrl);
    }

    private void updateLineEnableState(FlowLineCtrl lineCtrl) {
        boolean userValue = lineCtrl._defineCtrl.isSelected();
        // Editable and enabled both follow the checkbox, so a computed price is shown greyed out
        // and cannot be typed over.
        lineCtrl._retailPriceCtrl.setEditable(userValue);
        lineCtrl._retailPriceCtrl.setEnabled(userValue);
    }

    @Override
    public void copyFromCtrl() throws DialogException {
        // nothing to do
    }

    /**
     * If a stored price exists, the box is checked and that value is shown. Otherwise the box is
     * unchecked and the computed value is shown. The field's enable state is then matched to the
     * box.
     */
    public void copyToLineCtrl(FlowLineCtrl lineCtrl) {
        CAParams opts = _ca.getParams();
        OptionDoubleNullable value = (OptionDoubleNullable) opts.getProperty(
                "Moca",
                "CostsPrice." + lineCtrl._optKey);
        if (value != null) {
            lineCtrl._defineCtrl.setSelected(true);
            lineCtrl._retailPriceCtrl.setText(String.valueOf(value.getValue()));
        } else {
            lineCtrl._defineCtrl.setSelected(false);
            // get computed value
            lineCtrl._retailPriceCtrl.setText(lineCtrl._output.getAssocValue("ComputedFlows", lineCtrl._flow).toString());
        }

        updateLineEnableState(lineCtrl);
    }

    /**
     * When the box is unchecked the option is removed, so the computed price applies. When it is
     * checked, the field text is evaluated and stored. The listener is notified in both cases.
     */
    public void copyFromLineCtrl(FlowLineCtrl lineCtrl) {
        CAParams opts = _ca.getParams();
        boolean useComputedValue = !lineCtrl._defineCtrl.isSelected();
        if (useComputedValue) {
            opts.removeProperty("Moca", "CostsPrice." + lineCtrl._optKey);
        } else {
            double r = lineCtrl._retailPriceCtrl.getValue();
            OptionDoubleNullable opt = new OptionDoubleNullable(r);
            opts.defineProperty("Moca", "CostsPrice." + lineCtrl._optKey, opt);
        }
        // notify the options listeners
        _listener.optionsChanged();
    }

    /**
     * A six-column field that evaluates its text as an expression. Its input verifier keeps focus
     * in the field while the text fails to evaluate. When focus is really lost, the field writes
     * its row back.
     */
    private class OptionTxtField extends CvtJTextField {

        private FlowLineCtrl _lineCtrl;
        /**
         * A single evaluator shared by all fields, created the first time any field is read.
         */
        private static QEvaluateHelper _helper;

        public OptionTxtField(FlowLineCtrl lineCtrl) {
            super(6);
            _lineCtrl = lineCtrl;

            this.setInputVerifier(new InputVerifier() {

                @Override
                public boolean verify(JComponent input) {
                    double d = getValue();
                    return !Double.isNaN(d);
                }
            });

            this.addFocusListener(new CvtFocusAdapter() {

                @Override
                public void focusReallyLost(FocusEvent e) {
                    copyFromLineCtrl(_lineCtrl);
                }
            });
        }

        /**
         * Reading the value also colours the field: a failed evaluation gives the error background
         * and NaN, and a successful one restores the normal background. So the verifier's check
         * updates the colour too.
         */
        public double getValue() {
            String txt = getText();
            double result = Double.NaN;
            try {
                if (_helper == null) {
                    _helper = new QEvaluateHelper();
                }
                result = _helper.evaluate(txt);
            } catch (GrifException | NumberFormatException e) {
                setBackground(JTextComponentEditionColored.ERROR_COLOR);
                return Double.NaN;
            }
            setBackground(JTextComponentEditionColored.NOT_EDITING_COLOR);
            return result;
        }
    }
}
