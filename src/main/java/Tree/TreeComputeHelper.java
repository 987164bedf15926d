package Tree;

import Bool.Computation.BDDNodeWithDescTarget;
import Bool.Computation.BoolComputeHelper;
import Bool.Computation.ComputationTarget;
import Bool.Doc.BooleanManagerUtils;
import Bool.Doc.DagVariable;
import Bool.Law.ArlLawManager;

import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.EngineManager;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.Logical;

import Tree.Doc.LogEvt;
import Tree.Doc.LogGate;
import Tree.Doc.TreeManager;

import Util.Appl.Option.OptionsToolsInterface;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Boolean computation helper of the fault trees: writes the DAG of the flagged gates and events
 * (equations of the gates, laws of the events, roots and observed elements), and maps the engine
 * names of the results back to the gates and events.
 */
public class TreeComputeHelper extends BoolComputeHelper {

	private static final ComputationTarget[] COMPUTATION_TARGETS = {
			ComputationTarget.TARGET_ALL,
			ComputationTarget.TARGET_ROOT,
			ComputationTarget.TARGET_OBSERVED,
			ComputationTarget.TARGET_OBSERVED_TIME_SPENT,
			ComputationTarget.TARGET_OBSERVED_CUTS,
			ComputationTarget.TARGET_SELECTED };

	/** Data type of the gates */
	private static final int GATE = 11;
	/** Data type of the events */
	private static final int EVENT = 10;

	public TreeComputeHelper(TreeManager mng) {
		super(mng);
	}

