package Petri12.Simul;

import Cvt.Appl;
import Cvt.CentralizedMode;
import Cvt.Document;
import Cvt.ToolsMode.ToolsMode;

import Petri.ApplSimul;
import Petri.Doc.PLogTrans;
import Petri.Doc.PNetManager;
import Petri.Doc.PSimTransition;
import Petri.Doc.PSimUtils;
import Petri.Doc.PSimulator;
import Petri.Simul.CentralizedSimul;

import Petri12.Res.ResPetri12;

import Util.Logging.Loggeur;

import com.total.moca.MocaException;

import java.awt.EventQueue;

/**
 * Pilote de la simulation interactive pour les scenarios de test (voir
 * {@link Petri12.SimulLog.LogSimulTestCase}) : lancement et arret de la simulation du document
 * courant, retour a l'etat initial, tirs (suivant, instantanes, jusqu'a une date, pendant une
 * duree, d'une transition donnee) et changement d'option.
 * <p>
 * Les pas de simulation sont faits dans le fil de l'appelant, sans fil de simulation : chaque
 * methode rend la main une fois le pas termine. Les erreurs sont transmises au gestionnaire
 * d'erreurs courant (voir {@link #setErrorHandler(ErrorHandler)}).
 */
public class MocaSimulationHelper
{
  /** Recoit les erreurs et les echecs d'un scenario */
  public interface ErrorHandler
  {
    void fail(String message);
  }

  /** Gestionnaire par defaut : les erreurs sont tracees */
  public static final ErrorHandler DEFAULT_ERR_HANDLER = new ErrorHandler()
  {
    @Override
    public void fail(String message)
    {
      Loggeur.log(Loggeur.WARNING, message);
    }
  };

  /** Attente maximale (ms) de la fin d'un fil de simulation lance par l'application */
  private static final long MAX_WAIT_THREAD = 60000;

  private final Appl _appl;
  /**
   * Never null: setErrorHandler maps null back to DEFAULT_ERR_HANDLER, so fail() needs no check.
   */
  private ErrorHandler _errHandler = DEFAULT_ERR_HANDLER;

  /** true quand la simulation a ete lancee par ce helper (et doit etre arretee par lui) */
  private boolean _startedHere = false;

  public MocaSimulationHelper(Appl appl)
  {
    _appl = appl;
  }

  public MocaSimulationHelper setErrorHandler(ErrorHandler handler)
  {
    _errHandler = (handler == null) ? DEFAULT_ERR_HANDLER : handler;
    return this;
  }

  public ErrorHandler getErrorHandler()
  {
    return _errHandler;
  }

  protected void fail(String message)
  {
    _errHandler.fail(message);
  }

  // ------------------------------------------------------------------------------------------
  // Acces
  // ------------------------------------------------------------------------------------------

  public Appl getAppl()
  {
    return _appl;
  }

  /** @return le centralisateur de la simulation, ou null si l'application ne simule pas */
  public CentralizedSimul getCentralizedSimul()
  {
    return (_appl instanceof ApplSimul) ? ((ApplSimul)_appl).getSimul() : null;
  }

  /** @return le simulateur courant, ou null */
  public PSimulator getSimulator()
  {
    // The centralizer's simulator comes first. The simulator of the document's PNetManager is used
    // only when the centralizer has none.
    CentralizedSimul central = getCentralizedSimul();
    PSimulator sim = (central == null) ? null : central.getSimul();
    if (sim == null && _appl != null && _appl.getDocument() != null
        && _appl.getDocument().getLogicalManager() instanceof PNetManager)
      sim = ((PNetManager)_appl.getDocument().getLogicalManager()).getSimulator();
    return sim;
  }

  /** @return true si une simulation est en cours */
  public boolean isRunning()
  {
    PSimulator sim = getSimulator();
    return sim != null && sim.isSimulable();
  }

  /** @return la date courante de la simulation (heures), NaN sans simulation */
  public double getCurrentTime()
  {
    PSimulator sim = getSimulator();
    return (sim == null) ? Double.NaN : sim.getCurrentTime();
  }

  // ------------------------------------------------------------------------------------------
  // Lancement et arret
  // ------------------------------------------------------------------------------------------

