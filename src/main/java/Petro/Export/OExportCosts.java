package Petro.Export;

import Cvt.Graphic.Group;
import Cvt.Graphic.Page;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Law.ParamNamed;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Mediator;

import Petri12.Doc.QLogPlace;
import Petri12.Doc.QLogTrans;
import Petri12.Doc.QLogVar;
import Petri12.Doc.QNetManager;
import Petri12.Doc.QToolPlace;
import Petri12.Doc.QToolTrans;
import Petri12.QDoc;

import Petro.Doc.Blocs.OLogBlocProcessOutput;
import Petro.Doc.OLogCost;
import Petro.Doc.OLogFlow;
import Petro.Doc.PetroDoc;
import Petro.Planning.CvtPeriod;
import Petro.Planning.Impl.Cost.OPeriodCost;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Exception.GrifException;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Export of the costs: the global variables {@code _OPEX} and {@code _CAPEX} cumulate the costs of
 * the study (the models of the components add their own costs to them), and the dated costs of
 * the cost plannings (data type 94) are added to them at their dates by an automaton of a group
 * "Costs":
 * <ul>
 * <li>place "wait" (marked at start) -&gt; transition "add" (at the date of the next cost, the
 * cost is added to _OPEX or _CAPEX according to its type) -&gt; place "wait".
 * </ul>
 */
public class OExportCosts extends OExportUtils {

	public static final String GROUP_NAME = "Costs";
	private static final int PRIORITY = 900;

	private final PetroDoc _petroDoc;
	private final QDoc _qDoc;

	public OExportCosts(final PetroDoc petroDoc, final QDoc qDoc) {
		_petroDoc = petroDoc;
		_qDoc = qDoc;
		_petroDoc.getExportData().getToolFactory().initialize(_qDoc);
	}

	public void export() throws GrifException {
		final QNetManager qMng = (QNetManager) _qDoc.getLogicalManager();
		for (OPeriodCost.CostType type : OPeriodCost.CostType.values()) {
			final String name = type.getGlobalExport();
			// Data type 100 is a variable. The variable is created only when no model has declared
			// it yet, so costs added by the component models and by the plannings go into the same
			// variable.
			Logical var = qMng.findByName(100, name);
			if (var == null) {
				var = createVar(name, CvtDomain.FLOAT, "0.0");
				configureVar((QLogVar) var);
				addToManager(qMng, var);
			}
		}

		exportRetailPrices(qMng);

		// n counts only the plannings that were exported. Plannings with no period therefore leave
		// no gap in the ranks used for the layout.
		int n = 0;
		final Iterator<? extends Logical> it = _petroDoc.getLogicalManager().iterator(94);
		while (it.hasNext()) {
			final OLogCost cost = (OLogCost) it.next();
			if (export(qMng, cost, n))
				n++;
		}
	}

	/**
	 * Retail prices of the productions: for each output and each flow it computes (property
	 * ComputedFlows), the observed variable "&lt;output&gt;_&lt;flow&gt;_RetailPrice" defined by the price of
	 * the flow, as the computation reads it (CATargetOutputRetailPrice).
	 */
	private void exportRetailPrices(final QNetManager qMng) {
		// Data type 72 covers more than the process outputs, so the other logicals are skipped.
		final Iterator<? extends Logical> it = _petroDoc.getLogicalManager().iterator(72);
		while (it.hasNext()) {
			final Logical log = it.next();
			if (!(log instanceof OLogBlocProcessOutput))
				continue;
			final OLogBlocProcessOutput out = (OLogBlocProcessOutput) log;
			for (OLogFlow flow : out.getComputedFlow()) {
				final Object price = out.getAssocValue(OLogBlocProcessOutput.PROP_COMPUTED_FLOWS, flow);
				String txt = price instanceof FormatLogicals ? ((FormatLogicals) price).getFormatedText() : null;
				// A missing or blank price makes the retail price the constant 0.0.
				if (txt == null || txt.trim().isEmpty())
					txt = "0.0";
				final String name = out.getExport() + "_" + flow.getExport() + "_RetailPrice";
				// An existing variable of the same name is kept as is, and no duplicate is added.
				if (qMng.findByName(100, name) != null)
					continue;
				final QLogVar var = (QLogVar) createVar(name, CvtDomain.FLOAT, txt.trim());
				configureVar(var);
				// These must come after configureVar, which sets TS1 to false and TS3 to true.
				var.setProperty("TS1", new CvtBool(true));
				var.setProperty("TS3", new CvtBool(false));
				addToManager(qMng, var);
			}
		}
	}

	private static String text(final CvtPeriod period, final String prop, final String dft) {
		final FormatLogicals fl = period.getFLProperty(prop);
		final String txt = fl == null ? null : fl.getFormatedText();
		return (txt == null || txt.trim().isEmpty()) ? dft : txt.trim();
	}

