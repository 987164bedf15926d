package ETree.Doc;

import Bool.Computation.AlbiziaEngineManager;
import Bool.Computation.BDDNodeWithDescTarget;
import Bool.Computation.BoolComputeHelper;
import Bool.Computation.ComputationTarget;
import Bool.Doc.BooleanManagerUtils;
import Bool.Doc.DagVariable;
import Bool.Doc.LogConsequence;
import Bool.Doc.LogMatrixModel;
import Bool.Doc.WithConsequence;
import Bool.Law.ArlLawManager;
import Bool.Law.ParameterMathTypeArl;

import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.EngineManager;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Util.Appl.Option.OptionsToolsInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Boolean computation helper of the event trees: writes the DAG of the flagged sequences and
 * consequences. A sequence is the initiating event and the conditions of the branches leading to
 * it: a failure is the failure of the barrier of its column (or its own law, or the top of another
 * model), extended by the inefficacity of its node; the success is the negation of the failures
 * of its node. A consequence is the union of the sequences leading to it.
 * <p>
 * The static methods write the consequences and the barrier laws for the risk models too.
 */
public class ETreeComputeHelper extends BoolComputeHelper {

	private static final ComputationTarget[] COMPUTATION_TARGETS = {
			ComputationTarget.TARGET_ALL,
			ComputationTarget.TARGET_OBSERVED,
			ComputationTarget.TARGET_OBSERVED_TIME_SPENT,
			ComputationTarget.TARGET_OBSERVED_CUTS,
			ComputationTarget.TARGET_SELECTED };

	/** Suffix of the variable of the inefficacity of a node */
	public static final String INEFFICACITY_SUFFIX = "_INEFF";

	public ETreeComputeHelper(ETreeManager mng) {
		super(mng);
	}

	@Override
	public ETreeManager getDataManager() {
		return (ETreeManager) _mng;
	}

	@Override
	public ComputationTarget[] getTargets() {
		return COMPUTATION_TARGETS;
	}

	// ---------------------------------------------------------------------------
	// Flags
	// ---------------------------------------------------------------------------

	@Override
	public void flagDAGChildren(long flag, boolean incr, ComputationTarget target, OptionsToolsInterface opts) {
		switch (target) {
		case TARGET_SELECTED:
			flagDAGChildrenForSelection(flag, incr, opts, ELogSequence.DATA_TYPE, LogConsequence.DATA_TYPE,
					ELogInitEvt.DATA_TYPE, ELogBarrierLaw.DATA_TYPE, ELogLink.DATA_TYPE);
			break;
		case TARGET_ALL:
		case TARGET_ROOT:
		case TARGET_ROOT_2:
			// A null property flags every sequence and consequence.
			flagDagChildren(flag, incr, opts, null, ELogSequence.DATA_TYPE, LogConsequence.DATA_TYPE);
			break;
		case TARGET_OBSERVED:
		case TARGET_OBSERVED_TIME_SPENT:
		case TARGET_OBSERVED_CUTS:
			// Observed targets also take initiating events and barrier laws.
			flagDagChildren(flag, incr, opts, target.getPropertyName(), ELogSequence.DATA_TYPE,
					LogConsequence.DATA_TYPE, ELogInitEvt.DATA_TYPE, ELogBarrierLaw.DATA_TYPE);
			break;
		default:
			break;
		}
	}

	/**
	 * The success of a node is the negation of its failures: the failures of the nodes that have a
	 * success are the negative part.
	 */
	@Override
	public boolean flagNegativPart(long flag, boolean incr, OptionsToolsInterface opts) {
		boolean withNeg = false;
		for (Iterator<? extends Logical> it = _mng.iterator(ELogNodeBarrier.DATA_TYPE); it.hasNext();) {
			ELogNodeBarrier node = (ELogNodeBarrier) it.next();
			List<ELogLink> branches = node.getBranches();
			// A node with fewer than two branches has no condition, so it contributes no negation.
			if (branches.size() < 2)
				continue;
			boolean withSuccess = false;
			for (ELogLink branch : branches)
				withSuccess |= branch.isSuccess();
			if (!withSuccess)
				continue;
			// Only the failures are flagged, because the success formula negates them (see
			// getBranchFormula).
			for (ELogLink branch : branches) {
				if (!branch.isSuccess())
					branch.flagDAGChildren(flag, incr, opts);
			}
			withNeg = true;
		}
		// True when at least one node needs a negative part.
		return withNeg;
	}

	// ---------------------------------------------------------------------------
	// DAG
	// ---------------------------------------------------------------------------

	/**
	 * @param node a node of a barrier column
	 * @return the variable of its inefficacity, null when its efficacity is total
	 */
	private static String getInefficacityVariable(ELogNodeBarrier node) {
		// With an efficacity of 1 or more, the failure is the base alone and no inefficacity
		// variable is written.
		if (node.getEfficacity() >= 1.0)
			return null;
		return AlbiziaEngineManager.quote(node.getExport() + INEFFICACITY_SUFFIX);
	}

