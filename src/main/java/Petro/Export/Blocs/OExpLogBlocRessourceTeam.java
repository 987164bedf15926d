/*
 * Exports a repair team into the Petri12 network. configureRdp first copies the team's properties
 * onto the same-named data of its model, then, for a team component, chooses by availability mode
 * how Team_Available is driven: by the team's availability condition, or by a small automaton
 * built from the planning periods. For the planning, getPeriods gathers and sorts the periods, and
 * exportPlanning writes their starts and lengths into two parallel tables read through an index
 * variable by two looping transitions. configureForStats adds the state statistics and three
 * observed results (Used, Available, Waiting), each added only when the model has its source
 * variable.
 */
package Petro.Export.Blocs;

import Cvt.Graphic.Page;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Law.ParamNamed;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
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

import Petro.Doc.Blocs.OLogBlocRessourceSpare;
import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithRdp;
import Petro.Doc.PetroDoc;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExpLogBlocWithRdp;
import Petro.Export.Petri12ToolFactory;
import Petro.Planning.CvtPeriod;
import Petro.Planning.CvtPeriodSet;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Exception.GrifException;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Exporter of a repair team: its prototype manages the requests of the equipments (Team_Ask,
 * Team_in) and is configured by the properties of the team (number of members, costs,
 * mobilisation, working hours). The availability of the team is given to the variable
 * Team_Available of the model: always true, the condition of availability, or false during the
 * periods of the planning of the team (an automaton of the group of the team follows the
 * planning).
 */
public class OExpLogBlocRessourceTeam extends OExpLogBlocWithRdp implements OExpLogBlocWithStatistic {

	/** Variable of the model telling whether the team is available. */
	public static final String VAR_AVAILABLE = "Team_Available";

	/**
	 * Shared by both planning transitions, passed to configureTrans as text.
	 */
	private static final int PRIORITY = 950;

	/** A team has no flow. */
	@Override
	public void createVar(final DataManager dstMng, final OComponentExportPetri12.ExportMode mode, final OComponent src, final Page pageSupervisor) {
	}

	/** Properties of the team defining the data of the same name of its model. */
	private static String[] getModelProperties() {
		// Fixed properties first, then the per-day arrays; assignProperties skips any property
		// without a value or without matching data in the model, so listing extra ones costs
		// nothing.
		final List<String> props = new ArrayList<>();
		props.add(OLogBlocRessourceTeam.PROP_TEAM_COUNT);
		props.add(OLogBlocRessourceTeam.PROP_COST_HOUR);
		props.add(OLogBlocRessourceTeam.PROP_COST_HOUR_AVAILABLE);
		props.add(OLogBlocRessourceTeam.PROP_WITH_MOB);
		props.add(OLogBlocRessourceTeam.PROP_WITH_ZONES);
		props.add(OLogBlocRessourceTeam.PROP_NB_FAIL_TO_START);
		props.add(OLogBlocRessourceTeam.PROP_COST_MOB);
		props.add(OLogBlocRessourceTeam.PROP_COST_HOUR_MOB);
		props.add(OLogBlocRessourceTeam.PROP_MOB_TIME);
		props.add(OLogBlocRessourceTeam.PROP_NEVER_STOP_IF_STARTED);
		props.add(OLogBlocRessourceTeam.PROP_WITH_HOURS);
		props.add(OLogBlocRessourceTeam.PROP_START_HOUR);
		props.add(OLogBlocRessourceTeam.PROP_STOP_HOUR);
		props.add(OLogBlocRessourceTeam.PROP_WITH_HOURS_WEEK);
		props.add(OLogBlocRessourceTeam.PROP_AVAILABLE_MODE);
		for (String p : OLogBlocRessourceTeam.PROPERTIES_WITH_HOURS_DAY)
			props.add(p);
		for (String p : OLogBlocRessourceTeam.PROPERTIES_START_HOUR_DAY)
			props.add(p);
		for (String p : OLogBlocRessourceTeam.PROPERTIES_STOP_HOUR_DAY)
			props.add(p);
		return props.toArray(new String[0]);
	}

