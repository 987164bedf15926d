package Petro.Export.Blocs;

import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petri12.Doc.QLogVar;
import Petri12.Doc.QNetManager;
import Petri12.QDoc;

import Petro.Doc.Blocs.OLogBlocRessourceSpare;
import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithRdp;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExpLogBlocWithRdp;

import Util.Bean.CvtBool;
import Util.Exception.GrifException;

/**
 * Exporter of a stock of spare parts: its prototype manages the stock (parts taken by the
 * equipments, supplies) and is configured by the initial stock, the costs and the way of supplying
 * the stock (none, calendar, on demand, from another stock at a minimum stock).
 */
public class OExpLogBlocRessourceSpare extends OExpLogBlocWithRdp implements OExpLogBlocWithStatistic {

	/**
	 * Every supply property is assigned, whatever supply type is chosen.
	 */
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
		// The properties are assigned first. The link to the source stock follows, and only for
		// the on-stock supply.
		final QNetManager qMng = (QNetManager) docDst.getLogicalManager();
		OExpLogBlocWithStatistic.PropertiesExporter.assignProperties(qMng, comp, MODEL_PROPERTIES);
		// supplied from another stock: the model takes its parts there as a component does
		if (((Logical) comp).getProperty(OLogBlocRessourceSpare.PROPERTY_ASK_SUPPLY) != OLogBlocRessourceSpare.SupplyType.ONSTOCK)
			return;
		// With no source, or a source that is not a spare stock, no link is made and no error is
		// raised.
		final FormatLogicals fl = ((Logical) comp).getFLProperty(OLogBlocRessourceSpare.PROPERTY_ONSTOCK_SPARE);
		final Logical source = fl == null ? null : fl.getFirstLogical();
		if (source instanceof OLogBlocRessourceSpare)
			assignSpareParts(qMng, (Logical) comp, (OLogBlocRessourceSpare) source, "Source_stock_r", "Source_stock_p", "Source_waiting_comp");
	}

	@Override
	public void configureForStats(final QDoc dstDoc, final OComponentWithRdp comp) throws GrifException {
		configureForStatsOnStateVars(dstDoc, comp);
		// results of the stock: the parts in stock and the equipments waiting for a part
		observeRessource(dstDoc, (Logical) comp, "Spare_stock_r", "Stock");
		observeRessource(dstDoc, (Logical) comp, "Spare_waiting_comp", "Waiting");
	}

	/**
	 * Observed result "&lt;resource&gt;_&lt;value&gt;" (value: Used, Available, Stock or Waiting, the names
	 * read by the computation, CATargetRessources) defined by the variable rdpVar of the model of
	 * the resource; nothing when the model has no such variable. Its value (statistic 1) and its
	 * mean value (statistic 2) are computed at the times of the computation, the last one ending the
	 * simulation.
	 */
	static void observeRessource(final QDoc dstDoc, final Logical res, final String rdpVar, final String value) {
		final QNetManager qMng = (QNetManager) dstDoc.getLogicalManager();
		final String src = getVarNameFromRdp(res, rdpVar);
		final String name = res.getExport() + "_" + value;
		// Nothing is created when the model lacks the source variable. Nothing is created either
		// when the result already exists, so a second call adds no duplicate. For a resource
		// exported as P1 with value Used, the result is P1_Used.
		if (qMng.findByName(100, src) == null || qMng.findByName(100, name) != null)
			return;
		// The result is a float variable defined by the model variable itself. Only statistics 1
		// and 2 are switched on.
		final QLogVar var = (QLogVar) createVar(name, CvtDomain.FLOAT, src);
		var.setProperty("TS1", new CvtBool(true));
		var.setProperty("TS2", new CvtBool(true));
		var.setProperty("TS3", new CvtBool(false));
		var.setProperty("TS4", new CvtBool(false));
		var.setProperty("TS5", new CvtBool(false));
		var.setProperty("TS6", new CvtBool(false));
		var.setProperty("TS7", new CvtBool(false));
		var.setProperty("DefTime", new CvtBool(true));
		var.setProperty("Observed", new CvtBool(true));
		addToManager(qMng, var);
	}
}
