package Bool.Doc;

import Bool.Computation.BoolComputeHelper;

import java.util.Set;

/**
 * The data manager of a boolean model (fault tree, event tree, block diagram, network...): it gives
 * the helper that writes its DAG for the boolean engine.
 */
public interface BooleanManager
{
	/**
	 * @return the helper that writes the model as an Aralia DAG and reads the results back
	 */
	BoolComputeHelper getComputeHelper();

	/**
	 * @return the data types whose logicals are variables of the DAG, so share one name space
	 */
	Set<Integer> getDataTypesInDagVarNameSpace();
}