	/**
	 * @param branch a failure branch
	 * @return the formula of the failure
	 */
	private static String getFailureFormula(ELogLink branch) {
		String base;
		if (branch.hasOwnVariable()) {
			base = branch.getVariableName();
		} else {
			ELogBarrierLaw law = branch.getBarrierLaw();
			// A failure with neither its own variable nor a barrier law is the constant "1".
			base = law == null ? "1" : law.getVariableName();
		}
		LogNode src = branch.getSrc();
		String ineff = src instanceof ELogNodeBarrier ? getInefficacityVariable((ELogNodeBarrier) src) : null;
		if (ineff == null)
			return base;
		// The node can also fail to act; for example, "(Law | N1_INEFF)".
		return "(" + base + " | " + ineff + ")";
	}

	/**
	 * @param branch a branch
	 * @return the condition of the branch, null for the single branch of a node
	 */
	public static String getBranchFormula(ELogLink branch) {
		// The single branch of a node has no condition and adds no term to the sequence.
		if (!branch.isConditional())
			return null;
		if (!branch.isSuccess())
			return getFailureFormula(branch);
		LogNode src = branch.getSrc();
		if (!(src instanceof ELogNode))
			return null;
		List<String> failures = new ArrayList<String>();
		for (ELogLink other : ((ELogNode) src).getBranches()) {
			if (other != branch && !other.isSuccess())
				failures.add(getFailureFormula(other));
		}
		if (failures.isEmpty())
			return null;
		// With one failure F the result is "-F", and with F1 and F2 it is "-(F1 | F2)".
		if (failures.size() == 1)
			return "-" + failures.get(0);
		return "-(" + String.join(" | ", failures) + ")";
	}

	/**
	 * @param seq a sequence
	 * @return the formula of the sequence: its initiating event and the conditions of its branches
	 */
	public static String getSequenceFormula(ELogSequence seq) {
		List<ELogLink> path = seq.getPath();
		// A sequence not linked to an initiating event never occurs.
		if (path.isEmpty())
			return "0";
		List<String> terms = new ArrayList<String>();
		LogNode first = path.get(0).getSrc();
		if (first instanceof DagVariable)
			terms.add(((DagVariable) first).getVariableName());
		for (ELogLink link : path) {
			String term = getBranchFormula(link);
			if (term != null)
				terms.add(term);
		}
		if (terms.isEmpty())
			return "0";
		if (terms.size() == 1)
			return terms.get(0);
		// This gives, for example, "(IE & -(L1 | N1_INEFF) & L2)", with the initiating event first
		// and then the branches in path order.
		return "(" + String.join(" & ", terms) + ")";
	}

	@Override
	public void printDag(EngineManager engine, OptionsToolsInterface opts, Appendable formulaWriter,
			Appendable lawsAndParameterWriter, boolean evaluateExpression) throws IOException {
		EvaluateHelper evaluator = ArlLawManager.getEvaluator(_mng);
		lawsAndParameterWriter.append("\n/* Laws specification */\n");

		// Barrier laws, initiating events, failures and inefficacities are written before the
		// sequences that use them, and the sequences before the consequences.
		printBarrierLaws(_mng, formulaWriter, lawsAndParameterWriter, evaluator, evaluateExpression, engine, opts, SELECTED_FOR_DAG_PRINTING);

		// initiating events
		for (Iterator<? extends Logical> it = _mng.iterator(ELogInitEvt.DATA_TYPE); it.hasNext();) {
			Logical ie = it.next();
			if (!ie.matchFlag(SELECTED_FOR_DAG_PRINTING))
				continue;
			BooleanManagerUtils.printEquation(ie, formulaWriter, lawsAndParameterWriter, evaluator, evaluateExpression,
					engine, opts, false);
			BooleanManagerUtils.printObservedAttributs(lawsAndParameterWriter, ie);
		}

		// failures with their own law or reference, inefficacity of the nodes
		List<ELogNodeBarrier> ineffNodes = new ArrayList<ELogNodeBarrier>();
		for (Iterator<? extends Logical> it = _mng.iterator(ELogLink.DATA_TYPE); it.hasNext();) {
			ELogLink link = (ELogLink) it.next();
			if (!link.matchFlag(SELECTED_FOR_DAG_PRINTING) || !link.isConditional())
				continue;
			if (link.hasOwnVariable())
				BooleanManagerUtils.printEquation(link, formulaWriter, lawsAndParameterWriter, evaluator,
						evaluateExpression, engine, opts, false);
			LogNode src = link.getSrc();
			// A node reached by several flagged branches gets its inefficacity law only once.
			if (src instanceof ELogNodeBarrier && getInefficacityVariable((ELogNodeBarrier) src) != null
					&& !ineffNodes.contains(src))
				ineffNodes.add((ELogNodeBarrier) src);
		}
		for (ELogNodeBarrier node : ineffNodes) {
			Law law = LawManager.getManager("Aralia").createLaw(ArlLawManager.CONSTANT_LAW);
			// The inefficacity is a constant probability; an efficacity of 0.9 gives 0.1.
			law.setParamValue(ParameterMathTypeArl.PROBA, 1.0 - node.getEfficacity());
			BooleanManagerUtils.printLaw(law, getInefficacityVariable(node), lawsAndParameterWriter, evaluator,
					evaluateExpression, engine, opts);
		}

		// sequences
		if (_mng.size(ELogSequence.DATA_TYPE) > 0)
			formulaWriter.append("\n/* Sequences specification */\n");
		for (Iterator<? extends Logical> it = _mng.iterator(ELogSequence.DATA_TYPE); it.hasNext();) {
			ELogSequence seq = (ELogSequence) it.next();
			if (!seq.matchFlag(SELECTED_FOR_DAG_PRINTING))
				continue;
			// Sequences are marked as roots so the engine computes them.
			formulaWriter.append(seq.getVariableName()).append(" := ").append(getSequenceFormula(seq)).append(";\n");
			BooleanManagerUtils.printAttribut(lawsAndParameterWriter, seq.getVariableName(), "isroot_GRIF", "true");
			BooleanManagerUtils.printObservedAttributs(lawsAndParameterWriter, seq);
		}

		printConsequence(_mng, formulaWriter, lawsAndParameterWriter, SELECTED_FOR_DAG_PRINTING);

		BooleanManagerUtils.printCommonData(_mng, formulaWriter, lawsAndParameterWriter, opts, evaluateExpression);
	}