	@Override
	public void configureRdp(final QDoc docDst, final OComponentExportPetri12.ExportMode mode, final OComponentWithRdp comp, final Page dstPage,
			final OLogBlocRessourceTeam team, final OLogBlocRessourceSpare spare, final boolean contributionToLosses, final boolean withSupervisor)
			throws GrifException {
		final QNetManager qMng = (QNetManager) docDst.getLogicalManager();
		// Runs before the type check, so a component that is not a team still gets its data
		// assigned.
		OExpLogBlocWithStatistic.PropertiesExporter.assignProperties(qMng, comp, getModelProperties());
		if (!(comp instanceof OLogBlocRessourceTeam))
			return;
		final OLogBlocRessourceTeam log = (OLogBlocRessourceTeam) comp;
		final String available = getVarNameFromRdp(log, VAR_AVAILABLE);
		switch (log.getAvailableMode()) {
		case CONDITION:
			// The condition is only applied when the model actually has the availability variable.
			if (qMng.findByName(100, available) != null)
				assignCondition(qMng, comp, OLogBlocRessourceTeam.PROP_AVAILABLE_COND, VAR_AVAILABLE);
			break;
		case PLANNING:
			exportPlanning(docDst, log, dstPage);
			break;
		// Any other mode leaves Team_Available as the prototype defines it.
		default:
			break;
		}
	}

	/** The periods of the planning of the team, sorted by start. */
	private static List<CvtPeriod> getPeriods(final OLogBlocRessourceTeam team) {
		final List<CvtPeriod> periods = new ArrayList<>();
		final CvtPeriodSet detailed = team.getPlanningDetailed();
		if (detailed != null)
			periods.addAll(detailed.getPeriods());
		// Periods from the detailed planning come first, then those of each non-null periodic set;
		// the sort below mixes them by start.
		for (CvtPeriodSet set : team.getPlanningPeriodic())
			if (set != null)
				periods.addAll(set.getPeriods());
		// A start that evaluates to NaN sorts last: starts 10, NaN, 5 give the order 5, 10, NaN.
		periods.sort(Comparator.comparingDouble(p -> {
			final double t0 = p.getT0(team.getEvaluateHelper());
			return Double.isNaN(t0) ? Double.MAX_VALUE : t0;
		}));
		return periods;
	}

	private static String text(final CvtPeriod period, final String prop) {
		final FormatLogicals fl = period.getFLProperty(prop);
		final String txt = fl == null ? null : fl.getFormatedText();
		// A missing or blank value becomes "0.0", so every table entry holds a number.
		return (txt == null || txt.trim().isEmpty()) ? "0.0" : txt.trim();
	}

