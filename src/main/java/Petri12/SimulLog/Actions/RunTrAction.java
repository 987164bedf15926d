/*
 * Scenario step that fires one transition, named by the "trans" property, on the running
 * simulation through the helper, and lets the user pick that transition in a dialog. The name is
 * kept as a plain string, so it is written and read as an XML attribute next to the inherited
 * description and shown after the action label in the list.
 */
package Petri12.SimulLog.Actions;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;

import Petri12.Simul.MocaSimulationHelper;
import Petri12.SimulLog.SimulAction;
import Petri12.SimulLog.SimulActionWithParam;
import Petri12.SimulLog.UI.Actions.PanelEditRunTrAction;

import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.xml.sax.SAXParseException;

/**
 * Tire une transition donnee par son nom ("trans"), si elle est tirable, puis les tirs
 * instantanes qu'elle entraine. Le scenario echoue si la transition n'existe pas ou n'est pas
 * tirable.
 */
public class RunTrAction extends SimulActionWithParam
{
  public static final String ID_XML = "runtr";
  public static final String PROP_TRANS = "trans";

  /**
   * Starts with an empty name, so getParamText shows only the label until a transition is chosen.
   */
  public RunTrAction()
  {
    super();
    setProperty(PROP_TRANS, "");
  }

  @Override
  public SimulAction clone()
  {
    RunTrAction clone = new RunTrAction();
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
    return "DLG_SIMUL_ACTION_RUN_TR";
  }

  /** @return le nom de la transition a tirer dans le document simule */
  protected String getTransitionName(Document doc)
  {
    // The document is not consulted; a null property gives an empty name, which is passed as is to
    // runTransition.
    Object name = getProperty(PROP_TRANS);
    return name == null ? "" : name.toString();
  }

  @Override
  public void play(Document doc, MocaSimulationHelper helper, MocaSimulationHelper.ErrorHandler errHandler)
  {
    helper.runTransition(getTransitionName(doc));
  }

  @Override
  protected String getParamText()
  {
    Object name = getProperty(PROP_TRANS);
    return name == null ? "" : name.toString();
  }

  @Override
  public void writeAttributXML(IndentWriter out) throws IOException
  {
    super.writeAttributXML(out);
    // Attributes are written in the order desc then trans, the same order readAttributsXML reads
    // them.
    writeStringPropertyXML(out, PROP_TRANS, false, "");
  }

  @Override
  public void readAttributsXML(Map attMap, XMLHelperReader helper) throws SAXParseException
  {
    super.readAttributsXML(attMap, helper);
    readStringPropertyXML(attMap, helper, PROP_TRANS, false, "");
  }

  @Override
  protected SimulActionWithParam createOrEditAction(JComponent source, Document doc, CmdArray cmds, Logical logical, SimulActionWithParam action)
  {
    PanelEditRunTrAction panel = new PanelEditRunTrAction();
    panel.mng = doc.getLogicalManager();
    panel.desc = (String)action.getProperty(PROP_DESC);
    List<Logical> logs = new ArrayList<Logical>();
    // Looks up the current name among logicals of kind 4; an empty or unknown name leaves the list
    // empty, so the panel opens with no transition chosen.
    Logical tr = doc.getLogicalManager().findByName(4, (String)action.getProperty(PROP_TRANS));
    if (tr != null)
      logs.add(tr);
    panel.logs = logs;
    DefaultBoxDialogEx box = new DefaultBoxDialogEx(SwingUtilities.getWindowAncestor(source), panel);
    // On cancel the copy is dropped and null is returned, so the action being edited stays
    // unchanged.
    if (!box.DoModal())
      return null;
    action.setProperty(PROP_DESC, panel.desc);
    // Only the first chosen logical is kept, and it is stored by its Name property rather than by
    // reference.
    action.setProperty(PROP_TRANS, (String)panel.logs.get(0).getProperty("Name"));
    return action;
  }
}
