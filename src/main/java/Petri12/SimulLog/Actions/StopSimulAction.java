package Petri12.SimulLog.Actions;

import Cvt.Document;

import Petri12.Simul.MocaSimulationHelper;
import Petri12.SimulLog.SimulAction;

/**
 * Arrete la simulation (retour au mode de creation) ; les actions suivantes du scenario ne sont
 * pas jouees.
 */
public class StopSimulAction extends SimulAction
{
  public static final String ID_XML = "stop";

  public StopSimulAction()
  {
    super();
  }

  @Override
  public SimulAction clone()
  {
    StopSimulAction clone = new StopSimulAction();
    clone.copy(this);
    return clone;
  }

  @Override
  public Type getType()
  {
    // A control step, not a simulation step.
    return Type.CONTROL;
  }

  @Override
  public String getXMLType()
  {
    return ID_XML;
  }

  @Override
  public String getDescKey()
  {
    return "DLG_SIMUL_ACTION_STOP";
  }

  @Override
  public void play(Document doc, MocaSimulationHelper helper, MocaSimulationHelper.ErrorHandler errHandler)
  {
    // The test case loop stops once the simulation is no longer running, so the actions after this
    // one are not played.
    helper.stopSimulation();
  }
}
