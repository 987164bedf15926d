package Torsalio.Doc;

import Bool.AraliaOptions;
import Bool.BooleanReference;
import Bool.Computation.AlbiziaEngineManager;
import Bool.Computation.BDDNodeWithDescTarget;
import Bool.Computation.BoolComputeHelper;
import Bool.Computation.ComputationTarget;
import Bool.Doc.BooleanManagerUtils;
import Bool.Doc.DagVariable;
import Bool.Law.ArlLawManager;
import Bool.WithBooleanReference;

import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.EngineManager;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.LogLink;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Torsalio.Res.ResTorsalio;

import Util.Appl.Option.OptionsToolsInterface;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Boolean computation helper of the reliability networks: writes the network as an Aralia DAG,
 * maps the engine variables to the nodes and links, and builds the result targets.
 * <p>
 * The variables written for a node N of ID i are:
 * <ul>
 * <li>{@code 'F.Ni'}: the failure of the node itself (its own failure variable, or 0 when it is
 * reliable);</li>
 * <li>{@code 'NF.Ni'}: the network failure at the node, i.e. the node is not reached by the flow
 * coming from the sources. For a source, it is its own failure; for any other node, its own failure
 * or the lack of enough delivering incoming links (one for an OR node, all for an AND node, K for
 * a K-of-N node).</li>
 * </ul>
 * An incoming link fails to deliver when it fails itself or when its upstream node is not reached;
 * an unreliable one-way link gets its own variable {@code 'NF.Li'} for that. The targets are the
 * roots of the DAG: the probability of {@code 'NF.Ni'} of a target is the probability that the
 * target is not connected to any source.
 * <p>
 * A network with loops (two-way links, cycles of one-way links) is not a DAG: each strongly
 * connected part of the network is unrolled. Its "not reached" variables are computed by as many
 * successive iterations as the part has nodes, starting from "nothing reached", which gives the
 * exact connectivity (the least fixed point of the reachability).
 */
public class RComputeHelper extends BoolComputeHelper {

	/**
	 * The targets offered for a network; TARGET_ROOT_2 is also handled by flagDAGChildren.
	 */
	private static final ComputationTarget[] COMPUTATION_TARGETS = {
		ComputationTarget.TARGET_ALL,
		ComputationTarget.TARGET_ROOT,
		ComputationTarget.TARGET_OBSERVED,
		ComputationTarget.TARGET_OBSERVED_TIME_SPENT,
		ComputationTarget.TARGET_OBSERVED_CUTS,
		ComputationTarget.TARGET_SELECTED };

	/** Separator between the name of a "not reached" variable and its iteration in a loop */
	private static final String ITERATION_SEPARATOR = "#";

	public RComputeHelper(RNetManager mng) {
		super(mng);
	}

	@Override
	public RNetManager getDataManager() {
		return (RNetManager) _mng;
	}

	@Override
	public ComputationTarget[] getTargets() {
		return COMPUTATION_TARGETS;
	}

	// ///////////////////////////////////////////////////////
	// Network traversal
	// ///////////////////////////////////////////////////////

	/**
	 * @param node a node
	 * @return the links bringing the flow into the node: the one-way links ending on it and the
	 *         two-way links touching it
	 */
	static List<RLogLink> getInputLinks(RLogNode node) {
		// Elements that are not RLogLink are ignored.
		List<RLogLink> res = new ArrayList<RLogLink>();
		Iterator<LogLink> it = node.linkIterator();
		while (it.hasNext()) {
			LogLink link = it.next();
			if (!(link instanceof RLogLink))
				continue;
			// A one-way link counts only at its dest; a two-way link counts at both ends, since
			// the flow can come from either side.
			if (link.getDest() == node || (link.isBoolProperty("bidirect") && link.getSrc() == node))
				res.add((RLogLink) link);
		}
		return res;
	}