  /**
   * Lance la simulation du document (passage en mode "simul") si elle n'est pas deja en cours.
   *
   * @return true si la simulation est en cours au retour
   */
  public boolean startSimulation(Document doc)
  {
    // A simulation that is already running returns true without setting _startedHere, so
    // stopSimulationIfStartedHere leaves a simulation started elsewhere alone.
    if (isRunning())
      return true;
    if (doc == null || _appl == null)
    {
      fail(ResPetri12.getString("SIMUL_TESTCASE_NO_SIMULATION"));
      return false;
    }
    CentralizedMode modes = _appl.getModes();
    ToolsMode simul = modes.getMode("simul");
    if (simul == null)
    {
      fail(ResPetri12.getString("SIMUL_TESTCASE_NO_SIMULATION"));
      return false;
    }
    // The mode switch runs on the event thread and may start its own simulation thread, so that
    // thread is awaited before isRunning is checked.
    runOnEDT(() -> modes.setValue(simul));
    waitSimulThread();
    // Set only when the switch really produced a running simulation. Otherwise the failure is
    // reported and false is returned.
    _startedHere = isRunning();
    if (!_startedHere)
      fail(ResPetri12.getString("SIMUL_TESTCASE_NO_SIMULATION"));
    return _startedHere;
  }

  /** Arrete la simulation si elle a ete lancee par ce helper */
  public void stopSimulationIfStartedHere()
  {
    if (_startedHere)
      stopSimulation();
  }

  /** Arrete la simulation en cours (retour au mode de creation) */
  public void stopSimulation()
  {
    // Cleared first, so a later stopSimulationIfStartedHere does nothing, even if the simulation
    // had already stopped.
    _startedHere = false;
    if (_appl == null || !isRunning())
      return;
    // Any thread the application started is awaited before the mode is changed under it.
    waitSimulThread();
    CentralizedMode modes = _appl.getModes();
    runOnEDT(() -> modes.setValue(modes.getACreateMode()));
  }

  /**
   * Revient a l'etat initial.
   *
   * @param seed la graine du generateur aleatoire, ou null pour garder la graine courante
   */
  public boolean goInitialState(String seed)
  {
    PSimulator sim = checkSimulator();
    if (sim == null)
      return false;
    try
    {
      sim.goInitialState(seed);
      sim.fireSimulBackward(true);
      return true;
    }
    catch (MocaException e)
    {
      fail(e.getMessage());
      return false;
    }
  }

  // ------------------------------------------------------------------------------------------
  // Tirs
  // ------------------------------------------------------------------------------------------

  /** Tire la premiere transition de l'echeancier, puis les tirs instantanes qu'elle entraine */
  public boolean runNext()
  {
    PSimulator sim = checkSimulator();
    if (sim == null)
      return false;
    try
    {
      // An empty scheduler falls back to the next instantaneous transition. A negative index means
      // there is none.
      PLogTrans tr = sim.getNextTransInSheduler();
      if (tr == null)
      {
        int idx = sim.getMocaSimulator().nextInstantaneousTr();
        tr = (idx >= 0) ? sim.getTransAt(idx) : null;
      }
      if (tr == null)
      {
        fail(ResPetri12.getString("SIMUL_TESTCASE_NOTHING_TO_FIRE"));
        return false;
      }
      // The chosen transition fires as a user fire. Its instantaneous follow-ups are fired
      // automatically only when the "Run" option is set, though forced supervisors may still fire.
      if (!fire(sim, tr, false))
        return false;
      return fireInstantaneous(sim, isOption(sim, "Run"));
    }
    catch (MocaException e)
    {
      fail(e.getMessage());
      return false;
    }
    finally
    {
      // Also runs after a failure or an exception, so the views show any fires already done.
      refresh(sim);
    }
  }

  /** Tire les transitions instantanees tirables (jusqu'a ce qu'il n'y en ait plus) */
  public boolean runInstantaneous()
  {
    PSimulator sim = checkSimulator();
    if (sim == null)
      return false;
    try
    {
      return fireInstantaneous(sim, true);
    }
    catch (MocaException e)
    {
      fail(e.getMessage());
      return false;
    }
    finally
    {
      refresh(sim);
    }
  }

