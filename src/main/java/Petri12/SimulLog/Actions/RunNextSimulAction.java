/*
 * Scenario step of type SIMULATION that takes no parameters and forwards to the helper's runNext
 * when played. clone builds a new instance and copies this step's properties into it.
 */
package Petri12.SimulLog.Actions;

import Cvt.Document;

import Petri12.Simul.MocaSimulationHelper;
import Petri12.SimulLog.SimulAction;

/**
 * Tire la premiere transition de l'echeancier (puis les tirs instantanes qu'elle entraine).
 */
public class RunNextSimulAction extends SimulAction
{
  /**
   * XML type tag returned by getXMLType for this step.
   */
  public static final String ID_XML = "runnext";

  public RunNextSimulAction()
  {
    super();
  }

  @Override
  public SimulAction clone()
  {
    RunNextSimulAction clone = new RunNextSimulAction();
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
    return "DLG_SIMUL_ACTION_RUN_NEXT";
  }

  @Override
  public void play(Document doc, MocaSimulationHelper helper, MocaSimulationHelper.ErrorHandler errHandler)
  {
    helper.runNext();
  }
}