	/**
	 * @param link a link bringing the flow into the node
	 * @param node the node
	 * @return the node at the other end of the link
	 */
	static RLogNode getUpstreamNode(RLogLink link, RLogNode node) {
		// For a two-way link seen from its src, the dest is upstream. The result is null when that
		// end is missing.
		return link.getDest() == node ? link.getSrc() : link.getDest();
	}

	/**
	 * @param starts nodes and links
	 * @return the nodes from which the flow may reach the given ones (the given nodes and the ends
	 *         of the given links included), in an order where a node comes after its discovery
	 */
	static Set<RLogNode> getUpstreamClosure(Collection<? extends Logical> starts) {
		// Discovery order is kept: it orders the printed node failures and the roots of the part
		// search.
		Set<RLogNode> res = new LinkedHashSet<RLogNode>();
		Deque<RLogNode> toVisit = new ArrayDeque<RLogNode>();
		for (Logical log : starts) {
			if (log instanceof RLogNode) {
				toVisit.add((RLogNode) log);
			} else if (log instanceof RLogLink) {
				RLogLink link = (RLogLink) log;
				// A link with a missing end still brings in its other end.
				if (link.getSrc() != null)
					toVisit.add(link.getSrc());
				if (link.getDest() != null)
					toVisit.add(link.getDest());
			}
		}
		while (!toVisit.isEmpty()) {
			RLogNode node = toVisit.poll();
			// A node already added is skipped, so cycles and two-way links end the walk.
			if (!res.add(node))
				continue;
			for (RLogLink link : getInputLinks(node)) {
				RLogNode up = getUpstreamNode(link, node);
				if (up != null && !res.contains(up))
					toVisit.add(up);
			}
		}
		return res;
	}

	private static boolean isSource(RLogNode node) {
		return node.isBoolProperty(RLogNode.PROP_SRC);
	}

	// ///////////////////////////////////////////////////////
	// Flags
	// ///////////////////////////////////////////////////////

	/**
	 * Flags the variables needed to compute the given target: the nodes of the target and every
	 * node and link upstream of them, with the logicals they refer to.
	 */
	@Override
	public void flagDAGChildren(long flag, boolean incr, ComputationTarget target, OptionsToolsInterface opts) {
		List<Logical> starts = new ArrayList<Logical>();
		switch (target) {
		case TARGET_SELECTED:
			starts.addAll(getSelectedLogicals(AraliaOptions.getTargetsSelected(opts)));
			break;
		case TARGET_ALL:
			addAll(starts, getMngOfDoc().iterator(30, 31), null);
			break;
		case TARGET_ROOT:
		case TARGET_ROOT_2:
			// Roots are the nodes with the target property only.
			addAll(starts, getMngOfDoc().iterator(30), RLogNode.PROP_TGT);
			break;
		case TARGET_OBSERVED:
		case TARGET_OBSERVED_TIME_SPENT:
		case TARGET_OBSERVED_CUTS:
			// Observed targets keep the elements carrying the property named by the target.
			addAll(starts, getMngOfDoc().iterator(30, 31), target.getPropertyName());
			break;
		default:
			break;
		}
		// Every node and link upstream is flagged, because a node's formula reads the whole
		// upstream network.
		flagUpstream(starts, flag, incr, opts);
	}

	private static void addAll(List<Logical> res, Iterator<? extends Logical> it, String propKey) {
		while (it.hasNext()) {
			Logical log = it.next();
			if (propKey == null || log.isBoolProperty(propKey))
				res.add(log);
		}
	}

