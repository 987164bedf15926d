package Bool.Doc;

import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;
import Bool.Computation.AlbiziaEngineManager;
import Bool.Indexing.LogIndexingUtils;
import Bool.WithBooleanReference;

import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Util.Appl.Option.OptionsToolsInterface;

import java.util.List;

/**
 * A logical that is a variable of the Aralia DAG written for the boolean engine: an event, a gate,
 * a block, a node, a CCF... Implementers are {@link Logical}s: the default methods work on the
 * flags of the logical.
 *
 * The flags are the ones of {@link Logical#changeFlag(long, boolean)}: a walk stops on a logical
 * whose flag did not change, which avoids visiting a shared sub-graph twice.
 */
public interface DagVariable
{
	/**
	 * @return the name of the variable in the DAG (quoted when needed), null when the logical has
	 *         no variable of its own. By default the name of the logical, quoted when needed.
	 */
	default String getVariableName()
	{
		// The exported name of the logical, quoted for the engine.
		return AlbiziaEngineManager.quote(((Logical) this).getExport());
	}

	/**
	 * Flags this variable and the variables it depends on (its children in the DAG). By default
	 * the variable is a leaf: only its own flag is changed; but the output of a node of a block
	 * diagram ({@link WithOutVarNode}) also depends on its boolean reference and on the nodes
	 * before it, which are flagged too.
	 *
	 * @param flag the flag
	 * @param incr true to set the flag, false to clear it
	 * @param opts the computation options
	 */
	default void flagDAGChildren(final long flag, final boolean incr, final OptionsToolsInterface opts)
	{
		final Logical log = (Logical) this;
		// An unchanged flag stops the walk, so a shared sub-graph is visited once and a loop ends.
		// Only an output of a node goes past its own flag.
		if (!log.changeFlag(flag, incr) || !(this instanceof WithOutVarNode))
			return;
		if (this instanceof WithBooleanReference)
		{
			final BooleanReference ref = ((WithBooleanReference) this).getBooleanReference();
			// A self-reference is skipped so the walk does not call itself back.
			if (ref != null && ref != this)
				ref.flagDAGChildren(flag, incr, opts);
		}
		if (log instanceof LogNode)
		{
			for (LogNode previous : ((LogNode) log).getPreviousNodes())
			{
				// Previous nodes that are not DAG variables are not flagged.
				if (previous instanceof DagVariable)
					((DagVariable) previous).flagDAGChildren(flag, incr, opts);
			}
		}
	}

	/**
	 * Flags this variable and the variables that depend on it (its parents in the DAG). By default
	 * the parents are the ones given by {@link BooleanReferenceUtils#getDagParents(Logical)}: the
	 * logicals that use this one as their boolean reference, and the parents in the graph.
	 *
	 * @param flag the flag
	 * @param incr true to set the flag, false to clear it
	 * @param parentOnly true to leave the flag of this variable as it is and flag only its parents
	 */
	default void flagDAGParent(final long flag, final boolean incr, final boolean parentOnly)
	{
		final Logical log = (Logical) this;
		// With parentOnly, the own flag is left alone but the parents are always walked; they
		// recurse with false, so they stop on an unchanged flag.
		if (!parentOnly && !log.changeFlag(flag, incr))
			return;
		for (Logical parent : BooleanReferenceUtils.getDagParents(log))
		{
			if (parent instanceof DagVariable)
				((DagVariable) parent).flagDAGParent(flag, incr, false);
		}
	}

	/**
	 * Tells whether this variable depends, through boolean references, on the possible parent (a
	 * reference that would then make a loop).
	 *
	 * @param possibleParent the variable looked for
	 * @param chain filled with the logicals between the two, when found
	 * @return true when this variable is a son of the possible parent
	 */
	default boolean isBooleanSonOfRef(final DagVariable possibleParent, final List<Object> chain)
	{
		// A plain variable has no references, so it is never found in a loop and the chain is left
		// untouched.
		return false;
	}

	/**
	 * Gives this variable its index for the attribute indexing heuristic of the engine.
	 *
	 * @param opts the computation options
	 * @param startingIdx the index to give
	 * @param overwriteIfExisting true to replace an index already set (by the user)
	 * @return the next free index, NaN when the index could not be set
	 */
	default double setIndexing(final OptionsToolsInterface opts, final double startingIdx,
			final boolean overwriteIfExisting)
	{
		final String name = getVariableName();
		// A variable without a name uses no index: the same start is given back.
		if (name == null)
			return startingIdx;
		final boolean ok = LogIndexingUtils.setIndexing((Logical) this, name, startingIdx, overwriteIfExisting);
		// Start 5 gives 6 on success; NaN on failure, which carries through any later sum, so
		// callers must test it with isNaN.
		return ok ? startingIdx + 1 : Double.NaN;
	}
}
