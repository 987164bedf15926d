package Petro.Export.Blocs;

import Cvt.Graphic.Page;
import Cvt.Logical.DataManager;

import Petri12.Doc.QNetManager;
import Petri12.QDoc;

import Petro.Doc.Blocs.OLogBlocRessourceSpare;
import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithRdp;
import Petro.Doc.PetroManager;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExpLogBlocWithRdp;

import Util.Exception.GrifException;

/**
 * Exporter of a resource whose model is chosen by the user (a Petri12 file): the data of the model
 * published as properties of the resource are defined by the values given to the resource, once
 * the network is compiled (as for the generic blocs).
 */
public class OExpLogBlocRessourceGeneric extends OExpLogBlocWithRdp implements OExpLogBlocWithStatistic {

	/** A resource has no flow. */
	@Override
	public void createVar(final DataManager dstMng, final OComponentExportPetri12.ExportMode mode, final OComponent src, final Page pageSupervisor) {
	}

	/** Nothing to do before the compilation: the properties are set by configureGenerics. */
	@Override
	public void configureRdp(final QDoc docDst, final OComponentExportPetri12.ExportMode mode, final OComponentWithRdp comp, final Page dstPage,
			final OLogBlocRessourceTeam team, final OLogBlocRessourceSpare spare, final boolean contributionToLosses, final boolean withSupervisor) {
	}

	/**
	 * This runs once the network is compiled, unlike configureRdp, because the data published by
	 * the user's model are only known then. The document of the component must have a
	 * PetroManager, or the cast fails.
	 */
	@Override
	public void configureGenerics(final QDoc docDst, final OComponentWithRdp comp, final Page dstPage) throws GrifException {
		OExpLogBlocGeneric.configureGenerics((QNetManager) docDst.getLogicalManager(), (PetroManager) comp.getDoc().getLogicalManager(), comp);
	}

	@Override
	public void configureForStats(final QDoc dstDoc, final OComponentWithRdp comp) throws GrifException {
		// Statistics come from the state variables of the user's model.
		configureForStatsOnStateVars(dstDoc, comp);
	}
}