	/**
	 * @param names names of DAG variables chosen by the user
	 * @return the nodes and links answering to these names
	 */
	private List<Logical> getSelectedLogicals(List<String> names) {
		Map<String, Logical> byName = new HashMap<String, Logical>();
		for (Iterator<? extends Logical> it = getMngOfDoc().iterator(30, 31); it.hasNext();) {
			Logical log = it.next();
			if (log instanceof RLogNode) {
				RLogNode node = (RLogNode) log;
				// A node is found by its network failure name.
				byName.put(AlbiziaEngineManager.unQuote(node.getNFVariableName()), node);
			} else if (log instanceof RLogLink) {
				RLogLink link = (RLogLink) log;
				// A reliable link has no variable of its own, so its name is not registered.
				if (!link.isReliable())
					byName.put(AlbiziaEngineManager.unQuote(link.getNFVariableName()), link);
			}
			// The own variable name is added after the network failure name; the cast expects
			// every element to be a DagVariable.
			String varName = ((DagVariable) log).getVariableName();
			if (varName != null)
				byName.put(AlbiziaEngineManager.unQuote(varName), log);
		}
		List<Logical> res = new ArrayList<Logical>();
		for (String name : names) {
			// Names are compared unquoted on both sides; unknown names are dropped.
			Logical log = byName.get(AlbiziaEngineManager.unQuote(name));
			if (log != null)
				res.add(log);
		}
		return res;
	}

	/**
	 * Flags the nodes upstream of the starts, their incoming links, and the DAG variables these
	 * logicals refer to (boolean references).
	 */
	private void flagUpstream(Collection<Logical> starts, long flag, boolean incr, OptionsToolsInterface opts) {
		Set<RLogNode> nodes = getUpstreamClosure(starts);
		// Each logical is flagged once, even when it is both a start and upstream, or the input
		// link of two nodes (a two-way link).
		Set<Logical> flagged = new HashSet<Logical>();
		for (Logical log : starts) {
			flagOne(log, flag, incr, opts, flagged);
		}
		for (RLogNode node : nodes) {
			flagOne(node, flag, incr, opts, flagged);
			for (RLogLink link : getInputLinks(node)) {
				flagOne(link, flag, incr, opts, flagged);
			}
		}
	}

	private static void flagOne(Logical log, long flag, boolean incr, OptionsToolsInterface opts, Set<Logical> flagged) {
		if (!flagged.add(log))
			return;
		log.changeFlag(flag, incr);
		if (log instanceof WithBooleanReference) {
			BooleanReference ref = ((WithBooleanReference) log).getBooleanReference();
			if (ref instanceof DagVariable)
				((DagVariable) ref).flagDAGChildren(flag, true, opts);
		}
	}

	/**
	 * A network is coherent: no negation is written in its DAG.
	 */
	@Override
	public boolean flagNegativPart(long flag, boolean incr, OptionsToolsInterface opts) {
		// Nothing negative is flagged.
		return false;
	}

	// ///////////////////////////////////////////////////////
	// DAG
	// ///////////////////////////////////////////////////////

