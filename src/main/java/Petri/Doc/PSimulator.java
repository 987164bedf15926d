package Petri.Doc;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Law.Law;
import Cvt.Logical.Logical;
import Cvt.Mediator;

import Moca.Computation.MocaEngineManager;
import Moca.MocaTrException;

import Petri.ApplSimul;
import Petri.Res.ResPetri;
import Petri.Simul.CentralizedSimul;
import Petri.Simul.PSimThreadWithSkippableTrans;
import Petri.Simul.PSimulListener;

import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.Logging.Loggeur;

import com.total.moca.MocaException;
import com.total.moca.MocaSimulator;

import java.awt.Color;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Simulation interactive d'un reseau de Petri : relie le simulateur du moteur Moca
 * ({@link MocaSimulator}) au document. Il tient a jour les marquages des places, les valeurs des
 * variables et les proprietes de simulation des transitions (tirable, date de tir), l'echeancier
 * et l'historique des tirs, et previent ses observateurs ({@link PSimulListener}).
 * <p>
 * Les transitions sont reperees dans le moteur par leur rang dans le reseau ecrit (ordre des
 * pages), a partir de 0 ; ce rang est range dans la propriete "Moca.Idx" des transitions.
 */
public class PSimulator
{
  /** Couleurs des transitions tirables selon leur type */
  public static final Color __COLOR_TRANS_VALID_STOCHASTICS = new Color(0, 150, 0);
  public static final Color __COLOR_TRANS_VALID_DETERMINIST = new Color(0, 0, 200);
  public static final Color __COLOR_TRANS_VALID_EQUIPROBABILITY = new Color(150, 0, 150);
  public static final Color __COLOR_TRANS_VALID_DETERMINIST_LOCK = new Color(200, 100, 0);

  protected MocaSimulator _sim;
  protected PNetManager _mng;
  protected Document _doc;

  /** Transitions par index moteur */
  protected List<PLogTrans> _trans = new ArrayList<PLogTrans>();

  /** Places et variables relues apres chaque tir */
  protected List<PLogPlace> _places = new ArrayList<PLogPlace>();
  protected Map<PLogVar, Integer> _vars = new HashMap<PLogVar, Integer>();

  /** Echeancier : transitions programmees, de la premiere a la derniere */
  protected List<PLogTrans> _sheduler = new ArrayList<PLogTrans>();

  /** Historique des tirs */
  protected PSimHistorical _historical = new PSimHistorical();

  /** Observateurs */
  private final List<PSimulListener> _listeners = new ArrayList<PSimulListener>();

  /** false apres l'arret de la simulation */
  private boolean _simulable = true;

  /**
   * Nothing is linked to the engine until initSimulator; before that no transition has an index.
   */
  public PSimulator(PNetManager mng, MocaSimulator sim) throws MocaException
  {
    _mng = mng;
    _sim = sim;
    _doc = mng.getDoc();
  }

  // ------------------------------------------------------------------------------------------
  // Acces
  // ------------------------------------------------------------------------------------------

  public Document getDoc()
  {
    return _doc;
  }

  public PNetManager getMng()
  {
    return _mng;
  }

  public MocaSimulator getMocaSimulator()
  {
    return _sim;
  }

  /** @return true tant que la simulation n'est pas arretee */
  public boolean isSimulable()
  {
    // Also false when no engine simulator is attached.
    return _simulable && _sim != null;
  }

  /** @return true si les tirs instantanes sont enchaines automatiquement (option "Simul"/"Run") */
  public boolean fireInstantaneous()
  {
    return _doc.getDocOptions().isProperty("Simul", "Run");
  }

  /** @return true si la trace de la simulation est demandee (option "Simul"/"Redirect") */
  public boolean traceActivated()
  {
    return _doc.getDocOptions().isProperty("Simul", "Redirect");
  }

  /** Ecrit un texte dans la trace de la simulation (sortie standard) */
  public void doTrace(String txt)
  {
    // The trace goes both to standard output and to the log at FINE level.
    System.out.print(txt);
    Loggeur.log(Loggeur.FINE, txt);
  }

  // ------------------------------------------------------------------------------------------
  // Initialisation et arret
  // ------------------------------------------------------------------------------------------

