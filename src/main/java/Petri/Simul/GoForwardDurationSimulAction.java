package Petri.Simul;

import Cvt.Appl;

import Petri.Doc.PSimulator;

/**
 * Avance de la simulation pendant une duree saisie : les transitions programmees jusqu'a la date
 * courante plus la duree sont tirees dans un fil de simulation.
 */
@SuppressWarnings("serial")
public class GoForwardDurationSimulAction extends GoForwardUntilSimulAction
{
  public GoForwardDurationSimulAction(CentralizedSimul simul)
  {
    super(simul, "SIMUL_ACTION_GO_DURATION");
  }

  @Override
  protected BoxSimulGoForward createBox()
  {
    return BoxSimulGoForward.create(Appl.getAppl().getCurrentModal(), "SIMUL_DLG_NEXT_TITLE", "SIMUL_DLG_NEXT_DURATION");
  }

  @Override
  protected double getLimitTime(PSimulator sim, BoxSimulGoForward box)
  {
    // The limit is relative to the current time: at 12 h, a duration of 3 gives a limit of 15 h.
    return sim.getCurrentTime() + box.getValue();
  }
}