	/**
	 * Writes the equations of the flagged part of the network (flag 4, with all what is upstream of
	 * it), the laws of the unreliable nodes and links, the roots and the common data.
	 */
	@Override
	public void printDag(EngineManager engine, OptionsToolsInterface opts, Appendable formulaWriter,
			Appendable lawsAndParameterWriter, boolean evaluateExpression) throws IOException {
		// the part to print: what is flagged and everything upstream, so that no variable is left
		// undefined
		List<Logical> flagged = new ArrayList<Logical>();
		for (Iterator<? extends Logical> it = _mng.iterator(30, 31); it.hasNext();) {
			Logical log = it.next();
			if (log.matchFlag(SELECTED_FOR_DAG_PRINTING))
				flagged.add(log);
		}
		// The upstream closure makes sure that every 'NF.Ni' read by a printed formula is also
		// printed.
		Set<RLogNode> nodes = getUpstreamClosure(flagged);
		Set<RLogLink> links = new LinkedHashSet<RLogLink>();
		for (RLogNode node : nodes) {
			// A source's formula is only its own failure, so its input links and their laws are
			// not printed.
			if (!isSource(node))
				links.addAll(getInputLinks(node));
		}

		// own failures of the nodes
		formulaWriter.append("\n/* Nodes failures */\n");
		for (RLogNode node : nodes) {
			formulaWriter.append(node.getFVariableName()).append(" := ");
			// A reliable node still gets 'F.Ni' := 0, so the formulas can read it in every case.
			if (hasOwnFailure(node))
				formulaWriter.append(node.getVariableName());
			else
				formulaWriter.append("0");
			formulaWriter.append(";\n");
		}

		// network failures, strongly connected part by strongly connected part, upstream first
		List<List<RLogNode>> parts = getStronglyConnectedParts(nodes);
		// Parts are compared with == (same list), so an identity map is used.
		Map<RLogNode, List<RLogNode>> partOf = new IdentityHashMap<RLogNode, List<RLogNode>>();
		for (List<RLogNode> part : parts) {
			for (RLogNode node : part)
				partOf.put(node, part);
		}
		Set<RLogLink> linksWithVariable = new HashSet<RLogLink>();
		formulaWriter.append("\n/* Network specification */\n");
		for (List<RLogNode> part : parts) {
			boolean loop = part.size() > 1;
			// the one-way links entering this part from upstream get their own variable
			for (RLogNode node : part) {
				if (isSource(node))
					continue;
				for (RLogLink link : getInputLinks(node)) {
					// Example: unreliable one-way link 7 from node 2 of another part gives 'NF.L7'
					// := (its own variable | 'NF.N2').
					if (hasOwnVariable(link, node, partOf)) {
						RLogNode up = getUpstreamNode(link, node);
						formulaWriter.append(link.getNFVariableName()).append(" := (")
								.append(link.getVariableName()).append(" | ")
								.append(up == null ? "1" : up.getNFVariableName()).append(");\n");
						linksWithVariable.add(link);
					}
				}
			}
			if (!loop) {
				RLogNode node = part.get(0);
				formulaWriter.append(node.getNFVariableName()).append(" := ");
				printNodeFormula(formulaWriter, node, partOf, linksWithVariable, 0);
				formulaWriter.append(";\n");
			} else {
				formulaWriter.append("/* loop of ").append(String.valueOf(part.size())).append(" nodes */\n");
				// Example: a loop of 3 nodes writes #1, #2 and #3 for each node (9 equations),
				// then 'NF.Ni' := #3. Each iteration reaches one more link into the loop.
				for (int iter = 1; iter <= part.size(); iter++) {
					for (RLogNode node : part) {
						formulaWriter.append(getIterationVariableName(node, iter)).append(" := ");
						printNodeFormula(formulaWriter, node, partOf, linksWithVariable, iter);
						formulaWriter.append(";\n");
					}
				}
				for (RLogNode node : part) {
					formulaWriter.append(node.getNFVariableName()).append(" := ")
							.append(getIterationVariableName(node, part.size())).append(";\n");
				}
			}
		}

		// the targets are the roots
		for (RLogNode node : nodes) {
			// Only the targets are marked as roots.
			if (node.isBoolProperty(RLogNode.PROP_TGT))
				BooleanManagerUtils.printAttribut(lawsAndParameterWriter, node.getNFVariableName(), "isroot_GRIF", "true");
		}
		for (Logical log : flagged) {
			BooleanManagerUtils.printObservedAttributs(lawsAndParameterWriter, log);
		}

		// laws of the unreliable nodes and links
		EvaluateHelper evaluator = ArlLawManager.getEvaluator(_mng);
		lawsAndParameterWriter.append("\n/* Laws specification */\n");
		for (RLogNode node : nodes) {
			// Laws are written only for the variables that the formulas use.
			if (hasOwnFailure(node))
				BooleanManagerUtils.printEquation(node, formulaWriter, lawsAndParameterWriter, evaluator,
						evaluateExpression, engine, opts, false);
		}
		for (RLogLink link : links) {
			if (!link.isReliable())
				BooleanManagerUtils.printEquation(link, formulaWriter, lawsAndParameterWriter, evaluator,
						evaluateExpression, engine, opts, false);
		}
		BooleanManagerUtils.printCommonData(_mng, formulaWriter, lawsAndParameterWriter, opts, evaluateExpression);
	}

