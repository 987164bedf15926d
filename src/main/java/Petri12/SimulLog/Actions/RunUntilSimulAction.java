/*
 * Scenario step that advances the simulation up to a date, given as an expression plus a time
 * unit, and edits both in a dialog. play evaluates the expression, converts it with the chosen
 * unit and hands the result to runUntil; evaluation errors go to the error handler instead of
 * being thrown. The unit is stored by enum name as an XML attribute, while the expression is saved
 * as a child element. TimePanel is the editor, reached through getTimeProperty so that a subclass
 * can point it at another property.
 */
package Petri12.SimulLog.Actions;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Petri12.Simul.MocaSimulationHelper;
import Petri12.SimulLog.SimulAction;
import Petri12.SimulLog.SimulActionWithParam;
import Petri12.SimulLog.UI.Actions.PanelEditAction;

import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.IO.IndentWriter;
import Util.Math.TimeUnit;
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
 * Fait avancer la simulation jusqu'a une date : les transitions programmees jusqu'a cette date
 * (comprise) sont tirees. La date est une expression ("time") dans une unite de temps ("unit").
 */
public class RunUntilSimulAction extends SimulActionWithParam
{
  public static final String ID_XML = "rununtil";
  public static final String PROP_TIME = "time";
  public static final String PROP_UNIT = "unit";

  /**
   * A new action defaults to the expression 0 in hours until it is edited.
   */
  public RunUntilSimulAction()
  {
    super();
    setProperty(PROP_TIME, new FormatLogicals("0"));
    setProperty(PROP_UNIT, TimeUnit.HOUR.name());
  }

  @Override
  public SimulAction clone()
  {
    RunUntilSimulAction clone = new RunUntilSimulAction();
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
    return "DLG_SIMUL_ACTION_RUN_UNTIL";
  }

  /** @return la valeur du parametre, convertie en heures */
  protected double getHours(Document doc, String prop) throws GrifException
  {
    // evaluate returns NaN for a missing format; when the document has no evaluate helper it
    // parses the text directly, so "12.5" gives 12.5 and "2*x" throws NumberFormatException.
    double val = evaluate(doc, getFLProperty(prop));
    // The stored enum name is looked up again on each call, and toStandardValue then converts the
    // raw number from that unit.
    return TimeUnit.getUnit((String)getProperty(PROP_UNIT)).toStandardValue(val);
  }

  @Override
  public void play(Document doc, MocaSimulationHelper helper, MocaSimulationHelper.ErrorHandler errHandler)
  {
    try
    {
      helper.runUntil(getHours(doc, PROP_TIME));
    }
    catch (GrifException | NumberFormatException e)
    {
      // Failures are reported, not thrown: in LogSimulTestCase this marks the run FAILED, but the
      // loop still moves to the next action while the simulation is running.
      errHandler.fail(e.getMessage());
    }
  }

  @Override
  protected String getParamText()
  {
    FormatLogicals fl = getFLProperty(PROP_TIME);
    // Builds the expression text, a space and the unit symbol; with no expression only the space
    // and the symbol remain.
    return (fl == null ? "" : fl.getUserUnderstandableName()) + " " + TimeUnit.getUnit((String)getProperty(PROP_UNIT)).getSymbol();
  }

  @Override
  public void writeAttributXML(IndentWriter out) throws IOException
  {
    super.writeAttributXML(out);
    // Only the unit is an attribute; the time expression is written as a child element by
    // writeContentXML.
    writeStringPropertyXML(out, PROP_UNIT, false, TimeUnit.HOUR.name());
  }

  @Override
  public void writeContentXML(IndentWriter out) throws IOException
  {
    super.writeContentXML(out);
    writeFLRessource(out, PROP_TIME);
  }

  @Override
  public void readAttributsXML(Map attMap, XMLHelperReader helper) throws SAXParseException
  {
    super.readAttributsXML(attMap, helper);
    // Only the unit is read here, and it falls back to HOUR when absent; the time expression is
    // element content and is not read from the attributes.
    readStringPropertyXML(attMap, helper, PROP_UNIT, false, TimeUnit.HOUR.name());
  }

