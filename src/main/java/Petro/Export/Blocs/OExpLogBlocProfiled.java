/*
 * Exports a profiled process block whose output follows its Qt profile, capped by downstream
 * demand. createVar creates every output flow and every utility flow. createK scales the Qt table
 * by the smallest demand-to-profile ratio unless the utilities-K condition holds, in which case it
 * passes upstream K through. createP chooses between upstream P and Qt in the same way. N and Dr
 * are copied as they are, Dp is aliased, and Duc is true when upstream P has any positive total.
 */
package Petro.Export.Blocs;

import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petro.Doc.Blocs.OLogBlocProcessProfiled;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OComponentWithUtilities;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.Strategy.Process.OExpLogBlocProcess;

import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.List;

public class OExpLogBlocProfiled extends OExpLogBlocProcess {

	@Override
	public void createVar(DataManager dstMng, OComponentExportPetri12.ExportMode mode, OComponent src, Page pageSupervisor) throws GrifException {
		// Create Output Flow
		createOutputFlow(dstMng, (OComponentWithFlow) src, OComponentWithFlow.OutputFlow.values());
		createVar(dstMng, (OComponentWithUtilities) src, OComponentWithUtilities.UtilityFlow.values());
	}

	@Override
	public void createK(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		OLogBlocProcessProfiled compSrc = (OLogBlocProcessProfiled) src;
		int n = src.getFlowSize();
		List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
		// The coefficient starts at "1.0", so it never exceeds 1. Each index adds a ratio
		// Dr_i/Qt_i, guarded by Qt_i > 0 with "1.0" as the fallback. For Qt = [10, 20] and Dr =
		// [5, 20] the ratios are 0.5 and 1.0, so min gives 0.5.
		String coeff = "1.0";
		StringBuffer scalaire = new StringBuffer();
		for (int i = 0; i < n; i++) {
			String ncoeff = ite(getTabVar(compSrc.getVarNameQt(), i) + " > 0",
					getTabVar(aval.getVarNameDr(src), i) + "/" + getTabVar(compSrc.getVarNameQt(), i), "1.0");
			coeff = min(coeff, ncoeff);
		}
		scalaire.append(coeff);
		for (int i = 0; i < n; i++) {
			// When the utilities-K condition holds, element i is upstream's K_i; otherwise it is
			// prodSVi of the coefficient with element i of Qt.
			vect.add(new FormatLogicals(ite(compSrc.getVarNameConditionUtilitiesK(), getTabVar(amont.getVarNameK(src), i), prodSVi(scalaire.toString(), compSrc.getVarNameQt(), i))));
		}
		createTabFlow(dstMng, src.getVarNameK(aval), vect);
	}

	@Override
	public void createP(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		OLogBlocProcessProfiled compSrc = (OLogBlocProcessProfiled) src;
		int n = src.getFlowSize();
		List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
		for (int i = 0; i < n; i++) {
			// When the utilities-P condition holds, element i is upstream's P_i; otherwise it is
			// the profile value Qt_i.
			vect.add(new FormatLogicals(ite(compSrc.getVarNameConditionUtilitiesP(),
					getTabVar(amont.getVarNameP(src), i), getTabVar(compSrc.getVarNameQt(), i))));
		}
		// Unlike the pass-through blocks, the table is named with a null neighbour, so it is
		// stored under one name rather than one per downstream block.
		createTabFlow(dstMng, src.getVarNameP(null), vect);
	}

	@Override
	public void createN(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		int n = src.getFlowSize();
		List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
		for (int i = 0; i < n; i++) {
			vect.add(new FormatLogicals(getTabVar(amont.getVarNameN(src), i)));
		}
		createTabFlow(dstMng, src.getVarNameN(null), vect);
	}

	@Override
	public void createDr(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		int n = src.getFlowSize();
		List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
		for (int i = 0; i < n; i++) {
			vect.add(new FormatLogicals(getTabVar(aval.getVarNameDr(src), i)));
		}
		createTabFlow(dstMng, src.getVarNameDr(null), vect);
	}

	@Override
	public void createDp(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, OComponentWithFlow aval) {
		Logical log = createVar(src.getVarNameDp(null), CvtDomain.FLOAT, aval.getVarNameDp(src));
		addToManager(dstMng, log);
	}

	@Override
	public Logical createDuc(OComponentWithUtilities src, OComponentWithFlow amont, OComponentWithFlow aval) {
		StringBuffer si = new StringBuffer();
		si.append("(");
		// Duc is true when the sum of upstream's P table over getFlowSize() elements is positive.
		si.append(sumT(amont.getVarNameP(src), src.getFlowSize()));
		si.append(" > 0 )");
		return createVar(src.getVarNameDuc(), CvtDomain.BOOL, si.toString());
	}

}