  /**
   * Relie le document au moteur : index des transitions (ordre des pages), places, variables et
   * tableaux, puis etat initial.
   */
  public void initSimulator() throws MocaException
  {
    // Cleared so a new initialisation numbers the transitions from 0 again.
    _trans.clear();
    Mediator med = _doc.getMediator();
    Iterator pI = _doc.getGraphicManager().pageIterator();
    while (pI.hasNext())
    {
      Page pg = (Page)pI.next();
      Iterator gI = pg.iterator();
      while (gI.hasNext())
      {
        ToolGraph grph = (ToolGraph)gI.next();
        if (grph instanceof PToolTrans)
        {
          Logical log = med.getLogical(grph);
          if (log instanceof PLogTrans)
          {
            // The engine index is the rank in page order from 0, so the third transition found
            // gets 2; this order must match the net given to the engine.
            log.setProperty(PLogTrans.PROP_MOCA_IDX, new CvtLong(_trans.size()));
            _trans.add((PLogTrans)log);
          }
        }
      }
    }
    _places.clear();
    Iterator<? extends Logical> it = _mng.iterator(3);
    while (it.hasNext())
    {
      Logical log = it.next();
      if (log instanceof PLogPlace)
        _places.add((PLogPlace)log);
    }
    _vars.clear();
    it = _mng.iterator(100);
    while (it.hasNext())
    {
      Logical log = it.next();
      if (log instanceof PLogVar)
      {
        int idx = _sim.getIdxVar(MocaEngineManager.quote((String)log.getProperty("Name")));
        // Variables the engine does not know (negative index) are left out and never read back.
        if (idx >= 0)
          _vars.put((PLogVar)log, Integer.valueOf(idx));
      }
    }
    initTables();
    // The history restarts at the engine clock; the scheduler properties are set before the view
    // is told to redraw.
    _historical.reset(createInitialEntry());
    updateScheduler();
    updateViewAfterFireOrBack();
  }

  /** L'entree de l'etat initial dans l'historique */
  protected PSimTrans createInitialEntry()
  {
    return new PSimTrans(ResPetri.getString("SIMUL_INITIAL_STATE"), _sim.getCurrentTime());
  }

  /** Remplit la liste (vide) avec {@code size} fois la valeur donnee */
  protected static void fillList(List list, int size, Object value)
  {
    // Any previous content is dropped first, so the list ends with exactly size entries.
    list.clear();
    for (int i = 0; i < size; i++)
      list.add(value);
  }

  /** Lit les tableaux du moteur (voir QSimulator) */
  protected void initTables() throws MocaException
  {
  }

  /** Relit les tableaux du moteur apres un tir (voir QSimulator) */
  protected void updateTables() throws MocaException
  {
  }

  /**
   * Arrete la simulation : les proprietes de simulation des transitions et les marquages
   * reprennent leur valeur hors simulation, les observateurs sont prevenus.
   */
  public void stopSimulation()
  {
    // Set first so that any firing or history move arriving after the stop is ignored.
    _simulable = false;
    for (PLogTrans tr : _trans)
      tr.initSimulProperties();
    for (PLogPlace pl : _places)
      pl.resetSimulJets();
    fireSimulStopped();
  }

  /**
   * Revient a l'etat initial, avec une nouvelle graine si elle est donnee. L'historique repart de
   * l'etat initial.
   */
  public void goInitialState(String seed) throws MocaException
  {
    // A null or blank seed keeps the current one; the seed is set before the reset so the new run
    // uses it.
    if (seed != null && seed.trim().length() > 0)
      _sim.setOptions("Seed=" + seed.trim());
    _sim.goInitialState();
    _historical.reset(createInitialEntry());
    updateScheduler();
    updateViewAfterFireOrBack();
  }

  // ------------------------------------------------------------------------------------------
  // Tirs
  // ------------------------------------------------------------------------------------------

  /** @return la transition de cet index moteur, ou null */
  public PLogTrans getTransAt(int engineIdx)
  {
    if (engineIdx < 0 || engineIdx >= _trans.size())
      return null;
    return _trans.get(engineIdx);
  }

  /** @return l'index moteur de la transition, -1 si elle n'est pas simulee */
  protected int getIdx(PLogTrans tr)
  {
    if (tr == null)
      return -1;
    Object idx = tr.getProperty(PLogTrans.PROP_MOCA_IDX);
    if (idx instanceof CvtLong)
      return (int)((CvtLong)idx).Long();
    // Without the stored index the position in the list is used, which is -1 for a transition not
    // simulated.
    return _trans.indexOf(tr);
  }

