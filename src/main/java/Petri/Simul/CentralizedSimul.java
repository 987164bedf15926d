/*
 * Holds the application's current PSimulator and relays its events to registered listeners,
 * dropping events that come from any other simulator. setValue swaps the simulator by moving this
 * object's own listener registration from the old one to the new one, then notifies change
 * listeners and replays a simulChange. A weak reference to the last started PSimThread keeps to
 * one live simulation thread at a time, and the _initialized flag, guarded by this object's
 * monitor, lets non-event threads block until simulation starts or stops. createUIAction builds
 * the toolbar and menu actions by key; each registers as a change listener and overrides
 * enable(PSimulator) with its own condition, while the history and options popups are built from
 * the current simulator and its document options.
 */
package Petri.Simul;

import Cvt.Action.GrifUIAction;
import Cvt.Appl;
import Cvt.CentralisedData;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdChgOptionDoc;
import Cvt.Document;
import Cvt.Option.OptionsTools;
import Cvt.Res.Icon.TxtIcon;
import Cvt.Res.ResIcon;

import Moca.MocaOptions;

import Petri.ApplSimul;
import Petri.Doc.PDoc;
import Petri.Doc.PLogTrans;
import Petri.Doc.PSimHistorical;
import Petri.Doc.PSimTrans;
import Petri.Doc.PSimulator;

import Petri12.Simul.OptionSimulActionFireSolPredefines;

import Util.Exception.GrifUIException;
import Util.LanguageChangeListener;
import Util.Logging.Loggeur;
import Util.Swing.CvtJMenu;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeListener;

/**
 * Structure de donnees centralisee sur le simulateur courant.
 * Les objets interesses par le simulateur et ses evenements s'enregistrent grace a la methode addChangeListener
 */
public class CentralizedSimul extends CentralisedData implements PSimulListener {

    /**
     * Reference sur le simulateur
     */
    private PSimulator _simul;

    /**
     * Built on first use of the go-next option button and reused afterwards; it holds three
     * forward actions bound to this centralizer.
     */
    private JPopupMenu _goForwardPopup = null;

    // =======================================
    // Creation
    // =======================================

    /** Constructeurs */
    public CentralizedSimul(ApplSimul appl) {
        // The application argument is not used; with no simulator, getSimulateDoc and objectValue
        // return null until setValue is called.
        _simul = null;
    }

    /**
     * @return le simulateur en cours d'utilisation
     */
    public PSimulator getSimul() {
        return _simul;
    }

    /**
     * @return le document en cours de simulation, NULL si aucun simulateur n'est active
     */
    public Document getSimulateDoc() {
        // Null-safe: no simulator means no document, so callers must handle null.
        return (_simul == null ? null : _simul.getDoc());
    }

    // ===================================================================
    // Interface CentralizedData
    //--------------------------
    public Object objectValue() {
        // The value managed by this centralizer is the simulator itself, possibly null.
        return _simul;
    }

    public void setValue(Object value) {
        // Identity check: setting the same simulator again sends no notification and avoids
        // registering this object twice on it.
        if (_simul == value) {
            return;
        }
        // Detach from the old simulator first so its later events no longer reach this
        // centralizer's listeners.
        if (_simul != null) {
            _simul.removeSimulListener(this);
        }
        // A non-null value that is not a PSimulator throws ClassCastException here, after the old
        // simulator was already detached.
        _simul = (PSimulator) value;
        if (_simul != null) {
            // This object becomes the simulator's listener, and the events it gets are forwarded
            // through the simulChange, simulBackward, simulForward and simulStopped methods below.
            _simul.addSimulListener(this);
        }
        // Change listeners hear of the swap first, then simul listeners get simulChange; since
        // _simul itself is passed, the src check there always passes and the time formatter is
        // rebound, to null when the simulator was cleared.
        fireChangeState();
        simulChange(_simul);
    }

    /**
     * Objet de formatage des dates de simulation.<br>
     * L'utilisation de cet objet permet le formatage unique, au niveau utilisateur, independamment du document en cours
     */
    FormatterTime _timeFormatter = new FormatterTime();

    /**
     * The formatter is shared at user level; simulChange rebinds its document whenever the current
     * simulator changes.
     */
    public FormatterTime getTimeFormatter() {
        return _timeFormatter;
    }