	/**
	 * A node has an own failure variable when it may fail. The sources and the targets must be
	 * reliable (checked before the computation): they never get one.
	 */
	private static boolean hasOwnFailure(RLogNode node) {
		if (node.isReliable())
			return false;
		String varName = node.getVariableName();
		// A node whose variable name is its network failure name gets no own failure.
		return varName != null && !varName.equals(node.getNFVariableName());
	}

	/**
	 * A link has its own "not delivering" variable when it may fail, goes one way and does not
	 * close a loop.
	 */
	private static boolean hasOwnVariable(RLogLink link, RLogNode node, Map<RLogNode, List<RLogNode>> partOf) {
		if (link.isReliable() || link.isBoolProperty("bidirect"))
			return false;
		RLogNode up = getUpstreamNode(link, node);
		// A link from the same part closes a loop: it is written inline at each iteration. A link
		// with no upstream node still gets a variable.
		return up == null || partOf.get(up) != partOf.get(node);
	}

	/**
	 * @return the name of the "not reached" variable of a node at an iteration of its loop
	 */
	private static String getIterationVariableName(RLogNode node, int iter) {
		// Example: node ID 4 at iteration 2 gives 'NF.N4#2', quoted.
		return AlbiziaEngineManager.quote("NF.N" + node.getProperty("ID") + ITERATION_SEPARATOR + iter);
	}

	/**
	 * Writes the "not reached" formula of a node: its own failure or the lack of enough delivering
	 * incoming links.
	 *
	 * @param iter 0 outside a loop; in a loop, the iteration (the upstream nodes of the same loop
	 *            are read at the previous iteration, "not reached" before the first one)
	 */
	private void printNodeFormula(Appendable out, RLogNode node, Map<RLogNode, List<RLogNode>> partOf,
			Set<RLogLink> linksWithVariable, int iter) throws IOException {
		if (isSource(node)) {
			out.append(node.getFVariableName());
			return;
		}
		List<String> inputs = new ArrayList<String>();
		for (RLogLink link : getInputLinks(node)) {
			inputs.add(getInputFailure(link, node, partOf, linksWithVariable, iter));
		}
		int n = inputs.size();
		String lack;
		// A node with no input links is never reached: with n = 0 its lack is "1".
		if (n == 0) {
			// a node without input is never reached
			lack = "1";
		} else {
			NodeType type = node.getType() == null ? NodeType.OR : node.getType();
			// Examples with n = 3: AND needs 3, so one failed input is enough, giving (a | b | c);
			// OR needs 1, so all three must fail, giving (a & b & c); KOFN with K = 2 gives
			// @(2,[a, b, c]).
			int need = type.getMinimumDelivering(node.getK(), n);
			// A K of 0 or less never lacks; a K above n always lacks.
			if (need <= 0) {
				lack = "0";
			} else if (need > n) {
				lack = "1";
			} else {
				// the node is not reached as soon as n - need + 1 inputs do not deliver
				lack = printAtLeast(n - need + 1, inputs);
			}
		}
		out.append("(").append(node.getFVariableName()).append(" | ").append(lack).append(")");
	}

	/**
	 * @return the formula true when at least m of the inputs are true
	 */
	private static String printAtLeast(int m, List<String> inputs) {
		int n = inputs.size();
		// With one input, m can only be 1, so the input is returned as it is.
		if (n == 1)
			return inputs.get(0);
		StringBuilder sb = new StringBuilder();
		if (m == 1 || m == n) {
			String op = m == 1 ? " | " : " & ";
			sb.append("(");
			for (int i = 0; i < n; i++) {
				if (i > 0)
					sb.append(op);
				sb.append(inputs.get(i));
			}
			sb.append(")");
		} else {
			// Between 1 and n exclusive, the at-least operator @(m,[...]) is written.
			sb.append("@(").append(m).append(",[");
			for (int i = 0; i < n; i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(inputs.get(i));
			}
			sb.append("])");
		}
		return sb.toString();
	}

