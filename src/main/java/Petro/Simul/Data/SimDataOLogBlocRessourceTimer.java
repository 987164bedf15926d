/*
 * Exposes a timer's simulated state as an int and its elapsed time as a double, both looked up
 * once in the constructor.
 */
package Petro.Simul.Data;

import Cvt.Logical.Logical;

import Petri12.Doc.QNetManager;

import Petro.Doc.Blocs.OLogBlocRessourceTimer;

/**
 * Simulated timer: its state and the time elapsed since it started.
 */
public class SimDataOLogBlocRessourceTimer extends SimData {

	private final Logical _state;
	private final Logical _elapsed;

	public SimDataOLogBlocRessourceTimer(final QNetManager qMng, final OLogBlocRessourceTimer timer) {
		super(qMng, timer);
		// Both variables are resolved from names the timer itself gives; either may be null, which
		// hasState and hasElapsed report.
		_state = watchVar(timer.getVarNameState());
		_elapsed = watchVar(timer.getVarNameElapsed());
	}

	public boolean hasState() {
		return _state != null;
	}

	public int getState() {
		return getInt(_state);
	}

	public boolean hasElapsed() {
		return _elapsed != null;
	}

	public double getElapsed() {
		return getDouble(_elapsed);
	}
}
