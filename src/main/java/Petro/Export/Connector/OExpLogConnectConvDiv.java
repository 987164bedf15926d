package Petro.Export.Connector;

import Cvt.Bloc.LogConnect;
import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petro.Doc.Connector.OLogConnectConvDiv;
import Petro.Doc.Connector.OLogConnectConvDiv.ConnectorConvType;
import Petro.Doc.Connector.OLogConnectConvDiv.ConnectorDivType;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;
import Petro.Export.OComponentExportPetri12;

import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.List;

/**
 * Exporter of the connectors of convergence and divergence:
 * <ul>
 * <li>a connector with one upstream and one downstream component passes the flows unchanged;
 * <li>a divergence shares the capacities (K), productions (P) and availabilities (N) of its
 * upstream component among its downstream ones, equally (in proportion to their demands) or by
 * priority (ordered or not), the coefficients of the sharing being computed by a supervisor; the
 * demands (Dr, Dp) of the downstream components are summed;
 * <li>a convergence sums the flows of its upstream components (when k of them at least are
 * available, and within the capacity NkMax when given) and shares the demand of its downstream
 * component among them, by a supervisor.
 * </ul>
 */
public class OExpLogConnectConvDiv extends OComponentExportPetri12 {

	// Internal variables

	/** Coefficient of the sharing of the capacities (table of the flows) towards the downstream component. */
	public static String getVarNameInternCoeffK(final OComponentWithFlow src, final OComponentWithFlow aval) {
		// There is one coefficient name per pair of connector and downstream component.
		return getVarNameFromRdp((Logical) src, "CoeffK", aval.getExport());
	}

	/** Coefficient of the sharing of the productions towards the downstream component. */
	public static String getVarNameInternCoeffP(final OComponentWithFlow src, final OComponentWithFlow aval) {
		return getVarNameFromRdp((Logical) src, "CoeffP", aval.getExport());
	}

	/** Coefficient of the sharing of the availabilities towards the downstream component. */
	public static String getVarNameInternCoeffN(final OComponentWithFlow src, final OComponentWithFlow aval) {
		return getVarNameFromRdp((Logical) src, "CoeffN", aval.getExport());
	}

	/** Name of the variable of the CRC of the supervisor of the demands of a convergence. */
	protected static String getVarNameDrCrc(final OComponentWithFlow src) {
		// There is one CRC variable per connector.
		return src.getExport() + "_Dr_CRC";
	}

	@Override
	public void createVar(final DataManager dstMng, final ExportMode mode, final OComponent comp, final Page pageSupervisor) throws GrifException {
		final OLogConnectConvDiv log = (OLogConnectConvDiv) comp;
		final List<OComponentWithFlow> amonts = convertAmonts(log, log.getPreviousNodes());
		final List<OComponentWithFlow> avals = convertAvals(log, log.getNextNodes());
		// A connector missing its upstream or downstream side creates no variable.
		if (amonts.isEmpty() || avals.isEmpty())
			return;

		switch (log.getConvergence()) {
		case LogConnect.DIVERGENT:
			// A divergence reads only the first upstream component; a convergence reads only the
			// first downstream one.
			createDivergence(dstMng, log, amonts.get(0), avals, pageSupervisor);
			break;
		case LogConnect.CONVERGENT:
			createConvergence(dstMng, log, amonts, avals.get(0), pageSupervisor);
			break;
		case LogConnect.IDENTITE:
			createIdentity(dstMng, log, amonts.get(0), avals.get(0));
			break;
		default:
			// n to n connections are refused by the checks of the connector
			break;
		}
	}

	// Identity

	private void createIdentity(final DataManager dstMng, final OLogConnectConvDiv src, final OComponentWithFlow amont, final OComponentWithFlow aval) {
		// Each cell of the table refers to the same cell upstream. Utilities have no N table.
		createTabFlow(dstMng, src.getVarNameK(aval), copyTab(amont.getVarNameK(src), src.getFlowSize()));
		createTabFlow(dstMng, src.getVarNameP(aval), copyTab(amont.getVarNameP(src), src.getFlowSize()));
		if (!src.isUtility())
			createTabFlow(dstMng, src.getVarNameN(aval), copyTab(amont.getVarNameN(src), src.getFlowSize()));
		// Demands pass the other way, from downstream to upstream.
		createTabFlow(dstMng, src.getVarNameDr(amont), copyTab(aval.getVarNameDr(src), src.getFlowSize()));
		addToManager(dstMng, createVar(src.getVarNameDp(amont), CvtDomain.FLOAT, aval.getVarNameDp(src)));
	}