    /** indique si le demarrage du thread de retour a l'etat initial est bloquant (attente de sa fin) */
    private boolean _waitForInitialisation = false;

    /**
     * Only read by startSimulThread(PSimThread), and only for PSimThreadGoInitialState threads.
     */
    public synchronized void waitForInitilisation(boolean value) {
        _waitForInitialisation = value;
    }

    /** Gestion de l'unicite du Thread de simulation */
    private WeakReference<PSimThread> _simulThread = null;

    /**
     * The reference is weak, so a thread that has ended and been collected counts as inactive; the
     * result is true only while the referenced thread is still alive.
     */
    public synchronized boolean hasActiveThread() {
        PSimThread t = (_simulThread == null ? null : _simulThread.get());
        return (t != null && t.isAlive());
    }

    /**
     * Demarre le thread de simulation controlee par ce centralisateur.
     * @param simThread le thread a utiliser <BR>
     * Ce thread correspond a l'action a faire avant d'activer la simulation.
     * @return vrai si le thread a ete demarre
     */

    public synchronized boolean startSimulThread(PSimThread simThread) {
        // Example: a PSimThreadGoInitialState with _waitForInitialisation true makes the caller
        // join the thread; every other thread type, or the flag false, starts it without waiting.
        if ((simThread instanceof PSimThreadGoInitialState) && _waitForInitialisation)
            return startSimulThread(simThread, true);
        else
            return startSimulThread(simThread, false);
    }

    public synchronized boolean startSimulThread(PSimThread simThread, boolean waitEnd) {
        boolean result = false;
        // The thread is started only if it drives the current simulator and no earlier simulation
        // thread is still alive; otherwise it is left unstarted and the result stays false.
        if (simThread.getSimulator() == _simul && !hasActiveThread()) {
            // The reference is stored before start, under the monitor, so a concurrent caller
            // already sees this thread as active.
            _simulThread = new WeakReference<>(simThread);
            simThread.start();
            result = true;
        }
        // When waiting was asked for, the result comes from waitSimulThread, not from whether this
        // call started the thread.
        if (waitEnd) {
            result = waitSimulThread(simThread);
        }
        return result;
    }

    /**
     * Attend la fin du Thread de simulation controlee par ce centralisateur.
     * @param simThread le thread a attendre. Si null, aucune attente.
     * @return toujours vrai
     */

    private synchronized boolean waitSimulThread(PSimThread simThread) {
        // A thread that is not alive is not joined; an interrupt ends the join early, is
        // swallowed, and the method still returns true.
        if (simThread != null && simThread.isAlive()) {
            try {
                simThread.join();
            }
            catch (InterruptedException ee) {
            }
        }
        return true;
    }

    /** indique si l'initialisation de la simulation a ete effectuee */
    private boolean _initialized = false;

    /**
     * notifyAll wakes threads blocked in waitSimulStarted or waitSimulStopped so they recheck the
     * flag.
     */
    public synchronized void initialized(boolean value) {
        _initialized = value;
        notifyAll();
    }

    public synchronized boolean initialized() {
        return _initialized;
    }

    public synchronized void waitSimulStarted() {
        // On the Swing event thread this returns at once, because blocking there would stop the
        // event processing that may itself be needed to change the flag.
        if (!EventQueue.isDispatchThread()) {
            try {
                // The loop rechecks the flag after each wake-up; wait releases the monitor so
                // initialized(boolean) can run meanwhile, and an interrupt ends the wait without
                // the flag having changed.
                while (!_initialized)
                    wait();
            }
            catch (InterruptedException ee) {
            }
        }

    }

    public synchronized void waitSimulStopped() {
        // Mirror of waitSimulStarted: blocks non-event threads until _initialized becomes false.
        if (!EventQueue.isDispatchThread()) {
            try {
                while (_initialized)
                    wait();
            }
            catch (InterruptedException ee) {
            }
        }
    }

    // ===================================================================
    // Interface utilisateur
    // ===================================================================
    
    
    /** Ajout d'un nouveau listener */
    public void addChangeListener(ChangeListener lst) {
        // A listener that also implements PSimulListener gets the detailed simulation events as
        // well as plain change notifications.
        super.addChangeListener(lst);
        if (lst instanceof PSimulListener) {
            addSimulListener((PSimulListener) lst);
        }
    }

