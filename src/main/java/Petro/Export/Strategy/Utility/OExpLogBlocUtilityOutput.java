/*
 * Exports a utility-network consumer flow by flow. K and P copy each element of the upstream
 * neighbour's tables addressed to this consumer. Dr repeats one 0/1 request in every element, and
 * Dp is a single demand value. The demand comes from the stock-network consumer's getDemand, so a
 * profile reads the same in both exports. createVar declares only the four flow variables.
 */
package Petro.Export.Strategy.Utility;

import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.Strategy.BStock.OExpLogBlocBStockUtilityOutput;

import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.List;

/**
 * Consumer of a utility network of Petro: it receives every flow of its upstream neighbour and
 * demands it as long as its demand profile (expression "Profiles", when given) is positive.
 */
public class OExpLogBlocUtilityOutput extends OExpLogBlocUtility {

	@Override
	public void createVar(DataManager dstMng, OComponentExportPetri12.ExportMode mode, OComponent src, Page pageSupervisor) throws GrifException {
		createOutputFlow(dstMng, (OComponentWithFlow) src, OComponentWithFlow.OutputFlow.K, OComponentWithFlow.OutputFlow.Dr, OComponentWithFlow.OutputFlow.P,
				OComponentWithFlow.OutputFlow.Dp);
	}

	@Override
	public void createK(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		// Element i of the upstream K fills element i; this consumer's table is named with a null
		// downstream neighbour.
		List<FormatLogicals> vect = new ArrayList<>();
		for (int i = 0; i < src.getFlowSize(); i++)
			vect.add(new FormatLogicals(getTabVar(amont.getVarNameK(src), i)));
		createTabFlow(dstMng, src.getVarNameK(null), vect);
	}

	@Override
	public void createP(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		List<FormatLogicals> vect = new ArrayList<>();
		for (int i = 0; i < src.getFlowSize(); i++)
			vect.add(new FormatLogicals(getTabVar(amont.getVarNameP(src), i)));
		createTabFlow(dstMng, src.getVarNameP(null), vect);
	}

	@Override
	public void createDr(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		// The request is built once and copied into every element, so all flows are requested or
		// none are; with profile p each element tests (p) > 0.
		String demand = ite(OExpLogBlocBStockUtilityOutput.getDemand(src) + " > 0", "1", "0");
		List<FormatLogicals> vect = new ArrayList<>();
		for (int i = 0; i < src.getFlowSize(); i++)
			vect.add(new FormatLogicals(demand));
		createTabFlow(dstMng, src.getVarNameDr(amont), vect);
	}

	@Override
	public void createDp(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		// Dp stays one float holding the demand itself, not one value per flow.
		Logical log = createVar(src.getVarNameDp(amont), CvtDomain.FLOAT, OExpLogBlocBStockUtilityOutput.getDemand(src));
		addToManager(dstMng, log);
	}
}
