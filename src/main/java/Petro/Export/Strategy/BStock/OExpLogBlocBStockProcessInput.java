package Petro.Export.Strategy.BStock;

import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;
import Petro.Export.OComponentExportPetri12;

import Util.Exception.GrifException;

/**
 * Input of the process in a network of stocks: it supplies its quantity (first flow of its
 * profiles, Qt) without limit of capacity, and passes the demands of its downstream neighbour.
 */
public class OExpLogBlocBStockProcessInput extends OExpLogBlocBStock {

	/**
	 * An input has no utilities: only the flows K, Dr, P and Dp are created.
	 */
	@Override
	public void createVar(DataManager dstMng, OComponentExportPetri12.ExportMode mode, OComponent src, Page pageSupervisor) throws GrifException {
		createOutputFlow(dstMng, (OComponentWithFlow) src, OComponentWithFlow.OutputFlow.K);
		createOutputFlow(dstMng, (OComponentWithFlow) src, OComponentWithFlow.OutputFlow.Dr);
		createOutputFlow(dstMng, (OComponentWithFlow) src, OComponentWithFlow.OutputFlow.P, OComponentWithFlow.OutputFlow.Dp);
	}

	/** The capacity is the quantity supplied. */
	@Override
	public void createK(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		// Only index 0 of Qt is read, so any further flow of the profiles is ignored. K and P
		// therefore get the same value.
		createTabFlow(dstMng, src.getVarNameK(aval), getTabVar(src.getVarNameQt(), 0));
	}

	/** The production is the quantity supplied. */
	@Override
	public void createP(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		createTabFlow(dstMng, src.getVarNameP(aval), getTabVar(src.getVarNameQt(), 0));
	}

	/**
	 * An input creates no N variable, so this override is left empty.
	 */
	@Override
	public void createN(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		// NIL
	}

	/** The demand of the downstream neighbour is passed unchanged. */
	@Override
	public void createDr(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		// The demand is named for the upstream neighbour but read from the downstream neighbour's
		// Dr, which is named for this component. Only its first entry is passed on.
		createTabFlow(dstMng, src.getVarNameDr(amont), getTabVar(aval.getVarNameDr(src), 0));
	}

	@Override
	public void createDp(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		// Dp is a single FLOAT variable equal to the downstream Dp, not a table flow like K, P and
		// Dr.
		Logical log = createVar(src.getVarNameDp(amont), CvtDomain.FLOAT, aval.getVarNameDp(src));
		addToManager(dstMng, log);
	}
}