	private static List<FormatLogicals> copyTab(final String varName, final int n) {
		final List<FormatLogicals> vect = new ArrayList<>();
		for (int i = 0; i < n; i++)
			vect.add(new FormatLogicals(getTabVar(varName, i)));
		return vect;
	}

	// Divergence

	private void createDivergence(final DataManager dstMng, final OLogConnectConvDiv src, final OComponentWithFlow amont, final List<OComponentWithFlow> avals,
			final Page pageSupervisor) {
		final Object type = src.getProperty(OLogConnectConvDiv.PROP_CONNECT_DIV_TYPE);
		// A missing or unknown type gives EQUI.
		final ConnectorDivType divType = type instanceof ConnectorDivType ? (ConnectorDivType) type : ConnectorDivType.EQUI;
		final boolean withN = !src.isUtility();
		switch (divType) {
		case PRIO_ORDERED: {
			final OExpLogConnectDivWithSupervisor_Prio_ordered div = new OExpLogConnectDivWithSupervisor_Prio_ordered();
			div.createDivP(dstMng, src, amont, avals);
			div.createDivK(dstMng, src, amont, avals);
			if (withN)
				div.createDivN(dstMng, src, amont, avals);
			// This option gives P, K and N one supervisor each instead of a single shared one.
			if (src.getDoc().getDocOptions().isProperty("Export.Priority", "Supervisor.Split.DivKP")) {
				div.createSuperviseurP(dstMng, src, amont, avals, pageSupervisor);
				div.createSuperviseurK(dstMng, src, amont, avals, pageSupervisor);
				if (withN)
					div.createSuperviseurN(dstMng, src, amont, avals, pageSupervisor);
			} else {
				div.createSuperviseurKPN(dstMng, src, amont, avals, pageSupervisor);
			}
			break;
		}
		case PRIO_NOT_ORDERED: {
			final OExpLogConnectDivWithSupervisor_Prio_not_ordered div = new OExpLogConnectDivWithSupervisor_Prio_not_ordered();
			div.createDivP(dstMng, src, amont, avals);
			div.createDivK(dstMng, src, amont, avals);
			if (withN)
				div.createDivN(dstMng, src, amont, avals);
			div.createSuperviseurKPN(dstMng, src, amont, avals, pageSupervisor);
			break;
		}
		// The equal sharing needs no supervisor.
		default: {
			final OExpLogConnectDivWithSupervisor_Equi div = new OExpLogConnectDivWithSupervisor_Equi();
			div.createDivP(dstMng, src, amont, avals);
			div.createDivK(dstMng, src, amont, avals);
			if (withN)
				div.createDivN(dstMng, src, amont, avals);
			break;
		}
		}
		// Demands are summed whatever the type of sharing.
		createDivDr(dstMng, src, amont, avals);
		createDivDp(dstMng, src, amont, avals);
	}

	/** The demand sent upstream is the sum of the demands of the downstream components. */
	private void createDivDr(final DataManager dstMng, final OComponentWithFlow src, final OComponentWithFlow amont, final List<OComponentWithFlow> avals) {
		final List<FormatLogicals> vect = new ArrayList<>();
		// Cell i of the demand is (Dr_1[i] + ... + Dr_m[i]) over the m downstream components.
		for (int i = 0; i < src.getFlowSize(); i++) {
			final StringBuilder sum = new StringBuilder("(");
			for (int iAval = 0; iAval < avals.size(); iAval++) {
				if (iAval > 0)
					sum.append(" + ");
				sum.append(getTabVar(avals.get(iAval).getVarNameDr(src), i));
			}
			sum.append(")");
			vect.add(new FormatLogicals(sum.toString()));
		}
		createTabFlow(dstMng, src.getVarNameDr(amont), vect);
	}

	private void createDivDp(final DataManager dstMng, final OComponentWithFlow src, final OComponentWithFlow amont, final List<OComponentWithFlow> avals) {
		final StringBuilder sum = new StringBuilder("(");
		for (int iAval = 0; iAval < avals.size(); iAval++) {
			if (iAval > 0)
				sum.append(" + ");
			sum.append(avals.get(iAval).getVarNameDp(src));
		}
		sum.append(")");
		// Dp is a single value, not a table.
		addToManager(dstMng, createVar(src.getVarNameDp(amont), CvtDomain.FLOAT, sum.toString()));
	}

