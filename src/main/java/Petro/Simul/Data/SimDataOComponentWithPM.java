package Petro.Simul.Data;

import Cvt.Logical.Logical;

import Petri12.Doc.QNetManager;

import Petro.Doc.OComponentWithPM;
import Petro.Export.OPeriodsExport;

/**
 * Simulated requests of preventive maintenance of a component (see {@link OPeriodsExport}): a
 * maintenance is asked, with its duration, type and cost.
 */
public class SimDataOComponentWithPM extends SimData {

	private final Logical _ask;
	private final Logical _duration;
	private final Logical _type;
	private final Logical _cost;

	public SimDataOComponentWithPM(final QNetManager qMng, final OComponentWithPM comp) {
		super(qMng, (Logical) comp);
		// The variable names come from the periods exporter, so they match the names written into
		// the exported network.
		_ask = watchVar(OPeriodsExport.getVarNamePMAsk(comp));
		_duration = watchVar(OPeriodsExport.getVarNamePMDuration(comp));
		_type = watchVar(OPeriodsExport.getVarNamePMType(comp));
		_cost = watchVar(OPeriodsExport.getVarNamePMCost(comp));
	}

	public boolean hasPMAsk() {
		return _ask != null;
	}

	/** True while a maintenance is asked and not yet taken into account by the model. */
	public boolean getPMAsk() {
		// This reads the variable even when it is not watched. Check hasPMAsk first.
		return getBoolean(_ask);
	}

	public boolean hasPMDuration() {
		return _duration != null;
	}

	public double getPMDuration() {
		return getDouble(_duration);
	}

	public boolean hasPMType() {
		return _type != null;
	}

	public int getPMType() {
		// The type is returned as the raw int of the model, without being mapped.
		return getInt(_type);
	}

	public boolean hasPMCost() {
		return _cost != null;
	}

	public double getPMCost() {
		return getDouble(_cost);
	}
}
