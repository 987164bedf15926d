/*
 * Holds the network variables giving the conditions to repair a component after each failure kind,
 * each looked up by the name the component gives, variable first, then constant. A null name or
 * one the export did not create leaves the field null and its has method false. Get methods read a
 * non-zero value as true.
 */
package Petro.Simul.Data;

import Cvt.Logical.Logical;

import Petri12.Doc.QNetManager;

import Petro.Doc.OComponentWithConditionsToRepair;

/**
 * Simulated conditions to repair a component: after a failure to start (FTS), a degraded (D), a
 * critical (C) or an additional (A) failure.
 */
public class SimDataOComponentWithConditionsToRepear extends SimData {

	private final Logical _fts;
	private final Logical _d;
	private final Logical _c;
	private final Logical _a;

	public SimDataOComponentWithConditionsToRepear(final QNetManager qMng, final OComponentWithConditionsToRepair comp) {
		super(qMng, (Logical) comp);
		_fts = watchVar(comp.getVarNameConditionToRepearFTS());
		_d = watchVar(comp.getVarNameConditionToRepearD());
		_c = watchVar(comp.getVarNameConditionToRepearC());
		_a = watchVar(comp.getVarNameConditionToRepearA());
	}

	public boolean hasConditionToRepearFTS() {
		return _fts != null;
	}

	/**
	 * False both when the variable has no value and when it is absent, so check the has method
	 * first.
	 */
	public boolean getConditionToRepearFTS() {
		return getBoolean(_fts);
	}

	public boolean hasConditionToRepearD() {
		return _d != null;
	}

	public boolean getConditionToRepearD() {
		return getBoolean(_d);
	}

	public boolean hasConditionToRepearC() {
		return _c != null;
	}

	public boolean getConditionToRepearC() {
		return getBoolean(_c);
	}

	public boolean hasConditionToRepearA() {
		return _a != null;
	}

	public boolean getConditionToRepearA() {
		return getBoolean(_a);
	}
}
