/*
 * Builds the K output tables of a divider as expression text. A weighted sum of the downstream Dr
 * totals is registered once as a float variable. Each downstream component then receives an
 * internal K coefficient table and a K table whose n cells (src.getFlowSize()) are guarded by that
 * sum.
 */
package Petro.Export.Connector.deprecated.FFT1087;

import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petro.Doc.Connector.OLogConnectConvDiv;
import Petro.Doc.OComponentWithFlow;
import Petro.Export.Connector.OExpLogConnectConvDiv;
import Petro.Export.OExportUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class OExpLogConnectDivWithSupervisor_Prio_V2 extends OExportUtils {

	protected static final int SUPERVISOR_PRIORITY_DIV_P = 1002;

	public void createDivK(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, List<OComponentWithFlow> avals) {
		OLogConnectConvDiv compSrc = (OLogConnectConvDiv) src;
		int n = src.getFlowSize();

		// The text takes the form (P1*sumT(Dr1) + P2*sumT(Dr2)), pairing each downstream internal
		// P coefficient with its Dr total. The separator goes only between terms.
		StringBuffer sbSumDrPonderee = new StringBuffer();
		Iterator<OComponentWithFlow> itAvals = avals.iterator();
		sbSumDrPonderee.append("(");
		while (itAvals.hasNext()) {
			OComponentWithFlow avalSi = itAvals.next();
			sbSumDrPonderee.append(OExpLogConnectConvDiv.getVarNameInternCoeffP(compSrc, avalSi));
			sbSumDrPonderee.append("*");
			sbSumDrPonderee.append(sumT(avalSi.getVarNameDr(src), n));
			if (itAvals.hasNext()) {
				sbSumDrPonderee.append(" + ");
			}
		}
		sbSumDrPonderee.append(")");
		// The sum is stored once under its own name, so each K cell refers to that name instead of
		// repeating the whole expression.
		String sumDrPonderee = getVarNameFromRdp(compSrc, "sumDrPonderee");
		Logical log = createVar(sumDrPonderee, CvtDomain.FLOAT, sbSumDrPonderee.toString());
		addToManager(dstMng, log);

		// si la somme des Dr pondérés est positive, on retient le coefficient K interne
		// s'il est inférieur au Dr aval, sinon le Dr aval ; sinon on met 0

		for (int iAval = 0; iAval < avals.size(); iAval++) {

			OComponentWithFlow aval = avals.get(iAval);

			// The internal K coefficient table is declared with n cells fixed at 0.0 before the K
			// table below refers to it.
			List<FormatLogicals> vectCoeffK = new ArrayList<>();

			for (int i = 0; i < n; i++) {
				vectCoeffK.add(new FormatLogicals("0.0"));
			}

			createTabFlow(dstMng, OExpLogConnectConvDiv.getVarNameInternCoeffK(compSrc, aval), vectCoeffK);

			List<FormatLogicals> vect = new ArrayList<>();
			for (int i = 0; i < n; i++) {
				StringBuffer si = new StringBuffer();
				si.append(sumDrPonderee);
				si.append(" > 0");
				String alors = ite(
						sumT(OExpLogConnectConvDiv.getVarNameInternCoeffK(compSrc, aval), n) + " < " + sumT(aval.getVarNameDr(src), n)
						, getTabVar(OExpLogConnectConvDiv.getVarNameInternCoeffK(compSrc, aval), i)
						, getTabVar(aval.getVarNameDr(src), i));

				String sinon = "0.0";
				vect.add(new FormatLogicals(ite(si.toString(), alors, sinon)));
			}
			// Naming by src.getVarNameK(aval) gives each downstream component its own K table of n
			// cells.
			createTabFlow(dstMng, src.getVarNameK(aval), vect);
		}

	}
}
