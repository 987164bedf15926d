package Petro.Export;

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
import Petri12.Doc.QNetManager;
import Petri12.Doc.QToolPlace;
import Petri12.Doc.QToolTrans;
import Petri12.QDoc;

import Petro.Doc.OComponentWithPM;
import Petro.Doc.PetroDoc;
import Petro.Planning.CvtPeriod;
import Petro.Planning.Impl.PM.OPeriodMaintenance;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Exception.GrifException;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Export of the preventive maintenances planned for a component: the periods of its planning
 * become tables (start, duration, type, cost and efficiency of each period, sorted by start) read
 * by a small automaton of the group of the component:
 * <ul>
 * <li>place "wait" (marked at start) -&gt; transition "start" (the next period begins) -&gt; place
 * "wait".
 * </ul>
 * When a period begins, the transition asks the model of the component for a maintenance: the
 * variable PM_Ask becomes true and the variables PM_Duration, PM_Type, PM_Cost and PM_Efficiency
 * receive the values of the period (the model sets PM_Ask back to false when it takes the
 * maintenance into account).
 * <p>
 * The subclasses choose the periods (calendar time or operational time of the component) and the
 * way their dates are counted.
 */
public abstract class OPeriodsExport extends OExportUtils {

	/** Priority of the transition starting the maintenances. */
	protected static final int PRIORITY = 900;
	/**
	 * Horizontal distance from the place "wait" to the transition "start".
	 */
	protected static final double DX = 150;

	protected final PetroDoc _petroDoc;
	protected final QDoc _qDoc;
	protected final Page _dstPage;
	protected final OComponentWithPM _comp;

	protected OPeriodsExport(final PetroDoc petroDoc, final QDoc qDoc, final Page dstPage, final OComponentWithPM comp) {
		_petroDoc = petroDoc;
		_qDoc = qDoc;
		_dstPage = dstPage;
		_comp = comp;
		// The tool factory is bound to the network before any place or transition is created.
		_petroDoc.getExportData().getToolFactory().initialize(_qDoc);
	}

	/** Suffix of the names of the data created ("PMCal", "PMOpTime"). */
	protected abstract String getSuffix();

	/** True when the period is exported by this exporter. */
	protected abstract boolean accept(CvtPeriod period);

	/** Position of the automaton in the group. */
	protected abstract Point2D getOrigin();

	/**
	 * The delay before the start of the next period, an expression of the tables (index
	 * {@link #getVarNameIdx()}, starts {@link #getVarNameT0()}).
	 */
	protected abstract String getDelayExpression();

	/** Guard of the transition starting the periods, besides "there is a next period". */
	protected abstract String getGuard();

	/** True when the delay counts only while the guard holds (memory of the transition). */
	protected abstract boolean withMemory();

	// Names

	public static String getVarNamePMAsk(final OComponentWithPM comp) {
		// The PM_ variables carry no suffix, so the calendar and operational-time exporters of one
		// component write the same variables. Only the tables and Idx carry the suffix.
		return getVarNameFromRdp((Logical) comp, "PM_Ask");
	}

	public static String getVarNamePMDuration(final OComponentWithPM comp) {
		return getVarNameFromRdp((Logical) comp, "PM_Duration");
	}

	public static String getVarNamePMType(final OComponentWithPM comp) {
		return getVarNameFromRdp((Logical) comp, "PM_Type");
	}

	public static String getVarNamePMCost(final OComponentWithPM comp) {
		return getVarNameFromRdp((Logical) comp, "PM_Cost");
	}

	public static String getVarNamePMEfficiency(final OComponentWithPM comp) {
		return getVarNameFromRdp((Logical) comp, "PM_Efficiency");
	}

	protected String getVarName(final String name) {
		// With the suffix "PMCal", "Idx" is built from "PMCal_Idx", so the tables of the two
		// exporters never collide.
		return getVarNameFromRdp((Logical) _comp, getSuffix() + "_" + name);
	}

	protected String getVarNameIdx() {
		return getVarName("Idx");
	}

	protected String getVarNameT0() {
		return getVarName("T0");
	}

	protected String getVarNameLength() {
		return getVarName("Length");
	}

	protected String getVarNameType() {
		return getVarName("Type");
	}

	protected String getVarNameCost() {
		return getVarName("Cost");
	}

	protected String getVarNameEfficiency() {
		return getVarName("Efficiency");
	}

	/** The periods exported, sorted by start (expressions evaluated when possible). */
	protected List<CvtPeriod> getPeriods() {
		final List<CvtPeriod> periods = new ArrayList<>();
		for (CvtPeriod period : _comp.getAllPeriodsInOne().getPeriods())
			if (accept(period))
				periods.add(period);
		// Periods sort by their evaluated start. A start that cannot be evaluated (NaN) sorts
		// last, and ties keep the order of the planning. The tables still hold the expression
		// text.
		periods.sort(Comparator.comparingDouble(p -> {
			final double t0 = p.getT0(_comp.getEvaluateHelper());
			return Double.isNaN(t0) ? Double.MAX_VALUE : t0;
		}));
		return periods;
	}

	private static String text(final CvtPeriod period, final String prop, final String dft) {
		final FormatLogicals fl = period.getFLProperty(prop);
		final String txt = fl == null ? null : fl.getFormatedText();
		// A missing or blank property gives dft; any other text is trimmed.
		return (txt == null || txt.trim().isEmpty()) ? dft : txt.trim();
	}

