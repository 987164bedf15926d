/*
 * Holds the network variables for the conditions to run, start and stop a component, each found by
 * the name the component gives and watched so that a change signals the component as changed. A
 * missing name leaves its has method false; get methods read a non-zero value as true.
 */
package Petro.Simul.Data;

import Cvt.Logical.Logical;

import Petri12.Doc.QNetManager;

import Petro.Doc.OComponentWithConditionsToRun;

/**
 * Simulated conditions to run, to start and to stop of a component.
 */
public class SimDataOComponentWithConditionsToRun extends SimData {

	private final Logical _run;
	private final Logical _start;
	private final Logical _stop;

	public SimDataOComponentWithConditionsToRun(final QNetManager qMng, final OComponentWithConditionsToRun comp) {
		super(qMng, (Logical) comp);
		_run = watchVar(comp.getVarNameConditionToRun());
		_start = watchVar(comp.getVarNameConditionToStart());
		_stop = watchVar(comp.getVarNameConditionToStop());
	}

	public boolean hasConditionToRun() {
		return _run != null;
	}

	public boolean getConditionToRun() {
		return getBoolean(_run);
	}

	public boolean hasConditionToStart() {
		return _start != null;
	}

	public boolean getConditionToStart() {
		return getBoolean(_start);
	}

	public boolean hasConditionToStop() {
		return _stop != null;
	}

	public boolean getConditionToStop() {
		return getBoolean(_stop);
	}
}