	/**
	 * @return the formula of an incoming link that does not deliver the flow to the node
	 */
	private String getInputFailure(RLogLink link, RLogNode node, Map<RLogNode, List<RLogNode>> partOf,
			Set<RLogLink> linksWithVariable, int iter) {
		// This name was written earlier for the part of the node.
		if (linksWithVariable.contains(link))
			return link.getNFVariableName();
		RLogNode up = getUpstreamNode(link, node);
		String upFailure;
		if (up == null) {
			upFailure = "1";
		} else if (iter > 0 && partOf.get(up) == partOf.get(node) && !isSource(up)) {
			// At iteration 1 nothing in the loop is reached yet.
			upFailure = iter == 1 ? "1" : getIterationVariableName(up, iter - 1);
		} else {
			upFailure = up.getNFVariableName();
		}
		// A reliable link only passes on the state of its upstream node.
		if (link.isReliable())
			return upFailure;
		return "(" + link.getVariableName() + " | " + upFailure + ")";
	}

	/**
	 * Strongly connected parts of the network (Tarjan), upstream parts first. The flow entering a
	 * source does not matter, so the links into the sources are left out.
	 */
	private static List<List<RLogNode>> getStronglyConnectedParts(Set<RLogNode> nodes) {
		Map<RLogNode, List<RLogNode>> successors = new IdentityHashMap<RLogNode, List<RLogNode>>();
		for (RLogNode node : nodes)
			successors.put(node, new ArrayList<RLogNode>());
		for (RLogNode node : nodes) {
			if (isSource(node))
				continue;
			for (RLogLink link : getInputLinks(node)) {
				RLogNode up = getUpstreamNode(link, node);
				// Self-links and nodes outside the set are left out of the graph.
				if (up != null && successors.containsKey(up) && up != node)
					successors.get(up).add(node);
			}
		}

		Map<RLogNode, Integer> index = new IdentityHashMap<RLogNode, Integer>();
		Map<RLogNode, Integer> lowLink = new IdentityHashMap<RLogNode, Integer>();
		Set<RLogNode> onStack = new HashSet<RLogNode>();
		Deque<RLogNode> stack = new ArrayDeque<RLogNode>();
		List<List<RLogNode>> parts = new ArrayList<List<RLogNode>>();
		int counter = 0;
		for (RLogNode root : nodes) {
			if (index.containsKey(root))
				continue;
			// iterative depth first walk: each frame is a node and the position in its successors
			Deque<Object[]> frames = new ArrayDeque<Object[]>();
			frames.push(new Object[] { root, Integer.valueOf(0) });
			index.put(root, counter);
			lowLink.put(root, counter);
			counter++;
			stack.push(root);
			onStack.add(root);
			while (!frames.isEmpty()) {
				Object[] frame = frames.peek();
				RLogNode node = (RLogNode) frame[0];
				int pos = ((Integer) frame[1]).intValue();
				List<RLogNode> next = successors.get(node);
				if (pos < next.size()) {
					// The position moves on before descending, so the frame resumes at the next
					// successor.
					frame[1] = Integer.valueOf(pos + 1);
					RLogNode succ = next.get(pos);
					if (!index.containsKey(succ)) {
						index.put(succ, counter);
						lowLink.put(succ, counter);
						counter++;
						stack.push(succ);
						onStack.add(succ);
						frames.push(new Object[] { succ, Integer.valueOf(0) });
					} else if (onStack.contains(succ)) {
						// An edge back to a node still on the stack lowers lowLink with that
						// node's index.
						lowLink.put(node, Math.min(lowLink.get(node), index.get(succ)));
					}
				} else {
					frames.pop();
					if (!frames.isEmpty()) {
						RLogNode parent = (RLogNode) frames.peek()[0];
						// When a child is finished, its parent takes the lower of the two
						// lowLinks.
						lowLink.put(parent, Math.min(lowLink.get(parent), lowLink.get(node)));
					}
					// This node is the root of a part: the stack is popped down to it.
					if (lowLink.get(node).intValue() == index.get(node).intValue()) {
						List<RLogNode> part = new ArrayList<RLogNode>();
						RLogNode member;
						do {
							member = stack.pop();
							onStack.remove(member);
							part.add(member);
						} while (member != node);
						parts.add(part);
					}
				}
			}
		}
		// Tarjan gives the downstream parts first
		java.util.Collections.reverse(parts);
		return parts;
	}