	// Convergence

	private void createConvergence(final DataManager dstMng, final OLogConnectConvDiv src, final List<OComponentWithFlow> amonts, final OComponentWithFlow aval,
			final Page pageSupervisor) {
		final int n = src.getFlowSize();
		final int koon = src.getKoon();
		// koon equal to 1 creates no Koon variable, and the flows are not multiplied.
		final boolean withKoon = koon != 1;
		if (withKoon)
			createKoon(dstMng, src, amonts, koon);

		// capacity limit of the connector
		String nkMax = null;
		if (Boolean.TRUE.equals(src.getBoolProperty(OLogConnectConvDiv.PROP_WITH_NK_MAX))) {
			final FormatLogicals fl = src.getFLProperty(OLogConnectConvDiv.PROP_NK_MAX);
			final String txt = fl == null ? null : fl.getFormatedText();
			// A blank NkMax is ignored even when the flag is set.
			if (txt != null && !txt.trim().isEmpty())
				nkMax = "(" + txt.trim() + ")";
		}

		// K, P, N: sums of the upstream flows
		final List<String> sumsK = new ArrayList<>();
		for (int i = 0; i < n; i++)
			sumsK.add(sumOfAmonts(src, amonts, OComponentWithFlow.OutputFlow.K, i));
		final StringBuilder totalK = new StringBuilder("(");
		for (int i = 0; i < n; i++) {
			if (i > 0)
				totalK.append(" + ");
			totalK.append(sumsK.get(i));
		}
		totalK.append(")");
		final List<FormatLogicals> vectK = new ArrayList<>();
		final List<FormatLogicals> vectP = new ArrayList<>();
		final List<FormatLogicals> vectN = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			String k = sumsK.get(i);
			if (nkMax != null)
				k = "(" + k + " * " + ite(totalK + " > " + nkMax, nkMax + " / " + totalK, "1.0") + ")";
			// Koon is 0.0 when too few upstream components send a capacity, which zeroes K, P and
			// N.
			vectK.add(new FormatLogicals(koon(src, withKoon, k)));
			vectP.add(new FormatLogicals(koon(src, withKoon, sumOfAmonts(src, amonts, OComponentWithFlow.OutputFlow.P, i))));
			vectN.add(new FormatLogicals(koon(src, withKoon, sumOfAmonts(src, amonts, OComponentWithFlow.OutputFlow.N, i))));
		}
		createTabFlow(dstMng, src.getVarNameK(aval), vectK);
		createTabFlow(dstMng, src.getVarNameP(aval), vectP);
		if (!src.isUtility())
			createTabFlow(dstMng, src.getVarNameN(aval), vectN);

		// Dp: the demand of production goes to every upstream component
		for (OComponentWithFlow amont : amonts)
			addToManager(dstMng, createVar(src.getVarNameDp(amont), CvtDomain.FLOAT, aval.getVarNameDp(src)));

