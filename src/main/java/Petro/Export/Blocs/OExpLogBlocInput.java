package Petro.Export.Blocs;

import Cvt.Graphic.Page;
import Cvt.Logical.DataManager;

import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;
import Petro.Export.OComponentBlocExportPetri12;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.Strategy.StrategyFactory;

import Util.Exception.GrifException;

/**
 * Exporter of the inputs of the networks (process and utility inputs): the variables of the flows
 * are created by the strategy registered for the way of exporting (see StrategyFactory); nothing
 * is created when none is registered.
 */
public class OExpLogBlocInput extends OComponentBlocExportPetri12 {

	@Override
	public void createVar(final DataManager qMng, final OComponentExportPetri12.ExportMode mode, final OComponent comp, final Page pageSupervisor)
			throws GrifException {
		// The strategy is looked up at each call for this exporter and the way of exporting. With
		// none registered, the input gets no flow variables and no error is raised.
		final OComponentExportPetri12 exporter = StrategyFactory.getInstance().getExporter(this, mode);
		if (exporter != null)
			exporter.createVar(qMng, mode, comp, pageSupervisor);
	}

	@Override
	public void optimFlowPropagation(final DataManager qMng, final OComponentExportPetri12.ExportMode mode, final OComponentWithFlow comp, final long[] flowFlags) {
		// This uses the same lookup as createVar. Without a strategy the flow flags are left
		// untouched.
		final OComponentExportPetri12 exporter = StrategyFactory.getInstance().getExporter(this, mode);
		if (exporter != null)
			exporter.optimFlowPropagation(qMng, mode, comp, flowFlags);
	}
}
