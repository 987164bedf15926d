package Petro.Export.Strategy.Utility;

import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OComponentWithUtilities;
import Petro.Doc.OLogBlocWithAttributsAndUtilities;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.Strategy.BStock.OExpLogBlocBStock;

import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.List;

/**
 * Equipment of a utility network of Petro (for instance a machine producing a utility): each flow
 * of the utility passes through the equipment within the limit of its capacity Ak, and only while
 * the equipment runs and is itself supplied with its utilities; the demands go upstream while it
 * can produce (Pk &gt; 0). Unlike the networks of stocks, every flow is exported.
 */
public class OExpLogBlocUtility extends OExpLogBlocBStock {

	/**
	 * Unlike the stock exporters, all four flows are created in one call. Utility-condition
	 * variables are added only when the component has utilities.
	 */
	@Override
	public void createVar(DataManager dstMng, OComponentExportPetri12.ExportMode mode, OComponent src, Page pageSupervisor) throws GrifException {
		createOutputFlow(dstMng, (OComponentWithFlow) src, OComponentWithFlow.OutputFlow.K, OComponentWithFlow.OutputFlow.Dr, OComponentWithFlow.OutputFlow.P,
				OComponentWithFlow.OutputFlow.Dp);
		if (src instanceof OComponentWithUtilities) {
			createVar(dstMng, (OComponentWithUtilities) src, OComponentWithUtilities.UtilityFlow.condition_utilities_K,
					OComponentWithUtilities.UtilityFlow.condition_utilities_P, OComponentWithUtilities.UtilityFlow.Duc);
		}
	}

	/** Condition of production: utilities present, running allowed, capacity positive. */
	protected static String getProductionCondition(OLogBlocWithAttributsAndUtilities compSrc) {
		// For variables named cu, run and pk the result is "cu & run & pk > 0".
		StringBuilder si = new StringBuilder();
		si.append(compSrc.getVarNameConditionUtilitiesP()).append(" & ").append(compSrc.getVarNameConditionToRun()).append(" & ").append(compSrc.getVarNamePk())
				.append(" > 0");
		return si.toString();
	}

	@Override
	public void createK(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		OLogBlocWithAttributsAndUtilities compSrc = (OLogBlocWithAttributsAndUtilities) src;
		// The loop runs to this component's flow size and reads the upstream table at the same
		// index. The upstream table must therefore hold at least as many flows.
		int n = src.getFlowSize();
		List<FormatLogicals> vect = new ArrayList<>();
		for (int i = 0; i < n; i++)
			vect.add(new FormatLogicals(min(getTabVar(amont.getVarNameK(src), i), compSrc.getVarNameAk())));
		createTabFlow(dstMng, src.getVarNameK(aval), vect);
	}

	@Override
	public void createP(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		OLogBlocWithAttributsAndUtilities compSrc = (OLogBlocWithAttributsAndUtilities) src;
		String si = getProductionCondition(compSrc);
		int n = src.getFlowSize();
		List<FormatLogicals> vect = new ArrayList<>();
		for (int i = 0; i < n; i++)
			vect.add(new FormatLogicals(ite(si, getTabVar(amont.getVarNameP(src), i), "0")));
		createTabFlow(dstMng, src.getVarNameP(aval), vect);
	}

	@Override
	public void createDr(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		OLogBlocWithAttributsAndUtilities compSrc = (OLogBlocWithAttributsAndUtilities) src;
		int n = src.getFlowSize();
		List<FormatLogicals> vect = new ArrayList<>();
		for (int i = 0; i < n; i++)
			vect.add(new FormatLogicals(ite(compSrc.getVarNamePk() + " > 0", getTabVar(aval.getVarNameDr(src), i), "0")));
		createTabFlow(dstMng, src.getVarNameDr(amont), vect);
	}

	@Override
	public void createDp(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		OLogBlocWithAttributsAndUtilities compSrc = (OLogBlocWithAttributsAndUtilities) src;
		// Dp is one scalar gated by the full production condition, not per flow.
		Logical log = createVar(src.getVarNameDp(amont), CvtDomain.FLOAT, ite(getProductionCondition(compSrc), aval.getVarNameDp(src), "0"));
		addToManager(dstMng, log);
	}
}
