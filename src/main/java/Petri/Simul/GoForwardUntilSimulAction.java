package Petri.Simul;

import Cvt.Appl;
import Cvt.Res.ResCvt;

import Petri.Doc.PLogTrans;
import Petri.Doc.PSimulator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Avance de la simulation jusqu'a une date saisie : les transitions programmees jusqu'a cette
 * date sont tirees dans un fil de simulation (et les tirs instantanes si demande).
 */
@SuppressWarnings("serial")
public class GoForwardUntilSimulAction extends AbstractAction
{
  protected final CentralizedSimul _simul;

  public GoForwardUntilSimulAction(CentralizedSimul simul)
  {
    this(simul, "SIMUL_ACTION_GO_UNTIL");
  }

  protected GoForwardUntilSimulAction(CentralizedSimul simul, String keyName)
  {
    super(ResCvt.getString(keyName));
    _simul = simul;
  }

  /** @return la boite de saisie de la limite */
  protected BoxSimulGoForward createBox()
  {
    return BoxSimulGoForward.create(Appl.getAppl().getCurrentModal(), "SIMUL_DLG_NEXT_TITLE", "SIMUL_DLG_NEXT_TIME");
  }

  /** @return la date limite (heures) d'apres la saisie */
  protected double getLimitTime(PSimulator sim, BoxSimulGoForward box)
  {
    return box.getValue();
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    PSimulator sim = _simul.getSimul();
    // With no simulator, or nothing to simulate, no dialog is shown.
    if (sim == null || !sim.isSimulable())
      return;
    BoxSimulGoForward box = createBox();
    box.setSimulator(sim);
    // Cancelling the dialog starts no thread.
    if (!box.DoModal())
      return;
    _simul.startSimulThread(createThread(sim, box));
  }

  /** @return le fil de simulation qui fait l'avance */
  protected PSimThreadGoUntil createThread(PSimulator sim, BoxSimulGoForward box)
  {
    // getLimitTime is read here, once, when the thread is created; subclasses change only the
    // limit.
    return new GoUntilTimeThread(sim, box.isGraphic(), box.isFireInstantaneous(), getLimitTime(sim, box));
  }

  /**
   * Fil d'avance jusqu'a une date : la prochaine transition est un tir instantane en attente (si
   * demande), sinon la premiere de l'echeancier tant que sa date ne depasse pas la limite.
   */
  protected static class GoUntilTimeThread extends PSimThreadGoUntil
  {
    protected final boolean _instantaneous;
    protected final double _limit;

    public GoUntilTimeThread(PSimulator sim, boolean graphic, boolean instantaneous, double limit)
    {
      super(sim, graphic);
      _instantaneous = instantaneous;
      _limit = limit;
    }

    @Override
    protected void initialise()
    {
      // Progress spans the simulated time from the start. The floor of 1 keeps a valid range when
      // the limit is close to or before _timeInit: start 10 h and limit 10.5 h give a maximum of
      // 1.
      _controler.setMaximumProgress(Math.max(_limit - _timeInit, 1));
      _controler.setCurrentProgress(0);
      _nextTr = getNextTransition();
    }

    @Override
    protected PLogTrans getNextTransition()
    {
      // Checked first so a stop request ends the run even while instantaneous firings are still
      // pending.
      if (_requestStopped())
        return null;
      if (_instantaneous)
      {
        // When requested, pending instantaneous firings come before any scheduled one and ignore
        // the date limit.
        int idx = _sim.getMocaSimulator().nextInstantaneousTr();
        if (idx >= 0)
          return _sim.getTransAt(idx);
      }
      // The scheduler is refreshed before its first transition is read.
      _sim.updateScheduler();
      PLogTrans tr = _sim.getNextTransInSheduler();
      if (tr == null)
        return null;
      double date = _sim.createSimTransition(tr).getFiringTime();
      // A NaN firing date also ends the run. A date equal to the limit is still returned.
      if (Double.isNaN(date) || date > _limit)
        return null;
      return tr;
    }

    protected boolean _requestStopped()
    {
      return isStopped();
    }
  }
}