	/** Creates the tables, the variables asked to the model and the automaton. */
	public void export() throws GrifException {
		final List<CvtPeriod> periods = getPeriods();
		// Without a period nothing is created, not even the PM_ variables.
		if (periods.isEmpty())
			return;
		final QNetManager qMng = (QNetManager) _qDoc.getLogicalManager();

		// tables of the periods
		final List<FormatLogicals> t0s = new ArrayList<>();
		final List<FormatLogicals> lengths = new ArrayList<>();
		final List<FormatLogicals> types = new ArrayList<>();
		final List<FormatLogicals> costs = new ArrayList<>();
		final List<FormatLogicals> efficiencies = new ArrayList<>();
		// All five tables get one row per period in the sorted order, so row i of each table
		// belongs to the same period.
		for (CvtPeriod period : periods) {
			t0s.add(new FormatLogicals(text(period, CvtPeriod.PROP_T0, "0.0")));
			lengths.add(new FormatLogicals(text(period, CvtPeriod.PROP_LENGTH, "0.0")));
			if (period instanceof OPeriodMaintenance) {
				final OPeriodMaintenance pm = (OPeriodMaintenance) period;
				types.add(new FormatLogicals(String.valueOf(pm.getType().getValue())));
				costs.add(new FormatLogicals(text(period, OPeriodMaintenance.PROP_COST, "0.0")));
				efficiencies.add(new FormatLogicals(text(period, OPeriodMaintenance.PROP_AGAN_PM, "1.0")));
			} else {
				types.add(new FormatLogicals("1"));
				costs.add(new FormatLogicals("0.0"));
				efficiencies.add(new FormatLogicals("1.0"));
			}
		}
		addToManager(qMng, createTab(getVarNameT0(), t0s, CvtDomain.FLOAT));
		addToManager(qMng, createTab(getVarNameLength(), lengths, CvtDomain.FLOAT));
		addToManager(qMng, createTab(getVarNameType(), types, CvtDomain.INT));
		addToManager(qMng, createTab(getVarNameCost(), costs, CvtDomain.FLOAT));
		addToManager(qMng, createTab(getVarNameEfficiency(), efficiencies, CvtDomain.FLOAT));
		// Idx starts at 1, and the guard stops once it passes periods.size(), so the tables are
		// read from index 1 up to the number of periods.
		addToManager(qMng, createVar(getVarNameIdx(), CvtDomain.INT, "1"));

		// variables read by the model of the component (created if the model has none)
		addVarIfNotDefined(qMng, getVarNamePMAsk(_comp), CvtDomain.BOOL, "false");
		addVarIfNotDefined(qMng, getVarNamePMDuration(_comp), CvtDomain.FLOAT, "0.0");
		addVarIfNotDefined(qMng, getVarNamePMType(_comp), CvtDomain.INT, "0");
		addVarIfNotDefined(qMng, getVarNamePMCost(_comp), CvtDomain.FLOAT, "0.0");
		addVarIfNotDefined(qMng, getVarNamePMEfficiency(_comp), CvtDomain.FLOAT, "1.0");

		// automaton
		final Petri12ToolFactory factory = _petroDoc.getExportData().getToolFactory();
		final Mediator med = _qDoc.getMediator();
		final Point2D origin = getOrigin();
		final QToolPlace plWait = factory.createPlace(_dstPage, getVarName("wait"), origin);
		((QLogPlace) med.getLogical(plWait)).setProperty("Init", new CvtLong(1L));

		final QToolTrans trStart = factory.createTrans(_dstPage, getVarName("start"), new Point2D.Double(origin.getX() + DX, origin.getY()), getSuffix() + "_start",
				_comp.getExport(), true);
		final QLogTrans logStart = (QLogTrans) med.getLogical(trStart);

		final LawManager lawMng = LawManager.getManager("Delay12");
		final Law delay = lawMng.createLaw(0);
		delay.setParamAt(0, new ParamNamed(0, lawMng, new FormatLogicals(getDelayExpression())));

		final String idx = getVarNameIdx();
		final StringBuilder guard = new StringBuilder();
		// With three periods, the guard is "<Idx> <= 3" plus the subclass guard joined by " & ".
		// An empty subclass guard adds nothing.
		guard.append(idx).append(" <= ").append(periods.size());
		final String other = getGuard();
		if (other != null && !other.isEmpty())
			guard.append(" & ").append(other);

		final StringBuilder affect = new StringBuilder();
		// The tables are read at the current Idx, and Idx is incremented last, so the values
		// assigned are those of the period that starts.
		appendVar(getVarNamePMDuration(_comp), getTabVarReal(getVarNameLength(), idx), null, affect);
		appendVar(getVarNamePMType(_comp), getTabVarReal(getVarNameType(), idx), null, affect);
		appendVar(getVarNamePMCost(_comp), getTabVarReal(getVarNameCost(), idx), null, affect);
		appendVar(getVarNamePMEfficiency(_comp), getTabVarReal(getVarNameEfficiency(), idx), null, affect);
		// Only raised here; the model is the one to set it back to false.
		appendVar(getVarNamePMAsk(_comp), "true", null, affect);
		appendVar(idx, idx + " + 1", null, affect);

		factory.configureTrans(logStart, delay, guard.toString(), affect.toString(), true, String.valueOf(PRIORITY));
		// Memory comes from the subclass: the operational time keeps the elapsed delay while the
		// guard is false.
		logStart.setProperty("Memory", new CvtBool(withMemory()));

		// The token goes back to "wait", so the next period is armed once Idx has moved on.
		factory.createLink(plWait, trStart);
		factory.createLink(trStart, plWait);
		factory.resizePage(_dstPage);
	}
}
