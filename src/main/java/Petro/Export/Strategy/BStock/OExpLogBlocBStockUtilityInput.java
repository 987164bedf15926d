package Petro.Export.Strategy.BStock;

import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Petro.Doc.Blocs.OLogBlocProcessSource;
import Petro.Doc.Blocs.OLogBlocUtilityInput;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;
import Petro.Export.OComponentExportPetri12;

import Util.Exception.GrifException;

/**
 * Input of a utility in a network of stocks: the utility is available (1) while the process
 * source it is linked to supplies its flow (always when it is linked to none), and the demands of
 * the downstream neighbour are passed unchanged.
 */
public class OExpLogBlocBStockUtilityInput extends OExpLogBlocBStock {

	/**
	 * Same flows as the process input: an input creates no utility variables of its own.
	 */
	@Override
	public void createVar(DataManager dstMng, OComponentExportPetri12.ExportMode mode, OComponent src, Page pageSupervisor) throws GrifException {
		createOutputFlow(dstMng, (OComponentWithFlow) src, OComponentWithFlow.OutputFlow.K);
		createOutputFlow(dstMng, (OComponentWithFlow) src, OComponentWithFlow.OutputFlow.Dr);
		createOutputFlow(dstMng, (OComponentWithFlow) src, OComponentWithFlow.OutputFlow.P, OComponentWithFlow.OutputFlow.Dp);
	}

	/** 1 while the utility is supplied, else 0. */
	public static String getAvailability(OComponentWithFlow src) {
		// Components of any other type, and inputs linked to no process source, are always
		// available ("1.0").
		if (src instanceof OLogBlocUtilityInput) {
			OLogBlocProcessSource source = ((OLogBlocUtilityInput) src).getProcessSource();
			// The source's Psp variable is used directly as the condition, so availability follows
			// it with no delay.
			if (source != null)
				return ite(source.getVarNamePsp(), "1.0", "0.0");
		}
		return "1.0";
	}

	/**
	 * K and P are the same 0/1 availability, not a quantity.
	 */
	@Override
	public void createK(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		createTabFlow(dstMng, src.getVarNameK(aval), getAvailability(src));
	}

	@Override
	public void createP(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		createTabFlow(dstMng, src.getVarNameP(aval), getAvailability(src));
	}

	@Override
	public void createN(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		// NIL
	}

	@Override
	public void createDr(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		// Only the first entry of the downstream demand is passed upstream.
		createTabFlow(dstMng, src.getVarNameDr(amont), getTabVar(aval.getVarNameDr(src), 0));
	}

	@Override
	public void createDp(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		Logical log = createVar(src.getVarNameDp(amont), CvtDomain.FLOAT, aval.getVarNameDp(src));
		addToManager(dstMng, log);
	}
}
