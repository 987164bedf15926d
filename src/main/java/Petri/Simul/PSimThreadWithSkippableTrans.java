package Petri.Simul;

import Moca.MocaLoopSimulationException;

import Petri.Doc.PLogTrans;
import Petri.Doc.PSimTransition;
import Petri.Doc.PSimUtils;
import Petri.Doc.PSimulator;

import com.total.moca.MocaException;

import java.util.ArrayList;

/**
 * <p>Description : classe de base d'un thread de simulation
 * tient compte des supervisors et elements instantane
 * stoppe si plus rien a tirer (sauf loops)
 */
public abstract class PSimThreadWithSkippableTrans extends PSimThread {

        boolean _optRun = false;
        boolean _optAutoFireSupervisor = true;
        long _optMaxLoop = 0;
	ArrayList<PSimTransition> _loops;

        protected PSimThreadWithSkippableTrans(PSimulator sim) {
            super(sim);

            _optRun = ((Boolean)_doc.getDocOptions().getProperty("Simul","Run")).booleanValue();
            _optMaxLoop = ((Long)_doc.getDocOptions().getProperty("Simul","Loop")).longValue();
                        _optAutoFireSupervisor = _doc.getDocOptions().isProperty("Simul","AutoFireTransSupSimul");

                        // si c'est miniscule faut faire 1 seul
                        if (_optMaxLoop < 1) { _optMaxLoop = 1; _optRun = false; }

                        _loops = new ArrayList<PSimTransition>();
                }

                public void setAutoFireInstantaneous(boolean more) {
                        _optRun = more;
                }

                public void setAutoFireSupervisor(boolean more) {
                _optAutoFireSupervisor = more;
        }

                protected void initialise() {
                        // The progress range is 3*Loop. It starts at Loop/2, and each firing sets
                        // it to Loop + 2*count, so the Loop-th firing reaches the maximum. With
                        // Loop = 10, it starts at 5, the first firing gives 12 and the tenth gives
                        // 30.
                        _controler.setMaximumProgress(_optMaxLoop * 3);
            _controler.setCurrentProgress(_optMaxLoop / 2);
                }

        // renvoie vrai s'il ne reste aucune transition a tirer automatiquement
                protected boolean isFinishSkippable() {
                        // Not finished while an instantaneous transition is pending (when that
                        // firing is enabled). Also not finished while the scheduler head is forced
                        // instantaneous (when supervisor firing is enabled).
                        if (_optRun)
                {
                        // la liste des instantannés est elle non vide
                        int idxTr = _sim.getMocaSimulator().nextInstantaneousTr();
                        if (idxTr >= 0)
                                return (false);
                }
                        if (_optAutoFireSupervisor) {
                                PLogTrans logTr = _sim.getNextTransInSheduler();
                                if (PSimUtils.isTransInstantaneousForced(logTr))
                                        return (false);
                        }

                        return (true);
                }

        protected void playOneSkippable() throws MocaException {
                // la liste des instantané est elle non vide
            int idxTr = _sim.getMocaSimulator().nextInstantaneousTr();
            PLogTrans logTr = null;

            // A pending instantaneous transition is fired before the scheduler head.
            if ( _optRun && (idxTr >= 0) ) {
                // recupere le numero moca
                logTr = _sim.getTransAt(idxTr);
            } else if (_optAutoFireSupervisor) {
                        logTr = _sim.getNextTransInSheduler();
                        assert(PSimUtils.isTransInstantaneousForced(logTr));
            }

            // cree une PSimTransition
            PSimTransition simTr = _sim.createSimTransition(logTr).setUser(false);
            // tire la transition
            if (!_sim.fireTransition(simTr, true)) {
                // arret car rien a tirer
                requestStop();
                return;
            }

            // ajoute la transition dans la liste des transitions tiré
            _loops.add(simTr);
            _controler.setCurrentProgress(_optMaxLoop + 2 * _loops.size());

            if (_loops.size() >= _optMaxLoop) {
                    // panique on va s'arreter
                requestStop();
                throw new MocaLoopSimulationException(_loops);
            }
        }
}