		// Dr: shared among the upstream components
		createConvDr(dstMng, src, amonts, aval, pageSupervisor);
	}

	private static String koon(final OLogConnectConvDiv src, final boolean withKoon, final String expr) {
		return withKoon ? src.getVarNameKoon() + " * " + expr : expr;
	}

	/** Sum of the flow i sent by the upstream components to the connector. */
	private static String sumOfAmonts(final OLogConnectConvDiv src, final List<OComponentWithFlow> amonts, final OComponentWithFlow.OutputFlow flow, final int i) {
		final StringBuilder sb = new StringBuilder("(");
		for (int iAmont = 0; iAmont < amonts.size(); iAmont++) {
			if (iAmont > 0)
				sb.append(" + ");
			sb.append(getTabVar(amonts.get(iAmont).getVarName(flow, src), i));
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Variable Koon: 1.0 when k upstream components at least send a capacity, else 0.0.
	 */
	private static void createKoon(final DataManager dstMng, final OLogConnectConvDiv src, final List<OComponentWithFlow> amonts, final int koon) {
		final int n = src.getFlowSize();
		final StringBuilder count = new StringBuilder("(");
		for (int iAmont = 0; iAmont < amonts.size(); iAmont++) {
			if (iAmont > 0)
				count.append(" + ");
			// An upstream component counts when the sum of its n K cells is positive. For example,
			// with koon 2 and sums 5, 0 and 3, the count is 2 and Koon is 1.0.
			count.append(ite(sumT(amonts.get(iAmont).getVarNameK(src), n) + " > 0", "1", "0"));
		}
		count.append(")");
		addToManager(dstMng, createVar(src.getVarNameKoon(), CvtDomain.FLOAT, ite(count + " >= " + koon, "1.0", "0.0")));
	}

	/**
	 * The demands sent upstream: computed by a supervisor (updated when the demand of the
	 * downstream component or the productions of the upstream ones change), except for the
	 * connectors of utilities whose demands are direct expressions.
	 */
	private void createConvDr(final DataManager dstMng, final OLogConnectConvDiv src, final List<OComponentWithFlow> amonts, final OComponentWithFlow aval,
			final Page pageSupervisor) {
		final Object type = src.getProperty(OLogConnectConvDiv.PROP_CONNECT_CONV_TYPE);
		final ConnectorConvType convType = type instanceof ConnectorConvType ? (ConnectorConvType) type : ConnectorConvType.CLASSIC;
		final boolean optimAuto = Boolean.TRUE.equals(src.getBoolProperty(OLogConnectConvDiv.PROP_OPTIM_AUTO));
		final StringBuilder msgOutDeclaration = new StringBuilder();
		final StringBuilder msgOutAffectation = new StringBuilder();

		// For classic, non-optimised utilities the demands are direct expressions, with no CRC and
		// no supervisor.
		if (convType == ConnectorConvType.CLASSIC && !optimAuto && src.isUtility()) {
			new OExpLogConnectConvWithoutSupervisor_Classic_optim().createConvDr(dstMng, src, amonts, aval, false, msgOutDeclaration, msgOutAffectation);
			return;
		}
		if (convType != ConnectorConvType.CLASSIC || optimAuto)
			new OExpLogConnectConvWithSupervisor().createConvDr(dstMng, src, amonts, aval, true, msgOutDeclaration, msgOutAffectation);
		else if (src.withComponentsOrder(LogConnect.CONVERGENT))
			new OExpLogConnectConvWithSupervisor_Priority().createConvDr(dstMng, src, amonts, aval, true, msgOutDeclaration, msgOutAffectation);
		else
			new OExpLogConnectConvWithSupervisor_Classic_optim().createConvDr(dstMng, src, amonts, aval, true, msgOutDeclaration, msgOutAffectation);

		// supervisor updating the demands when its inputs change
		final int n = src.getFlowSize();
		// The inputs of the CRC are the downstream Dr cells, then P and K of each upstream
		// component, then Koon when used. N is not an input.
		final List<String> vars = new ArrayList<>();
		for (int i = 0; i < n; i++)
			vars.add(getTabVar(aval.getVarNameDr(src), i));
		for (OComponentWithFlow amont : amonts)
			for (int i = 0; i < n; i++) {
				vars.add(getTabVar(amont.getVarNameP(src), i));
				vars.add(getTabVar(amont.getVarNameK(src), i));
			}
		if (src.getKoon() != 1)
			vars.add(src.getVarNameKoon());
		final String crc = crc(vars);
		final String crcVar = getVarNameDrCrc(src);
		// The supervisor fires when the stored CRC differs from the current one and then stores
		// the current one. The start value -1.0 makes the first check fire unless the CRC is
		// itself -1.0.
		addToManager(dstMng, createVar(crcVar, CvtDomain.FLOAT, "-1.0"));

		final StringBuilder msgIn = new StringBuilder();
		appendCondVar(crcVar, "!=", crc, msgIn);
		final StringBuilder msgOut = new StringBuilder();
		// The declarations come before the assignments, and the CRC is stored last.
		msgOut.append(msgOutDeclaration);
		msgOut.append("\n");
		msgOut.append(msgOutAffectation);
		appendVar(crcVar, crc, null, msgOut);
		createSuperviseur(src.getDoc(), dstMng.getDoc(), src.getExport() + "_Dr_update", pageSupervisor, msgIn.toString().trim(), msgOut.toString(), "Conv.Dr",
				src.isUtility(), false, true);
	}
}