	/**
	 * Writes the consequences of a manager carrying a flag: each one is the union of the logicals
	 * that lead to it ("Consequence") carrying the flag. In the first phase of a risk model (flag
	 * 8) the variables of the consequences end with "_P1".
	 * @param mng the manager
	 * @param formulaWriter the formulas part of the DAG
	 * @param lawsAndParameterWriter the laws part of the DAG
	 * @param flagToMatch the flag of the consequences written
	 * @throws IOException when writing fails
	 */
	public static void printConsequence(DataManager mng, Appendable formulaWriter, Appendable lawsAndParameterWriter,
			long flagToMatch) throws IOException {
		if (mng.size(LogConsequence.DATA_TYPE) == 0)
			return;
		// The first phase of a risk model gets separate consequence variables, for example
		// "C1_P1".
		String suffix = flagToMatch == FLAG_DAG_PHASE1 ? "_P1" : "";
		boolean first = true;
		for (Iterator<? extends Logical> it = mng.iterator(LogConsequence.DATA_TYPE); it.hasNext();) {
			Logical csq = it.next();
			if (!csq.matchFlag(flagToMatch))
				continue;
			// The header is only written once a flagged consequence is found.
			if (first) {
				formulaWriter.append("\n/* Consequences specification */\n");
				first = false;
			}
			List<String> users = new ArrayList<String>();
			for (Logical user : csq.getParentUsers(WithConsequence.PROP_CONSEQUENCE)) {
				if (user instanceof DagVariable && user.matchFlag(flagToMatch)) {
					String name = ((DagVariable) user).getVariableName();
					// A user reached twice is only written once in the union.
					if (name != null && !users.contains(name))
						users.add(name);
				}
			}
			String varName = AlbiziaEngineManager.quote(csq.getExport() + suffix);
			formulaWriter.append(varName).append(" := ");
			// A consequence that no flagged logical leads to is "0".
			if (users.isEmpty())
				formulaWriter.append("0");
			else if (users.size() == 1)
				formulaWriter.append(users.get(0));
			else
				formulaWriter.append("(").append(String.join(" | ", users)).append(")");
			formulaWriter.append(";\n");
			BooleanManagerUtils.printAttribut(lawsAndParameterWriter, varName, "isroot_GRIF", "true");
			BooleanManagerUtils.printObservedAttributs(lawsAndParameterWriter, csq);
		}
	}

