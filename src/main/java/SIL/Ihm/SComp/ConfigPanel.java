package SIL.Ihm.SComp;

import SIL.Ihm.UI.SILPanel;

/**
 * Base of the panels of configuration of a component of a SIF (its law and the parameters of its
 * failures). It is shown for a component defined by itself: hidden when the component is defined
 * by a reference or identical to another one.
 */
public abstract class ConfigPanel extends SILPanel {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean updateVisibleState() {
        // Differs from ConfigAdvancedPanelParams only in the last flag, which that panel passes as
        // true.
        return updateVisibleStateFor(true, true, false);
    }
}