	/** Exports the dated costs of one planning; false when it has none. */
	private boolean export(final QNetManager qMng, final OLogCost cost, final int rank) {
		// The periods are copied so that sorting them leaves the planning untouched. A null
		// planning counts as having no period.
		final List<CvtPeriod> periods = new ArrayList<>(cost.getPlanning() == null ? new ArrayList<>() : cost.getPlanning().getPeriods());
		if (periods.isEmpty())
			return false;
		// The automaton reads the tables in index order, so the periods must be sorted by date. A
		// period whose date is NaN goes to the end.
		periods.sort(Comparator.comparingDouble(p -> {
			final double t0 = p.getT0(cost.getEvaluateHelper());
			return Double.isNaN(t0) ? Double.MAX_VALUE : t0;
		}));

		final String prefix = cost.getExport();
		final List<FormatLogicals> t0s = new ArrayList<>();
		final List<FormatLogicals> amounts = new ArrayList<>();
		final List<FormatLogicals> types = new ArrayList<>();
		for (CvtPeriod period : periods) {
			t0s.add(new FormatLogicals(text(period, CvtPeriod.PROP_T0, "0.0")));
			amounts.add(new FormatLogicals(text(period, OPeriodCost.PROP_COST, "0.0")));
			// A missing or unknown type counts as OPEX.
			final Object type = period.getProperty(OPeriodCost.PROP_TYPE);
			types.add(new FormatLogicals(String.valueOf(type instanceof OPeriodCost.CostType ? ((OPeriodCost.CostType) type).getValue()
					: OPeriodCost.CostType.OPEX.getValue())));
		}
		final String tabT0 = prefix + "_Cost_T0";
		final String tabAmount = prefix + "_Cost_Amount";
		final String tabType = prefix + "_Cost_Type";
		final String idx = prefix + "_Cost_Idx";
		addToManager(qMng, createTab(tabT0, t0s, CvtDomain.FLOAT));
		addToManager(qMng, createTab(tabAmount, amounts, CvtDomain.FLOAT));
		addToManager(qMng, createTab(tabType, types, CvtDomain.INT));
		// The index starts at 1 and is raised after each cost. With 3 periods, "add" fires for
		// indexes 1, 2 and 3, and then the guard 4 <= 3 stops it.
		addToManager(qMng, createVar(idx, CvtDomain.INT, "1"));

		// group of the costs
		final Page first = _qDoc.getCurrentPage();
		final CmdCreateGroupEmptyQ cmd = new CmdCreateGroupEmptyQ(_qDoc, GROUP_NAME + "_" + prefix, first.findAvailablePlace());
		cmd.setCurrentPage(first);
		cmd.firstdo();
		final Group group = cmd.getCreatedGroup();
		// If no group was created, the automaton goes on the current page.
		final Page page = group == null ? first : group;

		final Petri12ToolFactory factory = _petroDoc.getExportData().getToolFactory();
		final Mediator med = _qDoc.getMediator();
		// Each rank moves the automaton down 10, so rank 2 sits at y = 120.
		final QToolPlace plWait = factory.createPlace(page, prefix + "_Cost_wait", new Point2D.Double(100, 100 + rank * 10));
		((QLogPlace) med.getLogical(plWait)).setProperty("Init", new CvtLong(1L));
		final QToolTrans trAdd = factory.createTrans(page, prefix + "_Cost_add", new Point2D.Double(250, 100 + rank * 10));

		final LawManager lawMng = LawManager.getManager("Delay12");
		final Law delay = lawMng.createLaw(0);
		// The delay is the date of the current cost minus the current time, floored at 0. A cost
		// dated in the past therefore fires at once instead of getting a negative delay.
		delay.setParamAt(0, new ParamNamed(0, lawMng, new FormatLogicals(max("0.0", getTabVarReal(tabT0, idx) + " - time()"))));

		final StringBuilder affect = new StringBuilder();
		for (OPeriodCost.CostType type : OPeriodCost.CostType.values()) {
			final String global = type.getGlobalExport();
			// Each global adds the amount only when the type matches, and adds 0.0 otherwise. A
			// CAPEX cost of 50 adds 50 to _CAPEX and 0.0 to _OPEX.
			appendVar(global, global + " + " + ite(getTabVarReal(tabType, idx) + " == " + type.getValue(), getTabVarReal(tabAmount, idx), "0.0"), null, affect);
		}
		// The index is raised in the same affectation, so the next delay is measured to the next
		// date.
		appendVar(idx, idx + " + 1", null, affect);
		factory.configureTrans((QLogTrans) med.getLogical(trAdd), delay, idx + " <= " + periods.size(), affect.toString(), true, String.valueOf(PRIORITY));

		// The loop wait -> add -> wait keeps one token, so only one cost is pending at a time.
		factory.createLink(plWait, trAdd);
		factory.createLink(trAdd, plWait);
		factory.resizePage(page);
		return true;
	}

	/** Cumulated cost, observed at the times of the computation, the last one ending the simulations. */
	private void configureVar(final QLogVar var) {
		var.setProperty("TS1", new CvtBool(false));
		var.setProperty("TS2", new CvtBool(false));
		var.setProperty("TS3", new CvtBool(true));
		var.setProperty("TS4", new CvtBool(false));
		var.setProperty("TS5", new CvtBool(false));
		var.setProperty("TS6", new CvtBool(false));
		var.setProperty("TS7", new CvtBool(false));
		var.setProperty("DefTime", new CvtBool(true));
		var.setProperty("Observed", new CvtBool(true));
	}
}