    /** Suppression d'un listener */
    public void removeChangeListener(ChangeListener lst) {
        // Removal undoes both registrations, the simulation list first and then the parent's
        // change list.
        if (lst instanceof PSimulListener) {
            removeSimulListener((PSimulListener) lst);
        }
        super.removeChangeListener(lst);
    }

    /** Liste des observateurs des evenements de simulations */
    ArrayList<PSimulListener> _simulListener = new ArrayList<>(10);
    
    // Cle des actions
    public static final String ACTION_START = "simulStart";
    /**
     * Each *_OPT key begins with its base key, so the startsWith tests in createUIAction match
     * both, and an exact equals test then decides whether the option part is added.
     */
    public static final String ACTION_START_OPT = "simulStartOpt";
    public static final String ACTION_GO_INITIAL = "simulGoInitialState";
    public static final String ACTION_GO_BACK = "simulGoBackard";
    public static final String ACTION_GO_BACK_OPT = "simulGoBackardOpt";
    public static final String ACTION_GO_FORW = "simulGoForward";
    public static final String ACTION_GO_FORW_OPT = "simulGoForwardOpt";
    public static final String ACTION_GO_NEXT = "simulGoNext";
    public static final String ACTION_GO_NEXT_OPT = "simulGoNextOpt";
    public static final String ACTION_STOP = "simulStop";
    public static final String ACTION_OPTIONS = "simulOptions";

    public void addSimulListener(PSimulListener listener) {
        // Duplicates are ignored by equals, so a listener added twice is notified once and removed
        // by one call.
        if (!_simulListener.contains(listener)) {
            _simulListener.add(listener);
        }
    }

    public void removeSimulListener(PSimulListener listener) {
        // Removes one equal entry; removing an absent listener does nothing.
        _simulListener.remove(listener);
    }
    
    
    @Override
    public void simulChange(PSimulator src) {
        // Events from a simulator other than the current one are dropped here and in the other
        // relay methods.
        if (src == _simul) {
            // The formatter is rebound before listeners run, so any times they format use the new
            // document's settings.
            _timeFormatter.setDoc(src == null ? null : src.getDoc());
            for (PSimulListener listener : _simulListener) {
                listener.simulChange(src);
            }
        }
    }

    @Override
    public void simulBackward(PSimulator src, boolean initial) {
        if (src == _simul) {
            for (PSimulListener listener : _simulListener) {
                listener.simulBackward(src, initial);
            }
        }
    }

    @Override
    public void simulForward(PSimulator src) {
        if (src == _simul) {
            for (PSimulListener listener : _simulListener) {
                listener.simulForward(src);
            }
        }
    }

    @Override
    public void simulStopped(PSimulator src) {
        if (src == _simul) {
            // Unlike the other relays, stopping works on a snapshot of the list.
            for (PSimulListener listener : new ArrayList<>(_simulListener)) // travail sur une copie pour permettre des appels recursifs d'arret
            {
                listener.simulStopped(src);
            }
        }
    }

    // ===================================================================
    // Interface utilisateur des actions de simulation
    // ===================================================================

