/*
 * Scenario step that changes one simulation option while the scenario plays. The option key and
 * its value are kept as string properties, saved as XML attributes and passed to the helper's
 * changeOption when played. Editing goes through a modal dialog with an editable combo of
 * suggested keys, so a key not listed in OPTIONS can also be typed. A new step defaults to "Run" =
 * "true".
 */
package Petri12.SimulLog.Actions;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Petri12.Simul.MocaSimulationHelper;
import Petri12.SimulLog.SimulAction;
import Petri12.SimulLog.SimulActionWithParam;
import Petri12.SimulLog.UI.Actions.PanelEditAction;

import Util.Exception.DialogException;
import Util.IO.IndentWriter;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.io.IOException;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.xml.sax.SAXParseException;

/**
 * Change une option de simulation du document (section "Simul") : cle "option", valeur "value"
 * (convertie dans le type de l'option : true/false, entier, reel ou texte).
 */
public class RunChangeSimulOptionAction extends SimulActionWithParam
{
  /**
   * XML type tag returned by getXMLType to identify this kind of step.
   */
  public static final String ID_XML = "changeoption";
  /**
   * Property names, also used as the XML attribute names when the step is written and read.
   */
  public static final String PROP_OPTION = "option";
  public static final String PROP_VALUE = "value";

  /** Options proposees a l'utilisateur (section "Simul") */
  public static final String[] OPTIONS = { "Run", "AutoFireTransSupSimul", "Determinist", "ChoiceDelay", "Graphic", "Redirect", "Loop", "PrepareFire" };

  public RunChangeSimulOptionAction()
  {
    super();
    // Defaults for a new step: the first suggested option with the value "true".
    setProperty(PROP_OPTION, OPTIONS[0]);
    setProperty(PROP_VALUE, "true");
  }

  @Override
  public SimulAction clone()
  {
    RunChangeSimulOptionAction clone = new RunChangeSimulOptionAction();
    clone.copy(this);
    return clone;
  }

  @Override
  public Type getType()
  {
    return Type.SIMULATION;
  }

  @Override
  public String getXMLType()
  {
    return ID_XML;
  }

  @Override
  public String getDescKey()
  {
    return "DLG_SIMUL_ACTION_CHANGE_OPTION";
  }

  @Override
  public void play(Document doc, MocaSimulationHelper helper, MocaSimulationHelper.ErrorHandler errHandler)
  {
    // Both properties are passed on exactly as stored; nothing checks the key or the value here.
    helper.changeOption((String)getProperty(PROP_OPTION), (String)getProperty(PROP_VALUE));
  }

  @Override
  protected String getParamText()
  {
    // For example, "Run = true".
    return getProperty(PROP_OPTION) + " = " + getProperty(PROP_VALUE);
  }

  @Override
  public void writeAttributXML(IndentWriter out) throws IOException
  {
    super.writeAttributXML(out);
    // Both attributes are written through writeStringPropertyXML with an empty default.
    writeStringPropertyXML(out, PROP_OPTION, false, "");
    writeStringPropertyXML(out, PROP_VALUE, false, "");
  }

  @Override
  public void readAttributsXML(Map attMap, XMLHelperReader helper) throws SAXParseException
  {
    super.readAttributsXML(attMap, helper);
    // A missing option attribute falls back to "Run" and a missing value to "", so a bare tag
    // reads as "Run" = "" rather than the constructor's "true".
    readStringPropertyXML(attMap, helper, PROP_OPTION, false, OPTIONS[0]);
    readStringPropertyXML(attMap, helper, PROP_VALUE, false, "");
  }

  @Override
  protected SimulActionWithParam createOrEditAction(JComponent source, Document doc, CmdArray cmds, Logical logical, SimulActionWithParam action)
  {
    // The panel's public fields carry the current properties in; copyToCtrl then loads them into
    // the controls.
    OptionPanel panel = new OptionPanel();
    panel.mng = doc.getLogicalManager();
    panel.desc = (String)action.getProperty(PROP_DESC);
    panel.option = (String)action.getProperty(PROP_OPTION);
    panel.value = (String)action.getProperty(PROP_VALUE);
    DefaultBoxDialogEx box = new DefaultBoxDialogEx(SwingUtilities.getWindowAncestor(source), panel);
    // On cancel the method returns null and the action's properties stay untouched.
    if (!box.DoModal())
      return null;
    // Properties are written back only after the dialog is confirmed.
    action.setProperty(PROP_DESC, panel.desc);
    action.setProperty(PROP_OPTION, panel.option);
    action.setProperty(PROP_VALUE, panel.value);
    return action;
  }

  /** Saisie de l'option, de sa valeur et de la description */
  @SuppressWarnings("serial")
  public static class OptionPanel extends PanelEditAction
  {
    /**
     * Exchange fields between the action and the dialog controls.
     */
    public String option;
    public String value;

    private JComboBox<String> _optionCombo;
    private CvtJTextField _valueField;

    @Override
    public String getTitle()
    {
      return ResCvt.getString("DLG_SIMUL_ACTION_CHANGE_OPTION");
    }

    @Override
    public void doCreate()
    {
      _optionCombo = new JComboBox<String>(OPTIONS);
      // Editable, so a key outside OPTIONS can be typed; setSelectedItem with such a string still
      // shows it.
      _optionCombo.setEditable(true);
      _valueField = new CvtJTextField();
      _valueField.setColumns(15);
      JPanel descPanel = createDescPanel();
      // Row counter: two label/control rows, then the description panel spanning both columns and
      // taking the extra space.
      int y = 0;
      add(new JLabel(ResCvt.getString("GLOBAL_OPTION")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
      add(_optionCombo, new GBC(1, y++).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
      add(new JLabel(ResCvt.getString("GLOBAL_VALUE")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
      add(_valueField, new GBC(1, y++).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
      add(descPanel, new GBC(0, y++, 2, 1).setFill(GBC.BOTH).setWeight(100, 100));
    }

    @Override
    public void copyToCtrl()
    {
      super.copyToCtrl();
      _optionCombo.setSelectedItem(option);
      // A null value is shown as an empty field.
      _valueField.setText(value == null ? "" : value);
    }

    @Override
    public void copyFromCtrl() throws DialogException
    {
      super.copyFromCtrl();
      Object opt = _optionCombo.getSelectedItem();
      // A blank or missing key is rejected, and the error points at the combo.
      if (opt == null || opt.toString().trim().length() == 0)
        throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), _optionCombo);
      option = opt.toString().trim();
      // The value is trimmed and may be empty.
      value = _valueField.getText().trim();
    }
  }
}
