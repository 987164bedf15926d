package Petri.Simul;

import Petri.Doc.PSimulator;

import com.total.moca.MocaException;

/**
 * <p>Description : réalise un goInitialState avec deux possibilité
 * <dl>
 * <dt> goInitialState assuré par SimUtils et géré par le manager
 * <dd> gérer par le moteur spécifique (ajoute les transitions associées)
 * </dl>
 */
public class PSimThreadGoInitialState extends PSimThreadWithSkippableTrans {


        /**
         * With withoutFirst true both flags start set. The reset step is skipped, only skippable
         * transitions are played, and the very first refresh already fires forward.
         */
        boolean _firstAction = false;
        boolean _firstUpdate = false;
    String _newInitialSeed = null;

        public PSimThreadGoInitialState(PSimulator sim) { this(sim, false); }
        public PSimThreadGoInitialState(PSimulator sim, boolean withoutFirst) { this(sim,withoutFirst,null); }

    public PSimThreadGoInitialState(PSimulator sim, boolean withoutFirst, String newSeed) {
        super(sim);
        _firstAction = withoutFirst;
        _firstUpdate = withoutFirst;
        _newInitialSeed = newSeed;
    }

    public boolean isFinished() {
        if (!_firstAction) return (false);

        return isFinishSkippable();
    }

    /**
     * The first step resets to the initial state, with the new seed if one was given, then steps
     * back optimistic transitions. Every later step fires one skippable transition.
     */
    protected void playOneStep() throws MocaException {
        if (!_firstAction) {
            // enleve tous les marqueurs non valide
            _sim.goInitialState(_newInitialSeed);
            // Moves progress to one third of the maximum that initialise set.
            _controler.setCurrentProgress(_optMaxLoop);
            if (_sim.traceActivated())
                _sim.doTrace("goInitialState\n");
            _firstAction = true;
            // reculle les transition optimistes
            _sim.fireSimulBackward(true);
        } else
            playOneSkippable();
    }

    protected void refreshData() throws MocaException {
        super.refreshData();

                // The first refresh does not fire forward; every later one does.
                if (!_firstUpdate)
                _firstUpdate = true;
        else
            // si on a fait un action on avance
            _sim.fireSimulForward();
    }
        
}
