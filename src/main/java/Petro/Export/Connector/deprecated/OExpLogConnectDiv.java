/*
 * Exports a divider with one upstream and several downstream components as expression variables in
 * a DataManager. The overriding createVar asks for every OutputFlow value. createOutputFlow
 * resolves the neighbours once and dispatches each value to a builder. K and P are split from
 * upstream to downstream, Dr and Dp are summed from downstream to upstream, and N is split by Dp
 * weights.
 */
package Petro.Export.Connector.deprecated;

import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Petro.Doc.Connector.OLogConnectConvDiv;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;
import Petro.Export.Connector.OExpLogConnectConvDiv;
import Petro.Export.OComponentExportPetri12;

import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Deprecated
public class OExpLogConnectDiv extends OExpLogConnectConvDiv {
	@Override
	public void createVar(DataManager dstMng, OComponentExportPetri12.ExportMode mode, OComponent src, Page pageSupervisor) throws GrifException {
		createOutputFlow(dstMng, (OComponentWithFlow) src, OComponentWithFlow.OutputFlow.values());
	}

	/**
	 * The upstream list must not be empty, because only amonts.get(0) is passed on. The neighbour
	 * lists are computed once and shared by all output flows.
	 */
	protected void createOutputFlow(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow.OutputFlow[] values) {
		OLogConnectConvDiv log = (OLogConnectConvDiv) src;
		List<LogNode> amontNodes = log.getPreviousNodes(); // maillons "amont" des canalisations immédiatement en entrée du Diviseur
		List<LogNode> avalNodes = log.getNextNodes(); // maillons "aval" des canalisations immédiatement en sortie du Diviseur
		List<OComponentWithFlow> amonts = convertAmonts(log, amontNodes);
		List<OComponentWithFlow> avals = convertAvals(log, avalNodes);
		for (OComponentWithFlow.OutputFlow ioProcessFlow : values) {
			createVar(dstMng, src, amonts.get(0), avals, ioProcessFlow);
		}
	}

	private void createVar(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, List<OComponentWithFlow> avals,
			OComponentWithFlow.OutputFlow value) {
		// N is skipped for utility components, and OutputFlow values without a case produce
		// nothing.
		switch (value) {
		case K:
			createDivK(dstMng, src, amont, avals);
			break;
		case P:
			createDivP(dstMng, src, amont, avals);
			break;
		case N:
			if (!src.isUtility()) {
				createDivN(dstMng, src, amont, avals);
			}
			break;
		case Dr:
			createDivDr(dstMng, src, amont, avals);
			break;
		case Dp:
			createDivDp(dstMng, src, amont, avals);
			break;
		default:
			break;
		}
	}

