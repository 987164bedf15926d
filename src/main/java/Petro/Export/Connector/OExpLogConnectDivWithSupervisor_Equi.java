/*
 * Generates the equiprobable supervisor form of the Div connector: symbolic expressions that split
 * an upstream flow vector of size n between the downstream components ("avals"). Each method
 * appends its variables and flow tables to the DataManager for one connector. Expressions are
 * composed as strings with the inherited helpers (ite, min, sumT, prodSVi, getTabVar). Names are
 * built from the connector and each aval, so internal coefficients written in one loop are later
 * referenced by name in the next.
 */
package Petro.Export.Connector;

import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petro.Doc.Connector.OLogConnectConvDiv;
import Petro.Doc.OComponentWithFlow;
import Petro.Export.OExportUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Exportation logique des connecteurs Div N, P et K en version équiprobable avec le superviseur,
 * à l'aide de variables intermédiaires dites internes.
 */
public class OExpLogConnectDivWithSupervisor_Equi extends OExportUtils {

	/**
	 * Création de la partie NON ETENDU (Logique) des équations décrivant la répartition P selon les coefficients internes P en version Equi.
	 */
	public void createDivP(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, List<OComponentWithFlow> avals) {

        String alors;
        String sinon;
        String si;

		Logical log;
		int n = src.getFlowSize();

		// The cast requires src to be an OLogConnectConvDiv; any other component throws
		// ClassCastException.
		OLogConnectConvDiv compSrc = (OLogConnectConvDiv) src;

		// Equiprobable version
		StringBuffer alors2;
		// Internal P coefficient of each aval: its Dp over the sumT total of the upstream P,
		// capped at 1.0. Example: upstream total 10, Dp 4 and 8 give 0.4 and 0.8.
		for (int iAval = 0; iAval < avals.size(); iAval++) {
			OComponentWithFlow aval = avals.get(iAval);
			alors2 = new StringBuffer();
			alors2.append("(");
			alors2.append(aval.getVarNameDp(src));
			alors2.append("/");
			alors2.append(sumT(amont.getVarNameP(src), n));
			alors2.append(")");
			// When the upstream total is not positive the coefficient is 0.0, so the division is
			// never evaluated on a zero total.
			si = sumT(amont.getVarNameP(src), n) + " > 0";
			alors = min("1.0", alors2.toString());
			sinon = "0.0";
			String s = ite(si, alors, sinon);
			log = createVar(OExpLogConnectConvDiv.getVarNameInternCoeffP(compSrc, aval), CvtDomain.FLOAT, s);
			addToManager(dstMng, log);
		}

		// Somme des coefficients
		StringBuffer sumCoeffP = new StringBuffer("(");
		// Builds "(c1 + c2 + ...)" from the coefficient names; the " + " is skipped after the last
		// aval.
		for (int iAval = 0; iAval < avals.size(); iAval++) {
			OComponentWithFlow aval = avals.get(iAval);
			sumCoeffP.append(OExpLogConnectConvDiv.getVarNameInternCoeffP(compSrc, aval));
			if (iAval + 1 < avals.size())
				sumCoeffP.append(" + ");
		}
		sumCoeffP.append(")");

		// Aval creation
		for (int iAval = 0; iAval < avals.size(); iAval++) {
			OComponentWithFlow aval = avals.get(iAval);

			// Normalises each coefficient by their sum, so the shares add up to 1. With 0.4 and
			// 0.8 the avals get 1/3 and 2/3 of every component; if the sum is 0, div is 1 and each
			// aval receives the whole upstream P.
			si = sumCoeffP.toString() + " > 0";
			alors = OExpLogConnectConvDiv.getVarNameInternCoeffP(compSrc, aval) + " / " + sumCoeffP.toString();
			sinon = "1";
			String div = ite(si, alors, sinon);

			List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
			for (int i = 0; i < n; i++)
				vect.add(new FormatLogicals(prodSVi(div, amont.getVarNameP(src), i)));

			createTabFlow(dstMng, src.getVarNameP(aval), vect);
		}
	}

