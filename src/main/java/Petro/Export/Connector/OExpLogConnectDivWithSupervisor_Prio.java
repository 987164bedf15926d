/*
 * Generates the priority-based supervisor form of the Div connector, building symbolic expressions
 * that split upstream P, K and N flows among downstream avals and adding them to a DataManager.
 * Internal coefficients for P and N are declared with a 0.0 expression, and the flow expressions
 * reference them by name; createDivK also reads the internal P coefficients that createDivP
 * declares. createDivP_i_aval builds the priority coefficient of one aval from the avals before
 * it, and createCrcKPN builds a checksum over the variables these splits depend on. The class is
 * abstract, so a subclass provides the concrete exporter.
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
import java.util.function.BiFunction;

public abstract class OExpLogConnectDivWithSupervisor_Prio extends OExportUtils {

	protected static final int SUPERVISOR_PRIORITY_DIV_P = 1002;

	public void createDivK(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, List<OComponentWithFlow> avals) {

		OLogConnectConvDiv compSrc = (OLogConnectConvDiv) src;
		int n = src.getFlowSize();
        // Demand weighted by priority: each aval's internal P coefficient times the sumT total of
        // its Dr, summed over all avals. The result is stored as the named variable sumDrPonderee.
        StringBuffer sbSumDrPonderee = new StringBuffer();
        String sumDrPonderee;
        Iterator<OComponentWithFlow> itAvals = avals.iterator();
        sbSumDrPonderee.append("(");
        while (itAvals.hasNext()) {
        	OComponentWithFlow avalSi = itAvals.next();
        	sbSumDrPonderee.append(OExpLogConnectConvDiv.getVarNameInternCoeffP(compSrc, avalSi));
        	sbSumDrPonderee.append("*");
            sbSumDrPonderee.append(sumT(avalSi.getVarNameDr(src), n));
            if (itAvals.hasNext())
                sbSumDrPonderee.append(" + ");
        }
        sbSumDrPonderee.append(")");

        sumDrPonderee = getVarNameFromRdp(compSrc, "sumDrPonderee");
        Logical log = createVar(sumDrPonderee, CvtDomain.FLOAT, sbSumDrPonderee.toString());
        addToManager(dstMng, log);

		// Calcul des coefficient K
		for (int iAval = 0; iAval < avals.size() - 1; iAval++) {
			OComponentWithFlow aval = avals.get(iAval);

			// Internal K coefficients of every aval except the last are defined as 0.0 in each
			// component; the K expression below reads them by name.
			List<FormatLogicals> vectCoeffK = new ArrayList<FormatLogicals>();
			for (int i = 0; i < n; i++) {
				vectCoeffK.add(new FormatLogicals("0.0"));
			}
			createTabFlow(dstMng, OExpLogConnectConvDiv.getVarNameInternCoeffK(compSrc, aval), vectCoeffK);

			// reélaboration de l’expression logique
			List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
			for (int i = 0; i < n; i++) {
				StringBuffer si2 = new StringBuffer();
				si2.append(sumDrPonderee);
				si2.append(" > 0");
				// Same cap as the equiprobable form: the coefficient component while its total is
				// below the aval's total Dr, else the Dr component. The outer test gives 0.0 when
				// the weighted demand is not positive.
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

			StringBuffer sumK = new StringBuffer();
			sumK.append("(");
			for (int iAval = 0; iAval < avals.size() - 1; iAval++) {
				OComponentWithFlow avalSi = avals.get(iAval);
				sumK.append(getTabVar(src.getVarNameK(avalSi), i));
				if (iAval + 1 < avals.size() - 1)
					sumK.append(" + ");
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

	// //////////////////////////////////////////////////// PN /////////////////////////////////////////////////////

	public void createDivP(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, List<OComponentWithFlow> avals) {
        String alors;
        String sinon;
        String si;

		int n = src.getFlowSize();

		OLogConnectConvDiv compSrc = (OLogConnectConvDiv) src;

		// Initialisation
		Logical log = null;
		// Declares one internal P coefficient per aval with the expression 0.0, in both branches
		// below, so the names exist for createDivK and the normalisation.
		for (int iAval = 0; iAval < avals.size(); iAval++) {
			OComponentWithFlow aval = avals.get(iAval);
			// on ajoute les coefficient
			log = createVar(OExpLogConnectConvDiv.getVarNameInternCoeffP(compSrc, aval), CvtDomain.FLOAT, "0.0");
			addToManager(dstMng, log);
		}

		// L'option v2 recopie le P amont tel quel sur chaque aval
		boolean version2 = src.getDoc().getDocOptions().isProperty("Export.Priority", "Supervisor.DivPrio.PN.v2");

		// With the v2 option every aval gets a component-by-component copy of the upstream P, so
		// the coefficients do not affect P.
		if (version2) {

			//////////////////////////////////////
			// recopie traversante
			//////////////////////////////////////

			for (int iAval = 0; iAval < avals.size(); iAval++) {
				OComponentWithFlow aval = avals.get(iAval);
				List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
				for (int i = 0; i < n; i++)
					vect.add(new FormatLogicals(getTabVar(amont.getVarNameP(src), i)));
				createTabFlow(dstMng, src.getVarNameP(aval), vect);
			}

		} else {

			StringBuilder sumCoeffP = new StringBuilder("(");
			for (int iAval = 0; iAval < avals.size(); iAval++) {
				OComponentWithFlow aval = avals.get(iAval);
				sumCoeffP.append(OExpLogConnectConvDiv.getVarNameInternCoeffP(compSrc, aval));
				if (iAval + 1 < avals.size())
					sumCoeffP.append(" + ");
			}
			sumCoeffP.append(")");

			// Aval creation
			for (int iAval = 0; iAval < avals.size(); iAval++) {
				// si la somme des coeff vaut 0 on met 1 sinon coeffPi / somme des coeffP

				OComponentWithFlow aval = avals.get(iAval);
				// Each aval gets its coefficient over the sum of all coefficients; if that sum is
				// 0, div is 1 and every aval receives the full upstream P.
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

	}

	/**
	 * Builds the coefficient expression of aval i in priority order: the first aval takes Dp/sum
	 * capped at 1.0; each later one is limited by what earlier coefficients left of sum.
	 * precCoeffPs must hold the coefficient names of avals 0..i-1, so calls have to go in
	 * increasing i.
	 */
	protected String createDivP_i_aval(int i, OComponentWithFlow src, List<OComponentWithFlow> avals, List<String> precCoeffPs,
			String sum, BiFunction<OComponentWithFlow, OComponentWithFlow, String> getCoeff) {

		OComponentWithFlow aval = avals.get(i);
		StringBuilder sbcoeffP = new StringBuilder();

		int size = precCoeffPs.size();

		if (size == 0) {
			sbcoeffP.append(min("1.0", aval.getVarNameDp(src) + "/" + sum));
		} else {
			StringBuilder min2 = new StringBuilder();
			StringBuilder sumCoeffPi = new StringBuilder("(");
			for (int k = 0; k < size; k++) {
				sumCoeffPi.append(precCoeffPs.get(k));
				if (k + 1 < size)
					sumCoeffPi.append("+");
			}
			sumCoeffPi.append(")");

			// Remaining amount is sum minus (earlier coefficients) * sum. Example: sum 10, Dp 6
			// then 8: the first gets min(1.0, 0.6) = 0.6, the second min(8, 10 - 0.6 * 10) = 4, so
			// 0.4.
			min2.append(min(aval.getVarNameDp(src), sum + " - " + sumCoeffPi.toString() + " * " + sum));
			sbcoeffP.append(min("1.0", min2.toString() + "/" + sum));
		}
		// Appends this aval's coefficient name, as given by getCoeff, so the next call subtracts
		// it; the list passed in is changed.
		precCoeffPs.add(getCoeff.apply(src, aval));
		return sbcoeffP.toString();

	}

	// //////////////////////////////////////////////////// CRC PN
	// ///////////////////////////////////////////////////

	protected void createCrcKPN(DataManager dstMng, OLogConnectConvDiv src, String crcName, OComponentWithFlow amont, List<OComponentWithFlow> avals,
			StringBuilder msgInAffectation, StringBuilder msgOutAffectation) {

		int n = src.getFlowSize();
		List<String> vars = new ArrayList<>();

		// Collects, in a fixed order, upstream P components, each aval's Dp, upstream K
		// components, then each aval's Dr components; this list is the input of the checksum.
		for (int i = 0; i < n; i++) {
			// A component is included when the connector is a utility or its flag bit i is set;
			// the mask is 2^i, e.g. i = 3 gives 8.
			if (src.isUtility() || src.matchFlag((long) Math.pow(2.0, i))) {
				vars.add(getTabVar(amont.getVarNameP(src), i));
			}
		}

		src.getDoc().getDocOptions().isProperty("Export.Priority", "Supervisor.DivPrio.PN.v2");
		for (int iAvals = 0; iAvals < avals.size(); iAvals++) {
			OComponentWithFlow aval = avals.get(iAvals);
			vars.add(aval.getVarNameDp(src));
		}

		for (int i = 0; i < n; i++) {
			if (src.isUtility() || src.matchFlag((long) Math.pow(2.0, i))) {
				vars.add(getTabVar(amont.getVarNameK(src), i));
			}
		}

		for (int iAvals = 0; iAvals < avals.size(); iAvals++) {
			OComponentWithFlow aval = avals.get(iAvals);
			for (int i = 0; i < n; i++) {
				if (src.isUtility() || src.matchFlag((long) Math.pow(2.0, i))) {
					vars.add(getTabVar(aval.getVarNameDr(src), i));
				}
			}
		}

		// The checksum expression is written to the variable named by the export prefix plus
		// crcName in msgOutAffectation, and msgInAffectation gets a "!=" condition comparing that
		// same variable with the checksum.
		String crc = crc(vars);

		appendVar(src.getExport() + crcName, crc.toString(), null, msgOutAffectation);
		appendCondVar(src.getExport() + crcName, "!=", crc.toString(), msgInAffectation);

	}

	// //////////////////////////////////////////////////// DIV N //////////////////////////////////////////

	public void createDivN(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, List<OComponentWithFlow> avals) {
        String alors;
        String sinon;
        String si;

		int n = src.getFlowSize();

		OLogConnectConvDiv compSrc = (OLogConnectConvDiv) src;

		// Initialisation
		Logical log = null;
		// Declares one internal N coefficient per aval with the expression 0.0; the split below
		// reads them by name.
		for (int iAval = 0; iAval < avals.size(); iAval++) {
			OComponentWithFlow aval = avals.get(iAval);
			// on ajoute les coefficient
			log = createVar(OExpLogConnectConvDiv.getVarNameInternCoeffN(compSrc, aval), CvtDomain.FLOAT, "0.0");
			addToManager(dstMng, log);
		}

		StringBuilder sumCoeff = new StringBuilder("(");
		for (int iAval = 0; iAval < avals.size(); iAval++) {
			OComponentWithFlow aval = avals.get(iAval);
			sumCoeff.append(OExpLogConnectConvDiv.getVarNameInternCoeffN(compSrc, aval));
			if (iAval + 1 < avals.size())
				sumCoeff.append(" + ");
		}
		sumCoeff.append(")");

		// Aval creation
		for (int iAval = 0; iAval < avals.size(); iAval++) {
			// si la somme des coeff vaut 0 on met 1 sinon coeffNi / somme des coeffN

			OComponentWithFlow aval = avals.get(iAval);
			// Each aval receives coefficient over total coefficients of every upstream N
			// component; with a zero total div is 1, so each aval gets all of upstream N.
			si = sumCoeff.toString() + " > 0";
			alors = OExpLogConnectConvDiv.getVarNameInternCoeffN(compSrc, aval) + " / " + sumCoeff.toString();
			sinon = "1";
			String div = ite(si, alors, sinon);

			List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
			for (int i = 0; i < n; i++)
				vect.add(new FormatLogicals(prodSVi(div, amont.getVarNameN(src), i)));

			createTabFlow(dstMng, src.getVarNameN(aval), vect);
		}

	}
}
