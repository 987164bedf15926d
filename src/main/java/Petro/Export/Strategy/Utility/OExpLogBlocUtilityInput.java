/*
 * Exports a utility-network input flow by flow. Each element of K and P holds the same
 * availability expression. That expression comes from the stock-network input, so both exports
 * agree on when the linked process source supplies the utility. Dr copies the downstream requests
 * element by element, and Dp passes a single demand through. createVar declares only the four flow
 * variables, without the utility condition variables that the equipment adds.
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
import Petro.Export.Strategy.BStock.OExpLogBlocBStockUtilityInput;

import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.List;

/**
 * Input of a utility network of Petro: every flow of the utility is available (1) while the
 * process source the input is linked to supplies its flow (always when it is linked to none); the
 * demands of the downstream neighbour are passed unchanged.
 */
public class OExpLogBlocUtilityInput extends OExpLogBlocUtility {

	@Override
	public void createVar(DataManager dstMng, OComponentExportPetri12.ExportMode mode, OComponent src, Page pageSupervisor) throws GrifException {
		createOutputFlow(dstMng, (OComponentWithFlow) src, OComponentWithFlow.OutputFlow.K, OComponentWithFlow.OutputFlow.Dr, OComponentWithFlow.OutputFlow.P,
				OComponentWithFlow.OutputFlow.Dp);
	}

	/**
	 * One entry per flow, all built from one expression: with flow size 3 and no linked source the
	 * list holds three copies of 1.0, and flow size 0 gives an empty list.
	 */
	private static List<FormatLogicals> availabilities(OComponentWithFlow src) {
		String avail = OExpLogBlocBStockUtilityInput.getAvailability(src);
		List<FormatLogicals> vect = new ArrayList<>();
		for (int i = 0; i < src.getFlowSize(); i++)
			vect.add(new FormatLogicals(avail));
		return vect;
	}

	@Override
	public void createK(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		// Unlike the equipment, K is not capped by a capacity.
		createTabFlow(dstMng, src.getVarNameK(aval), availabilities(src));
	}

	@Override
	public void createP(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		createTabFlow(dstMng, src.getVarNameP(aval), availabilities(src));
	}

	@Override
	public void createDr(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		// Element i of the downstream Dr goes to element i, unchanged, where the equipment would
		// zero it while Pk is not positive.
		List<FormatLogicals> vect = new ArrayList<>();
		for (int i = 0; i < src.getFlowSize(); i++)
			vect.add(new FormatLogicals(getTabVar(aval.getVarNameDr(src), i)));
		createTabFlow(dstMng, src.getVarNameDr(amont), vect);
	}

	@Override
	public void createDp(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		// Dp is a single float, not a table, mirroring the downstream neighbour's Dp addressed to
		// this input.
		Logical log = createVar(src.getVarNameDp(amont), CvtDomain.FLOAT, aval.getVarNameDp(src));
		addToManager(dstMng, log);
	}
}
