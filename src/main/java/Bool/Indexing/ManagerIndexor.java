package Bool.Indexing;

import Bool.Doc.DagVariable;

import Cvt.Logical.DataManager;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Risk.Doc.DNetManager;

import TalveVel.Doc.BBlocManager;

import Util.Appl.Option.OptionsToolsInterface;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Computes the indexes of the variables of network models for the attribute indexing heuristic
 * of the boolean engine: the variables are numbered walking the network upstream, depth first,
 * from its targets (nodes without successor), so that the variables that work together get near
 * indexes; the nodes that no target reaches come last. Not instantiable.
 */
public final class ManagerIndexor
{
	/** Data types of the nodes of the risk models (states, barriers, state nodes). */
	private static final int[] RISK_NODE_TYPES = { 304, 301 };

	private ManagerIndexor()
	{
	}

	/**
	 * Indexes the blocks and connects of a block diagram.
	 *
	 * @param mng the manager of the block diagram
	 * @param opts the computation options
	 * @param overwriteIfExisting true to replace the indexes already given
	 * @param startingIdx the first index
	 * @return the next free index
	 */
	public static double computeTalveVelIndex(final BBlocManager mng, final OptionsToolsInterface opts,
			final boolean overwriteIfExisting, final double startingIdx)
	{
		// Block diagram node types come from the manager; risk types are fixed in this class.
		return computeIndex(mng, mng.getDagNodesTypes(), opts, overwriteIfExisting, startingIdx);
	}

	/**
	 * Indexes the state nodes and barrier nodes of a risk model.
	 *
	 * @param mng the manager of the risk model
	 * @param opts the computation options
	 * @param overwriteIfExisting true to replace the indexes already given
	 * @param startingIdx the first index
	 * @return the next free index
	 */
	public static double computeRiskIndex(final DNetManager mng, final OptionsToolsInterface opts,
			final boolean overwriteIfExisting, final double startingIdx)
	{
		return computeIndex(mng, RISK_NODE_TYPES, opts, overwriteIfExisting, startingIdx);
	}

	private static double computeIndex(final DataManager mng, final int[] types, final OptionsToolsInterface opts,
			final boolean overwriteIfExisting, final double startingIdx)
	{
		final List<Logical> nodes = new ArrayList<>();
		for (final Iterator<? extends Logical> it = mng.iterator(types); it.hasNext();)
			nodes.add(it.next());
		// The visited set compares nodes by identity, so logicals that are equal by equals() are
		// still numbered separately.
		final Map<Logical, Boolean> done = new IdentityHashMap<>();
		double idx = startingIdx;
		// the targets: the nodes without successor
		for (Logical node : nodes)
		{
			// Only a LogNode can be a target. Other logicals are numbered by the second loop.
			if (node instanceof LogNode && ((LogNode) node).getNextNodes().isEmpty())
				idx = indexUpstream(node, done, opts, overwriteIfExisting, idx);
		}
		// then the nodes that no target reaches
		for (Logical node : nodes)
			idx = indexUpstream(node, done, opts, overwriteIfExisting, idx);
		// The next free index, which can be the start for another manager.
		return idx;
	}

	private static double indexUpstream(final Logical root, final Map<Logical, Boolean> done,
			final OptionsToolsInterface opts, final boolean overwriteIfExisting, final double startingIdx)
	{
		double idx = startingIdx;
		final Deque<Logical> toVisit = new ArrayDeque<>();
		toVisit.push(root);
		while (!toVisit.isEmpty())
		{
			final Logical node = toVisit.pop();
			// put() returns non-null for a node already visited, so a node pushed twice before
			// being popped is numbered only once.
			if (done.put(node, Boolean.TRUE) != null)
				continue;
			if (node instanceof DagVariable)
			{
				final double next = ((DagVariable) node).setIndexing(opts, idx, overwriteIfExisting);
				// an index kept by the user does not stop the numbering
				idx = Double.isNaN(next) ? idx + 1 : next;
			}
			if (node instanceof LogNode)
			{
				final List<LogNode> previous = ((LogNode) node).getPreviousNodes();
				// Pushing in reverse makes the first predecessor pop first, so predecessors are
				// visited depth first in list order.
				for (int i = previous.size() - 1; i >= 0; i--)
				{
					// This check only keeps the stack small; the check on done above is what
					// prevents renumbering.
					if (!done.containsKey(previous.get(i)))
						toVisit.push(previous.get(i));
				}
			}
		}
		return idx;
	}
}