  @Override
  protected SimulActionWithParam createOrEditAction(JComponent source, Document doc, CmdArray cmds, Logical logical, SimulActionWithParam action)
  {
    TimePanel panel = new TimePanel(ResCvt.getString(getDescKey()));
    panel.mng = doc.getLogicalManager();
    panel.desc = (String)action.getProperty(PROP_DESC);
    // getTimeProperty is used both to load and to store the value, so an override edits its own
    // property with the same panel.
    panel.value = action.getFLProperty(getTimeProperty()).getFormatedText();
    panel.unit = TimeUnit.getUnit((String)action.getProperty(PROP_UNIT));
    DefaultBoxDialogEx box = new DefaultBoxDialogEx(SwingUtilities.getWindowAncestor(source), panel);
    if (!box.DoModal())
      return null;
    action.setProperty(PROP_DESC, panel.desc);
    // A new FormatLogicals is built from the panel text and replaces the old one on this copy.
    action.setProperty(getTimeProperty(), new FormatLogicals(panel.value));
    action.setProperty(PROP_UNIT, panel.unit.name());
    return action;
  }

  /** @return la propriete editee par le panneau (la date) */
  protected String getTimeProperty()
  {
    return PROP_TIME;
  }

  // ------------------------------------------------------------------------------------------

  /** Saisie d'une date ou d'une duree (expression et unite) et de la description */
  @SuppressWarnings("serial")
  public static class TimePanel extends PanelEditAction
  {
    /**
     * The caller sets these before the dialog opens and reads them back after copyFromCtrl has
     * checked them.
     */
    public String value = "";
    public TimeUnit unit = TimeUnit.HOUR;

    private final String _label;
    private CvtJTextField _valueField;
    private JComboBox<TimeUnit> _unitCombo;

    public TimePanel(String label)
    {
      super();
      _label = label;
    }

    @Override
    public String getTitle()
    {
      return _label;
    }

    @Override
    public void doCreate()
    {
      _valueField = new CvtJTextField();
      _valueField.setColumns(15);
      _unitCombo = new JComboBox<TimeUnit>(TimeUnit.getUsualUnits());
      // Lists each unit by its getDesc text instead of toString; any other value is shown
      // unchanged.
      _unitCombo.setRenderer(new javax.swing.DefaultListCellRenderer()
      {
        @Override
        public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list, Object val, int index, boolean isSelected, boolean cellHasFocus)
        {
          Object shown = (val instanceof TimeUnit) ? ((TimeUnit)val).getDesc() : val;
          return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
        }
      });
      JPanel descPanel = createDescPanel();
      int y = 0;
      // Row 0 holds the label, the field and the unit list, with only the field growing; row 1
      // gives the description panel all three columns.
      add(new JLabel(_label), new GBC(0, y).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
      add(_valueField, new GBC(1, y).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
      add(_unitCombo, new GBC(2, y++).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
      add(descPanel, new GBC(0, y++, 3, 1).setFill(GBC.BOTH).setWeight(100, 100));
    }

    @Override
    public void copyToCtrl()
    {
      super.copyToCtrl();
      // The field is set up with the logical manager only when one was given, and before its text
      // is filled in.
      if (mng != null)
        CvtTextComponentFactory.init(_valueField, mng);
      _valueField.setText(value);
      _unitCombo.setSelectedItem(unit);
    }

    @Override
    public void copyFromCtrl() throws DialogException
    {
      super.copyFromCtrl();
      String text = _valueField.getText();
      // Blank or whitespace-only text raises a DialogException tied to the field, so value and
      // unit keep their previous values.
      if (text == null || text.trim().length() == 0)
        throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), _valueField);
      // The text is stored trimmed, so "  2*x " becomes "2*x".
      value = text.trim();
      unit = (TimeUnit)_unitCombo.getSelectedItem();
    }
  }
}
