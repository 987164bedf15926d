package Petro.Simul.Data;

import Cvt.Logical.Logical;

import Petri12.Doc.QNetManager;

import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Export.Blocs.OExpLogBlocRessourceTeam;
import Petro.Export.OExportUtils;

/**
 * Simulated repair team: the requests of the components, the members at work and the availability
 * of the team.
 */
public class SimDataOLogBlocRessourceTeam extends SimData {

	private final Logical _ask;
	private final Logical _in;
	private final Logical _available;

	public SimDataOLogBlocRessourceTeam(final QNetManager qMng, final OLogBlocRessourceTeam team) {
		super(qMng, team);
		_ask = watchVar(OExportUtils.getVarNameFromRdp(team, "Team_Ask"));
		_in = watchVar(OExportUtils.getVarNameFromRdp(team, "Team_in"));
		// Available uses the exporter's constant, so the watched name stays the same as the
		// exported one. Ask and In are written out here as literals instead.
		_available = watchVar(OExportUtils.getVarNameFromRdp(team, OExpLogBlocRessourceTeam.VAR_AVAILABLE));
	}

	public boolean hasAsk() {
		return _ask != null;
	}

	/** The requests of the components waiting for the team. */
	public double getAsk() {
		return getDouble(_ask);
	}

	public boolean hasIn() {
		return _in != null;
	}

	/** The members of the team at work. */
	public double getIn() {
		return getDouble(_in);
	}

	public boolean hasAvailable() {
		return _available != null;
	}

	public boolean getAvailable() {
		// This reads the variable even when it is not watched. Check hasAvailable first.
		return getBoolean(_available);
	}
}
