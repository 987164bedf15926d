/*
 * Advances the simulation by firing transitions one at a time, each next one chosen by the
 * subclass through getNextTransition, until none is returned or a stop is requested. Progress is
 * reported as simulated time elapsed since construction. Firings that leave the current time
 * unchanged are collected, and when maxLoop of them follow each other the thread stops and throws
 * MocaLoopSimulationException with that list. _nextTr must be set before run, for example in
 * initialise, or isFinished is true at once.
 */
package Petri.Simul;

import Moca.MocaLoopSimulationException;

import Petri.Doc.PLogTrans;
import Petri.Doc.PSimTransition;
import Petri.Doc.PSimulator;

import com.total.moca.MocaException;

import java.util.ArrayList;

public abstract class PSimThreadGoUntil extends PSimThread {

        protected double _timeInit;
        protected PLogTrans _nextTr;

        private long _optMaxLoop = 0;
        private final ArrayList<PSimTransition> _loops;

        public PSimThreadGoUntil(PSimulator sim, boolean displayGraphic) {
            super(sim);

            _timeInit = _sim.getCurrentTime();
            _optGraphic = displayGraphic;

            _optMaxLoop = ((Long)_doc.getDocOptions().getProperty("Simul","Loop")).longValue();
            // Clamped to at least 1, so one firing that does not advance time already ends the
            // run.
            if (_optMaxLoop < 1) _optMaxLoop = 1;

            _loops = new ArrayList<PSimTransition>();
        }

        protected abstract PLogTrans getNextTransition();

        // renvoie vrai si ce n'est plus possible
        public final boolean isFinished() { if (null != _nextTr) return (false); return (true); }

        // avance jusqu'au jeton suivant
        protected final void playOneStep() throws MocaException {
                if (null != _nextTr) {
                        PSimTransition trFire = _sim.createSimTransition(_nextTr);
                        //avant le tir
                        double previousTime = _sim.getCurrentTime();
                        _sim.fireTransition(trFire, false);
                        _controler.setCurrentProgress(_sim.getCurrentTime() - _timeInit);
                        // prochaine transition
                        _nextTr = this.getNextTransition();

                        // For example with maxLoop 3, three firings in a row at the same time
                        // throw; any firing that advances time clears the list.
                        if (previousTime == _sim.getCurrentTime()) {
                                _loops.add(trFire);
                                if (_loops.size() >= _optMaxLoop) {
                                        // panique on va s'arreter
                                        requestStop();
                                        // Clearing _nextTr makes isFinished true as well as
                                        // setting the stop flag.
                                        _nextTr = null;
                                        throw new MocaLoopSimulationException(_loops);
                                }
                        } else
                                _loops.clear();
                }
        }

        /**
         * After the base refresh, the simulator also steps forward through its history.
         */
        protected void refreshData() throws MocaException {
                super.refreshData();
                _sim.fireSimulForward();
        }

}
