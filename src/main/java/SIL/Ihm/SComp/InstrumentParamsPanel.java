package SIL.Ihm.SComp;

import SIL.Ihm.UI.SILPanel;

/**
 * Base of the panels of the parameters of the failure rates of an instrument. It is shown for an
 * instrument defined by itself: hidden when the component is defined by a reference, identical to
 * another one, or is not an instrument.
 */
public abstract class InstrumentParamsPanel extends SILPanel {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean updateVisibleState() {
        // The visibility rule shared by every instrument parameters panel. Subclasses call this
        // first.
        return updateVisibleStateFor(true, true, true);
    }
}
