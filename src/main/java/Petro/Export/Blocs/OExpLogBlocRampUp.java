/*
 * Exports a ramp up bloc to the Petri12 network in steps: createVar adds the bloc's variables,
 * optimFlowPropagation passes on the flow flags, configureRdp sets the prototype data from the
 * bloc's delay properties, and configureForStats hooks the statistics. Flow work goes to the
 * strategy that StrategyFactory registers for the export mode; without one, the flow variables and
 * the propagation are skipped while the other steps still run.
 */
package Petro.Export.Blocs;

import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;

import Petri12.Doc.QNetManager;
import Petri12.QDoc;

import Petro.Doc.Blocs.OLogBlocRampUp;
import Petro.Doc.Blocs.OLogBlocRessourceSpare;
import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithConditionsToRun;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OComponentWithRdp;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExpLogBlocWithRdp;
import Petro.Export.Strategy.StrategyFactory;

import Util.Exception.GrifException;

/**
 * Exporter of a ramp up bloc: its flows are computed by the strategy of the way of exporting (as
 * for the equipments), and its prototype (warm and cold start, preservation) is configured by the
 * delays of the bloc.
 */
public class OExpLogBlocRampUp extends OExpLogBlocWithRdp implements OExpLogBlocWithStatistic {

	/** Properties of the bloc defining the data of the same name of its model. */
	private static final String[] MODEL_PROPERTIES = { OLogBlocRampUp.PROP_DELAY_BEFORE_RAMPUP, OLogBlocRampUp.PROP_WITH_PRESERVATION,
			OLogBlocRampUp.PROP_DELAY_BEFORE_PRESERVATION, OLogBlocRampUp.PROP_DELAY_PRESERVATION, OLogBlocRampUp.PROP_DELAY_WARM_COLD,
			OLogBlocRampUp.PROP_DELAY_WARM, OLogBlocRampUp.PROP_DELAY_COLD };

	@Override
	public void createVar(final DataManager qMng, final OComponentExportPetri12.ExportMode mode, final OComponent comp, final Page pageSupervisor)
			throws GrifException {
		// A component with conditions to run gets a boolean variable under its condition name,
		// starting at true; it is added before the strategy creates the flow variables.
		if (comp instanceof OComponentWithConditionsToRun)
			addToManager(qMng, createVar(((OComponentWithConditionsToRun) comp).getVarNameConditionToRun(), CvtDomain.BOOL, "true"));
		// The strategy is looked up again at each call, so it always matches the mode passed in.
		final OComponentExportPetri12 exporter = StrategyFactory.getInstance().getExporter(this, mode);
		if (exporter != null)
			exporter.createVar(qMng, mode, comp, pageSupervisor);
	}

	@Override
	public void optimFlowPropagation(final DataManager qMng, final OComponentExportPetri12.ExportMode mode, final OComponentWithFlow comp, final long[] flowFlags) {
		final OComponentExportPetri12 exporter = StrategyFactory.getInstance().getExporter(this, mode);
		if (exporter != null)
			exporter.optimFlowPropagation(qMng, mode, comp, flowFlags);
	}

	/**
	 * The team, the spare, the contribution to losses and the supervisor flag are not used here;
	 * only the listed delay and preservation properties reach the model.
	 */
	@Override
	public void configureRdp(final QDoc docDst, final OComponentExportPetri12.ExportMode mode, final OComponentWithRdp comp, final Page dstPage,
			final OLogBlocRessourceTeam team, final OLogBlocRessourceSpare spare, final boolean contributionToLosses, final boolean withSupervisor)
			throws GrifException {
		// The cast needs the destination document's manager to be a QNetManager; any other manager
		// throws a ClassCastException.
		final QNetManager qMng = (QNetManager) docDst.getLogicalManager();
		OExpLogBlocWithStatistic.PropertiesExporter.assignProperties(qMng, comp, MODEL_PROPERTIES);
	}

	@Override
	public void configureForStats(final QDoc dstDoc, final OComponentWithRdp comp) throws GrifException {
		// The statistics of the bloc are built on its state variables.
		configureForStatsOnStateVars(dstDoc, comp);
	}
}
