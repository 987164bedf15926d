package Petro.Export;

import Cvt.Graphic.Page;
import Cvt.Law.Law;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.Logical;
import Cvt.Mediator;

import Petri12.Doc.QLogPlace;
import Petri12.Doc.QLogTrans;
import Petri12.Doc.QLogVar;
import Petri12.Doc.QNetManager;
import Petri12.Doc.QToolPlace;
import Petri12.Doc.QToolTrans;
import Petri12.QDoc;

import Petro.Doc.OComponentOutput;
import Petro.Doc.PetroDoc;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.awt.geom.Point2D;

/**
 * Distributions of the durations of the failures of the outputs. For each output and each kind of
 * failure (total: no production; partial: production below the demand, see
 * {@link OExportVarInFailure}), a small automaton in the group of the output measures each
 * failure:
 * <ul>
 * <li>place "OK" (marked at start) -&gt; transition "start" (the output enters the failure, the
 * date is kept in the variable failureStart) -&gt; place "inFailure";
 * <li>place "inFailure" -&gt; transition "end" (the output leaves the failure: the variable
 * Duration receives the duration of the failure, failureCount counts it) -&gt; place "OK".
 * </ul>
 * The variables Duration and failureCount are observed: the values taken by Duration give the
 * distribution of the durations.
 */
public class OExportDurationFailures extends OExportVarInFailure {

	/** Priority of the transitions of the automaton, below the supervisors. */
	private static final int PRIORITY = -9000;
	private static final Point2D ORIGIN = new Point2D.Double(100, 300);
	private static final double DX = 150;
	private static final double DY = 90;

	private final PetroDoc _petroDoc;
	private final QDoc _qDoc;

	public OExportDurationFailures(final PetroDoc srcDoc, final QDoc destDoc) {
		_petroDoc = srcDoc;
		_qDoc = destDoc;
		_petroDoc.getExportData().getToolFactory().initialize(_qDoc);
	}

	public String getVarNameFailureStart(final OComponentOutput out, final boolean total) {
		return getVarNameFromRdp((Logical) out, getVarName("failureStart", total));
	}

	/**
	 * Name of the duration of the failures, "&lt;output&gt;_Duration_total" or "..._partial", as the
	 * computation reads it (Petro.Computation.CATargetDurationFailure).
	 */
	public String getVarNameFailureDuration(final OComponentOutput out, final boolean total) {
		return getVarNameFromRdp((Logical) out, getVarName("Duration", total));
	}

	public String getVarNameFailureCount(final OComponentOutput out, final boolean total) {
		return getVarNameFromRdp((Logical) out, getVarName("failureCount", total));
	}

	/**
	 * Creates the automata measuring the total and the partial failures of the output, in its
	 * group dstPage.
	 */
	public void export(final OComponentOutput out, final Page dstPage) {
		// The partial automaton is shifted 3 * DX to the right. With ORIGIN x = 100 and DX = 150,
		// the total automaton uses x from -50 to 250 and the partial one x from 400 to 700, so the
		// two never overlap.
		export(out, dstPage, true, ORIGIN.getX());
		export(out, dstPage, false, ORIGIN.getX() + 3 * DX);
	}

	private void export(final OComponentOutput out, final Page dstPage, final boolean total, final double x0) {
		final QNetManager qMng = (QNetManager) _qDoc.getLogicalManager();
		final Petri12ToolFactory factory = _petroDoc.getExportData().getToolFactory();
		final Mediator med = _qDoc.getMediator();

		final String inFailure = createVarInFailure(_qDoc, out, total);
		final String start = getVarNameFailureStart(out, total);
		final String duration = getVarNameFailureDuration(out, total);
		final String count = getVarNameFailureCount(out, total);

		// The start date is only an intermediate value and is not observed.
		addToManager(qMng, createVar(start, CvtDomain.FLOAT, "0.0"));
		final QLogVar varDuration = (QLogVar) createVar(duration, CvtDomain.FLOAT, "0.0");
		configureVar(varDuration);
		addToManager(qMng, varDuration);
		final QLogVar varCount = (QLogVar) createVar(count, CvtDomain.INT, "0");
		configureVar(varCount);
		addToManager(qMng, varCount);

		final String suffix = total ? "total" : "partial";
		// A Dirac law at 0 makes each transition fire as soon as its guard holds.
		final Law dirac = Petri12ToolFactory.createDiracLaw(0.0);
		double x = x0;
		double y = ORIGIN.getY();

		final QToolPlace plOk = factory.createPlace(dstPage, getVarNameFromRdp((Logical) out, "failureOK_" + suffix), new Point2D.Double(x, y));
		((QLogPlace) med.getLogical(plOk)).setProperty("Init", new CvtLong(1L));

		x += DX;
		y += DY;
		final QToolTrans trStart = factory.createTrans(dstPage, getVarNameFromRdp((Logical) out, "failureBegin_" + suffix), new Point2D.Double(x, y));
		final StringBuilder affectStart = new StringBuilder();
		// Entering the failure records the current time, which "end" reads back.
		appendVar(start, "time()", null, affectStart);
		factory.configureTrans((QLogTrans) med.getLogical(trStart), dirac, inFailure, affectStart.toString(), true, String.valueOf(PRIORITY));

		x -= DX;
		y += DY;
		final QToolPlace plFailure = factory.createPlace(dstPage, getVarNameFromRdp((Logical) out, "failureIn_" + suffix), new Point2D.Double(x, y));

		x -= DX;
		y -= DY;
		final QToolTrans trEnd = factory.createTrans(dstPage, getVarNameFromRdp((Logical) out, "failureEnd_" + suffix), new Point2D.Double(x, y));
		final StringBuilder affectEnd = new StringBuilder();
		// The duration uses the start date kept by "start", so "end" can only follow it. Both
		// transitions and both places form a single loop holding one token.
		appendVar(duration, "time() - " + start, null, affectEnd);
		appendVar(count, count + " + 1", null, affectEnd);
		// Each transition gets its own copy of the law. The guard is the negation of "start"'s
		// guard, so the automaton alternates between the two transitions.
		factory.configureTrans((QLogTrans) med.getLogical(trEnd), Petri12ToolFactory.copyLaw(dirac), "!(" + inFailure + ")", affectEnd.toString(), true,
				String.valueOf(PRIORITY));

		factory.createLink(plOk, trStart);
		factory.createLink(trStart, plFailure);
		factory.createLink(plFailure, trEnd);
		factory.createLink(trEnd, plOk);
		factory.resizePage(dstPage);
	}

	/** Observed variable whose values are collected over the whole simulation. */
	private void configureVar(final QLogVar log) {
		log.setProperty("TS1", new CvtBool(true));
		log.setProperty("TS2", new CvtBool(false));
		log.setProperty("TS3", new CvtBool(true));
		log.setProperty("TS4", new CvtBool(false));
		log.setProperty("TS5", new CvtBool(false));
		log.setProperty("TS6", new CvtBool(false));
		log.setProperty("TS7", new CvtBool(false));
		log.setProperty("DefTime", new CvtBool(true));
		log.setProperty("Observed", new CvtBool(true));
	}
}