	/**
	 * Writes the barrier laws of a manager carrying a flag: their law (or their reference or forced
	 * value). A barrier law is written once in a DAG (it is then marked "printing finished").
	 * @param mng the manager
	 * @param formulaWriter the formulas part of the DAG
	 * @param lawsAndParameterWriter the laws part of the DAG
	 * @param evaluator the evaluator of the parameters
	 * @param evaluate true to write the values of the parameters
	 * @param engine the engine the DAG is written for
	 * @param opts the computation options
	 * @param flagToMatch the flag of the barrier laws written
	 * @throws IOException when writing fails
	 */
	public static void printBarrierLaws(DataManager mng, Appendable formulaWriter, Appendable lawsAndParameterWriter,
			EvaluateHelper evaluator, boolean evaluate, EngineManager engine, OptionsToolsInterface opts,
			long flagToMatch) throws IOException {
		// The first phase of a risk model (current risk, flag 8) shares the variables of the barrier
		// laws with the second one and does not keep its laws: they are written with the second
		// phase only.
		if (flagToMatch == FLAG_DAG_PHASE1)
			return;
		for (Iterator<? extends Logical> it = mng.iterator(ELogBarrierLaw.DATA_TYPE); it.hasNext();) {
			Logical law = it.next();
			// A barrier law already marked finished is skipped, so several managers writing into
			// one DAG write it only once.
			if (!law.matchFlag(flagToMatch) || law.matchFlag(FLAG_PRINTING_DAG_FINISHED))
				continue;
			BooleanManagerUtils.printEquation(law, formulaWriter, lawsAndParameterWriter, evaluator, evaluate, engine,
					opts, false);
			BooleanManagerUtils.printObservedAttributs(lawsAndParameterWriter, law);
			// This mark is what the check above relies on.
			law.incFlagBin(FLAG_PRINTING_DAG_FINISHED);
		}
	}

	// ---------------------------------------------------------------------------
	// Engine connections and targets
	// ---------------------------------------------------------------------------

	private static final int[] TARGET_TYPES = { ELogSequence.DATA_TYPE, LogConsequence.DATA_TYPE,
			ELogInitEvt.DATA_TYPE, ELogBarrierLaw.DATA_TYPE, ELogLink.DATA_TYPE, LogMatrixModel.DATA_TYPE };

	@Override
	public void createConnectionMap(CaseAnalysis ca) {
		// The "moca" engine only connects the sequences and the consequences, each under its
		// UNAVAIL_PREFIX name.
		if (ca.getEngineID().equals("moca")) {
			for (Iterator<? extends Logical> it = _mng.iterator(ELogSequence.DATA_TYPE, LogConsequence.DATA_TYPE); it.hasNext();) {
				Logical log = it.next();
				ca.addConnection(100, getMocaVariableName(log, UNAVAIL_PREFIX), log);
			}
			return;
		}
		BooleanManagerUtils.createStandardDataConnectionMap(ca, _mng);
		for (int type : TARGET_TYPES)
			BooleanManagerUtils.createConnectionMap(ca, _mng, type);
		// Initiating events and barrier laws also get CCF connections.
		BooleanManagerUtils.createWithCCFConnectionMap(ca, _mng, ELogInitEvt.DATA_TYPE);
		BooleanManagerUtils.createWithCCFConnectionMap(ca, _mng, ELogBarrierLaw.DATA_TYPE);
	}

	@Override
	public CATarget createTarget(CaseAnalysis ca, int dataType, String engineID, boolean onComputedDoc) {
		if (ca.getEngineID().equals("arnica")) {
			// For "arnica", the first type in TARGET_TYPES that has a logical for engineID gives
			// the target.
			for (int type : TARGET_TYPES) {
				Logical log = ca.getLogical(Integer.valueOf(type), engineID, onComputedDoc);
				if (log != null)
					return new BDDNodeWithDescTarget(log, engineID);
			}
			return BooleanManagerUtils.createTargetForAlbiziaCommonData(ca, dataType, engineID, onComputedDoc);
		} else if (ca.getEngineID().equals("moca")) {
			return BooleanManagerUtils.createTargetForMoca(ca, dataType, engineID, onComputedDoc);
		}
		// Other engines get no target.
		return null;
	}

	/**
	 * The initiating events first, then the barrier laws, the failures with their own variable,
	 * the sequences and the consequences.
	 */
	@Override
	public void computeIndexOrder(OptionsToolsInterface opts) {
		double idx = 1.0;
		int[] types = { ELogInitEvt.DATA_TYPE, ELogBarrierLaw.DATA_TYPE, ELogLink.DATA_TYPE, ELogSequence.DATA_TYPE,
				LogConsequence.DATA_TYPE };
		for (int type : types) {
			for (Iterator<? extends Logical> it = _mng.iterator(type); it.hasNext();) {
				Logical log = it.next();
				if (!(log instanceof DagVariable))
					continue;
				// Branches without their own variable have no DAG variable to index.
				if (log instanceof ELogLink && !((ELogLink) log).hasOwnVariable())
					continue;
				double next = ((DagVariable) log).setIndexing(opts, idx, false);
				// When setIndexing returns NaN the index advances by one; otherwise it continues
				// from the value returned.
				idx = Double.isNaN(next) ? idx + 1 : next;
			}
		}
	}
}