  /** @return un tir (demande par l'utilisateur) de la transition, a sa date prevue */
  public PSimTransition createSimTransition(PLogTrans tr)
  {
    int idx = getIdx(tr);
    // An unsimulated transition gets NaN; the engine's MAX_VALUE (no planned date) is replaced by
    // the current time.
    double date = (idx < 0) ? Double.NaN : _sim.getTrFiringTime(idx);
    if (date == Double.MAX_VALUE)
      date = _sim.getCurrentTime();
    return new PSimTransition(tr, idx, date);
  }

  /**
   * Prepare le tir : choix aleatoire des lois de tir qui en demandent un (voir QSimulator).
   * @return false si le tir est abandonne
   */
  protected boolean prepareFireTransition(PSimTransition simTr)
  {
    return true;
  }

  /**
   * Tir demande par l'utilisateur (clic, menu, echeancier) : il est fait dans un fil de
   * simulation, suivi des tirs instantanes qu'il entraine quand ils sont enchaines
   * automatiquement ; les erreurs sont montrees a l'utilisateur.
   */
  public void fireTransition(PLogTrans tr)
  {
    if (!isSimulable() || tr == null)
      return;
    final PSimTransition simTr = createSimTransition(tr).setUser(true);
    Appl appl = Appl.getAppl();
    CentralizedSimul centralized = (appl instanceof ApplSimul) ? ((ApplSimul)appl).getSimul() : null;
    // When the simulation window drives this simulator, the firing and the instantaneous ones it
    // triggers run in its thread.
    if (centralized != null && centralized.getSimul() == this)
    {
      centralized.startSimulThread(new FireThread(this, simTr));
      return;
    }
    // without simulation window: fired at once
    try
    {
      fireTransition(simTr, false);
      updateScheduler();
      updateViewAfterFireOrBack();
      fireSimulForward();
    }
    catch (MocaException e)
    {
      // The error is shown only on the interface thread; elsewhere it is only logged.
      if (EventQueue.isDispatchThread())
        _mng.traceMocaException(e);
      else
        Loggeur.log(e);
    }
  }

  /**
   * Tire une transition. La premiere transition de l'echeancier est tiree a sa date (l'horloge
   * avance) ; une autre transition tirable est tiree tout de suite.
   *
   * @param simTr le tir
   * @param auto true pour un tir instantane entraine par le tir precedent (il rejoint le pas
   *          courant de l'historique), false pour un nouveau pas
   * @return false si rien n'a ete tire (transition non tirable ou choix abandonne)
   */
  public boolean fireTransition(PSimTransition simTr, boolean auto) throws MocaException
  {
    if (!isSimulable() || simTr == null || simTr.getIdx() < 0)
      return false;
    int idx = simTr.getIdx();
    if (!_sim.isTrValid(idx))
      return false;
    if (!prepareFireTransition(simTr))
      return false;
    int fired = idx;
    try
    {
      double date = _sim.getTrFiringTime(idx);
      // Only the scheduler head with a future date goes through fireNextTr, which advances the
      // clock; any other valid transition fires at the current time.
      boolean head = _sim.getNbrTrInSheduler() > 0 && _sim.getTrInSheduler(0) == idx;
      if (head && date != Double.MAX_VALUE && date > _sim.getCurrentTime())
      {
        fired = _sim.fireNextTr();
        // A negative result means nothing was fired.
        if (fired < 0)
          return false;
      }
      else
        _sim.fireTr(idx);
    }
    catch (MocaException e)
    {
      // Other engine errors are rethrown as MocaTrException carrying the firing, stamped with the
      // clock at the failure.
      if (e instanceof MocaTrException)
        throw e;
      simTr.setFiringTime(_sim.getCurrentTime());
      throw new MocaTrException(e.getMessage(), simTr);
    }
    PSimTransition done = simTr;
    // fireNextTr may fire another transition than the one asked; the history records the one
    // actually fired, keeping the user flag.
    if (fired != idx)
      done = new PSimTransition(getTransAt(fired), fired, _sim.getCurrentTime()).setUser(simTr.isUser());
    // The firing time is reset to the clock after the shot, since fireNextTr moves the clock to
    // the planned date.
    done.setFiringTime(_sim.getCurrentTime());
    // With auto the firing joins the current step; otherwise it starts a new one.
    _historical.add(done, auto);
    if (traceActivated())
      doTrace(done.getFiringTime() + " : " + done.getExport() + "\n");
    return true;
  }

  // ------------------------------------------------------------------------------------------
  // Echeancier et mise a jour
  // ------------------------------------------------------------------------------------------