	/**
	 * Automaton making the team unavailable during the periods of its planning:
	 * "available" (marked) -&gt; "leave" (at the start of the next period) -&gt; "away" -&gt;
	 * "back" (at its end) -&gt; "available".
	 */
	private void exportPlanning(final QDoc docDst, final OLogBlocRessourceTeam team, final Page dstPage) throws GrifException {
		final List<CvtPeriod> periods = getPeriods(team);
		// Without periods no automaton is built and Team_Available keeps its own definition.
		if (periods.isEmpty())
			return;
		final QNetManager qMng = (QNetManager) docDst.getLogicalManager();
		final String available = getVarNameFromRdp(team, VAR_AVAILABLE);
		Logical varAvailable = qMng.findByName(100, available);
		if (varAvailable == null) {
			varAvailable = createVar(available, CvtDomain.BOOL, "true");
			addToManager(qMng, varAvailable);
		} else {
			// The existing variable loses its definition and starts at true, so only the
			// automaton's assignments change it.
			removeDefine(qMng, varAvailable);
			((QLogVar) varAvailable).setProperty("Init", new CvtBool(true));
		}

		// Parallel lists: entry i of each belongs to the i-th sorted period.
		final List<FormatLogicals> t0s = new ArrayList<>();
		final List<FormatLogicals> lengths = new ArrayList<>();
		for (CvtPeriod period : periods) {
			t0s.add(new FormatLogicals(text(period, CvtPeriod.PROP_T0)));
			lengths.add(new FormatLogicals(text(period, CvtPeriod.PROP_LENGTH)));
		}
		final String tabT0 = getVarNameFromRdp(team, "Planning_T0");
		final String tabLength = getVarNameFromRdp(team, "Planning_Length");
		final String idx = getVarNameFromRdp(team, "Planning_Idx");
		addToManager(qMng, createTab(tabT0, t0s, CvtDomain.FLOAT));
		addToManager(qMng, createTab(tabLength, lengths, CvtDomain.FLOAT));
		// The index starts at 1 and selects the current period in both tables.
		addToManager(qMng, createVar(idx, CvtDomain.INT, "1"));

		final PetroDoc petroDoc = (PetroDoc) team.getDoc();
		final Petri12ToolFactory factory = petroDoc.getExportData().getToolFactory();
		// The factory must be bound to the destination document before any place or transition is
		// created.
		factory.initialize(docDst);
		final Mediator med = docDst.getMediator();
		final LawManager lawMng = LawManager.getManager("Delay12");

		// The single token in this place starts the automaton in the available state.
		final QToolPlace plAvailable = factory.createPlace(dstPage, getVarNameFromRdp(team, "Planning_available"), new Point2D.Double(100, 700));
		((QLogPlace) med.getLogical(plAvailable)).setProperty("Init", new CvtLong(1L));
		final QToolPlace plAway = factory.createPlace(dstPage, getVarNameFromRdp(team, "Planning_away"), new Point2D.Double(100, 880));

		final QToolTrans trLeave = factory.createTrans(dstPage, getVarNameFromRdp(team, "Planning_leave"), new Point2D.Double(250, 790),
				"Planning_leave", team.getExport(), true);
		final Law delayLeave = lawMng.createLaw(0);
		// Waits until the current period starts; a start already passed fires at once: T0 = 100 at
		// time 40 gives a delay of 60, at time 120 it gives 0.
		delayLeave.setParamAt(0, new ParamNamed(0, lawMng, new FormatLogicals(max("0.0", getTabVarReal(tabT0, idx) + " - time()"))));
		final StringBuilder affectLeave = new StringBuilder();
		appendVar(available, "false", null, affectLeave);
		// Guard idx <= number of periods stops the loop after the last one: with 3 periods, the
		// third return sets idx to 4 and the team stays available.
		factory.configureTrans((QLogTrans) med.getLogical(trLeave), delayLeave, idx + " <= " + periods.size(), affectLeave.toString(), true,
				String.valueOf(PRIORITY));

		final QToolTrans trBack = factory.createTrans(dstPage, getVarNameFromRdp(team, "Planning_back"), new Point2D.Double(-50, 790),
				"Planning_back", team.getExport(), true);
		final Law delayBack = lawMng.createLaw(0);
		// The team stays away for the length of the current period.
		delayBack.setParamAt(0, new ParamNamed(0, lawMng, new FormatLogicals(getTabVarReal(tabLength, idx))));
		final StringBuilder affectBack = new StringBuilder();
		appendVar(available, "true", null, affectBack);
		// Moving to the next period only on return keeps leave and back reading the same table
		// entry.
		appendVar(idx, idx + " + 1", null, affectBack);
		// Empty guard: the return always fires once its delay has elapsed.
		factory.configureTrans((QLogTrans) med.getLogical(trBack), delayBack, "", affectBack.toString(), true, String.valueOf(PRIORITY));

		// These four links close the loop available, leave, away, back, available, so one token
		// cycles through it.
		factory.createLink(plAvailable, trLeave);
		factory.createLink(trLeave, plAway);
		factory.createLink(plAway, trBack);
		factory.createLink(trBack, plAvailable);
		// Resized so that the page covers the tools just added.
		factory.resizePage(dstPage);
	}

	@Override
	public void configureForStats(final QDoc dstDoc, final OComponentWithRdp comp) throws GrifException {
		configureForStatsOnStateVars(dstDoc, comp);
		// results of the team: members at work, availability, requests waiting for the team
		OExpLogBlocRessourceSpare.observeRessource(dstDoc, (Logical) comp, "Team_in", "Used");
		OExpLogBlocRessourceSpare.observeRessource(dstDoc, (Logical) comp, VAR_AVAILABLE, "Available");
		OExpLogBlocRessourceSpare.observeRessource(dstDoc, (Logical) comp, "Team_Ask", "Waiting");
	}
}