	// ///////////////////////////////////////////////////////
	// Engine connections and targets
	// ///////////////////////////////////////////////////////

	/**
	 * Registers the engine names of the nodes (network failure, and own failure when the node may
	 * fail) and of the links (own failure, and not delivering for the one-way links).
	 */
	@Override
	public void createConnectionMap(CaseAnalysis ca) {
		BooleanManagerUtils.createStandardDataConnectionMap(ca, _mng);
		BooleanManagerUtils.createWithCCFConnectionMap(ca, _mng, 30);
		BooleanManagerUtils.createWithCCFConnectionMap(ca, _mng, 31);
		// The extra names of nodes and links are registered only for the "arnica" engine.
		if (!ca.getEngineID().equals("arnica"))
			return;
		for (Iterator<? extends Logical> it = _mng.iterator(30); it.hasNext();) {
			RLogNode node = (RLogNode) it.next();
			ca.addConnection(30, node.getNFVariableName(), node);
			String varName = node.getVariableName();
			// The own variable is registered only when it differs from the network failure name.
			if (varName != null && !varName.equals(node.getNFVariableName()))
				ca.addConnection(30, varName, node);
		}
		for (Iterator<? extends Logical> it = _mng.iterator(31); it.hasNext();) {
			RLogLink link = (RLogLink) it.next();
			if (link.isReliable())
				continue;
			ca.addConnection(31, link.getVariableName(), link);
			// A two-way link has no 'NF.Li' variable, only its own.
			if (!link.isBoolProperty("bidirect"))
				ca.addConnection(31, link.getNFVariableName(), link);
		}
	}

	@Override
	public CATarget createTarget(CaseAnalysis ca, int dataType, String engineID, boolean onComputedDoc) {
		if (ca.getEngineID().equals("arnica")) {
			// Nodes are looked up first, then links, then the common data.
			Logical log = ca.getLogical(Integer.valueOf(30), engineID, onComputedDoc);
			if (log instanceof RLogNode)
				return new RNetTarget(log, engineID);
			log = ca.getLogical(Integer.valueOf(31), engineID, onComputedDoc);
			if (log instanceof RLogLink)
				return new RNetTarget(log, engineID);
			return BooleanManagerUtils.createTargetForAlbiziaCommonData(ca, dataType, engineID, onComputedDoc);
		} else if (ca.getEngineID().equals("moca")) {
			return BooleanManagerUtils.createTargetForMoca(ca, dataType, engineID, onComputedDoc);
		}
		// Engines other than "arnica" and "moca" get no target.
		return null;
	}

	/**
	 * Gives the nodes and links their index for the engine, walking the network upstream from the
	 * targets, then the elements that no target reaches.
	 */
	@Override
	public void computeIndexOrder(OptionsToolsInterface opts) {
		List<Logical> targets = new ArrayList<Logical>();
		addAll(targets, _mng.iterator(30), RLogNode.PROP_TGT);
		List<Logical> all = new ArrayList<Logical>();
		addAll(all, _mng.iterator(30), null);
		Set<Logical> done = new HashSet<Logical>();
		// Indexes start at 1.
		double idx = 1.0;
		// The targets go first, so they and their upstream get the lowest indexes. The shared done
		// set keeps the pass over all nodes from indexing anything twice.
		for (List<Logical> starts : java.util.Arrays.asList(targets, all)) {
			Deque<RLogNode> toVisit = new ArrayDeque<RLogNode>();
			for (Logical start : starts)
				toVisit.add((RLogNode) start);
			while (!toVisit.isEmpty()) {
				// Popping from the same end as push makes the walk depth-first.
				RLogNode node = toVisit.pop();
				if (!done.add(node))
					continue;
				idx = setIndex(node, opts, idx);
				if (isSource(node))
					continue;
				for (RLogLink link : getInputLinks(node)) {
					// Each input link is indexed right after the first node that reads it.
					if (done.add(link))
						idx = setIndex(link, opts, idx);
					RLogNode up = getUpstreamNode(link, node);
					if (up != null && !done.contains(up))
						toVisit.push(up);
				}
			}
		}
		// Links that no walk reached, such as links into sources, come last.
		for (Iterator<? extends Logical> it = _mng.iterator(31); it.hasNext();) {
			Logical link = it.next();
			if (done.add(link))
				idx = setIndex((DagVariable) link, opts, idx);
		}
	}

