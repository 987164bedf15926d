/*
 * Exports a connector with one upstream and two downstream components, writing into the
 * destination data manager the coefficient arrays and per-flow variables that link them. createVar
 * finds the upstream component and orders the downstream pair so the output named by the
 * "TorchOutput" property is first. It then has createCoefS define the split coefficients and
 * builds the K, P, Dr, Dp and N variables from them. With the "ConnectorFlare.Supervisor" option,
 * the coefficients are recomputed in a generated supervisor guarded by a crc variable; otherwise
 * they are inline ite expressions. optimFlowPropagation passes the same K, P, N and Dr arrays to
 * optimTab.
 */
package Petro.Export.Connector;

import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Petro.Doc.Connector.OLogConnectTorch;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;
import Petro.Export.OComponentExportPetri12;

import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.List;

public class OExpLogConnectTorch extends OComponentExportPetri12 {

	public OExpLogConnectTorch() {
		super();
	}

	@Override
	public void createVar(DataManager dstMng, ExportMode mode, OComponent comp, Page pageSupervisor) throws GrifException {
		OLogConnectTorch src = (OLogConnectTorch) comp;
		int n = src.getFlowSize();
		List<LogNode> amontNodes = src.getPreviousNodes();
		List<LogNode> avalNodes = src.getNextNodes();
		List<OComponentWithFlow> amonts = convert(amontNodes);
		List<OComponentWithFlow> avals = convert(avalNodes);
		// Exactly one upstream and two downstream nodes are expected; the later get(0) and get(1)
		// calls depend on this count.
		assert amonts.size() == 1 && avals.size() == 2;
		OComponentWithFlow amont = amonts.get(0);
		OComponentWithFlow avalS1 = (OComponentWithFlow) src.getFLProperty("TorchOutput").getFirstLogical();
		assert avals.contains(avalS1);
		// The second output is whichever downstream component is not avalS1: if index 0 is avalS1,
		// index 1 is taken, otherwise index 0.
		OComponentWithFlow avalS2 = avals.get(0) == avalS1 ? avals.get(1) : avals.get(0);
		// The list is rebuilt so that index 0 is always S1 and index 1 is S2, because coefficient
		// index j in createK, createN and createCoefS follows this order.
		avals = new ArrayList<OComponentWithFlow>();
		avals.add(avalS1);
		avals.add(avalS2);

		boolean withSupervisor = src.getDoc().getDocOptions().isProperty("Export", "ConnectorFlare.Supervisor");
		if (withSupervisor) {
			// In supervisor mode the coefficient arrays are plain tables with starting values: 0.0
			// in every flow for coefficient 0 and 1.0 for coefficient 1. The supervisor then
			// overwrites them.
			List<FormatLogicals> flTab = new ArrayList<FormatLogicals>();
			for (int i = 0; i < n; i++) {
				flTab.add(new FormatLogicals("0.0"));
			}
			createTabFlow(dstMng, src.getVarNameInternCoeffS(0), flTab);
			flTab = new ArrayList<FormatLogicals>();
			for (int i = 0; i < n; i++) {
				flTab.add(new FormatLogicals("1.0"));
			}
			createTabFlow(dstMng, src.getVarNameInternCoeffS(1), flTab);

			// The crc variable starts at -1.0 and is only created in supervisor mode, which is the
			// only mode where createCrc uses it.
			Logical log = createVar(src.getVarNameInternCrc(), CvtDomain.FLOAT, "-1.0");
			addToManager(dstMng, log);
		}
		// The coefficient arrays are defined here because createK and createN build their
		// expressions from the coefficient variable names.
		createCoefS(dstMng, src, amont, avals, pageSupervisor, withSupervisor);
		// Every OutputFlow value goes through the dispatcher, and values without a case produce
		// nothing.
		for (OComponentWithFlow.OutputFlow ioProcessFlow : OComponentWithFlow.OutputFlow.values()) {
			createVar(dstMng, src, amont, avals, ioProcessFlow);
		}

	}

