/*
 * Lets the user pick, in an OK/Cancel dialog, how automatic forward is paced: a constant delay
 * between firings or a proportional coefficient. The dialog is prefilled from the "Simul" options
 * of the document returned by OptionSimulActionBool.getSimulDoc(). On OK, the three options
 * "IsConstantDelay", "Delay" and "DelayAccCoeff" are written only when both fields parse and pass
 * the range checks. Bad input shows an error message and leaves every option as it was.
 */
package Petri.Simul;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Document;
import Cvt.Res.ResCvt;

import Petri.Res.ResPetri;

import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;

import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

/**
 * Reglage de l'avance automatique affichee (option "IsConstantDelay") : un delai constant entre
 * deux tirs ("Delay", en ms) ou un delai proportionnel au temps simule ("DelayAccCoeff" : heures
 * simulees par heure reelle).
 */
@SuppressWarnings("serial")
public class OptionSimulActionAutoForwardCfg extends GrifAbstractAction implements OptionSimulAction
{
  public OptionSimulActionAutoForwardCfg()
  {
    // Label key only, with no icon and no keystroke.
    super("SIMUL_DLG_START_AUTOFORWARD_CFG", null, null);
  }

  /**
   * Left empty because this action keeps no state tied to the options; actionPerformed reads them
   * again each time it runs.
   */
  @Override
  public void refreshFromOption()
  {
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    Document doc = OptionSimulActionBool.getSimulDoc();
    // With neither a simulated document nor a current document there is nothing to configure.
    if (doc == null)
      return;
    boolean constant = doc.getDocOptions().isProperty("Simul", "IsConstantDelay");
    Object delay = doc.getDocOptions().getProperty("Simul", "Delay");
    Object coeff = doc.getDocOptions().getProperty("Simul", "DelayAccCoeff");

    JRadioButton constantBut = new JRadioButton(ResPetri.getString("SIMUL_AUTOFORWARD_CONSTANT"), constant);
    JRadioButton propBut = new JRadioButton(ResPetri.getString("SIMUL_AUTOFORWARD_PROPORTIONAL"), !constant);
    // The group makes the two radio buttons exclusive, so constantBut.isSelected() alone decides
    // the stored mode.
    ButtonGroup group = new ButtonGroup();
    group.add(constantBut);
    group.add(propBut);
    // Unset options fall back to 500 ms and 3600.0. A stored value is shown through
    // String.valueOf, whatever its type.
    CvtJTextField delayField = new CvtJTextField(String.valueOf(delay == null ? 500 : delay));
    CvtJTextField coeffField = new CvtJTextField(String.valueOf(coeff == null ? 3600.0 : coeff));
    CvtJPanel panel = new CvtJPanel();
    // Grid row 0 holds the constant mode and row 1 the proportional mode; each field sits in
    // column 1 with weight 10, so it takes the extra width.
    panel.add(constantBut, new GBC(0, 0).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
    panel.add(delayField, new GBC(1, 0).setFill(GBC.HORIZONTAL).setWeight(10, 0).setInsets(2));
    panel.add(new JLabel("ms"), new GBC(2, 0).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
    panel.add(propBut, new GBC(0, 1).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
    panel.add(coeffField, new GBC(1, 1).setFill(GBC.HORIZONTAL).setWeight(10, 0).setInsets(2));
    panel.add(new JLabel("h/h"), new GBC(2, 1).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));

    int res = CvtOptionPane.showConfirmDialog(Appl.getAppl().getCurrentModal(), panel, ResCvt.getString(getKey()), JOptionPane.OK_CANCEL_OPTION);
    // Cancel or closing the dialog leaves the options untouched.
    if (res != JOptionPane.OK_OPTION)
      return;
    try
    {
      // The delay must be a whole number: "250.5" fails Long.parseLong and leads to the error
      // message.
      long newDelay = Long.parseLong(delayField.getText().trim());
      double newCoeff = Double.parseDouble(coeffField.getText().trim());
      // The range check throws into the same catch as a parse failure. A delay of 0 is accepted,
      // while a coefficient of 0 or below is rejected.
      if (newDelay < 0 || newCoeff <= 0)
        throw new NumberFormatException();
      // All three writes come after both values are validated, so bad input never leaves the
      // options half updated. Both numbers are saved whichever mode is selected.
      doc.getDocOptions().setProperty("Simul", "IsConstantDelay", Boolean.valueOf(constantBut.isSelected()));
      doc.getDocOptions().setProperty("Simul", "Delay", Long.valueOf(newDelay));
      doc.getDocOptions().setProperty("Simul", "DelayAccCoeff", Double.valueOf(newCoeff));
    }
    catch (NumberFormatException ex)
    {
      // Nothing has been written at this point, and the dialog is not reopened.
      CvtOptionPane.showMessageDialog(Appl.getAppl().getCurrentModal(), ResCvt.getString("DLG_MSG_VALUE_ERROR"));
    }
  }
}