  /** @return la date courante de la simulation, en heures */
  public double getCurrentTime()
  {
    return _sim.getCurrentTime();
  }

  /** @return le nombre de transitions programmees */
  public int getNbrTransInSheduler()
  {
    // The list is swapped by updateScheduler under this lock, so readers in other threads see it
    // whole.
    synchronized (_sheduler)
    {
      return _sheduler.size();
    }
  }

  /** @return la transition de ce rang dans l'echeancier, ou null */
  public PLogTrans getTransAtInSheduler(int rank)
  {
    synchronized (_sheduler)
    {
      if (rank < 0 || rank >= _sheduler.size())
        return null;
      return _sheduler.get(rank);
    }
  }

  /** @return la premiere transition de l'echeancier, ou null */
  public PLogTrans getNextTransInSheduler()
  {
    return getTransAtInSheduler(0);
  }

  /**
   * Relit l'echeancier du moteur et les proprietes de simulation des transitions : tirable, date
   * de tir, delai deterministe, premiere transition deterministe de l'echeancier.
   */
  public void updateScheduler()
  {
    List<PLogTrans> list = new ArrayList<PLogTrans>();
    if (_sim.withSheduler())
    {
      int n = _sim.getNbrTrInSheduler();
      for (int i = 0; i < n; i++)
      {
        // Engine indexes with no known transition are skipped.
        PLogTrans tr = getTransAt(_sim.getTrInSheduler(i));
        if (tr != null)
          list.add(tr);
      }
    }
    boolean firstDeterminist = true;
    for (int i = 0; i < _trans.size(); i++)
    {
      PLogTrans tr = _trans.get(i);
      tr.setValid(_sim.isTrValid(i));
      double date = _sim.getTrFiringTime(i);
      // The engine's MAX_VALUE (no planned date) is stored as positive infinity.
      tr.setProperty(PLogTrans.PROP_FIRING_TIME, new CvtFloat(date == Double.MAX_VALUE ? Double.POSITIVE_INFINITY : date));
      Law delay = tr.getLawProperty(PLogTrans.PROP_DELAY);
      // A delay law whose ID is 0 counts as deterministic; no delay law means not deterministic.
      boolean determinist = delay != null && delay.getID() == 0;
      tr.setProperty(PLogTrans.PROP_DETERMINIST, new CvtBool(determinist));
      // Every flag is cleared first so that only the pass below can set one.
      tr.setProperty(PLogTrans.PROP_FIRST_DETERMINIST, new CvtBool(false));
    }
    // In scheduler order only the first deterministic transition is flagged; non-deterministic
    // ones before it do not prevent it.
    for (PLogTrans tr : list)
    {
      if (tr.isBoolProperty(PLogTrans.PROP_DETERMINIST))
      {
        if (firstDeterminist)
          tr.setProperty(PLogTrans.PROP_FIRST_DETERMINIST, new CvtBool(true));
        firstDeterminist = false;
      }
    }
    // The new list is built outside the lock and swapped in here, so readers never see a
    // half-filled scheduler.
    synchronized (_sheduler)
    {
      _sheduler.clear();
      _sheduler.addAll(list);
    }
  }

  /**
   * Relit le moteur apres un tir ou un retour : marquages, variables, tableaux, puis previent le
   * gestionnaire pour le dessin.
   */
  public void updateViewAfterFireOrBack() throws MocaException
  {
    for (PLogPlace pl : _places)
    {
      Object id = pl.getProperty("ID");
      // Places without a numeric ID, or with a negative engine marking, keep their previous token
      // count.
      int mark = (id instanceof CvtLong) ? _sim.getMarking((int)((CvtLong)id).Long()) : -1;
      if (mark >= 0)
        pl.setSimulJets(mark);
    }
    for (Map.Entry<PLogVar, Integer> e : _vars.entrySet())
    {
      double value = _sim.getVarValue(e.getValue().intValue());
      // A NaN value from the engine leaves the variable unchanged.
      if (!Double.isNaN(value))
        e.getKey().setValue(value);
    }
    updateTables();
    final PNetManager mng = _mng;
    Runnable r = new Runnable()
    {
      public void run()
      {
        mng.fireLogicalModified(3);
        mng.fireLogicalModified(4);
        mng.fireLogicalModified(100);
      }
    };
    // Listeners are told on the interface thread; from another thread the notice is queued and may
    // come after this returns.
    if (EventQueue.isDispatchThread())
      r.run();
    else
      EventQueue.invokeLater(r);
  }

