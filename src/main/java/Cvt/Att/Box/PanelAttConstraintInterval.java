/*
 * Edits an interval constraint held as four public fields: a lower and an upper bound, each with a
 * flag saying whether the bound itself is allowed. init loads the fields from an
 * AttConstraintInterval, copyToCtrl shows them in two text fields and two checkboxes, and
 * copyFromCtrl parses and checks the user's input and writes it back to the fields, where the
 * owning panel reads it. doCreate must run before either copy method, because it builds the
 * controls those methods use.
 */
package Cvt.Att.Box;

import Cvt.Att.AttConstraint;
import Cvt.Att.AttConstraintInterval;
import Cvt.Box.BoxDialogEXPanel;
import Cvt.Logical.DataManager;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class PanelAttConstraintInterval extends BoxDialogEXPanel
{
    public double minValue;
    public boolean minInclude;
    public double maxValue;
    public boolean maxInclude;

    // Controles graphiques
    private CvtJTextField _minCtrl;
    private JCheckBox _minIcludeCtrl;
    private CvtJTextField _maxCtrl;
    private JCheckBox _maxIcludeCtrl;


    /*
     * Initialise le panel avec la contrainte d'un attribut.
     */
    public void init(DataManager mng, AttConstraint constraint)
    {
        // Any other constraint type, or null, leaves the four fields as they were, which is 0.0
        // and false on a new panel.
        if (constraint != null && constraint instanceof AttConstraintInterval)
        {
            AttConstraintInterval interval = (AttConstraintInterval)constraint;
            // Each bound is read through the float accessor and widened into the double field.
            minValue = interval.getFloatProperty("min");
            minInclude = interval.getBoolProperty("minInc");
            maxValue = interval.getFloatProperty("max");
            maxInclude = interval.getBoolProperty("maxInc");
        }
    }

    @Override
    public void doCreate()
    {
        this._minCtrl = new CvtJTextField(7);
        this._minIcludeCtrl = new JCheckBox(ResCvt.getString("DLG_ATTRIBUT_CONSTRAINT_INTERVAL_INCLUDE"));
        this._minIcludeCtrl.setHorizontalAlignment(SwingConstants.LEFT);

        this._maxCtrl = new CvtJTextField(7);
        this._maxIcludeCtrl = new JCheckBox(ResCvt.getString("DLG_ATTRIBUT_CONSTRAINT_INTERVAL_INCLUDE"));
        this._maxIcludeCtrl.setHorizontalAlignment(SwingConstants.RIGHT);

        this.add(new JLabel(ResCvt.getString("DLG_ATTRIBUT_CONSTRAINT_INTERVAL_MIN")),
                 new GBC(0, 0)
                 .setFill(GridBagConstraints.NONE)
                 .setWeight(0.0, 0.0)
                 .setInsets(2));
        this.add(this._minCtrl,
                 new GBC(1, 0)
                 .setFill(GridBagConstraints.NONE)
                 .setWeight(0.0, 0.0)
                 .setInsets(2));
        // Only the third column has horizontal weight, so it takes all extra width and the label
        // and text field keep their natural size.
        this.add(this._minIcludeCtrl,
                 new GBC(2, 0)
                 .setFill(GridBagConstraints.NONE)
                 .setWeight(100.0, 0.0)
                 .setAnchor(GridBagConstraints.WEST)
                 .setInsets(2));

        // This is the only component with vertical weight, so any extra height goes to the second
        // row and not the first.
        this.add(new JLabel(ResCvt.getString("DLG_ATTRIBUT_CONSTRAINT_INTERVAL_MAX")),
                 new GBC(0, 1)
                 .setFill(GridBagConstraints.NONE)
                 .setWeight(0.0, 1.0)
                 .setInsets(2));
        this.add(this._maxCtrl,
                 new GBC(1, 1)
                 .setFill(GridBagConstraints.NONE)
                 .setWeight(0.0, 0.0)
                 .setInsets(2));
        this.add(this._maxIcludeCtrl,
                 new GBC(2, 1)
                 .setFill(GridBagConstraints.NONE)
                 .setWeight(100.0, 0.0)
                 .setAnchor(GridBagConstraints.WEST)
                 .setInsets(2));
    }

    @Override
    public void copyToCtrl()
    {
        // String.valueOf always writes a decimal part, so a bound of 5 shows as "5.0".
        this._minCtrl.setText(String.valueOf(this.minValue));
        this._minIcludeCtrl.setSelected(this.minInclude);

        this._maxCtrl.setText(String.valueOf(this.maxValue));
        this._maxIcludeCtrl.setSelected(this.maxInclude);
    }

    @Override
    public void copyFromCtrl()
        throws DialogException
    {
        try
        {
            // If the minimum does not parse, the exception names the minimum field and the maximum
            // is never parsed.
            this.minValue = Double.parseDouble(this._minCtrl.getText());
        }
        catch(NumberFormatException e)
        {
            throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), this._minCtrl);
        }

        try
        {
            this.maxValue = Double.parseDouble(this._maxCtrl.getText());
        }
        catch(NumberFormatException e)
        {
            throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), this._maxCtrl);
        }

        // Equal bounds pass this test, for example 3 and 3, while 5 and 2 are rejected. By this
        // point minValue and maxValue already hold the numbers that were rejected.
        if (this.minValue > this.maxValue)
        {
            throw new DialogException(ResCvt.msgFormat("DLG_ATTRIBUT_CONSTRAINT_VERIFY_INTERVAL", this.minValue, this.maxValue), this._minCtrl);
        }

        // The inclusion flags are copied only after both bounds parse and are in order, so a
        // failed check leaves the flags unchanged.
        this.minInclude = this._minIcludeCtrl.isSelected();
        this.maxInclude = this._maxIcludeCtrl.isSelected();
    }

    @Override
    public void onCancel()
    {
        // Nothing to do
    }
}
