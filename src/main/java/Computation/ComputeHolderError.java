package Computation;

/**
 * Collects the errors met while a compute action runs, instead of showing each of them at once.
 */
public interface ComputeHolderError
{
    /**
     * Receives one error met while the action runs, to be shown later.
     */
    void addException(Exception e);
}