    public GrifUIAction createUIAction(ApplSimul appl, String key) {
        // A missing key or application yields no action, as does any unknown key at the end.
        if (key == null || appl == null) {
            return null;
        }
        // Listeners are registered on the application's centralizer, while the action bodies read
        // the simulator from this instance through CentralizedSimul.this or getSimul.
        final CentralizedSimul centralizedSimulator = appl.getSimul();
        
        if (key.startsWith(ACTION_START)) {
            PSimulAbstractAction action = new PSimulAbstractAction(appl, "MENU_SIMUL_START", ResIcon.getIcon("SimulStart"), null) {
                @Override
                public void actionPerformed(Document doc) {
                    // Starting does nothing when the document is already in simulation mode;
                    // otherwise switching the application mode to "simul" is what starts it.
                    boolean simulMode = doc.getAppl().getCurrentMode().isMode(doc, "simul");
                    if (simulMode) {
                        return; // une simulation en cours
                    }
                    doc.getAppl().getModes().setValue(doc.getAppl().getModes().getMode("simul"));
                }

                @Override
                public String getHelpId() { return "simulation_interactive.SimulInter"; }
                @Override
                protected void enable(PSimulator sim) { setEnabled(sim == null || !sim.isSimulable()); }
            };
            centralizedSimulator.addChangeListener(action);
            // The option variant opens a configuration dialog before entering simulation mode.
            if (ACTION_START_OPT.equals(key)) {
                action.defineOption(GrifAbstractActionWithOption.TypeOption.ADD, new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        Appl appli = (Appl) appl;
                        Document doc = appli.getDocument();
                        boolean simulMode = (appli.getCurrentMode().isMode(doc, "simul"));
                        if (simulMode) {
                            return; // une simulation en cours
                        }
                        CmdArray otherCmds = new CmdArray(doc);
                        PanelSimulStart panel = new PanelSimulStart();
                        // The dialog edits a clone, so cancelling the dialog leaves the document
                        // options untouched.
                        OptionsTools newOpts = doc.getDocOptions().clone();
                        boolean withSol = appl.withSimulStartConfigSollicitation();
                        panel.init(doc, otherCmds, newOpts, withSol);

                        BoxSimulStart box = new BoxSimulStart(appli.getCurrentModal(), panel);
                        // A cancelled dialog returns without changing the mode or recording
                        // anything to undo.
                        if (!box.DoModal()) {
                            return;
                        }
                        CmdChgOptionDoc cmd = new CmdChgOptionDoc(doc, newOpts);
                        // The option change is applied with firstdo, appended after any commands
                        // the panel collected, and the whole batch is registered as one undo step
                        // before the mode switch.
                        cmd.firstdo();
                        otherCmds.add(cmd);
                        doc.addCommandUndo(otherCmds);
                        appli.getModes().setValue(appli.getModes().getMode("simul"));
                    }
                });
            }
            // Start begins enabled, while every other action begins disabled until a simulator
            // change enables it.
            action.setEnabled(true);
            return (GrifUIAction) action;
        }

        if (ACTION_GO_INITIAL.equals(key)) {
            PSimulAbstractAction action = new PSimulAbstractAction(appl, "MENU_SIMUL_GOINIT", ResIcon.getIcon("SimulGoInit"), null) {
                @Override
                public void actionPerformed(Document doc) {
                    PSimulator sim = CentralizedSimul.this.getSimul();
                    if (sim != null)
                        CentralizedSimul.this.startSimulThread(new PSimThreadGoInitialState(sim));
                }

                @Override
                public String getHelpId() { return "simulation_interactive.SimulInter"; }
                @Override
                protected void enable(PSimulator sim) { setEnabled(sim != null && sim.isSimulable() && sim.withBackward(true)); }
            };
            appl.getSimul().addChangeListener(action);
            action.setEnabled(false);
            return (GrifUIAction) action;
        }

        if (key.startsWith(ACTION_GO_BACK)) {
            PSimulAbstractAction action = new PSimulAbstractAction(appl, "MENU_SIMUL_GOBACK", ResIcon.getIcon("SimulGoBack"), null) {
                @Override
                public void actionPerformed(Document doc) {
                    PSimulator sim = CentralizedSimul.this.getSimul();
                    if (sim != null) {
                        // Moves one step back in the history, using the simulator's current
                        // fireInstantaneous setting.
                        sim.goHistoBackward(1, sim.fireInstantaneous());
                    }
                }

                @Override
                public String getHelpId() { return "simulation_interactive.SimulInter"; }
                @Override
                protected void enable(PSimulator sim) { setEnabled(sim != null && sim.isSimulable() && sim.withBackward(false)); }
            };
            appl.getSimul().addChangeListener(action);
            if (ACTION_GO_BACK_OPT.equals(key)) {
                action.defineOption(GrifAbstractActionWithOption.TypeOption.MENU, new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        PSimulator sim = getSimul();
                        if (sim == null) {
                            return;
                        }
                        if (!(e.getSource() instanceof JComponent)) {
                            return;
                        }
                        JComponent src = (JComponent) e.getSource();

                        // A count of -1 lets createPopupMenu read the entry limit from the
                        // document options; a null menu means nothing to go back to.
                        JPopupMenu optMenu = createPopupMenu(sim, true, -1);
                        if (optMenu == null) {
                            return;
                        }
                        Dimension menSize = optMenu.getPreferredSize();
                        Rectangle butRect = src.getBounds();
                        // Right-aligns the popup under the button: for a button 30 wide and a
                        // popup 120 wide, x is 30 - 120 = -90, so the right edges line up.
                        optMenu.show(src, butRect.width - menSize.width, butRect.height);
                    }
                });
            }
            action.setEnabled(false);
            return (GrifUIAction) action;
        }

        if (key.startsWith(ACTION_GO_FORW)) {
            PSimulAbstractAction action = new PSimulAbstractAction(appl, "MENU_SIMUL_GOFORW", ResIcon.getIcon("SimulGoForw"), null) {
                @Override
                public void actionPerformed(Document doc) {
                    PSimulator sim = CentralizedSimul.this.getSimul();
                    if (sim != null) {
                        // Moves one step forward in the history with the current fireInstantaneous
                        // setting.
                        sim.goHistoForward(1, sim.fireInstantaneous());
                    }
                }

                @Override
                public String getHelpId() { return "simulation_interactive.SimulInter"; }
                @Override
                protected void enable(PSimulator sim) { setEnabled(sim != null && sim.isSimulable() && sim.withForward()); }
            };
            appl.getSimul().addChangeListener(action);
            if (ACTION_GO_FORW_OPT.equals(key)) {
                action.defineOption(GrifAbstractActionWithOption.TypeOption.MENU, new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        PSimulator sim = getSimul();
                        if (sim == null) {
                            return;
                        }
                        if (!(e.getSource() instanceof JComponent)) {
                            return;
                        }
                        JComponent src = (JComponent) e.getSource();
                        JPopupMenu optMenu = createPopupMenu(sim, false, -1);
                        if (optMenu == null) {
                            return;
                        }
                        Rectangle butRect = src.getBounds();
                        // Unlike the back popup, the forward popup uses a fixed offset of 28
                        // pixels to the left of the button.
                        optMenu.show(src, -28, butRect.height);
                    }
                });
            }
            action.setEnabled(false);
            return (GrifUIAction) action;
        }

        if (key.startsWith(ACTION_GO_NEXT)) {
            PSimulAbstractAction action = new PSimulAbstractAction(appl, "MENU_SIMUL_GONEXT", ResIcon.getIcon("SimulGoNext"), null) {

                @Override
                public void actionPerformed(Document doc) {
                    PSimulator sim = CentralizedSimul.this.getSimul();
                    if (sim == null) {
                        return;
                    }
                    // Fires the transition at index 0 of the scheduler; when the scheduler returns
                    // no transition nothing happens.
                    PLogTrans tr = sim.getTransAtInSheduler(0);
                    if (tr != null) {
                        sim.fireTransition(tr);
                    }
                }

                @Override
                public String getHelpId() { return "simulation_interactive.SimulInter"; }
                @Override
                protected void enable(PSimulator sim) { setEnabled(sim != null && sim.isSimulable() && sim.getMocaSimulator().withSheduler() && sim.getNbrTransInSheduler() > 0); }
            };
            appl.getSimul().addChangeListener(action);
            if (ACTION_GO_NEXT_OPT.equals(key)) {
                action.defineOption(GrifAbstractActionWithOption.TypeOption.ADD, new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        PSimulator sim = getSimul();
                        if (sim == null) {
                            return;
                        }
                        // The popup is created once and then shown again on later clicks.
                        if (_goForwardPopup == null) {
                            _goForwardPopup = new JPopupMenu();
                            _goForwardPopup.add(new GoForwardTransSimulAction(CentralizedSimul.this));
                            _goForwardPopup.add(new GoForwardUntilSimulAction(CentralizedSimul.this));
                            _goForwardPopup.add(new GoForwardDurationSimulAction(CentralizedSimul.this));
                        }
                        Object src = e.getSource();
                        // The popup opens at the top-left corner of the source component, unlike
                        // the back and forward popups placed under the button.
                        if (src instanceof Component) {
                        	_goForwardPopup.show((Component)src, 0, 0);
                        }
                    }
                });
            }
            action.setEnabled(false);
            return (GrifUIAction) action;
        }

        if (ACTION_STOP.equals(key)) {
            PSimulAbstractAction action = new PSimulAbstractAction(appl, "MENU_SIMUL_STOP", ResIcon.getIcon("SimulStop"), null) {
                @Override
                public void actionPerformed(Document doc) {
                    // Stopping only applies in simulation mode; leaving it means switching the
                    // application to the mode given by getACreateMode.
                    boolean simulMode = doc.getAppl().getCurrentMode().isMode(doc, "simul");
                    if (!simulMode) {
                        return; // aucune simulation en cours
                    }
                    doc.getAppl().getModes().setValue(doc.getAppl().getModes().getACreateMode());
                }

                @Override
                public String getHelpId() { return "simulation_interactive.SimulInter"; }
                @Override
                protected void enable(PSimulator sim) { setEnabled(sim != null && sim.isSimulable()); }
            };
            appl.getSimul().addChangeListener(action);
            action.setEnabled(false);
            return (GrifUIAction) action;
        }

        if (ACTION_OPTIONS.equals(key)) {
            PSimulAbstractAction action = new PSimulAbstractAction(appl, "MENU_SIMUL_OPTIONS", ResIcon.getIcon("SimulOptions"), null) {
                // The options action reacts to the raw ActionEvent so it can place the popup under
                // the clicked component; the document variant below is left empty.
                @Override
                public void actionPerformed(ActionEvent e) {
                    PSimulator sim = CentralizedSimul.this.getSimul();
                    if (sim == null) {
                        return;
                    }
                    if (!(e.getSource() instanceof JComponent)) {
                        return;
                    }
                    JComponent src = (JComponent) e.getSource();
                    // The popup is built on the first request and refreshed from the current
                    // options on each one.
                    JPopupMenu optMenu = CentralizedSimul.this.getPopupMenuOptions();
                    if (optMenu == null) {
                        return;
                    }
                    Dimension menSize = optMenu.getPreferredSize();
                    Rectangle butRect = src.getBounds();
                    optMenu.show(src, butRect.width - menSize.width, butRect.height);
                }

                @Override
                public void actionPerformed(Document doc) {
                }

                @Override
                public String getHelpId() { return "simulation_interactive.SimulInter"; }
                @Override
                protected void enable(PSimulator sim) { setEnabled(sim != null && sim.isSimulable()); }
                @Override
                public Component addTo(JMenu menu) throws GrifUIException {
                    return null;
                }
            };
            appl.getSimul().addChangeListener(action);
            action.setEnabled(false);
            return (GrifUIAction) action;
        }

        // Keys that match none of the tests above yield null.
        return null;
    }

    /** Action de deplacement dans l'historique de simulation */
    class MoveHistoryAction extends AbstractAction {

        /**
         * The target simulator is fixed when the menu entry is built, not read again when it is
         * clicked.
         */
        PSimulator _simulator;
        boolean _fireInstantaneous;
        int _number;
        boolean _previous;

        MoveHistoryAction(PSimulator sim, String name, int number, boolean previous) {
            super(name);
            _simulator = sim;
            // The instantaneous-firing setting is captured at construction, so a menu entry keeps
            // the mode in use when its popup was built.
            _fireInstantaneous = sim.fireInstantaneous();
            _number = number;
            _previous = previous;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // _number steps are taken in one call, so the nth menu entry jumps n steps from the
            // position the menu was built at.
            if (_previous) {
                _simulator.goHistoBackward(_number, _fireInstantaneous);
            } else {
                _simulator.goHistoForward(_number, _fireInstantaneous);
            }
        }
    }

    protected AbstractAction createActionMenu(PSimulator sim, PSimTrans simTr, int idx, boolean previous) {
        // The entry text comes from the transition's getExport, and idx is the number of history
        // steps the entry moves.
        AbstractAction action = new MoveHistoryAction(sim, simTr.getExport(), idx, previous);
        // The icon shows the transition's firing time as formatted by the shared formatter, in a
        // 10-point version of the icon's font.
        TxtIcon icon = new TxtIcon(_timeFormatter.format(simTr.getFiringTime()));
        icon.setFont(icon.getFontName(), 10, icon.getFontStyle());
        action.putValue(Action.SMALL_ICON, icon);
        return action;
    }

    protected JPopupMenu createPopupMenu(PSimulator sim, boolean previous, int cpt) {
        // Returns null when there is no simulator, when the simulator cannot go back, or when
        // there is no history in the requested direction.
        if (sim == null) {
            return null;
        }
        if (!sim.getMocaSimulator().withGoBack()) {
            return null;
        }
        // A count of -1 means use the document option Simul/Histo.Menu, or 20 when that option is
        // not set.
        if (cpt == -1) {
            Number Cpt = (Number) sim.getDoc().getDocOptions().getProperty("Simul", "Histo.Menu");
            if (Cpt != null) {
                cpt = Cpt.intValue();
            } else {
                cpt = 20;
            }
        }
        boolean fireInstantaneous = sim.fireInstantaneous();
        // The iterator is cloned so that walking it to build the menu does not move the
        // simulator's own history position.
        PSimHistorical.HistoIterator iter = sim.getHistoCurrent(fireInstantaneous).clone();
        JPopupMenu result = new JPopupMenu();

        if (previous) {
            if (!iter.hasPrevious()) {
                return null;
            }
            // idx counts steps from the current position; example: with cpt 20 and only 3 earlier
            // entries, three items with idx 1, 2 and 3 are added.
            int idx = 1;
            while (iter.hasPrevious() && (cpt > 0)) {
                // Backward reads the entry at the current position before moving, so the first
                // item is the last fired transition and undoing it takes one step; in
                // instantaneous mode the entry is read through mask.
                result.add(createActionMenu(sim, (fireInstantaneous ? iter.mask(iter).getSimTrans() : iter.getSimTrans()), idx, previous));
                iter.previous(fireInstantaneous);
                --cpt;
                ++idx;
            }
        } else {
            if (!iter.hasNext()) {
                return null;
            }
            int idx = 1;
            while (iter.hasNext() && (cpt > 0)) {
                // Forward moves first and then reads, so the first item is the next transition to
                // replay.
                iter.next(fireInstantaneous);
                PSimTrans simtr = iter.getSimTrans();
                // A null transition adds no item, but idx still grows so each entry's step count
                // matches its real distance.
                if (simtr != null) {
                    result.add(createActionMenu(sim, simtr, idx, previous));
                }
                --cpt;
                ++idx;
            }
        }
        // Packing here gives a correct preferred size, which callers use to place the popup.
        result.pack();
        return result;
    }

    // -------------------------------------------
    // Gestion du menu des options
    // -------------------------------------------
    
    /** Cree une action associee a une option */
    protected OptionSimulAction createActions(String key) {
        // Maps an option key to its menu action; the boolean options all read and write properties
        // in the Simul group.
        if ("Run".equals(key)) { // Option Run
            return createCheckSimulAction("SIMUL_DLG_START_AUTOFIRE", "Simul", "Run");
        }
        if ("ChoiceDelay".equals(key)) { // Option ChoiceDelay
            return createCheckSimulAction("SIMUL_DLG_START_CHOICE_DELAY", "Simul", "ChoiceDelay");
        }
        if ("Determinist".equals(key)) { // Option Determinist
            return createCheckSimulAction("SIMUL_DLG_START_DETERMINIST", "Simul", "Determinist");
        }
        if ("Graphic".equals(key)) { // Option Graphic
            return createCheckSimulAction("SIMUL_DLG_START_GRAPHIC", "Simul", "Graphic");
        }
        if ("Redirect".equals(key)) { // Option Redirect = Trace standard
            return createCheckSimulAction("SIMUL_DLG_START_TRACE", "Simul", "Redirect");
        }
        if ("Histo".equals(key)) { // Option Histo (Petri 1.0, PDoc)
            return createCheckSimulAction("SIMUL_DLG_START_HISTO", "Simul", "Histo");
        }
        if ("IsConstantDelay".equals(key)) { // Option Delai non constant
            return new OptionSimulActionAutoForwardCfg();
        }
        // PrepareFire keys are matched by their suffix; a PrepareFire key with none of the three
        // suffixes falls through the remaining tests and yields null.
        if (key.startsWith("PrepareFire")) { // Preparation du franchissement
            if (key.endsWith(MocaOptions.PrepareFireSol.AUTO.name())) {
                return new OptionSimulActionFireSolPredefines(MocaOptions.PrepareFireSol.AUTO);
            }
            if (key.endsWith(MocaOptions.PrepareFireSol.MANUAL.name())) {
                return new OptionSimulActionFireSolPredefines(MocaOptions.PrepareFireSol.MANUAL);
            }
            if (key.endsWith(MocaOptions.PrepareFireSol.PREDEFINED.name())) {
                return new OptionSimulActionFireSolPredefines(MocaOptions.PrepareFireSol.PREDEFINED);
            }
        }
        if ("AutoFireTransSupSimul".equals(key)) { // Franchissement automatique
            return createCheckSimulAction("OPTION_SIMUL_AUTOMATIC_FIRE_TRANS", "Simul", "AutoFireTransSupSimul");
        }
        return null;
    }

    /** Cree une action associee a une option de type boolean */
    protected OptionSimulActionBool createCheckSimulAction(String keyName, String key, String id) {
        return new OptionSimulActionBool(keyName, key, id);
    }

    /**
     * Needs the options popup to exist already, which is the case while getPopupMenuOptions is
     * building it.
     */
    public void createOptionAction(String key) {
        assert (key != null);
        assert (_popupMenuOptions != null);
        OptionSimulAction action = createActions(key);
        // An unknown key is logged and skipped; with assertions enabled the assert fails first.
        if (action == null) {
            Loggeur.log(Level.WARNING, "unknown action key " + key);
            assert (action != null);
            return;
        }
        // The action is tracked both for option refresh and for language refresh each time the
        // popup is shown.
        _optionsActions.add(action);
        _lggChangeListeners.add(action);
        try {
            // A failure to add the item is logged, but the action stays tracked.
            action.addTo(_popupMenuOptions);
        } catch (GrifUIException e) {
            Loggeur.log(e);
        }
    }

    /**
     * Same precondition as createOptionAction: the options popup must already exist.
     */
    public void createOptionSeparator() {
        assert (_popupMenuOptions != null);
        _popupMenuOptions.addSeparator();
    }

    public void createOptionMenu(String key) {
        assert (key != null);
        assert (_popupMenuOptions != null);
        CvtJMenu menu = null;
        try {
            // Only PrepareFire is handled: the three solution modes become check items in one
            // ButtonGroup, so selecting one clears the other two.
            if ("PrepareFire".equals(key)) {
                // Preparation du franchissement : choix exclusif
                OptionSimulAction a1, a2, a3;
                a1 = createActions("PrepareFire_" + MocaOptions.PrepareFireSol.AUTO.name());
                a2 = createActions("PrepareFire_" + MocaOptions.PrepareFireSol.MANUAL.name());
                a3 = createActions("PrepareFire_" + MocaOptions.PrepareFireSol.PREDEFINED.name());
                menu = new CvtJMenu("OPTION_SIMUL_PREPARE_FIRE");
                JCheckBoxMenuItem item1, item2, item3;
                item1 = (JCheckBoxMenuItem) a1.addTo(menu);
                item2 = (JCheckBoxMenuItem) a2.addTo(menu);
                item3 = (JCheckBoxMenuItem) a3.addTo(menu);
                // The three actions are refreshed from options with the popup; only the submenu,
                // not each action, is added for language refresh.
                _optionsActions.add(a1);
                _optionsActions.add(a2);
                _optionsActions.add(a3);
                ButtonGroup group = new ButtonGroup();
                group.add(item1);
                group.add(item2);
                group.add(item3);
            }
        } catch (GrifUIException e) {
            Loggeur.log(e);
        }
        // For any other key, or when adding an item failed, menu is still null and the assert
        // fails when assertions are enabled.
        assert (menu != null);
        _lggChangeListeners.add(menu);
        _popupMenuOptions.add(menu);
    }

//	---------------------------------------------------------------------------
    JPopupMenu _popupMenuOptions = null;
    /**
     * Actions whose state is reloaded from the document options each time the options popup is
     * requested.
     */
    private final List<OptionSimulAction> _optionsActions = new ArrayList<>();

    /**
     * Items whose texts are refreshed each time the options popup is requested.
     */
    private final List<LanguageChangeListener> _lggChangeListeners = new ArrayList<>();

    protected JPopupMenu getPopupMenuOptions() {
        // The popup is built once, from the simulator current at the first call; if there is none
        // then, it stays empty on later calls.
        if (_popupMenuOptions == null) {
            _popupMenuOptions = new JPopupMenu();
            if (_simul != null) {
                ((PDoc) _simul.getDoc()).defineSimulBooleanOptions(this);
            }
            _popupMenuOptions.pack();
        }
        // Texts are refreshed and then option states reloaded on every request, so the popup
        // reflects changes made since it was last shown.
        for (LanguageChangeListener action : _lggChangeListeners) {
            action.refreshUI();
        }
        for (OptionSimulAction action : _optionsActions) {
            action.refreshFromOption();
        }
        return _popupMenuOptions;
    }
}
