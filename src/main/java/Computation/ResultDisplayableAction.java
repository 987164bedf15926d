package Computation;

/**
 * Action whose results can be shown once it is over (see ComputeManagerPanel, option
 * "Compute"/"AutoOpenResults").
 */
public interface ResultDisplayableAction
{
    /** @return the displayer of the results, null when there is none */
    ResultDisplayer getResultDisplayer();
}
