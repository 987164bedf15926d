package Petro.Export;

import Cvt.Graphic.Page;
import Cvt.Logical.AssocValue;
import Cvt.Logical.AssocValues;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petri12.Doc.QLogTab;
import Petri12.Doc.QLogVar;
import Petri12.Doc.QNetManager;
import Petri12.QDoc;

import Petro.Doc.OComponentOutput;
import Petro.Doc.OComponentWithAttributs;
import Petro.Doc.OComponentWithContributionToLoss;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OLogContrib;
import Petro.Doc.OLogFlow;
import Petro.Doc.PetroDoc;
import Petro.Doc.PetroManager;

import Util.Bean.CvtBool;
import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Contributions of the components to the losses of production. Each contributor (data type 93)
 * watches the loss of one flow at one output: the reference (Qt) minus the production for an
 * output, the flow burnt for a flare. The loss is shared at each instant among the components
 * contributing to it (their variable Condition_to_contrib is true), in proportion to the weight
 * given to each component by the contributor.
 * <p>
 * Tables created (one element per contributor, in the order of the contributors):
 * <ul>
 * <li>{@link #VAR_TOTAL_CURRENT_LOSS}: current loss of each contributor;
 * <li>{@link #VAR_CURRENT_WEIGHT}: sum of the weights of the components contributing now;
 * <li>for each component, ContribNb (its weight, 0 if it does not contribute), ContribCurrentLoss
 * (its share of the current loss), ContribGlobalLoss (its share of the losses cumulated since the
 * start) and ContribPrevCurrentLoss (internal).
 * </ul>
 * A supervisor integrates the shares of the current losses over time each time one of them
 * changes.
 */
public class OExportContribToLoss extends OExportUtils {

	public static final String VAR_TOTAL_CURRENT_LOSS = "_Contrib_TotalCurrentLoss";
	public static final String VAR_CURRENT_WEIGHT = "_Contrib_CurrentWeight";
	public static final String VAR_LAST_TIME = "_Contrib_LastTime";
	public static final String VAR_CRC = "_Contrib_CRC";

	/** Prefix of the names of the results (followed by the rank of the contributor, from 1). */
	public static final String RESULT_PREFIX = "Contrib";
	/** Suffix of the result giving the whole loss of a contributor. */
	public static final String RESULT_TOTAL = "TOTAL";
	/**
	 * Kinds of cause of the losses (the names read by the computation,
	 * CATargetContributionToLoss.ContributionType), each followed by the states of the component
	 * giving that kind.
	 */
	private static final String[][] CAUSES = {
			{ "FAILURE", "CriticalFailure", "DegradedFailure", "HiddenFailure", "Reperation" },
			{ "PM", "PreventiveMaintenance" },
			{ "SIMOPS", "Simops" },
			{ "OTHER", "Work", "ByPass", "Restart", "StandBy" } };

	private final PetroDoc _petroDoc;
	private final QDoc _qDoc;

	public OExportContribToLoss(final PetroDoc petroDoc, final QDoc qDoc) {
		_petroDoc = petroDoc;
		_qDoc = qDoc;
	}

	public static String getVarNameContribNb(final Logical comp) {
		return getVarNameFromRdp(comp, "ContribNb");
	}

	public static String getVarNameCurrentLoss(final Logical comp) {
		return getVarNameFromRdp(comp, "ContribCurrentLoss");
	}

	public static String getVarNameGlobalLoss(final Logical comp) {
		return getVarNameFromRdp(comp, "ContribGlobalLoss");
	}

	public static String getVarNamePrevCurrentLoss(final Logical comp) {
		return getVarNameFromRdp(comp, "ContribPrevCurrentLoss");
	}

	/**
	 * Creates the tables and the supervisor of the contributions; nothing is done when the
	 * contributions are not computed or when there is no contributor.
	 */
	public void export(final boolean computeContributionToLosses) throws GrifException {
		if (!computeContributionToLosses)
			return;
		final PetroManager petroMng = (PetroManager) _petroDoc.getLogicalManager();
		final QNetManager qMng = (QNetManager) _qDoc.getLogicalManager();
		// Contributors are data of type 93. Components are read from types 20 and 21, and the
		// network variables from type 100.
		final int nbContribs = petroMng.size(93);
		if (nbContribs == 0)
			return;

		final List<OLogContrib> contribs = new ArrayList<>();
		// This order gives element i of every table and the rank i + 1 of the results.
		for (int i = 0; i < nbContribs; i++)
			contribs.add((OLogContrib) petroMng.get(93, i));

		// components contributing (their model defines the condition)
		final List<OComponentWithContributionToLoss> comps = new ArrayList<>();
		final Iterator<? extends Logical> it = petroMng.iterator(20, 21);
		while (it.hasNext()) {
			final Logical log = it.next();
			// Only components whose pasted model declares Condition_to_contrib are kept. A
			// component named by a contributor without that variable never receives a share.
			if (log instanceof OComponentWithContributionToLoss
					&& qMng.findByName(100, ((OComponentWithContributionToLoss) log).getVarNameConditionToContrib()) != null)
				comps.add((OComponentWithContributionToLoss) log);
		}

		// current losses
		final List<FormatLogicals> losses = new ArrayList<>();
		for (OLogContrib contrib : contribs)
			losses.add(new FormatLogicals(getLossExpression(contrib)));
		addToManager(qMng, createTab(VAR_TOTAL_CURRENT_LOSS, losses, CvtDomain.FLOAT));

		// weights of each component
		final List<List<String>> weights = new ArrayList<>();
		for (OComponentWithContributionToLoss comp : comps) {
			final List<String> w = new ArrayList<>();
			for (OLogContrib contrib : contribs)
				w.add(getWeight(contrib, (Logical) comp));
			weights.add(w);
		}

		// sum of the weights of the components contributing now
		final List<FormatLogicals> currentWeights = new ArrayList<>();
		for (int i = 0; i < nbContribs; i++) {
			final StringBuilder sb = new StringBuilder();
			for (int c = 0; c < comps.size(); c++) {
				final String w = weights.get(c).get(i);
				// Zero weights are left out of the sum. An expression is never seen as zero by
				// isZero, so it is always kept.
				if (isZero(w))
					continue;
				if (sb.length() > 0)
					sb.append(" + ");
				// Example: with weights 2 and 1 and both components contributing, the sum is 3.0.
				// With only the first contributing, it is 2.0.
				sb.append(ite(comps.get(c).getVarNameConditionToContrib(), w, "0.0"));
			}
			// When no component has a weight for this contributor, the element is 0.0.
			currentWeights.add(new FormatLogicals(sb.length() == 0 ? "0.0" : sb.toString()));
		}
		addToManager(qMng, createTab(VAR_CURRENT_WEIGHT, currentWeights, CvtDomain.FLOAT));

		// tables of the components
		final List<String> crcVars = new ArrayList<>();
		final StringBuilder affect = new StringBuilder();
		for (int c = 0; c < comps.size(); c++) {
			final OComponentWithContributionToLoss comp = comps.get(c);
			final Logical log = (Logical) comp;
			final List<FormatLogicals> nb = new ArrayList<>();
			final List<FormatLogicals> current = new ArrayList<>();
			final List<FormatLogicals> zeros = new ArrayList<>();
			final List<FormatLogicals> prevCurrentZeros = new ArrayList<>();
			for (int i = 0; i < nbContribs; i++) {
				final String w = weights.get(c).get(i);
				nb.add(new FormatLogicals(w));
				if (isZero(w)) {
					current.add(new FormatLogicals("0.0"));
				} else {
					final String weightNow = getTabVarReal(VAR_CURRENT_WEIGHT, i);
					// The test weightNow > 0.0 keeps the division from running on a zero sum.
					// Example: weights 2 and 1, both contributing, loss 30.0 gives shares 20.0 and
					// 10.0.
					current.add(new FormatLogicals(ite(comp.getVarNameConditionToContrib() + " & " + weightNow + " > 0.0",
							"(" + w + ") / " + weightNow + " * " + getTabVarReal(VAR_TOTAL_CURRENT_LOSS, i), "0.0")));
				}
				zeros.add(new FormatLogicals("0.0"));
				prevCurrentZeros.add(new FormatLogicals("0.0"));
			}
			addToManager(qMng, createTab(getVarNameContribNb(log), nb, CvtDomain.FLOAT));
			addToManager(qMng, createTab(getVarNameCurrentLoss(log), current, CvtDomain.FLOAT));
			final QLogTab global = createTab(getVarNameGlobalLoss(log), zeros, CvtDomain.FLOAT);
			addToManager(qMng, global);
			addToManager(qMng, createTab(getVarNamePrevCurrentLoss(log), prevCurrentZeros, CvtDomain.FLOAT));

			for (int i = 0; i < nbContribs; i++) {
				if (isZero(weights.get(c).get(i)))
					continue;
				final String glob = getTabVarReal(getVarNameGlobalLoss(log), i);
				final String prev = getTabVarReal(getVarNamePrevCurrentLoss(log), i);
				final String cur = getTabVarReal(getVarNameCurrentLoss(log), i);
				// This is rectangle integration. The previous share times the time since the last
				// update is added before prev is overwritten with the current share, so these two
				// assignments must stay in this order.
				appendVar(glob, glob + " + " + prev + " * (time() - " + VAR_LAST_TIME + ")", null, affect);
				appendVar(prev, cur, null, affect);
				crcVars.add(cur);
			}
		}
		// observed results, named as the computation reads them (CATargetContributionToLoss)
		createObservedResults(qMng, contribs, comps, weights);

		// When no component has a non-zero weight, nothing is integrated and there is no
		// supervisor. The observed results are still created above.
		if (crcVars.isEmpty())
			return;

		addToManager(qMng, createVar(VAR_LAST_TIME, CvtDomain.FLOAT, "0.0"));
		// VAR_CRC starts at -1.0 and afterwards holds the crc of the shares at the last update.
		addToManager(qMng, createVar(VAR_CRC, CvtDomain.FLOAT, "-1.0"));
		final String crc = crc(crcVars);
		// These assignments come after all the integrations, so every one of them uses the old
		// VAR_LAST_TIME.
		appendVar(VAR_LAST_TIME, "time()", null, affect);
		appendVar(VAR_CRC, crc, null, affect);
		final StringBuilder guard = new StringBuilder();
		// The guard compares the stored crc with the crc of the current shares. The supervisor
		// thus runs again only when the shares change.
		appendCondVar(VAR_CRC, "!=", crc, guard);

		final Page supervisors = _petroDoc.getExportData().getPageFactory().getSupervisorsPage(_qDoc, _qDoc.getCurrentPage());
		createSuperviseur(_petroDoc, _qDoc, "_Contrib_update", supervisors, guard.toString().trim(), affect.toString(), "ContribCount.prevFailure", false, false, true);
	}

	/** Name of the result of the contributor of rank (from 1): its total loss. */
	public static String getVarNameResultTotal(final int rank) {
		return RESULT_PREFIX + rank + "_" + RESULT_TOTAL;
	}

	/** Name of the result of the contributor of rank (from 1): the share of the component. */
	public static String getVarNameResult(final int rank, final Logical comp) {
		return RESULT_PREFIX + rank + "_" + comp.getExport();
	}

	/** Name of the result of the contributor of rank (from 1): the share of the component for one kind of cause. */
	public static String getVarNameResult(final int rank, final Logical comp, final String causeType) {
		return getVarNameResult(rank, comp) + "_" + causeType;
	}

	/**
	 * Observed variables giving the losses cumulated over the simulation (statistic 3, the
	 * integral of the current loss, at the end of the simulation): for each contributor of rank r
	 * (from 1), Contrib&lt;r&gt;_TOTAL (all its loss), Contrib&lt;r&gt;_&lt;component&gt; (the share of the
	 * component) and, for a component with a state variable, Contrib&lt;r&gt;_&lt;component&gt;_&lt;cause&gt;
	 * (its share while it is in a state of that kind of cause).
	 */
	private void createObservedResults(final QNetManager qMng, final List<OLogContrib> contribs, final List<OComponentWithContributionToLoss> comps,
			final List<List<String>> weights) {
		for (int i = 0; i < contribs.size(); i++) {
			// Ranks start at 1: contributor index 0 gives Contrib1_TOTAL.
			final int rank = i + 1;
			addObserved(qMng, getVarNameResultTotal(rank), getTabVarReal(VAR_TOTAL_CURRENT_LOSS, i));
			for (int c = 0; c < comps.size(); c++) {
				if (isZero(weights.get(c).get(i)))
					continue;
				final Logical log = (Logical) comps.get(c);
				final String cur = getTabVarReal(getVarNameCurrentLoss(log), i);
				addObserved(qMng, getVarNameResult(rank, log), cur);
				final String state = getVarNameFromRdp(log, "state");
				// The results per cause are made only when the component has a state variable in
				// the network.
				if (qMng.findByName(100, state) == null)
					continue;
				for (String[] cause : CAUSES) {
					final StringBuilder in = new StringBuilder();
					for (int k = 1; k < cause.length; k++) {
						if (in.length() > 0)
							in.append(" | ");
						// valueOf throws IllegalArgumentException if a state named in CAUSES is
						// not a ComponentState constant. Example for PM: state == the value of
						// PreventiveMaintenance.
						in.append(state).append(" == ").append(OComponentWithAttributs.ComponentState.valueOf(cause[k]).getValue());
					}
					// Every row of CAUSES has at least one state. "false" is used only for a row
					// holding just the cause name.
					final String cond = in.length() == 0 ? "false" : in.toString();
					addObserved(qMng, getVarNameResult(rank, log, cause[0]), ite(cond, cur, "0.0"));
				}
			}
		}
	}

	/** Observed variable defined by the expression, its statistic 3 computed at the times of the computation, the last one ending the simulation. */
	private void addObserved(final QNetManager qMng, final String name, final String define) {
		// The first definition of a name wins, and later ones are ignored.
		if (qMng.findByName(100, name) != null)
			return;
		final QLogVar var = (QLogVar) createVar(name, CvtDomain.FLOAT, define);
		var.setProperty("TS1", new CvtBool(false));
		var.setProperty("TS2", new CvtBool(false));
		// Only statistic 3 is computed, the integral of the expression.
		var.setProperty("TS3", new CvtBool(true));
		var.setProperty("TS4", new CvtBool(false));
		var.setProperty("TS5", new CvtBool(false));
		var.setProperty("TS6", new CvtBool(false));
		var.setProperty("TS7", new CvtBool(false));
		var.setProperty("DefTime", new CvtBool(true));
		var.setProperty("Observed", new CvtBool(true));
		addToManager(qMng, var);
	}

	/** Weight of the component for the contributor, "0.0" when it is not one of its contributors. */
	private static String getWeight(final OLogContrib contrib, final Logical comp) {
		final Boolean enable = contrib.getBoolProperty(OLogContrib.PROP_ENABLE);
		// A disabled contributor gives weight 0.0 to every component, and its loss is also 0.0.
		if (enable != null && !enable.booleanValue())
			return "0.0";
		final AssocValues contributors = (AssocValues) contrib.getProperty(OLogContrib.PROP_CONTRIBUTORS);
		if (contributors == null)
			return "0.0";
		for (AssocValue val : contributors.getAttValues()) {
			final FormatLogicals key = val.getAttributFL();
			final Logical keyLog = key == null ? null : key.getFirstLogical();
			// The component matches either as the associated object or as the first logical of the
			// attribute key, compared by identity.
			if (val.getAssociable(false) == comp || keyLog == comp) {
				final Object v = val.getValue();
				final String txt = (v instanceof FormatLogicals) ? ((FormatLogicals) v).getFormatedText() : (v == null ? "" : v.toString());
				// An empty weight counts as 1.0, so every named component then shares the loss
				// equally.
				return (txt == null || txt.trim().isEmpty()) ? "1.0" : txt.trim();
			}
		}
		return "0.0";
	}

	private static boolean isZero(final String w) {
		try {
			// getWeight never returns null. A text that is not a number, such as an expression,
			// gives false and is handled as non-zero.
			return Double.parseDouble(w.trim()) == 0.0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Current loss watched by the contributor: reference minus production of the flow at an
	 * output, flow burnt by a flare; 0 when the contributor is disabled or incomplete.
	 */
	private static String getLossExpression(final OLogContrib contrib) {
		final Boolean enable = contrib.getBoolProperty(OLogContrib.PROP_ENABLE);
		if (enable != null && !enable.booleanValue())
			return "0.0";
		final FormatLogicals outFL = contrib.getFLProperty(OLogContrib.PROP_OUTPUT);
		final FormatLogicals flowFL = contrib.getFLProperty(OLogContrib.PROP_FLOW);
		final Logical output = outFL == null ? null : outFL.getFirstLogical();
		final Logical flowLog = flowFL == null ? null : flowFL.getFirstLogical();
		if (!(output instanceof OComponentWithFlow) || !(flowLog instanceof OLogFlow))
			return "0.0";
		final OComponentWithFlow comp = (OComponentWithFlow) output;
		final int idx = comp.getFlowIdx((OLogFlow) flowLog);
		// A flow the output component does not carry gives an index below 0, and the loss is then
		// 0.0.
		if (idx < 0)
			return "0.0";
		if (output instanceof OComponentOutput) {
			final OComponentOutput out = (OComponentOutput) output;
			// The loss is never negative. Example: Qt 100 and production 80 give 20; production
			// 120 gives 0.0.
			return max("0.0", getTabVar(out.getVarNameQt(), idx) + " - " + out.getVarNameOutputFlow(idx));
		}
		// For any other component, such as a flare, the flow itself is the loss.
		return comp.getVarNameOutputFlow(idx);
	}
}
