/*
 * Builds the variables of a utility consumer in the stock-network export. K and P copy element 0
 * of the upstream neighbour's tables. Dr is a 0/1 request derived from the demand, Dp holds the
 * demand value, and N produces nothing. getDemand is also used by the per-flow consumer of the
 * utility network, so both exports read a profile the same way.
 */
package Petro.Export.Strategy.BStock;

import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petro.Doc.Blocs.OLogBlocUtilityOutput;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;
import Petro.Export.OComponentExportPetri12;

import Util.Exception.GrifException;

/**
 * Consumer of a utility in a network of stocks: it receives the utility of its upstream neighbour
 * and demands it as long as its demand profile (expression "Profiles", when given) is positive.
 */
public class OExpLogBlocBStockUtilityOutput extends OExpLogBlocBStock {

	@Override
	public void createVar(DataManager dstMng, OComponentExportPetri12.ExportMode mode, OComponent src, Page pageSupervisor) throws GrifException {
		createOutputFlow(dstMng, (OComponentWithFlow) src, OComponentWithFlow.OutputFlow.K);
		createOutputFlow(dstMng, (OComponentWithFlow) src, OComponentWithFlow.OutputFlow.Dr);
		createOutputFlow(dstMng, (OComponentWithFlow) src, OComponentWithFlow.OutputFlow.P, OComponentWithFlow.OutputFlow.Dp);
	}

	/** The demand of the consumer: its profile when it has one, else 1. */
	public static String getDemand(OComponentWithFlow src) {
		// Only a consumer with profiles enabled can supply a profile; any other component, or a
		// profile text that is null, empty or blank, gets the constant demand 1.0.
		if (src instanceof OLogBlocUtilityOutput && ((OLogBlocUtilityOutput) src).withProfiles()) {
			FormatLogicals fl = ((OLogBlocUtilityOutput) src).getFLProperty(OLogBlocUtilityOutput.PROP_PROFILES_EXPR);
			String txt = fl == null ? null : fl.getFormatedText();
			// The trimmed text is wrapped in parentheses so that an appended comparison applies to
			// all of it: profile a - b gives (a - b) > 0 in createDr.
			if (txt != null && !txt.trim().isEmpty())
				return "(" + txt.trim() + ")";
		}
		return "1.0";
	}

	@Override
	public void createK(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		createTabFlow(dstMng, src.getVarNameK(null), getTabVar(amont.getVarNameK(src), 0));
	}

	@Override
	public void createP(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		createTabFlow(dstMng, src.getVarNameP(null), getTabVar(amont.getVarNameP(src), 0));
	}

	@Override
	public void createN(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		// NIL
	}

	@Override
	public void createDr(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		// With no profile the demand is 1.0, so the condition 1.0 > 0 always requests the utility.
		createTabFlow(dstMng, src.getVarNameDr(amont), ite(getDemand(src) + " > 0", "1", "0"));
	}

	@Override
	public void createDp(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		// Dp carries the demand value as a float, not the 0/1 request of Dr.
		Logical log = createVar(src.getVarNameDp(amont), CvtDomain.FLOAT, getDemand(src));
		addToManager(dstMng, log);
	}
}
