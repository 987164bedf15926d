/*
 * Runs a simulation continuously on its own thread while a controller window lets the user pause,
 * resume or stop it. run calls initialise, shows the controller, then runAction calls playOneStep
 * until isFinished is true or a stop is requested, refreshing the view after each step and pacing
 * steps when graphic display is on. Subclasses supply initialise, isFinished and playOneStep; the
 * stop and suspend flags are set through the controller and polled by the loop. A simulation loop
 * error opens a shared loop dialog and any other simulation error is traced, both on the event
 * thread.
 */
package Petri.Simul;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Option.OptionsTools;

import Moca.MocaLoopSimulationException;

import Petri.Doc.PLogTrans;
import Petri.Doc.PSimulator;

import Util.Action.ActionControler;
import Util.Action.ActionPausable;
import Util.Action.ActionStoppable;
import Util.Bean.CvtNumber;

import com.total.moca.MocaException;

import java.awt.Cursor;
import java.awt.EventQueue;

/**
 * <p>Description : lance une simulation continue. Il y a une interface graphique
 * qui permet de controler le processus. 
  */
public abstract class PSimThread extends Thread implements ActionStoppable, ActionPausable {

        /**
         * Polling granularity in milliseconds, both while suspended and inside sleepCheckingStop.
         */
        private static final int SLEEP_DURATION_MILLI = 250;

        protected ActionControler _controler;
        protected PSimulator _sim;
        protected Document _doc;

        protected boolean _optGraphic;
        protected long _optGraphicDelay;
        protected boolean _constantInterval;
        protected double _accelerationCoef;
        boolean _requestStop = false;
        boolean _requestSuspend = false;

        /**
         * The option casts require "Graphic" to be stored as a Boolean and "Delay" as a Long.
         */
        protected PSimThread(PSimulator sim) {
            _sim = sim;
            _doc = _sim.getDoc();
            _controler = _doc.getAppl().createControlerAction();

            OptionsTools opts = _doc.getDocOptions();

            // option graphique
            _optGraphic = ((Boolean)opts.getProperty("Simul","Graphic")).booleanValue();

            // option sur les delais entre etapes de la simulation
            _constantInterval = opts.isProperty("Simul", "IsConstantDelay");
            // accélération réduction du temps
            _accelerationCoef = opts.getFloatProperty("Simul", "DelayAccCoeff");
            // intervalle en milli seconde
            _optGraphicDelay = ((Long)opts.getProperty("Simul","Delay")).longValue();
        }

        public void requestStop() { _requestStop = true; }
        public void requestSuspend() { _requestSuspend = true; }
        public void requestResume() { _requestSuspend = false; }

        public String getActionName() { return "Simul action"; }
        public boolean isVisible() {return false; }

        public PSimulator getSimulator() { return _sim; }

        // joue la simulation pas a pas jusqu'a la fin ou l'arret
            protected final void runAction() throws MocaException, InterruptedException {
                while (!isFinished() && !_requestStop) {
                        if (_requestSuspend)
                        {
                                // While suspended no step is played; the loop only wakes every 250
                                // ms to recheck the flags.
                                sleep(SLEEP_DURATION_MILLI);
                        }
                        else
                        {
                                // Taken before the step so that step and refresh time count
                                // against the delay.
                                long start = System.currentTimeMillis();

                                // joue un pas de simulation
                                playOneStep();

                                if (_optGraphic) {
                                        refreshData();

                                        // delai calcule d'apres la date de la prochaine transition
                                        if (!_constantInterval) {
                                                // Without constant interval, the wait is the time
                                                // until the next firing, clamped at zero, converted
                                                // from hours to milliseconds and divided by the
                                                // acceleration coefficient; for example 0.5 h ahead
                                                // with a coefficient of 3600 gives 1800000 / 3600 =
                                                // 500 ms.
                                                double nextDelayInhours = Math.max(getNextTransitionFiringTime() - _sim.getCurrentTime(), 0.);
                                                Double userDelayInmilliSec = (nextDelayInhours * 3600 * 1000) / _accelerationCoef ;
                                                // nouveau intervalle en millisecond
                                                _optGraphicDelay = userDelayInmilliSec.longValue();
                                        }

                                        // Only the remaining part of the delay is slept; a step
                                        // slower than the delay is followed by no wait at all.
                                        long duration = System.currentTimeMillis() - start;
                                        if (duration < _optGraphicDelay)
                                          sleepCheckingStop(_optGraphicDelay - duration);
                                }
                        }
                }

                // rafraichit les donnees si pas fait par graphique
                if (!_optGraphic)
                        refreshData();
        }

