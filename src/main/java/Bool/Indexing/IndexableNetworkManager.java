package Bool.Indexing;

/**
 * A manager of a network model (block diagram, network...) whose variables can be given their
 * index in the order of the variables of the boolean engine (attribute indexing heuristic).
 */
public interface IndexableNetworkManager
{
	/**
	 * @return the data types of the nodes of the network that are variables of the DAG
	 */
	int[] getDagNodesTypes();
}