	/**
	 * Needs at least one downstream component, since the last one is read at index size()-1. Every
	 * other component gets a share of upstream K in proportion to its Dr total, which is then
	 * checked against that Dr. The last takes the remainder: min(upstream K[i] minus the others'
	 * K[i], its own Dr[i]). Example: Dr totals 30 and 10 with upstream K[i] = 8 give the first a
	 * share of 30/40 = 0.75, so 6, and the last min(2, Dr[i]).
	 */
	private void createDivK(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, List<OComponentWithFlow> avals) {
		List<FormatLogicals> vect;
		OLogConnectConvDiv compSrc = (OLogConnectConvDiv) src;
		int n = src.getFlowSize();
		StringBuffer sumDr = new StringBuffer();
		Iterator<OComponentWithFlow> itAvals = avals.iterator();
		sumDr.append("(");
		while (itAvals.hasNext()) {
			OComponentWithFlow avalSi = itAvals.next();
			sumDr.append(sumT(avalSi.getVarNameDr(src), n));
			if (itAvals.hasNext()) {
				sumDr.append(" + ");
			}
		}
		sumDr.append(")");
		// The last downstream component is left out here. Its table is built after the loop, so it
		// can reference the K tables already created for the others.
		for (int iAval = 0; iAval < avals.size() - 1; iAval++) {
			OComponentWithFlow aval = avals.get(iAval);
			vect = new ArrayList<>();
			List<FormatLogicals> vectCoeffK = new ArrayList<>();
			for (int i = 0; i < n; i++) {
				StringBuffer scalaire = new StringBuffer();
				scalaire.append(sumT(aval.getVarNameDr(src), n));
				scalaire.append("/");
				scalaire.append(sumDr);
				StringBuffer si = new StringBuffer();
				si.append(sumDr);
				si.append(" > 0");
				String alors = prodSVi(scalaire.toString(), amont.getVarNameK(src), i);
				String sinon = "0.0";
				vectCoeffK.add(new FormatLogicals(ite(si.toString(), alors, sinon)));
			}
			createTabFlow(dstMng, getVarNameInternCoeffK(compSrc, aval), vectCoeffK);
			for (int i = 0; i < n; i++) {
				StringBuffer si = new StringBuffer();
				si.append(sumDr);
				si.append(" > 0");
				String alors = ite( 
							 	  sumT(getVarNameInternCoeffK(compSrc, aval), n) + " < " + sumT(aval.getVarNameDr(src), n)
							   ,  getTabVar(getVarNameInternCoeffK(compSrc, aval), i)
							   ,  getTabVar(aval.getVarNameDr(src), i));
				String sinon = "0.0";
				vect.add(new FormatLogicals(ite(si.toString(), alors, sinon)));
			}
			createTabFlow(dstMng, src.getVarNameK(aval), vect);
		}
		OComponentWithFlow aval = avals.get(avals.size() - 1);
		vect = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			StringBuffer sumK = new StringBuffer();
			sumK.append("(");
			for (int iAval = 0; iAval < avals.size() - 1; iAval++) {
				OComponentWithFlow avalSi = avals.get(iAval);
				sumK.append(getTabVar(src.getVarNameK(avalSi), i));
				if (iAval + 1 < avals.size() - 1) {
					sumK.append(" + ");
				}
			}
			sumK.append(")");
			StringBuffer min1 = new StringBuffer();
			min1.append(getTabVar(amont.getVarNameK(src), i));
			min1.append(" - ");
			min1.append(sumK.toString());
			vect.add(new FormatLogicals(min(min1.toString(), getTabVar(aval.getVarNameDr(src), i))));
		}
		createTabFlow(dstMng, src.getVarNameK(aval), vect);
	}

	/**
	 * Each downstream component gets a coefficient min(1.0, Dp / upstream P total), or 0.0 when
	 * that total is not positive. Its P table is upstream P scaled by its coefficient over the sum
	 * of all coefficients, or by 1 when that sum is not positive. Example: Dp 5 and 15 with a P
	 * total of 40 give 0.125 and 0.375, sum 0.5, so shares 0.25 and 0.75.
	 */
	private void createDivP(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, List<OComponentWithFlow> avals) {
		List<FormatLogicals> vect;
		int n = src.getFlowSize();
		OLogConnectConvDiv compSrc = (OLogConnectConvDiv) src;
		StringBuffer sumCoeffP = new StringBuffer("(");
		for (int iAval = 0; iAval < avals.size(); iAval++) {
			OComponentWithFlow aval = avals.get(iAval);
			StringBuffer alors = new StringBuffer();
			alors.append("(");
			alors.append(aval.getVarNameDp(src));
			alors.append("/");
			alors.append(sumT(amont.getVarNameP(src), n));
			alors.append(")");
			String s = ite(sumT(amont.getVarNameP(src), n) + " > 0", min("1.0", alors.toString()), "0.0");
			Logical log = createVar(getVarNameInternCoeffP(compSrc, aval), CvtDomain.FLOAT, s);
			addToManager(dstMng, log);
			sumCoeffP.append(getVarNameInternCoeffP(compSrc, aval));
			if (iAval + 1 < avals.size()) {
				sumCoeffP.append(" + ");
			}
		}
		sumCoeffP.append(")");
		// All coefficient variables are registered and sumCoeffP is complete before any P table
		// refers to them.
		for (int iAval = 0; iAval < avals.size(); iAval++) {
			OComponentWithFlow aval = avals.get(iAval);
			String ite = ite(sumCoeffP.toString() + " > 0",
				getVarNameInternCoeffP(compSrc, aval) + " / " + sumCoeffP.toString(),
				"1");
			vect = new ArrayList<>();
			for (int i = 0; i < n; i++) {
				vect.add(new FormatLogicals(prodSVi(ite, amont.getVarNameP(src), i)));
			}
			createTabFlow(dstMng, src.getVarNameP(aval), vect);
		}
	}

	/**
	 * Cell i of the upstream Dr table reads (Dr1[i] + Dr2[i] + ...) over all downstream
	 * components.
	 */
	private void createDivDr(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, List<OComponentWithFlow> avals) {
		List<FormatLogicals> vect = new ArrayList<>();
		for (int i = 0; i < src.getFlowSize(); i++) {
			StringBuffer sumDr = new StringBuffer();
			sumDr.append("(");
			for (int iAval = 0; iAval < avals.size(); iAval++) {
				OComponentWithFlow avalSi = avals.get(iAval);
				sumDr.append(getTabVar(avalSi.getVarNameDr(src), i));
				if (iAval + 1 < avals.size()) {
					sumDr.append(" + ");
				}
			}
			sumDr.append(")");
			vect.add(new FormatLogicals(sumDr.toString()));
		}
		createTabFlow(dstMng, src.getVarNameDr(amont), vect);
	}

	/**
	 * The upstream Dp is one float whose expression sums the downstream Dp variables.
	 */
	private void createDivDp(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, List<OComponentWithFlow> avals) {
		StringBuffer sumDp = new StringBuffer();
		sumDp.append("(");
		for (int iAmont = 0; iAmont < avals.size(); iAmont++) {
			OComponentWithFlow amontSi = avals.get(iAmont);
			sumDp.append(amontSi.getVarNameDp(src));
			if (iAmont + 1 < avals.size()) {
				sumDp.append(" + ");
			}
		}
		sumDp.append(")");
		Logical log = createVar(src.getVarNameDp(amont), CvtDomain.FLOAT, sumDp.toString());
		addToManager(dstMng, log);
	}

	/**
	 * Splits upstream N across downstream components in proportion to their Dp. When the Dp sum is
	 * not positive each factor is 1, so each component gets the whole upstream N. Example: Dp 5
	 * and 15 give factors 0.25 and 0.75 of upstream N[i].
	 */
	private void createDivN(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, List<OComponentWithFlow> avals) {
		int n = src.getFlowSize();
		List<FormatLogicals> vect;
		StringBuffer sumDp = new StringBuffer("(");
		for (int iAval = 0; iAval < avals.size(); iAval++) {
			OComponentWithFlow aval = avals.get(iAval);
			sumDp.append(aval.getVarNameDp(src));
			if (iAval + 1 < avals.size()) {
				sumDp.append(" + ");
			}
		}
		sumDp.append(")");
		for (int iAval = 0; iAval < avals.size(); iAval++) {
			OComponentWithFlow aval = avals.get(iAval);
			String ite = ite(sumDp.toString() + " > 0", aval.getVarNameDp(src) + " / " + sumDp.toString(), "1");
			vect = new ArrayList<>();
			for (int i = 0; i < n; i++) {
				vect.add(new FormatLogicals(prodSVi(ite, amont.getVarNameN(src), i)));
			}
			createTabFlow(dstMng, src.getVarNameN(aval), vect);
		}
	}

}
