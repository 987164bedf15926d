/*
 * Builds the export formulas of a B-stock log block as text expressions over the variables of its
 * neighbours. createVar declares the K and Dr output flows, the paired P and Dp flows and, for
 * sources with utilities, the utility condition variables; a static flag gates each group. The
 * createK, createP, createDr and createDp overrides give each flow's formula from the upstream
 * (amont) and downstream (aval) neighbours. Utility conditions are delegated to
 * OExportConditionUtility. createConditionToStart separately assembles the boolean start condition
 * of a block.
 */
package Petro.Export.Strategy.BStock;

import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OComponentWithSIMOPS;
import Petro.Doc.OComponentWithStat;
import Petro.Doc.OComponentWithUtilities;
import Petro.Doc.OLogBlocWithAttributsAndUtilities;
import Petro.Export.OComponentBlocExportPetri12;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExportConditionUtility;

import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.List;

public class OExpLogBlocBStock extends OComponentBlocExportPetri12 {

	/**
	 * Si true, on cree une sortie de deconnexion r
	 */
	public static final boolean EXPORT_DR = true;

	/**
	 * Si true, on cree une sortie de propagation de decalage => p et dp
	 */
	public static final boolean EXPORT_P_DP = true;

	public OExpLogBlocBStock() {

	}

	@Override
	public void createVar(DataManager dstMng, OComponentExportPetri12.ExportMode mode, OComponent src, Page pageSupervisor)
			throws GrifException {

		// Both flags are compile-time true, so these blocks always run; setting one to false
		// removes the matching variables from the export.
		if(EXPORT_DR) {
			// The cast is unconditional: a source that is not an OComponentWithFlow throws
			// ClassCastException here.
			createOutputFlow(dstMng, (OComponentWithFlow) src, OComponentWithFlow.OutputFlow.K);
			createOutputFlow(dstMng, (OComponentWithFlow) src, OComponentWithFlow.OutputFlow.Dr);
		}
		if(EXPORT_P_DP) {
			// P and Dp are declared together in one call, unlike K and Dr.
			createOutputFlow(dstMng, (OComponentWithFlow) src, OComponentWithFlow.OutputFlow.P, OComponentWithFlow.OutputFlow.Dp);
		}

		// Duc is grouped with condition_utilities_P, so it only exists when P/Dp export is on.
		if(src instanceof OComponentWithUtilities) {
			createVar(dstMng, (OComponentWithUtilities) src, OComponentWithUtilities.UtilityFlow.condition_utilities_K);
			if(EXPORT_P_DP) {
				createVar(dstMng, (OComponentWithUtilities) src, OComponentWithUtilities.UtilityFlow.condition_utilities_P, OComponentWithUtilities.UtilityFlow.Duc);
			}
		}

	}

	/**
	 * Joins all terms with & inside parentheses. Example: with StandByAuto true and a source that
	 * is neither SIMOPS nor Stat, the result is (K0 > 0 & Dr0 > 0 & CUK & Run), where K0 is the
	 * upstream K, Dr0 the downstream Dr, CUK the utilities-K condition and Run the run condition.
	 */
	public Logical createConditionToStart(OLogBlocWithAttributsAndUtilities log) {
		// Both casts run even when StandByAuto is false, so the neighbours must be flow components
		// whenever they are non-null.
		OComponentWithFlow amont = (OComponentWithFlow) log.getPrevious();
		OComponentWithFlow aval = (OComponentWithFlow) log.getNext();
		boolean standByAuto = log.getBoolProperty("StandByAuto");
		StringBuffer cond = new StringBuffer("(");
		if(standByAuto) {
			cond.append(getTabVar(amont.getVarNameK(log), 0)).append(" > 0").append(" & ");
			cond.append(getTabVar(aval.getVarNameDr(log), 0)).append(" > 0").append(" & ");
		}

		cond.append(log.getVarNameConditionUtilitiesK());

		// The SIMOPS and shutdown conditions are negated: when either holds, the start condition
		// is false.
		if(log instanceof OComponentWithSIMOPS) {
			cond.append(" & ").append("!").append(((OComponentWithSIMOPS) log).getVarNameConditionToSimops());
		}

		if(log instanceof OComponentWithStat) {
			cond.append(" & ").append("!").append(((OComponentWithStat) log).getVarNameConditionToShutdown());
		}
		cond.append(" & ").append(log.getVarNameConditionToRun());
		cond.append(")");
		return createVar(log.getVarNameConditionToStart(), CvtDomain.BOOL, cond.toString());
	}

