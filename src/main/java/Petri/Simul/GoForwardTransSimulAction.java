package Petri.Simul;

import Cvt.Appl;

import Petri.Doc.PLogTrans;
import Petri.Doc.PSimulator;

/**
 * Avance de la simulation jusqu'au tir d'une transition choisie : les transitions de l'echeancier
 * (et les tirs instantanes si demande) sont tirees jusqu'a ce que la transition choisie ait ete
 * tiree (ou que plus rien ne soit tirable).
 */
@SuppressWarnings("serial")
public class GoForwardTransSimulAction extends GoForwardUntilSimulAction
{
  public GoForwardTransSimulAction(CentralizedSimul simul)
  {
    super(simul, "SIMUL_ACTION_GO_TRANS");
  }

  @Override
  protected BoxSimulGoForward createBox()
  {
    return BoxSimulUntilTrans.create(Appl.getAppl().getCurrentModal());
  }

  @Override
  protected PSimThreadGoUntil createThread(PSimulator sim, BoxSimulGoForward box)
  {
    return new GoUntilTransThread(sim, box.isGraphic(), box.isFireInstantaneous(), (PLogTrans)box.getLimit());
  }

  /** Fil d'avance jusqu'au tir d'une transition */
  protected static class GoUntilTransThread extends GoUntilTimeThread
  {
    private final PLogTrans _target;
    private PLogTrans _previous = null;

    public GoUntilTransThread(PSimulator sim, boolean graphic, boolean instantaneous, PLogTrans target)
    {
      // No date limit, so the run ends only on the target, an empty scheduler or a stop request.
      super(sim, graphic, instantaneous, Double.POSITIVE_INFINITY);
      _target = target;
    }

    @Override
    protected void initialise()
    {
      // Progress has a single step and does not follow simulated time.
      _controler.setMaximumProgress(1);
      _controler.setCurrentProgress(0);
      // Reset so a restarted thread does not stop at once on a target returned by a previous run.
      _previous = null;
      _nextTr = getNextTransition();
    }

    @Override
    protected PLogTrans getNextTransition()
    {
      // The target is returned once, and the following call ends the run, so it is the last
      // transition handed out.
      if (_previous != null && _previous == _target)
        return null;
      PLogTrans next = super.getNextTransition();
      // Remembers the transition handed out so the next call can tell whether it was the target.
      _previous = next;
      return next;
    }
  }
}
