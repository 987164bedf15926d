package Petro.Simul.Data;

import Cvt.Logical.Logical;

import Petri12.Doc.QNetManager;

import Petro.Doc.OComponentWithUtilities;

/**
 * Simulated conditions of the utilities of a component: the utilities needed to run (K) and to
 * produce (P) are available, and the demand of utilities (Duc).
 */
public class SimDataOComponentWithUtilities extends SimData {

	private final Logical _condK;
	private final Logical _condP;
	private final Logical _duc;

	public SimDataOComponentWithUtilities(final QNetManager qMng, final OComponentWithUtilities comp) {
		super(qMng, (Logical) comp);
		// The K condition, the P condition and Duc are watched one by one, so each can be absent
		// without the others.
		_condK = watchVar(comp.getVarNameConditionUtilitiesK());
		_condP = watchVar(comp.getVarNameConditionUtilitiesP());
		_duc = watchVar(comp.getVarNameDuc());
	}

	public boolean hasConditionUtilitiesK() {
		return _condK != null;
	}

	public boolean getConditionUtilitiesK() {
		return getBoolean(_condK);
	}

	public boolean hasConditionUtilitiesP() {
		return _condP != null;
	}

	public boolean getConditionUtilitiesP() {
		return getBoolean(_condP);
	}

	public boolean hasDuc() {
		return _duc != null;
	}

	public boolean getDuc() {
		// Duc is read as a boolean, not as a quantity.
		return getBoolean(_duc);
	}
}