	@Override
	public TreeManager getDataManager() {
		return (TreeManager) _mng;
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
		// Targets not handled below flag nothing.
		switch (target) {
		case TARGET_SELECTED:
			flagDAGChildrenForSelection(flag, incr, opts, GATE, EVENT);
			break;
		case TARGET_ALL:
			flagDagChildren(flag, incr, opts, null, GATE, EVENT);
			break;
		case TARGET_ROOT:
		case TARGET_ROOT_2:
			for (Iterator<? extends Logical> it = getMngOfDoc().iterator(GATE); it.hasNext();) {
				LogGate gate = (LogGate) it.next();
				if (gate.isRoot())
					gate.flagDAGChildren(flag, incr, opts);
			}
			// the events alone are roots too
			for (Iterator<? extends Logical> it = getMngOfDoc().iterator(EVENT); it.hasNext();) {
				LogEvt evt = (LogEvt) it.next();
				// An event is a top only when no element follows it.
				if (evt.getCountNext() == 0)
					evt.flagDAGChildren(flag, incr, opts);
			}
			break;
		case TARGET_OBSERVED:
		case TARGET_OBSERVED_TIME_SPENT:
		case TARGET_OBSERVED_CUTS:
			// Only the elements carrying the target's property are flagged, together with what
			// they depend on.
			flagDagChildren(flag, incr, opts, target.getPropertyName(), GATE, EVENT);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean flagNegativPart(long flag, boolean incr, OptionsToolsInterface opts) {
		return flagNegativeIGate(GATE, flag, incr, opts);
	}

	// ---------------------------------------------------------------------------
	// DAG
	// ---------------------------------------------------------------------------

	/**
	 * Writes the equations of the flagged gates (flag 4), the laws (or references, or forced
	 * values) of the flagged events, the roots and the observed elements, then the common data.
	 */
	@Override
	public void printDag(EngineManager engine, OptionsToolsInterface opts, Appendable formulaWriter,
			Appendable lawsAndParameterWriter, boolean evaluateExpression) throws IOException {
		EvaluateHelper evaluator = ArlLawManager.getEvaluator(_mng);

		// The gates header is written only if there are gates. The laws header below is always
		// written, even when no event is flagged.
		if (_mng.size(GATE) > 0) {
			formulaWriter.append("\n/* Gates specification */\n");
			for (Iterator<? extends Logical> it = _mng.iterator(GATE); it.hasNext();) {
				LogGate gate = (LogGate) it.next();
				if (!gate.matchFlag(SELECTED_FOR_DAG_PRINTING))
					continue;
				gate.printEquation(formulaWriter, lawsAndParameterWriter, opts);
				BooleanManagerUtils.printObservedAttributs(lawsAndParameterWriter, gate);
			}
		}

		lawsAndParameterWriter.append("\n/* Laws specification */\n");
		for (Iterator<? extends Logical> it = _mng.iterator(EVENT); it.hasNext();) {
			LogEvt evt = (LogEvt) it.next();
			if (!evt.matchFlag(SELECTED_FOR_DAG_PRINTING))
				continue;
			BooleanManagerUtils.printEquation(evt, formulaWriter, lawsAndParameterWriter, evaluator,
					evaluateExpression, engine, opts, false);
			BooleanManagerUtils.printObservedAttributs(lawsAndParameterWriter, evt);
		}

		// the tops of the trees
		for (Iterator<? extends Logical> it = _mng.iterator(GATE); it.hasNext();) {
			LogGate gate = (LogGate) it.next();
			if (gate.matchFlag(SELECTED_FOR_DAG_PRINTING) && gate.isRoot())
				BooleanManagerUtils.printAttribut(lawsAndParameterWriter, gate.getVariableName(), "isroot_GRIF", "true");
		}

		// The common data is written last, after every gate and event.
		BooleanManagerUtils.printCommonData(_mng, formulaWriter, lawsAndParameterWriter, opts, evaluateExpression);
	}

	// ---------------------------------------------------------------------------
	// Engine connections and targets
	// ---------------------------------------------------------------------------

	@Override
	public void createConnectionMap(CaseAnalysis ca) {
		// Every gate and event is connected twice, once under its unavailability name and once
		// under its unreliability name. The standard maps below are not built for this engine.
		if (ca.getEngineID().equals("moca")) {
			for (Iterator<? extends Logical> it = _mng.iterator(GATE, EVENT); it.hasNext();) {
				Logical log = it.next();
				ca.addConnection(100, getMocaVariableName(log, UNAVAIL_PREFIX), log);
				ca.addConnection(100, getMocaVariableName(log, UNRELIAB_PREFIX), log);
			}
			return;
		}
		BooleanManagerUtils.createStandardDataConnectionMap(ca, _mng);
		BooleanManagerUtils.createConnectionMap(ca, _mng, GATE);
		BooleanManagerUtils.createConnectionMap(ca, _mng, EVENT);
		BooleanManagerUtils.createWithCCFConnectionMap(ca, _mng, EVENT);
	}

	@Override
	public CATarget createTarget(CaseAnalysis ca, int dataType, String engineID, boolean onComputedDoc) {
		// An engine name is looked up among the gates first, then among the events. A name that
		// matches neither is tried as common data. Engines other than these two get no target.
		if (ca.getEngineID().equals("arnica")) {
			Logical log = ca.getLogical(Integer.valueOf(GATE), engineID, onComputedDoc);
			if (log == null)
				log = ca.getLogical(Integer.valueOf(EVENT), engineID, onComputedDoc);
			if (log != null)
				return new BDDNodeWithDescTarget(log, engineID);
			return BooleanManagerUtils.createTargetForAlbiziaCommonData(ca, dataType, engineID, onComputedDoc);
		} else if (ca.getEngineID().equals("moca")) {
			return BooleanManagerUtils.createTargetForMoca(ca, dataType, engineID, onComputedDoc);
		}
		return null;
	}

	// ---------------------------------------------------------------------------
	// Indexing
	// ---------------------------------------------------------------------------

	/**
	 * Gives the gates and events their index for the engine: depth first from the tops of the
	 * trees, the inputs of a gate in their order, then the elements no top reaches.
	 */
	@Override
	public void computeIndexOrder(OptionsToolsInterface opts) {
		// Roots come first. Then every gate and event is added, so that elements no root reaches
		// are still numbered. The duplicates this creates are skipped through done.
		List<Logical> starts = new ArrayList<Logical>();
		for (LogGate root : getDataManager().getRoots())
			starts.add(root);
		for (Iterator<? extends Logical> it = _mng.iterator(GATE, EVENT); it.hasNext();)
			starts.add(it.next());
		Set<Logical> done = new HashSet<Logical>();
		// Example: roots R1 and R2. R1's tree is numbered 1 to n, then R2's tree continues from n
		// + 1.
		double idx = 1.0;
		for (Logical start : starts) {
			// An explicit stack rather than recursion, so a deep tree cannot exhaust the call
			// stack.
			Deque<Logical> toVisit = new ArrayDeque<Logical>();
			toVisit.push(start);
			while (!toVisit.isEmpty()) {
				Logical log = toVisit.pop();
				// A node shared by several gates is numbered only once, at its first visit. Later
				// visits skip it.
				if (!done.add(log))
					continue;
				if (log instanceof DagVariable) {
					double next = ((DagVariable) log).setIndexing(opts, idx, false);
					// an index kept by the user does not stop the numbering
					idx = Double.isNaN(next) ? idx + 1 : next;
				}
				if (log instanceof LogGate) {
					List<? extends Logical> children = ((LogGate) log).getChildren();
					// pushed in reverse order: the first input is numbered first
					for (int i = children.size() - 1; i >= 0; i--) {
						// This only keeps the stack small. The check on done above is what ensures
						// each node is numbered once.
						if (!done.contains(children.get(i)))
							toVisit.push(children.get(i));
					}
				}
			}
		}
	}
}
