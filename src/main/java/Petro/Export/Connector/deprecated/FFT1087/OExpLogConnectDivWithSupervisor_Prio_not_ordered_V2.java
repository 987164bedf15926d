/*
 * Builds the text of a supervisor script that splits an upstream component's flow among several
 * downstream components, with the downstream served first chosen by a random draw and the others
 * following in rotation. createSuperviseurPK drives the work: it emits the totals and the random_i
 * update, then the P share coefficients inside an if/else chain on random_i, then the same kind of
 * chain for the per-index K coefficients, and finally a CRC over the input variables. It passes
 * the assembled declaration and assignment text to createSuperviseur. createDivP separately turns
 * the stored P coefficients into one P vector per downstream.
 */
package Petro.Export.Connector.deprecated.FFT1087;

import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petro.Doc.Connector.OLogConnectConvDiv;
import Petro.Doc.OComponentWithFlow;
import Petro.Export.Connector.OExpLogConnectConvDiv;
import Petro.Export.Connector.OExpLogConnectDivWithSupervisor_Prio;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OExpLogConnectDivWithSupervisor_Prio_not_ordered_V2 extends OExpLogConnectDivWithSupervisor_Prio {

	/**
	 * Collects the upstream P and K element names for every flow index, then each downstream's Dp,
	 * then each downstream's Dr elements, and computes a CRC over that list. The output text
	 * assigns the CRC to the export-prefixed variable and the input text gets a condition that it
	 * differs. The list order feeds crc, so reordering these loops changes the value.
	 */
	private void createCrcP(DataManager dstMng, OLogConnectConvDiv src, String crcName, OComponentWithFlow amont, List<OComponentWithFlow> avals, StringBuilder msgInAffectation, StringBuilder msgOutAffectation) {
		int n = src.getFlowSize();
		List<String> vars = new ArrayList<String>();
		for (int i=0; i < n; i++) {
			vars.add(getTabVar(amont.getVarNameP(src), i));
			vars.add(getTabVar(amont.getVarNameK(src), i));
		}
		for (int iAvals = 0; iAvals<avals.size(); iAvals++) {
			OComponentWithFlow aval = avals.get(iAvals);
			vars.add(aval.getVarNameDp(src));
		}
		for (int iAvals = 0; iAvals<avals.size(); iAvals++) {
			OComponentWithFlow aval = avals.get(iAvals);
			for (int i=0; i < n; i++) {
				vars.add(getTabVar(aval.getVarNameDr(src), i));
			}
		}
		
		//Create KPCrc
		String crc = crc(vars);
		appendVar(src.getExport() + crcName, crc.toString(), null, msgOutAffectation);			
		appendCondVar(src.getExport() + crcName, "!=", crc.toString(), msgInAffectation);
	}
	
	/**
	 * Creates one internal coeffP logical per downstream, initialised to 0.0, and registers it.
	 * Each downstream's P vector is the upstream P scaled by its normalised share. For example,
	 * coefficients 0.3 and 0.1 give a sum of 0.4 and shares of 0.75 and 0.25. When the sum is not
	 * above zero, the ite falls back to 1, so every downstream receives the full upstream P.
	 */
	@Override
	public void createDivP(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, List<OComponentWithFlow> avals) {
		int n = src.getFlowSize();
		OLogConnectConvDiv compSrc = (OLogConnectConvDiv) src;
		Logical log = null;
		
		//Create coeffP_1 .. coeffP_N in internal logicals in phase in = Div.P
		for (int iAval = 0; iAval<avals.size(); iAval++) {
			OComponentWithFlow aval = avals.get(iAval);
			log = createVar(OExpLogConnectConvDiv.getVarNameInternCoeffP(compSrc, aval), CvtDomain.FLOAT, "0.0");
			addToManager(dstMng, log);
		}

		// Builds "(c1 + c2 + ...)" once so that the same sum expression is reused in both the test
		// and the divisor of each ite.
		StringBuilder sumCoeffP = new StringBuilder("(");
		for (int iAval = 0; iAval<avals.size(); iAval++) {
			OComponentWithFlow aval = avals.get(iAval);
			sumCoeffP.append(OExpLogConnectConvDiv.getVarNameInternCoeffP(compSrc, aval));
			if(iAval+1<avals.size()) {
				sumCoeffP.append(" + ");
			}
		}
		sumCoeffP.append(")");

		for (int iAval = 0; iAval<avals.size(); iAval++) {
			OComponentWithFlow aval = avals.get(iAval);
			
			String ite = ite(sumCoeffP.toString() + " > 0", OExpLogConnectConvDiv.getVarNameInternCoeffP(compSrc, aval) + " / " + sumCoeffP.toString(), "1");
			
			List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
			// One scaled element per flow index, so each downstream vector has the same length n
			// as the upstream P.
			for (int i=0; i < n; i++) {
				vect.add(new FormatLogicals(prodSVi(ite, amont.getVarNameP(src), i)));
			}
			
			createTabFlow(dstMng, src.getVarNameP(aval), vect);
		}
	}
	
	/**
	 * Declares random_i and emits an assignment that redraws random() only when minDrP is zero,
	 * random_i is still zero, or the downstream Dp values sum to zero. Otherwise random_i keeps
	 * its previous value, so the priority order stays the same from one run to the next while flow
	 * and demand persist.
	 */
	protected void createRandom_i(DataManager dstMng, OLogConnectConvDiv compSrc, int n, OComponentWithFlow amont, List<OComponentWithFlow> avals, StringBuilder msgOutDeclaration, StringBuilder msgOutAffectation) {
		String random_i = getVarNameFromRdp(compSrc, "random_i");
		Logical log = createVar(random_i, CvtDomain.FLOAT, "0.0");
		addToManager(dstMng, log);
		
		StringBuilder si_1 = new StringBuilder();
		si_1.append("minDrP==0 | ");
		si_1.append(random_i);
		si_1.append("==0 | (");
		for (int iAval = 0; iAval < avals.size(); iAval++) {
			OComponentWithFlow aval = avals.get(iAval);
			si_1.append(aval.getVarNameDp(compSrc));
			if(iAval+1<avals.size()) {
				si_1.append("+");
			}
		}
		si_1.append(" == 0)");
		appendVarf(random_i, ite(si_1.toString(), "random()", random_i), null, msgOutAffectation);		
	}
	

	/**
	 * The order of the emitted statements matters. sumP and minDrP must be assigned before the
	 * random_i update and the P chain, because both read minDrP. Coef_tmp must be declared before
	 * the K chain assigns it. The CRC assignment is appended last, so it follows every coefficient
	 * computation.
	 */
	public void createSuperviseurPK(DataManager dstMng, OComponentWithFlow src, OComponentWithFlow amont, List<OComponentWithFlow> avals, Page pageRef) {
		int n = src.getFlowSize();
		OLogConnectConvDiv compSrc = (OLogConnectConvDiv) src;

		StringBuilder msgOutDeclaration = new StringBuilder();
		StringBuilder msgOutAffectation = new StringBuilder();
		StringBuilder sumDr = new StringBuilder();
		for (int iAval = 0; iAval < avals.size(); iAval++) {
			OComponentWithFlow aval = avals.get(iAval);
			sumDr.append(sumT(aval.getVarNameDr(compSrc), n));
			if(iAval+1<avals.size()) {
				sumDr.append(" + ");
			}
		}
		appendVarf("sumDr", sumDr.toString(), msgOutDeclaration, msgOutAffectation);
		appendVarf("sumP", sumT(amont.getVarNameP(compSrc), n), msgOutDeclaration, msgOutAffectation);
		// minDrP is assigned the total upstream P, and the P coefficients are expressed as
		// fractions of it.
		appendVarf("minDrP", "sumP", msgOutDeclaration, msgOutAffectation);
		
		createRandom_i(dstMng, compSrc, n, amont, avals, msgOutDeclaration, msgOutAffectation);

		// With no upstream flow, every P coefficient is zeroed instead of being computed.
		// Computing them would divide Dp by a zero minDrP.
		msgOutAffectation.append("if(minDrP > 0) {\n");
		createDivP_orderedOrNot(compSrc, amont, avals, msgOutDeclaration, msgOutAffectation);
		msgOutAffectation.append("} else {\n");
		for (int iAval = 0; iAval < avals.size(); iAval++) {
			OComponentWithFlow aval = avals.get(iAval);
			appendVarf(OExpLogConnectConvDiv.getVarNameInternCoeffP(compSrc, aval), "0.0", null, msgOutAffectation, 1);
		}
		msgOutAffectation.append("}\n");
		
		appendVarf("Coef_tmp", null, msgOutDeclaration, null);

		// The K chain is emitted outside the minDrP guard. It uses the same random_i and the same
		// thresholds, so in a given run the same downstream gets priority for K as for P.
		createDivK_orderedOrNot(compSrc, amont, avals, msgOutDeclaration, msgOutAffectation);
		
		//InLgc : comparaison de la crc des valeurs calculées par le superviseur
		//OutLgc : mise à jour du crc
		StringBuilder msgInDeclaration = new StringBuilder();
		StringBuilder msgInAffectation = new StringBuilder();
		
		createCrcP(dstMng, compSrc, "_KP_CRC", amont, avals, msgInAffectation, msgOutAffectation); 
		// The CRC logical starts at -1 and is added to the manager alongside the comparison
		// emitted by createCrcP.
		Logical var = createVar(compSrc.getExport() + "_KP_CRC", CvtDomain.FLOAT, "-1"); 
		addToManager(dstMng, var);
		StringBuilder msgIn = new StringBuilder();
		msgIn.append(msgInDeclaration);
		msgIn.append("\n");
		msgIn.append(msgInAffectation);
		StringBuilder msgOut = new StringBuilder();
		msgOut.append(msgOutDeclaration);
		msgOut.append("\n");
		msgOut.append(msgOutAffectation);
		
		createSuperviseur(compSrc.getDoc(), dstMng.getDoc(), compSrc.getExport() + "_KP_update", pageRef, msgIn.toString(), msgOut.toString(), "Div.KP", compSrc.isUtility(), false, true);		
	}
		
	/**
	 * Emits one branch of the random_i if/else chain per downstream, in list order. Each branch
	 * gives priority to the downstream at that index.
	 */
	protected void createDivP_orderedOrNot(OLogConnectConvDiv compSrc, OComponentWithFlow amont, List<OComponentWithFlow> avals, StringBuilder msgOutDeclaration, StringBuilder msgOutAffectation) {
		for (int iAval = 0; iAval<avals.size(); iAval++) {			
			createDivP_i(iAval, compSrc, amont, avals, msgOutDeclaration, msgOutAffectation);			
		}
	}
	

	//Le random choisit l'aval servi en premier, les autres suivent par rotation
	protected void createDivP_i(int iAval, OLogConnectConvDiv compSrc, OComponentWithFlow amont, List<OComponentWithFlow> avals, StringBuilder msgOutDeclaration, StringBuilder msgOutAffectation) {
		String random_i = getVarNameFromRdp(compSrc, "random_i");
		
		DecimalFormat df2 = new DecimalFormat("#,###,###,##0.00");
		df2.setDecimalFormatSymbols(new DecimalFormatSymbols(new Locale("en")));
			
		
		// The threshold is (iAval+1)/size, formatted to two decimals with an English locale so
		// that the decimal separator is a dot. With three downstreams the chain becomes
		// "if(random_i < 0.33)", then "else if(random_i < 0.67)", then "else". Because the values
		// never exceed 1, the grouping commas in the pattern never appear.
		double val = ((double)iAval+1)/ avals.size();
		if (iAval==0) {
			msgOutAffectation.append("\tif(");
			msgOutAffectation.append(random_i);
			msgOutAffectation.append(" < ");
			msgOutAffectation.append(df2.format(val));
			msgOutAffectation.append("){\n");
		} else 
		if (iAval + 1 == avals.size()) {
			msgOutAffectation.append(" else {\n");
		} else {
			msgOutAffectation.append(" else if(");
			msgOutAffectation.append(random_i);
			msgOutAffectation.append(" < ");
			msgOutAffectation.append(df2.format(val));
			msgOutAffectation.append("){\n");
		}
		
		// Rotation: coefficients are emitted starting at the chosen downstream, running to the end
		// of the list, then wrapping from index 0. Each later downstream receives what remains
		// after the ones emitted before it in this branch.
		List<String> precCoeffPs = new ArrayList<>();
		for (int i = iAval; i<avals.size(); i++) {
			OComponentWithFlow aval = avals.get(i);
			
			String expr = createDivP_i_aval(i, compSrc, avals, precCoeffPs);
			
			appendVarf(OExpLogConnectConvDiv.getVarNameInternCoeffP(compSrc, aval), expr, null, msgOutAffectation, 2);
		}
		for (int i = 0; i<iAval; i++) {
			OComponentWithFlow aval = avals.get(i);
			
			String expr = createDivP_i_aval(i, compSrc, avals, precCoeffPs);
			
			appendVarf(OExpLogConnectConvDiv.getVarNameInternCoeffP(compSrc, aval), expr, null, msgOutAffectation, 2);
		}
		// Closes the branch. A newline is added only after the last branch, so the next " else"
		// stays on the same line as the closing brace.
		msgOutAffectation.append("\t}");
		if (iAval + 1 == avals.size()) {
			msgOutAffectation.append("\n");
		}
		
	
	}
	
	/**
	 * Returns the coeffP expression for downstream i as a fraction of minDrP, capped at 1.0. The
	 * first downstream served gets min(1, Dp/minDrP). Each later one is limited to what the
	 * earlier coefficients left over. For example, with minDrP=100, Dp1=60 and Dp2=70, the results
	 * are 0.6 and min(1, min(70, 100-0.6*100)/100) = 0.4.
	 */
	protected String createDivP_i_aval(int i, OComponentWithFlow src, List<OComponentWithFlow> avals, List<String> precCoeffPs) {
		OComponentWithFlow aval = avals.get(i);
		StringBuilder sbcoeffP = new StringBuilder();
		int size = precCoeffPs.size();
		if (size == 0) {
			sbcoeffP.append(min("1.0", aval.getVarNameDp(src) + "/minDrP"));
		} else {
			StringBuilder min2 = new StringBuilder();
			StringBuilder sumCoeffPi = new StringBuilder("(");
			for (int k = 0; k < size; k++) {
				sumCoeffPi.append(precCoeffPs.get(k));
				if(k+1<size) {
					sumCoeffPi.append("+");
				}
			}
			sumCoeffPi.append(")");
			min2.append(min(aval.getVarNameDp(src), "minDrP -" + sumCoeffPi.toString() + " * minDrP"));
			sbcoeffP.append(min("1.0", min2.toString() + "/minDrP"));
		}
		// The name is added only after the expression is built, so a coefficient never refers to
		// itself. Every name it does refer to has already been assigned earlier in the same
		// branch.
		precCoeffPs.add(OExpLogConnectConvDiv.getVarNameInternCoeffP(src, aval));
		return sbcoeffP.toString();
	}

	protected void createDivK_orderedOrNot(OLogConnectConvDiv compSrc, OComponentWithFlow amont, List<OComponentWithFlow> avals, StringBuilder msgOutDeclaration, StringBuilder msgOutAffectation) {
				
		for (int iAval = 0; iAval < avals.size(); iAval++) {
			createDivK_i(iAval, compSrc, amont, avals, msgOutDeclaration, msgOutAffectation);
		}
	}

	/**
	 * Follows the same chain layout and rotation as createDivP_i, without the extra tab
	 * indentation. It uses its own list of previous K coefficients.
	 */
	protected void createDivK_i(int iAval, OLogConnectConvDiv compSrc, OComponentWithFlow amont, List<OComponentWithFlow> avals, StringBuilder msgOutDeclaration, StringBuilder msgOutAffectation) {
		String random_i = getVarNameFromRdp(compSrc, "random_i");
		DecimalFormat df2 = new DecimalFormat("#,###,###,##0.00");
		df2.setDecimalFormatSymbols(new DecimalFormatSymbols(new Locale("en")));
		double val = ((double)iAval+1)/ avals.size();
		if (iAval==0) {
			msgOutAffectation.append("if(");
			msgOutAffectation.append(random_i);
			msgOutAffectation.append(" < ");
			msgOutAffectation.append(df2.format(val));
			msgOutAffectation.append("){\n");
		} else 
		if (iAval + 1 == avals.size()) {
			msgOutAffectation.append(" else {\n");
		} else {			
			msgOutAffectation.append(" else if(");
			msgOutAffectation.append(random_i);
			msgOutAffectation.append(" < ");
			msgOutAffectation.append(df2.format(val));
			msgOutAffectation.append("){\n");
		}
		
		List<String> precCoeffKs = new ArrayList<String>();
		for (int i = iAval; i<avals.size(); i++) {
			createDivK_i_aval(i, compSrc, amont, avals, precCoeffKs, msgOutAffectation);
		}
		for (int i = 0; i<iAval; i++) {
			createDivK_i_aval(i, compSrc, amont, avals, precCoeffKs, msgOutAffectation);
		}
		msgOutAffectation.append("}");
		if (iAval + 1 == avals.size()) {
			msgOutAffectation.append("\n");
		}
	}
	
	/**
	 * For each flow index k, the remaining capacity is the upstream K[k] minus the K coefficients
	 * already assigned in this branch. Coef_tmp is the smallest, over all k, of min(1,
	 * Dr[k]/remaining). An index with no remaining capacity contributes 1.0, and a zero Dr with
	 * capacity left contributes 0.0. The coefficient vector is Coef_tmp times the remaining
	 * capacity, which keeps the upstream proportions. For example, K=[10,20], Dr=[5,5] and no
	 * previous coefficients give 0.5 and 0.25, so Coef_tmp=0.25 and coeffK=[2.5,5].
	 */
	protected void createDivK_i_aval(int i, OComponentWithFlow src, OComponentWithFlow amont, List<OComponentWithFlow> avals, List<String> precCoeffs, StringBuilder msgOutAffectation) {
		OComponentWithFlow aval = avals.get(i);			
		int n = src.getFlowSize();
		
		String sbCoefftmp = null;
		
		List<String> ite_k = new ArrayList<String>();
		for (int k = 0; k < n; k++) {
			StringBuilder ite1_if = new StringBuilder();
			ite1_if.append(getTabVar(amont.getVarNameK(src), k));
			for (String precCoeff: precCoeffs) {
				ite1_if.append(" - ");
				ite1_if.append(getTabVar(precCoeff, k));
			}
			ite1_if.append(" > 0");
			
			StringBuilder ite2_if = new StringBuilder();
			ite2_if.append(getTabVar(aval.getVarNameDr(src), k));
			ite2_if.append(" > 0");
			
			StringBuilder ite2_then_min = new StringBuilder();
			ite2_then_min.append(getTabVar(aval.getVarNameDr(src), k));
			ite2_then_min.append("/(");
			ite2_then_min.append(getTabVar(amont.getVarNameK(src), k));
			for (String precCoeff: precCoeffs) {
				ite2_then_min.append(" - ");
				ite2_then_min.append(getTabVar(precCoeff, k));
			}
			ite2_then_min.append(")");
			
			String ite2_then = min("1.0", ite2_then_min.toString());
			String ite1_then = ite(ite2_if.toString(), ite2_then, "0.0");
			String ite1 = ite(ite1_if.toString(), ite1_then, "1.0");
			ite_k.add("\n\t\t" + ite1);
		}

		// Coef_tmp is one shared variable that is overwritten for each downstream, so it must be
		// consumed by the coeffK assignment below before the next downstream's assignment.
		sbCoefftmp = min(ite_k.toArray(new String[0]));
		
		appendVarf("Coef_tmp", sbCoefftmp.toString(), null, msgOutAffectation, 1);
		
		List<String> coeffKs = new ArrayList<String>();
		for (int k = 0; k<n; k++) {
			StringBuilder sbCoeff = new StringBuilder();
			sbCoeff.append("Coef_tmp");
			sbCoeff.append(" * (");
			sbCoeff.append(getTabVar(amont.getVarNameK(src), k));
			for (String precCoeff: precCoeffs) {
				sbCoeff.append(" - ");
				sbCoeff.append(getTabVar(precCoeff, k));
			}
			sbCoeff.append(")");
			coeffKs.add(sbCoeff.toString());
		}
		appendTabFlow(OExpLogConnectConvDiv.getVarNameInternCoeffK(src,	aval), coeffKs, null, msgOutAffectation, 1);
		msgOutAffectation.append("\n");
		// The coefficient is registered after its own assignment, so only the downstreams that
		// follow subtract it from the upstream K.
		precCoeffs.add(OExpLogConnectConvDiv.getVarNameInternCoeffK(src, aval));
		
	
	}

}