	@Override
	public void createK(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		OLogBlocWithAttributsAndUtilities compSrc = (OLogBlocWithAttributsAndUtilities) src;
		List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
		// K toward the downstream is the smaller of the upstream K and this block's Ak value.
		vect.add(new FormatLogicals(min(getTabVar(amont.getVarNameK(src), 0), compSrc.getVarNameAk())));
		createTabFlow(dstMng, src.getVarNameK(aval), vect);
	}

	@Override
	public void createP(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		OLogBlocWithAttributsAndUtilities compSrc = (OLogBlocWithAttributsAndUtilities) src;

		// Utilities-P, the run condition and Pk > 0 must hold together; otherwise P is 0.
		StringBuffer si = new StringBuffer();
		si.append(compSrc.getVarNameConditionUtilitiesP()).append(" & ")
		.append(compSrc.getVarNameConditionToRun()).append(" & ")
		.append(compSrc.getVarNamePk()).append(" > 0");
		createTabFlow(dstMng, src.getVarNameP(aval),
				ite(si.toString(), getTabVar(amont.getVarNameP(src), 0), "0"));
	}

	/**
	 * Produces no variable, so this block has no N flow.
	 */
	@Override
	public void createN(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		// INTERDIT
	}

	/**
	 * Dr is named toward the upstream because it travels backward: it repeats the downstream Dr
	 * while Pk > 0 and is 0 otherwise.
	 */
	@Override
	public void createDr(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		OLogBlocWithAttributsAndUtilities compSrc = (OLogBlocWithAttributsAndUtilities) src;
		List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
		vect.add(new FormatLogicals(ite(compSrc.getVarNamePk() + " > 0", getTabVar(aval.getVarNameDr(src), 0), "0")));
		createTabFlow(dstMng, src.getVarNameDr(amont), vect);
	}

	@Override
	public void createDp(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont,	OComponentWithFlow aval) {
		OLogBlocWithAttributsAndUtilities compSrc = (OLogBlocWithAttributsAndUtilities) src;
		StringBuffer si = new StringBuffer();
		si.append(compSrc.getVarNameConditionUtilitiesP()).append(" & ")
		.append(compSrc.getVarNameConditionToRun()).append(" & ")
		.append(compSrc.getVarNamePk()).append(" > 0");

		// The condition is the same as in createP. Here the downstream Dp name is used without
		// getTabVar, and the result is a scalar FLOAT added through addToManager instead of a tab
		// flow.
		Logical log = createVar(src.getVarNameDp(amont), CvtDomain.FLOAT,
				ite(si.toString(), aval.getVarNameDp(src), "0"));
		addToManager(dstMng, log);
	}

	/**
	 * These three overrides share their formulas with other exporters through static helpers of
	 * OExportConditionUtility.
	 */
	@Override
	public Logical createDuc(OComponentWithUtilities src,  OComponentWithFlow amont, OComponentWithFlow aval) {
		return OExportConditionUtility.createDuc(src, amont, aval);
	}

	@Override
	public Logical createConditionUtilitiesK(OComponentWithUtilities src) {
		return OExportConditionUtility.createConditionUtilitiesK(src);
	}

	@Override
	public Logical createConditionUtilitiesP(OComponentWithUtilities src) {
		return OExportConditionUtility.createConditionUtilitiesP(src);
	}
}
