package Bool.Doc;

/**
 * A node of a block diagram that has, besides its own variable (the state of the block), an output
 * variable in the DAG: the availability of the flow that goes out of it.
 */
public interface WithOutVarNode
{
	/**
	 * @return the name of the output variable in the DAG (quoted when needed)
	 */
	String getOutVariableName();

	/**
	 * @return the name of the variable of the node itself in the DAG
	 */
	String getVariableName();
}