	/**
	 * Création de la partie NON ETENDU (Logique) des équations décrivant la répartition K selon les demandes Dr en version Equi.
	 */
	public void createDivK(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, List<OComponentWithFlow> avals) {

		OLogConnectConvDiv compSrc = (OLogConnectConvDiv) src;
		int n = src.getFlowSize();

		// Equiprobable version

		StringBuffer sbSumDr = new StringBuffer();
		// sumDr is a named variable holding the total Dr of all avals, so later expressions
		// reference it instead of repeating the sum.
		String sumDr;
		Iterator<OComponentWithFlow> itAvals = avals.iterator();
		sbSumDr.append("(");
		while (itAvals.hasNext()) {
			OComponentWithFlow avalSi = itAvals.next();
			sbSumDr.append(sumT(avalSi.getVarNameDr(src), n));
			if (itAvals.hasNext())
				sbSumDr.append(" + ");
		}
		sbSumDr.append(")");

		sumDr = getVarNameFromRdp(compSrc, "sumDr");
		Logical log = createVar(sumDr, CvtDomain.FLOAT, sbSumDr.toString());
		addToManager(dstMng, log);

		// Calcul des coefficient K
		for (int iAval = 0; iAval < avals.size() - 1; iAval++) {
			OComponentWithFlow aval = avals.get(iAval);

			List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
			StringBuffer scalaire = new StringBuffer();

			// Share of this aval is its total Dr over sumDr, applied to each upstream K component.
			// Example: Dr totals 3 and 1 give 0.75 of K to the first aval.
			scalaire.append(sumT(aval.getVarNameDr(src), n));
			scalaire.append("/");
			scalaire.append(sumDr);

			List<FormatLogicals> vectCoeffK = new ArrayList<FormatLogicals>();
			for (int i = 0; i < n; i++) {
				StringBuffer si2 = new StringBuffer();
				si2.append(sumDr);
				si2.append(" > 0");
				String alors2 = prodSVi(scalaire.toString(), amont.getVarNameK(src), i);
				String sinon2 = "0.0";

				vectCoeffK.add(new FormatLogicals(ite(si2.toString(), alors2, sinon2)));
			}
			createTabFlow(dstMng, OExpLogConnectConvDiv.getVarNameInternCoeffK(compSrc, aval), vectCoeffK);

			// reélaboration de l’expression logique

			for (int i = 0; i < n; i++) {
				StringBuffer si2 = new StringBuffer();
				si2.append(sumDr);
				si2.append(" > 0");

				// The coefficient is used while its total stays below the aval's total Dr;
				// otherwise the aval's own Dr component is taken, so an aval never gets more than
				// it asks for. Without demand (sumDr not positive) K is 0.0.
				String alors2 = ite(sumT(OExpLogConnectConvDiv.getVarNameInternCoeffK(compSrc, aval), n) + " < " + sumT(aval.getVarNameDr(src), n),
						getTabVar(OExpLogConnectConvDiv.getVarNameInternCoeffK(compSrc, aval), i), getTabVar(aval.getVarNameDr(src), i));
				String sinon2 = "0.0";

				vect.add(new FormatLogicals(ite(si2.toString(), alors2, sinon2)));
			}
			createTabFlow(dstMng, src.getVarNameK(aval), vect);
		}

		// Dernier aval : reste du K amont, borné par sa demande Dr
		OComponentWithFlow aval = avals.get(avals.size() - 1);
		List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
		for (int i = 0; i < n; i++) {

			String sumK;

			StringBuffer sumK2 = new StringBuffer();
			sumK2.append("(");
			for (int iAval = 0; iAval < avals.size() - 1; iAval++) {
				OComponentWithFlow avalSi = avals.get(iAval);
				sumK2.append(getTabVar(src.getVarNameK(avalSi), i));
				if (iAval + 1 < avals.size() - 1)
					sumK2.append(" + ");
			}
			sumK2.append(")");
			sumK = sumK2.toString();

			StringBuffer min1 = new StringBuffer();
			min1.append(getTabVar(amont.getVarNameK(src), i));
			min1.append(" - ");
			min1.append(sumK);

			vect.add(new FormatLogicals(min(min1.toString(), getTabVar(aval.getVarNameDr(src), i))));
		}
		createTabFlow(dstMng, src.getVarNameK(aval), vect);
	}

	public void createDivN(DataManager dstMng, OLogConnectConvDiv compSrc, OComponentWithFlow amont, List<OComponentWithFlow> avals) {
        String alors;
        String sinon;
        String si;

		int n = compSrc.getFlowSize();

		// somme de Dp
		StringBuilder sumDp = new StringBuilder();
		sumDp.append("(");
		for (int iAval = 0; iAval < avals.size(); iAval++) {
			OComponentWithFlow aval = avals.get(iAval);
			sumDp.append(aval.getVarNameDp(compSrc));
			if (iAval + 1 < avals.size())
				sumDp.append(" + ");
		}
		sumDp.append(")");
		// Aval creation
		for (int iAval = 0; iAval < avals.size(); iAval++) {
			OComponentWithFlow aval = avals.get(iAval);
			// N is split in proportion to Dp. Example: Dp 3 and 1 give 0.75 and 0.25 of each
			// upstream N component; if the Dp sum is 0, every aval receives the full upstream N.
			si = sumDp.toString() + " > 0";
			alors = aval.getVarNameDp(compSrc) + " / " + sumDp.toString();
			sinon = "1";
			String div = ite(si, alors, sinon);

			List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
			for (int i = 0; i < n; i++)
				vect.add(new FormatLogicals(prodSVi(div, amont.getVarNameN(compSrc), i)));

			createTabFlow(dstMng, compSrc.getVarNameN(aval), vect);
		}
	}

}
