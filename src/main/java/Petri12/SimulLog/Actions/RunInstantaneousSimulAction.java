/*
 * Scenario step of type SIMULATION that takes no parameters and only forwards to the helper's
 * runInstantaneous when played. Apart from that call, it supplies just its XML tag and its
 * description key.
 */
package Petri12.SimulLog.Actions;

import Cvt.Document;

import Petri12.Simul.MocaSimulationHelper;
import Petri12.SimulLog.SimulAction;

/**
 * Tire les transitions instantanees tirables, jusqu'a ce qu'il n'y en ait plus.
 */
public class RunInstantaneousSimulAction extends SimulAction
{
  /**
   * XML type tag returned by getXMLType for this step.
   */
  public static final String ID_XML = "runinstantaneous";

  public RunInstantaneousSimulAction()
  {
    super();
  }

  @Override
  public SimulAction clone()
  {
    RunInstantaneousSimulAction clone = new RunInstantaneousSimulAction();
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
    return "DLG_SIMUL_ACTION_RUN_INSTANTANEOUS";
  }

  @Override
  public void play(Document doc, MocaSimulationHelper helper, MocaSimulationHelper.ErrorHandler errHandler)
  {
    helper.runInstantaneous();
  }
}
