package Computation;

import Computation.Case.CAResultNode;

/**
 * Gives the results of a case analysis as a tree (targets, types of results...), whose leaves are
 * the paths of the results (CaseAnalysis.getCAResult).
 */
public interface ResultProvider
{
    /** @return the root of the tree of results */
    CAResultNode getRoot();

    /**
     * @param pathToResult path of a result, as given by the leaves of the tree
     * @return the names of the values of its points, empty when there is no such result
     */
    String[] getAvailableData(Object[] pathToResult);
}
