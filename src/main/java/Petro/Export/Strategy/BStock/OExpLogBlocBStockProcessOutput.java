/*
 * Exports the last block of a process chain with simplified flow formulas. createVar declares K,
 * Dr, P and Dp regardless of the parent's flags and without utility variables. It also adds the
 * observed output flows through OExpLogBlocProcessOutput when the source is an
 * OLogBlocProcessOutput. K and P copy the upstream values, Dr follows the profile quantity and Dp
 * is the constant 1.
 */
package Petro.Export.Strategy.BStock;

import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Petro.Doc.Blocs.OLogBlocProcessOutput;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OComponentWithProfile;
import Petro.Doc.OLogBloc;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.Strategy.Process.OExpLogBlocProcessOutput;

import Util.Exception.GrifException;

/**
 * Classe permettant de generer la partie avales procedes (gestion des debits)
 *
 */
public class OExpLogBlocBStockProcessOutput extends OExpLogBlocBStock {

	@Override
	public void createVar(DataManager dstMng, OComponentExportPetri12.ExportMode mode, OComponent src, Page pageSupervisor)
			throws GrifException {

		createOutputFlow(dstMng, (OComponentWithFlow) src, OComponentWithFlow.OutputFlow.K);
		createOutputFlow(dstMng, (OComponentWithFlow) src, OComponentWithFlow.OutputFlow.Dr);
		createOutputFlow(dstMng, (OComponentWithFlow) src, OComponentWithFlow.OutputFlow.P, OComponentWithFlow.OutputFlow.Dp);
		if (src instanceof OLogBlocProcessOutput)
			OExpLogBlocProcessOutput.createOutputFlowObserved(dstMng, (OLogBlocProcessOutput) src);

	}

	@Override
	public void createK(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont,
			OComponentWithFlow aval) {
		// The variable name is built with a null neighbour instead of aval; createP below does the
		// same.
		createTabFlow(dstMng, src.getVarNameK(null), getTabVar(amont.getVarNameK(src), 0));
	}

	@Override
	public void createP(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont,
			OComponentWithFlow aval) {
		createTabFlow(dstMng, src.getVarNameP(null), getTabVar(amont.getVarNameP(src), 0));
	}

	@Override
	public void createN(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont,
			OComponentWithFlow aval) {
		// NIL
	}

	@Override
	public void createDr(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont,
			OComponentWithFlow aval) {
		OLogBloc log = (OLogBloc) src;
		String define = null;
		// withProfils is true only when the block implements OComponentWithProfile and its profile
		// table is non-null. Then Dr is 1 while Qt at index 0 is above 0 and 0 otherwise; without
		// profiles Dr is always 1.
		boolean withProfils = log instanceof OComponentWithProfile
				? ((OComponentWithProfile) log).getTabProfils() != null
				: false;
		if (withProfils)
			define = ite(getTabVar(((OComponentWithProfile) log).getVarNameQt(), 0) + " > 0", "1", "0");
		else
			define = "1";
		createTabFlow(dstMng, src.getVarNameDr(amont), define);
	}

	@Override
	public void createDp(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont,
			OComponentWithFlow aval) {
		// Dp never depends on the downstream: it is fixed at 1.
		Logical log = createVar(src.getVarNameDp(amont), CvtDomain.FLOAT, "1");
		addToManager(dstMng, log);
	}

}
