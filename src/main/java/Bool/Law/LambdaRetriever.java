package Bool.Law;

import Cvt.Logical.Logical;

/**
 * Gives the failure rate of an element impacted by a CCF, to compute the failure rate of the CCF
 * ({@link Bool.Doc.LogCCF#computeLambdaOfCCF}).
 */
@FunctionalInterface
public interface LambdaRetriever
{
	/**
	 * @param log an element impacted by the CCF
	 * @return its failure rate (NaN when it has none)
	 */
	double getLambda(Logical log);
}