  // ------------------------------------------------------------------------------------------
  // Historique
  // ------------------------------------------------------------------------------------------

  public PSimHistorical getHistoricalObject()
  {
    return _historical;
  }

  /** @return les pas de l'historique */
  public List<PSimHistorical.HistoStep> getHistorical()
  {
    return _historical.getSteps();
  }

  public PSimHistorical.HistoIterator createHistoIterator(int step, int trans)
  {
    return _historical.createIterator(step, trans);
  }

  /** @return la position courante dans l'historique (celle du pas en mode masque) */
  public PSimHistorical.HistoIterator getHistoCurrent(boolean mask)
  {
    return _historical.getCurrent(mask);
  }

  /**
   * @param initial true pour le retour a l'etat initial (toujours possible hors etat initial),
   *          false pour un pas en arriere (le moteur doit savoir reculer)
   * @return true si la simulation peut reculer
   */
  public boolean withBackward(boolean initial)
  {
    if (!isSimulable())
      return false;
    // At step 0 and entry 0 nothing can be undone, so both kinds of backward move are refused.
    boolean atStart = _historical.getCurrentStep() <= 0 && _historical.getCurrentTrans() <= 0;
    if (initial)
      return !atStart;
    return _sim.withGoBack() && !atStart;
  }

  /** @return true s'il y a des tirs apres la position courante de l'historique */
  public boolean withForward()
  {
    return isSimulable() && _historical.getCurrent(false).hasNext();
  }

  /** Recule de {@code number} entrees (ou pas en mode masque) */
  public void goHistoBackward(int number, boolean mask)
  {
    PSimHistorical.HistoIterator it = _historical.getCurrent(mask);
    // Stops at the end of the history, so a too large number just goes as far as possible.
    for (int i = 0; i < number && it.hasPrevious(); i++)
      it.previous(mask);
    goTo(it, mask);
  }

  /** Avance de {@code number} entrees (ou pas en mode masque) en rejouant les tirs */
  public void goHistoForward(int number, boolean mask)
  {
    PSimHistorical.HistoIterator it = _historical.getCurrent(mask);
    for (int i = 0; i < number && it.hasNext(); i++)
      it.next(mask);
    goTo(it, mask);
  }

  /** Va a une position de l'historique */
  public void goTo(PSimHistorical.HistoIterator target)
  {
    goTo(target, false);
  }

  /**
   * Va a une position de l'historique : recule en defaisant les tirs, ou avance en rejouant les
   * tirs enregistres ; si un tir rejoue differe de l'historique, l'historique est coupe la.
   */
  protected void goTo(PSimHistorical.HistoIterator target, boolean mask)
  {
    if (!isSimulable() || target == null)
      return;
    // The direction is decided against the engine's fired count before moving, and picks which
    // notice is sent at the end.
    int targetCount = target.getFiringCount(mask && target.getTrans() == 0);
    int current = _sim.getNbrFired();
    boolean backward = targetCount < current;
    try
    {
      while (_sim.getNbrFired() > targetCount)
      {
        // If the engine cannot go back the loop stops instead of spinning; the position is then
        // resynced from what was reached.
        if (!_sim.goBack())
          break;
      }
      while (_sim.getNbrFired() < targetCount)
      {
        // The next firing to replay is the entry holding firing number count + 1, e.g. 4 when 3
        // are done.
        int[] pos = _historical.getPosition(_sim.getNbrFired() + 1);
        PSimTrans entry = (pos == null) ? null : _historical.getSimTrans(pos[0], pos[1]);
        // No recorded firing there (initial entry or unknown position) ends the replay.
        if (!(entry instanceof PSimTransition))
          break;
        PSimTransition simTr = (PSimTransition)entry;
        int fired = replay(simTr);
        // A different or failed replay means the engine left the recorded path; the later entries
        // no longer apply and are dropped.
        if (fired != simTr.getIdx())
        {
          // the replay left the recorded history: it stops here
          _historical.setCurrent(pos[0], pos[1] - 1 < 0 ? 0 : pos[1] - 1);
          _historical.truncateAfterCurrent();
          break;
        }
      }
      // The current position follows the engine's fired count, even when a loop stopped short of
      // the target.
      int[] pos = _historical.getPosition(_sim.getNbrFired());
      if (pos != null)
        _historical.setCurrent(pos[0], pos[1]);
      updateScheduler();
      updateViewAfterFireOrBack();
    }
    catch (MocaException e)
    {
      traceException(e);
    }
    // Listeners are told even after an engine error; a target count of 0 means back to the initial
    // state.
    if (backward)
      fireSimulBackward(targetCount == 0);
    else
      fireSimulForward();
  }

