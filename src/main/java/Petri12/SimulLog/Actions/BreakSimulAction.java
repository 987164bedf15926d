package Petri12.SimulLog.Actions;

import Cvt.Document;

import Petri12.Simul.MocaSimulationHelper;
import Petri12.SimulLog.SimulAction;

/**
 * Pause : le scenario s'arrete ici en laissant la simulation en cours, pour que l'utilisateur
 * puisse examiner son etat et la poursuivre a la main.
 */
public class BreakSimulAction extends SimulAction
{
  public static final String ID_XML = "break";

  public BreakSimulAction()
  {
    super();
  }

  @Override
  public SimulAction clone()
  {
    BreakSimulAction clone = new BreakSimulAction();
    clone.copy(this);
    return clone;
  }

  @Override
  public Type getType()
  {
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
    return "DLG_SIMUL_ACTION_BREAK";
  }

  /**
   * This flag is what stops the scenario here. play does nothing.
   */
  @Override
  public boolean isBreak()
  {
    return true;
  }

  /**
   * Nothing to do: the simulation is left in its current state.
   */
  @Override
  public void play(Document doc, MocaSimulationHelper helper, MocaSimulationHelper.ErrorHandler errHandler)
  {
  }
}
