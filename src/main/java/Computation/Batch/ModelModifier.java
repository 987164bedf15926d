package Computation.Batch;

/**
 * Modification of the model made for the computation of one case (value of a parameter...):
 * it is done just before the computation and undone just after (see
 * BatchStoppableThread.launchCA).
 */
public interface ModelModifier
{
    /** Applies the modification to the model. */
    void modify();

    /** Puts the model back as it was before modify. */
    void unmodify();
}