  /**
   * Tire les transitions programmees jusqu'a la date donnee (les tirs a cette date compris).
   *
   * @param time date absolue, en heures
   */
  public boolean runUntil(double time)
  {
    PSimulator sim = checkSimulator();
    if (sim == null)
      return false;
    // Counts successive fires that leave the date unchanged. For example, with Loop = 100 the
    // 100th fire at one date reports a loop.
    long maxLoop = getMaxLoop(sim);
    long loop = 0;
    double previous = sim.getCurrentTime();
    try
    {
      fireInstantaneous(sim, isOption(sim, "Run"));
      while (true)
      {
        PLogTrans tr = sim.getNextTransInSheduler();
        if (tr == null)
          break;
        // A NaN date or a date after time ends the run. A fire exactly at time is still done.
        double date = sim.createSimTransition(tr).getFiringTime();
        if (Double.isNaN(date) || date > time)
          break;
        if (!fire(sim, tr, false))
          return false;
        if (!fireInstantaneous(sim, isOption(sim, "Run")))
          return false;
        if (sim.getCurrentTime() == previous)
        {
          if (++loop >= maxLoop)
          {
            fail(ResPetri12.msgFormat("SIMUL_TESTCASE_LOOP", String.valueOf(previous)));
            return false;
          }
        }
        else
        {
          loop = 0;
          previous = sim.getCurrentTime();
        }
      }
      return true;
    }
    catch (MocaException e)
    {
      fail(e.getMessage());
      return false;
    }
    finally
    {
      refresh(sim);
    }
  }

  /**
   * Tire les transitions programmees pendant la duree donnee.
   *
   * @param duration duree en heures
   */
  public boolean runMoreTime(double duration)
  {
    PSimulator sim = checkSimulator();
    if (sim == null)
      return false;
    // For example, at 10 h with duration 2.5 this runs until 12.5 h.
    return runUntil(sim.getCurrentTime() + duration);
  }

  /**
   * Tire la transition de ce nom si elle est tirable, puis les tirs instantanes qu'elle entraine.
   */
  public boolean runTransition(String name)
  {
    PSimulator sim = checkSimulator();
    if (sim == null)
      return false;
    PLogTrans tr = findTransition(sim, name);
    if (tr == null)
    {
      fail(ResPetri12.msgFormat("SIMUL_TESTCASE_UNKNOWN_TRANS", name));
      return false;
    }
    return runTransition(tr);
  }

  /** Tire cette transition si elle est tirable, puis les tirs instantanes qu'elle entraine */
  public boolean runTransition(PLogTrans tr)
  {
    PSimulator sim = checkSimulator();
    if (sim == null || tr == null)
      return false;
    try
    {
      // Checked here so that the message names the transition before any fire is tried.
      if (!tr.isValid())
      {
        fail(ResPetri12.msgFormat("SIMUL_TESTCASE_TRANS_NOT_VALID", tr.getUserUnderstandableName()));
        return false;
      }
      if (!fire(sim, tr, false))
        return false;
      return fireInstantaneous(sim, isOption(sim, "Run"));
    }
    catch (MocaException e)
    {
      fail(e.getMessage());
      return false;
    }
    finally
    {
      refresh(sim);
    }
  }

  /** @return la transition simulee de ce nom, ou null */
  public PLogTrans findTransition(PSimulator sim, String name)
  {
    if (sim == null || name == null)
      return null;
    // Indices are scanned from 0 until getTransAt returns null. The first transition whose "Name"
    // property matches wins.
    for (int i = 0;; i++)
    {
      PLogTrans tr = sim.getTransAt(i);
      if (tr == null)
        return null;
      if (name.equals(tr.getProperty("Name")))
        return tr;
    }
  }

  /**
   * Change une option de simulation du document simule (section "Simul"). La valeur est
   * convertie dans le type de la valeur courante (booleen, entier, reel ou texte).
   */
  public boolean changeOption(String key, String value)
  {
    PSimulator sim = checkSimulator();
    // With no simulation, the options of the application's current document are changed.
    Document doc = (sim != null) ? sim.getDoc() : (_appl == null ? null : _appl.getDocument());
    if (doc == null || key == null)
      return false;
    Object old = doc.getDocOptions().getProperty("Simul", key);
    Object val;
    try
    {
      // The type comes from the current value. Boolean.valueOf never throws, so any text other
      // than "true" (in any case) gives false. A null or unparsable number is reported as a bad
      // option, and an absent option is stored as raw text.
      if (old instanceof Boolean)
        val = Boolean.valueOf(value.trim());
      else if (old instanceof Long)
        val = Long.valueOf(value.trim());
      else if (old instanceof Double)
        val = Double.valueOf(value.trim());
      else
        val = value;
    }
    catch (RuntimeException e)
    {
      fail(ResPetri12.msgFormat("SIMUL_TESTCASE_BAD_OPTION", key, value));
      return false;
    }
    doc.getDocOptions().setProperty("Simul", key, val);
    return true;
  }