  /** Rejoue un tir de l'historique ; @return l'index du tir fait, -1 sinon */
  private int replay(PSimTransition simTr) throws MocaException
  {
    int idx = simTr.getIdx();
    if (!_sim.isTrValid(idx))
      return -1;
    // A recorded draw in [0, 1] is imposed again so the replay makes the same choice; other values
    // leave the engine to draw.
    if (simTr.getRandomAccess() >= 0.0 && simTr.getRandomAccess() <= 1.0)
    {
      _sim.setOptions("NextRandom=" + simTr.getRandomAccess());
      _sim.setOptions("FiringRule=" + idx);
    }
    double date = _sim.getTrFiringTime(idx);
    boolean head = _sim.getNbrTrInSheduler() > 0 && _sim.getTrInSheduler(0) == idx;
    if (head && date != Double.MAX_VALUE && date > _sim.getCurrentTime())
      return _sim.fireNextTr();
    _sim.fireTr(idx);
    return idx;
  }

  /** Montre une erreur du moteur a l'utilisateur */
  protected void traceException(final MocaException e)
  {
    if (EventQueue.isDispatchThread())
      _mng.traceMocaException(e);
    else
      EventQueue.invokeLater(new Runnable()
      {
        public void run()
        {
          _mng.traceMocaException(e);
        }
      });
  }

  // ------------------------------------------------------------------------------------------
  // Observateurs
  // ------------------------------------------------------------------------------------------

  public void addSimulListener(PSimulListener l)
  {
    synchronized (_listeners)
    {
      // Adding the same listener twice has no effect.
      if (!_listeners.contains(l))
        _listeners.add(l);
    }
  }

  public void removeSimulListener(PSimulListener l)
  {
    synchronized (_listeners)
    {
      _listeners.remove(l);
    }
  }

  private List<PSimulListener> listeners()
  {
    synchronized (_listeners)
    {
      // A copy is returned so listeners may add or remove themselves while being notified.
      return new ArrayList<PSimulListener>(_listeners);
    }
  }

  /** Previent les observateurs d'une avance de la simulation (dans le fil de l'interface) */
  public void fireSimulForward()
  {
    runOnEDT(new Runnable()
    {
      public void run()
      {
        for (PSimulListener l : listeners())
          l.simulForward(PSimulator.this);
      }
    });
  }

  /** Previent les observateurs d'un recul (retour a l'etat initial si {@code initial}) */
  public void fireSimulBackward(final boolean initial)
  {
    runOnEDT(new Runnable()
    {
      public void run()
      {
        for (PSimulListener l : listeners())
          l.simulBackward(PSimulator.this, initial);
      }
    });
  }

  /** Previent les observateurs de l'arret */
  protected void fireSimulStopped()
  {
    runOnEDT(new Runnable()
    {
      public void run()
      {
        for (PSimulListener l : listeners())
          l.simulStopped(PSimulator.this);
      }
    });
  }

  private static void runOnEDT(Runnable r)
  {
    if (EventQueue.isDispatchThread())
      r.run();
    else
      EventQueue.invokeLater(r);
  }

  // ------------------------------------------------------------------------------------------

  /**
   * Fil d'un tir demande par l'utilisateur : le tir, puis les tirs instantanes qu'il entraine
   * (avec detection des boucles).
   */
  protected static class FireThread extends PSimThreadWithSkippableTrans
  {
    private final PSimTransition _first;
    private boolean _firstDone = false;

    protected FireThread(PSimulator sim, PSimTransition first)
    {
      super(sim);
      _first = first;
    }

    @Override
    public boolean isFinished()
    {
      // Never finished before the user's firing has been played.
      if (!_firstDone)
        return false;
      return isFinishSkippable();
    }

    @Override
    protected void playOneStep() throws MocaException
    {
      if (!_firstDone)
      {
        _firstDone = true;
        // If the user's firing fails, the thread stops without any chained firing.
        if (!_sim.fireTransition(_first, false))
          requestStop();
      }
      else
        playOneSkippable();
    }

    @Override
    protected void refreshData() throws MocaException
    {
      super.refreshData();
      // Listeners are told after every refreshed step, not only at the end.
      _sim.fireSimulForward();
    }
  }
}
