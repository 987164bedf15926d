package Petro.Export;

import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Law.Law;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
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
import Petro.Doc.OComponentWithAttributs;
import Petro.Doc.OComponentWithContributionToLoss;
import Petro.Doc.OComponentWithStoppedAffectation;
import Petro.Doc.PetroDoc;
import Petro.Doc.PetroManager;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.awt.geom.Point2D;
import java.util.Iterator;

/**
 * "Last stopped component" of the outputs: each output has a variable (LastStoppedComponent)
 * holding the number of the last component which stopped (see {@link #indexOf(Logical)}), 0 while
 * none stopped. Each component able to stop gets, in its group, an automaton:
 * <ul>
 * <li>place "running" (marked at start) -&gt; transition "stop" (the component leaves the states
 * Work, StandBy and Restart: the variables of the outputs receive its number) -&gt; place
 * "stopped";
 * <li>place "stopped" -&gt; transition "restart" (the component is back) -&gt; place "running".
 * </ul>
 * The results of the computation give the values taken by these variables, which the computation
 * helper maps back to the components by their number.
 */
public class OExportLastStoppedComponentAffectation extends OExportUtils {

	/** Data types of the components able to stop the outputs (generic blocs, machines, generic connectors). */
	public static final int[] _dataTypesAffectable = { 70, 80, 69 };

	/** Priority of the transitions of the automata. */
	private static final int PRIORITY = -8000;
	private static final Point2D ORIGIN = new Point2D.Double(100, 600);
	private static final double DX = 150;
	private static final double DY = 90;

	/**
	 * Number of the component among the components able to stop the outputs (data types
	 * {@link #_dataTypesAffectable}, in the order of the manager), from 1; 0 if the logical is not
	 * one of them.
	 */
	public static int indexOf(final Logical log) {
		// A null logical, or one outside any document, has no number.
		if (log == null || log.getDoc() == null)
			return 0;
		final DataManager mng = log.getDoc().getLogicalManager();
		int idx = 0;
		// The numbering follows the manager's iteration order over the three data types. Any
		// change to that order changes the numbers the computation helper maps back. Example: the
		// third affectable component returns 3.
		final Iterator<? extends Logical> it = mng.iterator(_dataTypesAffectable);
		while (it.hasNext()) {
			idx++;
			if (it.next() == log)
				return idx;
		}
		return 0;
	}

	/** Name of the variable of the output holding the last component stopped. */
	public static String getVarNameLastStopped(final OComponentOutput out) {
		return getVarNameFromRdp((Logical) out, "LastStoppedComponent");
	}

	/**
	 * Creates the automaton of the component in its group dstPage, and the variables of the
	 * outputs the first time.
	 *
	 * @param contributionToLosses true when the contributions to the losses are computed: a
	 *            component with a condition of contribution is then recorded only while the
	 *            condition holds
	 */
	public void createRdp(final PetroManager petroManager, final QNetManager qManager, final OComponentWithStoppedAffectation comp, final Page dstPage,
			final boolean contributionToLosses) {
		final Document qDoc = qManager.getDoc();
		final PetroDoc petroDoc = (PetroDoc) petroManager.getDoc();
		final Petri12ToolFactory factory = petroDoc.getExportData().getToolFactory();
		factory.initialize((QDoc) qDoc);
		final Mediator med = qDoc.getMediator();
		final Logical log = (Logical) comp;
		final int index = indexOf(log);

		// variables of the outputs
		final StringBuilder affectStop = new StringBuilder();
		// Data types 91 and 72 are the outputs. Outputs for which isUseFull is false get no
		// variable and are not updated.
		final Iterator<? extends Logical> it = petroManager.iterator(91, 72);
		while (it.hasNext()) {
			final OComponentOutput out = (OComponentOutput) it.next();
			if (!out.isUseFull())
				continue;
			final String varName = getVarNameLastStopped(out);
			// The variable is created by the first component exported and reused by the later
			// ones.
			if (qManager.findByName(100, varName) == null) {
				final QLogVar var = (QLogVar) createVar(varName, CvtDomain.INT, "0");
				configureVar(var, qDoc);
				addToManager(qManager, var);
			}
			// On "stop", every useful output receives this component's number.
			appendVar(varName, String.valueOf(index), null, affectStop);
		}
		// With no useful output there is nothing to record, so no automaton is created.
		if (affectStop.length() == 0)
			return;

		final String state = comp instanceof OComponentWithAttributs ? ((OComponentWithAttributs) comp).getVarNameState() : getVarNameFromRdp(log, "state");
		final StringBuilder stopped = new StringBuilder();
		// "Stopped" means the state is none of Work, StandBy and Restart.
		stopped.append(state).append(" != ").append(OComponentWithAttributs.ComponentState.Work.getValue());
		stopped.append(" & ").append(state).append(" != ").append(OComponentWithAttributs.ComponentState.StandBy.getValue());
		stopped.append(" & ").append(state).append(" != ").append(OComponentWithAttributs.ComponentState.Restart.getValue());
		String guardStop = stopped.toString();
		if (contributionToLosses && comp instanceof OComponentWithContributionToLoss) {
			final String contrib = ((OComponentWithContributionToLoss) comp).getVarNameConditionToContrib();
			// The condition of contribution is added only when its variable exists in the network.
			if (qManager.findByName(100, contrib) != null)
				guardStop = "(" + guardStop + ") & " + contrib;
		}

		final Law dirac = Petri12ToolFactory.createDiracLaw(0.0);
		double x = ORIGIN.getX();
		double y = ORIGIN.getY();
		final QToolPlace plRunning = factory.createPlace(dstPage, getVarNameFromRdp(log, "LastStopped_running"), new Point2D.Double(x, y));
		((QLogPlace) med.getLogical(plRunning)).setProperty("Init", new CvtLong(1L));

		x += DX;
		y += DY;
		final QToolTrans trStop = factory.createTrans(dstPage, getVarNameFromRdp(log, "LastStopped_stop"), new Point2D.Double(x, y), "LastStopped_stop",
				log.getExport(), false);
		factory.configureTrans((QLogTrans) med.getLogical(trStop), dirac, guardStop, affectStop.toString(), true, String.valueOf(PRIORITY));

		x -= DX;
		y += DY;
		final QToolPlace plStopped = factory.createPlace(dstPage, getVarNameFromRdp(log, "LastStopped_stopped"), new Point2D.Double(x, y));

		x -= DX;
		y -= DY;
		final QToolTrans trRestart = factory.createTrans(dstPage, getVarNameFromRdp(log, "LastStopped_restart"), new Point2D.Double(x, y),
				"LastStopped_restart", log.getExport(), false);
		// The restart guard negates the state condition alone, without the condition of
		// contribution. Once stopped, the automaton comes back as soon as the state leaves the
		// stopped states.
		factory.configureTrans((QLogTrans) med.getLogical(trRestart), Petri12ToolFactory.copyLaw(dirac), "!(" + stopped + ")", "", true,
				String.valueOf(PRIORITY));

		factory.createLink(plRunning, trStop);
		factory.createLink(trStop, plStopped);
		factory.createLink(plStopped, trRestart);
		factory.createLink(trRestart, plRunning);
		factory.resizePage(dstPage);
	}

	private static void configureVar(final QLogVar var, final Document qDoc) {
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
