package Bool.Doc;

import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Util.Appl.Option.OptionsToolsInterface;

import java.util.List;

/**
 * A gate of a boolean model: fault-tree gate, block-diagram connector, network node, risk state.
 * The DAG printers read the gate through this interface; a gate is itself a variable of the DAG.
 */
public interface IGate extends DagVariable
{
	/**
	 * @return the type of the gate
	 */
	GateType getGateType();

	/**
	 * @return the inputs of the gate
	 */
	List<? extends Logical> getChildren();

	/**
	 * @param child one of the inputs
	 * @param opts the computation options
	 * @return the formula of this input in the DAG, null when the input has none
	 */
	String getGateChildFormula(Logical child, OptionsToolsInterface opts);

	/**
	 * @return the K of a K out of N gate, or the lower bound of a cardinality gate
	 */
	int getK();

	/**
	 * @return the upper bound of a cardinality gate
	 */
	int getAtMost();

	/**
	 * @return the condition input of an if-then-else gate
	 */
	LogNode getIfNode();

	/**
	 * @return the "then" input of an if-then-else gate
	 */
	LogNode getThenNode();

	/**
	 * @return the "else" input of an if-then-else gate
	 */
	LogNode getElseNode();

	/**
	 * Flags the gate and, when its flag changed, the variables it depends on (its inputs).
	 *
	 * @param flag the flag
	 * @param incr true to set it, false to clear it
	 * @param opts the computation options
	 */
	@Override
	default void flagDAGChildren(final long flag, final boolean incr, final OptionsToolsInterface opts)
	{
		// This assumes every IGate is also a Logical; any other implementation fails on this cast.
		if (!((Logical) this).changeFlag(flag, incr))
			return;
		for (Logical child : getChildren())
		{
			// Inputs that are not DAG variables take no part in the flagging.
			if (child instanceof DagVariable)
				((DagVariable) child).flagDAGChildren(flag, incr, opts);
		}
	}
}