	private static double setIndex(DagVariable var, OptionsToolsInterface opts, double idx) {
		double next = var.setIndexing(opts, idx, false);
		// an index that could not be given (kept by the user) does not stop the numbering
		return Double.isNaN(next) ? idx + 1 : next;
	}

	/**
	 * Result target of a node or of a link of the network. A node has two variables (network
	 * failure and own failure), so the engine name is kept to tell them apart.
	 */
	public static class RNetTarget extends BDDNodeWithDescTarget {

		/** true for the network failure (not reached, not delivering), false for the own failure */
		private final boolean _networkFailure;

		public RNetTarget(Logical log, String engineID) {
			super(log, engineID);
			// The engine name tells which of the element's two variables this target is.
			_networkFailure = isNetworkFailureName(log, engineID);
		}

		private RNetTarget(Logical log, String engineID, boolean networkFailure) {
			super(log, engineID);
			_networkFailure = networkFailure;
		}

		private static boolean isNetworkFailureName(Logical log, String engineID) {
			String name = AlbiziaEngineManager.unQuote(engineID);
			if (log instanceof RLogNode)
				return name.equals(AlbiziaEngineManager.unQuote(((RLogNode) log).getNFVariableName()));
			if (log instanceof RLogLink)
				return name.equals(AlbiziaEngineManager.unQuote(((RLogLink) log).getNFVariableName()));
			return false;
		}

		/**
		 * @return true when the target is the network failure at a node (not reached) or of a link
		 *         (not delivering)
		 */
		public boolean isNetworkFailure() {
			return _networkFailure;
		}

		/**
		 * The network failure of an element that may also fail by itself is named apart from its
		 * own failure.
		 */
		@Override
		public String getTargetName() {
			String name = super.getTargetName();
			if (_logical == null || !isNetworkFailure())
				return name;
			String varName = ((DagVariable) _logical).getVariableName();
			// Without an own variable, or when both names match, the plain name is used; otherwise
			// the "not reached" form tells the two results apart.
			boolean alone = varName == null || AlbiziaEngineManager.unQuote(varName)
					.equals(AlbiziaEngineManager.unQuote(getEngineID()));
			if (alone)
				return name;
			return ResTorsalio.msgFormat("DLG_RESULT_NOT_REACHED_MF", name);
		}

		@Override
		public void updateEngineID() {
			if (_logical == null)
				return;
			if (isNetworkFailure())
				_engineID = _logical instanceof RLogNode ? ((RLogNode) _logical).getNFVariableName()
						: ((RLogLink) _logical).getNFVariableName();
			else
				super.updateEngineID();
		}

		@Override
		public CATarget clone() {
			// The clone keeps the flag instead of deriving it from the name again.
			return new RNetTarget(_logical, _engineID, _networkFailure);
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this)
				return true;
			// Objects of another class are compared by the base class.
			if (obj == null || !getClass().equals(obj.getClass()))
				return super.equals(obj);
			RNetTarget tgt = (RNetTarget) obj;
			// Two targets are equal when they have the same logical (by identity) and the same
			// kind of variable.
			return tgt._logical == _logical && tgt.isNetworkFailure() == isNetworkFailure();
		}

		@Override
		public int hashCode() {
			return super.hashCode();
		}
	}
}
