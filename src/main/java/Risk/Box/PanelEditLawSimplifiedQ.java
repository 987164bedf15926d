package Risk.Box;

/**
 * Simplified edition of the law of a barrier: a constant law given by its probability of failure
 * on demand Q alone (W = 0).
 */
public class PanelEditLawSimplifiedQ extends PanelEditLawSimplified {

    public PanelEditLawSimplifiedQ() {
        super();
    }

    @Override
    protected boolean withFrequency() {
        // Only Q is edited here: the W row is hidden and W is saved as 0.
        return false;
    }
}
