package Petro.Export.Blocs;

import Cvt.Graphic.Page;
import Cvt.Logical.DataManager;

import Petri12.Doc.QNetManager;
import Petri12.QDoc;

import Petro.Doc.Blocs.OLogBlocRessourceSpare;
import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithRdp;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExpLogBlocWithRdp;

import Util.Exception.GrifException;

/**
 * Exporter of a stock of spare parts: its prototype manages the stock (parts taken by the
 * equipments, supplies) and is configured by the initial stock, the costs and the way of supplying
 * the stock (none, calendar, on demand, on minimum stock).
 */
public class OExpLogBlocRessourceSpare extends OExpLogBlocWithRdp implements OExpLogBlocWithStatistic {

	private static final String[] MODEL_PROPERTIES = { OLogBlocRessourceSpare.PROPERTY_INIT_STOCK, OLogBlocRessourceSpare.PROPERTY_COST,
			OLogBlocRessourceSpare.PROPERTY_STORAGE_COST, OLogBlocRessourceSpare.PROPERTY_ASK_SUPPLY, OLogBlocRessourceSpare.PROPERTY_MIN_PARTS,
			OLogBlocRessourceSpare.PROPERTY_SUPPLY_DELAY, OLogBlocRessourceSpare.PROPERTY_SUPPLY_PERIOD_TAU,
			OLogBlocRessourceSpare.PROPERTY_SUPPLY_PERIOD_THETA, OLogBlocRessourceSpare.PROPERTY_ONSTOCK_MINPARTS,
			OLogBlocRessourceSpare.PROPERTY_ONSTOCK_DELAY, OLogBlocRessourceSpare.PROPERTY_ONSTOCK_SPARE };

	/** A stock of spare parts has no flow. */
	@Override
	public void createVar(final DataManager dstMng, final OComponentExportPetri12.ExportMode mode, final OComponent src, final Page pageSupervisor) {
	}

	@Override
	public void configureRdp(final QDoc docDst, final OComponentExportPetri12.ExportMode mode, final OComponentWithRdp comp, final Page dstPage,
			final OLogBlocRessourceTeam team, final OLogBlocRessourceSpare spare, final boolean contributionToLosses, final boolean withSupervisor)
			throws GrifException {
		OExpLogBlocWithStatistic.PropertiesExporter.assignProperties((QNetManager) docDst.getLogicalManager(), comp, MODEL_PROPERTIES);
	}

	@Override
	public void configureForStats(final QDoc dstDoc, final OComponentWithRdp comp) throws GrifException {
		configureForStatsOnStateVars(dstDoc, comp);
	}
}