        /**
         * Sleeps in 250 ms slices so a stop or suspend is noticed quickly; for example 600 ms
         * gives two slices then 100 ms. After a break the remainder sleep still runs.
         */
        private void sleepCheckingStop(long durationMilli) throws InterruptedException {
                // travaille par tranche en arretant si besoin
                long nbSleep = durationMilli / SLEEP_DURATION_MILLI;
                for(int i=0;i<nbSleep;i++)
                {
                        sleep(SLEEP_DURATION_MILLI);
                        if (_requestStop || _requestSuspend)
                        {
                                break;
                        }
                }
                sleep(durationMilli % SLEEP_DURATION_MILLI);
        }

        /**
         * Returns 0 when the scheduler is empty or the transition has no "Moca.Idx" property,
         * which makes the delay computed in runAction clamp to 0.
         */
        protected double getNextTransitionFiringTime() {
                // recupere le premier element de l'echeancier
                PLogTrans tr = _sim.getTransAtInSheduler(0);
                if (tr != null) {
                    CvtNumber idx = (CvtNumber)tr.getProperty("Moca.Idx");
                    if (idx == null)
                            return 0.;

                    return (_sim.getMocaSimulator().getTrFiringTime((int)idx.Long()));
                }
                return (0.);
        }

        // on va executer les actions dans un thread independant
        public final void run() {
                // initialise runs before isFinished because subclasses may set up the state that
                // isFinished reads.
                initialise();
                if (isFinished()) {
                        // rien a faire
                        return;
                }

                // le controleur s'affiche
                try {
                        // The controller must know this thread before it becomes visible, so that
                        // its pause and stop controls act on it.
                        _controler.setControlable(this);
                        _controler.setVisible(true);
                    try {
                            runAction();
                        } catch (InterruptedException e) {
                                // An interruption is only printed; control then reaches the final
                                // refresh as after a normal end.
                                e.printStackTrace();
                                _optGraphic = false;
                        } finally {
                            // The last refresh happens even after a failure; its own MocaException
                            // is swallowed so it cannot replace the error thrown by runAction.
                            try {
                                refreshData();
                            } catch (MocaException refreshError) {
                                // le rafraichissement final ne masque pas l'erreur de simulation
                            }
                    }
                } catch (final MocaLoopSimulationException loopError) {
                        // This code runs on the worker thread, so the dialog is created and shown
                        // on the Swing event thread.
                        EventQueue.invokeLater(
                                                new Runnable() {
                                        public void run() {
                                                BoxLoops box = getDlgLoop();
                                                box.setList(loopError.getLoop());
                                                box.DoModal();
                                        }
                                });
                } catch (final MocaException mocaError) {
                        EventQueue.invokeLater(
                                                new Runnable() {
                                        public void run() {
                                                // affiche l'exception
                                                _sim.getMng().traceMocaException(mocaError);
                                        }
                                });
                } finally {
                    // enleve le controler
                    _controler.setVisible(false);
                    // Runs after every outcome, so the controller is hidden and the cursor reset
                    // even after an error.
                    _doc.getAppl().setApplCursor(Cursor.DEFAULT_CURSOR);
                }
        }

        // rafraichie la vue
        protected void refreshData() throws MocaException {
                // The scheduler is brought up to date before the view is redrawn from it.
                _sim.updateScheduler();
                _sim.updateViewAfterFireOrBack();
        }

        protected abstract void initialise();
        public abstract boolean isFinished();
        protected abstract void playOneStep() throws MocaException;

        /////////////
        // interface ActionResultable
        public boolean isLaunched() {return (true);}
        public boolean isResultOK() {return (true);}
        public boolean isStopped() {return (_requestStop);}

        /////////////
        // interface ActionPausable
        public boolean isSuspendable() { return true; }
        /**
         * Starts the thread, which calls run; as with any Thread, a second call throws
         * IllegalThreadStateException.
         */
        public void launchAction() { start(); }
        public boolean isSuspended() {return (_requestSuspend); }

        /**
         * Loop dialog shared by all simulation threads, along with the application refresh code it
         * was built under.
         */
        protected static BoxLoops _dlgLoop = null;
        protected static int _codeRefresh = -1;

        protected static BoxLoops getDlgLoop() {
                // Rebuilt when none exists or when the application refresh code has changed since
                // it was created.
                if ((null == _dlgLoop) || (Appl.getAppl().getCodeRefresh() != _codeRefresh)) {
                        _dlgLoop = new BoxLoops(Appl.getAppl().getFrame());
                        _codeRefresh = Appl.getAppl().getCodeRefresh();
                }

                return _dlgLoop;

        }
}