  // ------------------------------------------------------------------------------------------
  // Outils
  // ------------------------------------------------------------------------------------------

  protected PSimulator checkSimulator()
  {
    PSimulator sim = getSimulator();
    if (sim == null || !sim.isSimulable())
    {
      fail(ResPetri12.getString("SIMUL_TESTCASE_NO_SIMULATION"));
      return null;
    }
    return sim;
  }

  private boolean fire(PSimulator sim, PLogTrans tr, boolean auto) throws MocaException
  {
    // A fire that is not automatic is marked as a user fire. The scheduler is updated even when
    // the fire is refused.
    PSimTransition simTr = sim.createSimTransition(tr).setUser(!auto);
    boolean done = sim.fireTransition(simTr, auto);
    sim.updateScheduler();
    if (!done)
      fail(ResPetri12.msgFormat("SIMUL_TESTCASE_TRANS_NOT_VALID", tr.getUserUnderstandableName()));
    return done;
  }

  /**
   * Tire les transitions instantanees (si demande) et les superviseurs forces (si l'option le
   * demande), avec detection des boucles.
   */
  private boolean fireInstantaneous(PSimulator sim, boolean instantaneous) throws MocaException
  {
    // Read once per call, so an option changed by a fire applies only from the next call.
    boolean supervisor = isOption(sim, "AutoFireTransSupSimul");
    long maxLoop = getMaxLoop(sim);
    long loop = 0;
    while (true)
    {
      PLogTrans tr = null;
      // Instantaneous transitions come before forced supervisors. Only the head of the scheduler
      // is checked as a supervisor.
      if (instantaneous)
      {
        int idx = sim.getMocaSimulator().nextInstantaneousTr();
        if (idx >= 0)
          tr = sim.getTransAt(idx);
      }
      if (tr == null && supervisor)
      {
        PLogTrans next = sim.getNextTransInSheduler();
        if (PSimUtils.isTransInstantaneousForced(next))
          tr = next;
      }
      if (tr == null)
        return true;
      if (!fire(sim, tr, true))
        return false;
      // Counts every fire in this call, whatever its date. With a cap of N, the Nth fire reports a
      // loop even if nothing else is pending.
      if (++loop >= maxLoop)
      {
        fail(ResPetri12.msgFormat("SIMUL_TESTCASE_LOOP", String.valueOf(sim.getCurrentTime())));
        return false;
      }
    }
  }

  private static boolean isOption(PSimulator sim, String key)
  {
    return sim.getDoc().getDocOptions().isProperty("Simul", key);
  }

  private static long getMaxLoop(PSimulator sim)
  {
    Object loop = sim.getDoc().getDocOptions().getProperty("Simul", "Loop");
    // A missing or non-numeric "Loop" gives 100. Zero or negative gives 1.
    long max = (loop instanceof Number) ? ((Number)loop).longValue() : 100;
    return Math.max(max, 1);
  }

  /**
   * Errors here are reported but do not change the result of the calling step.
   */
  private void refresh(PSimulator sim)
  {
    try
    {
      sim.updateScheduler();
      sim.updateViewAfterFireOrBack();
      sim.fireSimulForward();
    }
    catch (MocaException e)
    {
      fail(e.getMessage());
    }
  }

  /** Attend la fin d'un fil de simulation lance par l'application (lancement, retour...) */
  private void waitSimulThread()
  {
    CentralizedSimul central = getCentralizedSimul();
    if (central == null)
      return;
    long start = System.currentTimeMillis();
    // Polls every 50 ms for at most MAX_WAIT_THREAD. A time-out or an interruption returns
    // silently.
    while (central.hasActiveThread() && System.currentTimeMillis() - start < MAX_WAIT_THREAD)
    {
      try
      {
        Thread.sleep(50);
      }
      catch (InterruptedException e)
      {
        return;
      }
    }
  }

  /**
   * Runs directly on the event thread, because invokeAndWait cannot be called from it. Other
   * failures are only logged, and callers check isRunning afterwards.
   */
  private static void runOnEDT(Runnable r)
  {
    if (EventQueue.isDispatchThread())
      r.run();
    else
    {
      try
      {
        EventQueue.invokeAndWait(r);
      }
      catch (Exception e)
      {
        Loggeur.log(e);
      }
    }
  }
}