	private void createVar(DataManager dstMng, OLogConnectTorch src, OComponentWithFlow amont, List<OComponentWithFlow> avals, OComponentWithFlow.OutputFlow value) {
		switch (value) {
		case K:
			createK(dstMng, src, amont, avals);
			break;
		case P:
			createP(dstMng, src, amont, avals);
			break;
		case Dr:
			createDr(dstMng, src, amont, avals);
			break;
		case Dp:
			createDp(dstMng, src, amont, avals);
			break;
		case N:
			// Utility connectors get no N variables, and optimFlowPropagation skips N for them as
			// well.
			if (!src.isUtility()) {
				createN(dstMng, src, amont, avals);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * For each downstream j, element i is prodV of coefficient j and upstream K at flow i, so S1
	 * is scaled by coefficient 0 and S2 by coefficient 1.
	 */
	private void createK(DataManager dstMng, OLogConnectTorch src, OComponentWithFlow amont, List<OComponentWithFlow> avals) {
		for (int j = 0; j < avals.size(); j++) {
			OComponentWithFlow aval = avals.get(j);
			List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
			for (int i = 0; i < src.getFlowSize(); i++) {
				vect.add(new FormatLogicals(prodV(src.getVarNameInternCoeffS(j), amont.getVarNameK(src), i)));
			}
			createTabFlow(dstMng, src.getVarNameK(aval), vect);
		}
	}

	/**
	 * Both downstream components receive an unscaled copy of the upstream P array, element by
	 * element.
	 */
	private void createP(DataManager dstMng, OLogConnectTorch src, OComponentWithFlow amont, List<OComponentWithFlow> avals) {
		for (int j = 0; j < avals.size(); j++) {
			OComponentWithFlow aval = avals.get(j);
			List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
			for (int i = 0; i < src.getFlowSize(); i++) {
				vect.add(new FormatLogicals(getTabVar(amont.getVarNameP(src), i)));
			}
			createTabFlow(dstMng, src.getVarNameP(aval), vect);
		}
	}

	/**
	 * Upstream Dr[i] is s2.Dr[i] plus s1.Dr[i] when that is above 1E-8, otherwise 0.0. For
	 * example, s1.Dr = 5E-9 and s2.Dr = 3 give 3 + 0.0.
	 */
	private void createDr(DataManager dstMng, OLogConnectTorch src, OComponentWithFlow amont, List<OComponentWithFlow> avals) {
		OComponentWithFlow s1 = avals.get(0);
		OComponentWithFlow s2 = avals.get(1);
		List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
		for (int i = 0; i < src.getFlowSize(); i++) {
			StringBuilder sb = new StringBuilder();
			sb.append(getTabVar(s2.getVarNameDr(src), i));
			sb.append(" + ");
			sb.append(ite(getTabVar(s1.getVarNameDr(src), i) + " > 1E-8", getTabVar(s1.getVarNameDr(src), i), "0.0"));
			vect.add(new FormatLogicals(sb.toString()));
		}
		createTabFlow(dstMng, src.getVarNameDr(amont), vect);
	}

	/**
	 * Dp is a single float variable, not a per-flow table: the parenthesised sum of every
	 * downstream Dp, such as (S1Dp + S2Dp).
	 */
	private void createDp(DataManager dstMng, OLogConnectTorch src, OComponentWithFlow amont, List<OComponentWithFlow> avals) {
		StringBuilder sum = new StringBuilder("(");
		for (int j = 0; j < avals.size(); j++) {
			OComponentWithFlow aval = avals.get(j);
			sum.append(aval.getVarNameDp(src));
			if (j + 1 < avals.size()) {
				sum.append(" + ");
			}
		}
		sum.append(")");
		Logical log = createVar(src.getVarNameDp(amont), CvtDomain.FLOAT, sum.toString());
		addToManager(dstMng, log);
	}

	/**
	 * Only the first downstream (S1) has N scaled by coefficient 0; S2 receives the upstream N
	 * unchanged.
	 */
	private void createN(DataManager dstMng, OLogConnectTorch src, OComponentWithFlow amont, List<OComponentWithFlow> avals) {
		for (int j = 0; j < avals.size(); j++) {
			OComponentWithFlow aval = avals.get(j);
			List<FormatLogicals> vect = new ArrayList<FormatLogicals>();
			for (int i = 0; i < src.getFlowSize(); i++) {
				if (j == 0) {
					vect.add(new FormatLogicals(prodV(src.getVarNameInternCoeffS(j), amont.getVarNameN(src), i)));
				} else {
					vect.add(new FormatLogicals(getTabVar(amont.getVarNameN(src), i)));
				}
			}
			createTabFlow(dstMng, src.getVarNameN(aval), vect);
		}
	}

	/**
	 * Builds (b - min(delta, coeff * b)), a value slightly below b. With delta 0.5 and coeff 0.01,
	 * b = 100 evaluates to 99.5 and b = 10 to 9.9.
	 */
	private static final String approximatly(String b, double delta, double coeff) {
		StringBuilder sb = new StringBuilder("(");
		sb.append(b);
		sb.append(" - ");
		sb.append(min(String.valueOf(delta), String.valueOf(coeff) + " * " + b));
		sb.append(")");
		return sb.toString();
	}

	/**
	 * For each flow, builds the expressions for two branches. The If branch applies when S1 Dp >
	 * 1E-8, and the Else branch applies otherwise.
	 */
	private void createCoefS(DataManager dstMng, OLogConnectTorch src, OComponentWithFlow amont, List<OComponentWithFlow> avals, Page pageRef, boolean withSupervisor) {
		int n = src.getFlowSize();
		OComponentWithFlow s1 = avals.get(0);
		OComponentWithFlow s2 = avals.get(1);
		List<String> definesS1If = new ArrayList<String>();
		List<String> definesS2If = new ArrayList<String>();
		List<String> definesS1Else = new ArrayList<String>();
		List<String> definesS2Else = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			String coef_S2 = getTabVar(src.getVarNameInternCoeffS(1), i);
			String dr2 = getTabVar(s2.getVarNameDr(src), i);
			String pin = getTabVar(amont.getVarNameP(src), i);
			String nin = getTabVar(amont.getVarNameN(src), i);
			String kin = getTabVar(amont.getVarNameK(src), i);
			double delta = src.getDoc().getDocOptions().getFloatProperty("Export", "ConnectorFlare.Delta");
			String iteP;
			// iteP is 1E-10 when S2 demand reaches nearly all of upstream P and upstream K is
			// positive, and 0.0 otherwise.
			iteP = ite(dr2 + " >= " + approximatly(pin, delta, 0.01) + " & " + kin + " > 0", "1E-10", "0.0");
			String iteN;
			// iteN tests the same way against upstream N, conditioned on upstream P being
			// positive.
			iteN = ite(dr2 + " >= " + approximatly(nin, delta, 0.01) + " & " + pin + " > 0", "1E-10", "0.0");
			// The If value of coefficient S2 is min(1.0, dr2 / approx(pin)) when pin > 0, else
			// 0.0. For example, dr2 = 50 and pin = 100 with delta 0.5 give 50/99.9, about 0.5.
			definesS2If.add(ite(pin + " > 0", min("1.0", "(" + dr2 + "/" + approximatly(pin, delta, 0.001) + ")"), "0.0"));
			// The If value of coefficient S1 reads the coefficient S2 array element, so S2 must be
			// assigned before S1 in the generated supervisor code.
			definesS1If.add(max("1.0 -" + coef_S2, iteP));
			// In the Else branch, S2 takes everything (1.0), and S1 is only the small iteN value.
			definesS2Else.add("1.0");
			definesS1Else.add(iteN);
		}
		if (withSupervisor) {
			// msgOutDeclaration stays empty, so msgOut is a newline followed by the if/else
			// assignments and the crc assignment.
			StringBuilder msgOutDeclaration = new StringBuilder();
			StringBuilder msgOutAffectation = new StringBuilder();
			// generate if
			msgOutAffectation.append("if(");
			msgOutAffectation.append(s1.getVarNameDp(src));
			msgOutAffectation.append(" > ");
			msgOutAffectation.append("1E-8");
			msgOutAffectation.append(") {\n");
			appendTabFlow(src.getVarNameInternCoeffS(1), definesS2If, null, msgOutAffectation);
			appendTabFlow(src.getVarNameInternCoeffS(0), definesS1If, null, msgOutAffectation);
			msgOutAffectation.append("} else {\n");
			appendTabFlow(src.getVarNameInternCoeffS(1), definesS2Else, null, msgOutAffectation);
			appendTabFlow(src.getVarNameInternCoeffS(0), definesS1Else, null, msgOutAffectation);
			msgOutAffectation.append("}\n");

			StringBuilder msgInAffectation = new StringBuilder();
			// createCrc appends the crc assignment to the output text and fills msgInAffectation
			// with the condition on the stored crc.
			createCrc(dstMng, src, amont, avals, msgInAffectation, msgOutAffectation);

			StringBuilder msgIn = msgInAffectation;
			StringBuilder msgOut = new StringBuilder();
			msgOut.append(msgOutDeclaration);
			msgOut.append("\n");
			msgOut.append(msgOutAffectation);
			// The supervisor is named after the export with the suffix "_Coef_S_update", and its
			// input and output texts come from the builders above.
			createSuperviseur(src.getDoc(), dstMng.getDoc(), src.getExport() + "_Coef_S_update", pageRef, msgIn.toString(), msgOut.toString(),
					"ConnectorFlare.CoefS", src.isUtility(), false, true);
		} else {
			// generate ite
			List<FormatLogicals> definesS1_FL = new ArrayList<FormatLogicals>();
			List<FormatLogicals> definesS2_FL = new ArrayList<FormatLogicals>();
			for (int i = 0; i < n; i++) {
				// In inline mode each element picks its If or Else expression with the same S1 Dp
				// > 1E-8 test as the supervisor.
				definesS2_FL.add(new FormatLogicals(ite(s1.getVarNameDp(src) + " > 1E-8", definesS2If.get(i), definesS2Else.get(i))));
				definesS1_FL.add(new FormatLogicals(ite(s1.getVarNameDp(src) + " > 1E-8", definesS1If.get(i), definesS1Else.get(i))));
			}
			createTabFlow(dstMng, src.getVarNameInternCoeffS(1), definesS2_FL);
			createTabFlow(dstMng, src.getVarNameInternCoeffS(0), definesS1_FL);
		}
	}

	/**
	 * Collects, per flow, the S2 Dr and upstream P elements, then S1 Dp. Their crc is assigned to
	 * the crc variable on output, and msgIn tests the stored value with != against it.
	 */
	private void createCrc(DataManager dstMng, OLogConnectTorch src, OComponentWithFlow amont, List<OComponentWithFlow> avals, StringBuilder msgInAffectation,
			StringBuilder msgOutAffectation) {
		int n = src.getFlowSize();
		List<String> vars = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			vars.add(getTabVar(avals.get(1).getVarNameDr(src), i));
			vars.add(getTabVar(amont.getVarNameP(src), i));
		}
		vars.add(avals.get(0).getVarNameDp(src));
		String crc = crc(vars);
		appendVar(src.getVarNameInternCrc(), crc.toString(), null, msgOutAffectation);
		appendCondVar(src.getVarNameInternCrc(), "!=", crc.toString(), msgInAffectation);
	}

	@Override
	public void optimFlowPropagation(DataManager qMng, ExportMode mode, OComponentWithFlow comp, long[] flowFlags) {
		assert mode == ExportMode.PETRO_PROCESS;
		List<LogNode> amontNodes = ((OLogConnectTorch) comp).getPreviousNodes();
		List<LogNode> avalNodes = ((OLogConnectTorch) comp).getNextNodes();
		List<OComponentWithFlow> amonts = convert(amontNodes);
		List<OComponentWithFlow> avals = convert(avalNodes);
		OLogConnectTorch log = (OLogConnectTorch) comp;
		for (OComponentWithFlow aval : avals) {
			optimTab(qMng, log, comp.getVarNameK(aval), flowFlags);
			optimTab(qMng, log, comp.getVarNameP(aval), flowFlags);
			if (!log.isUtility()) {
				optimTab(qMng, log, comp.getVarNameN(aval), flowFlags);
			}
		}

		for (OComponentWithFlow amont : amonts) {
			optimTab(qMng, log, comp.getVarNameDr(amont), flowFlags);
		}
	}

}
