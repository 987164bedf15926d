package Util.Swing;

import java.awt.Component;

import javax.swing.Box;

/**
 * Box whose enabled state is passed to its components (a plain Box does not do it), so that a
 * disabled bar of buttons greys out all its buttons.
 */
public class CvtBox extends Box {

    private static final long serialVersionUID = 1L;

    /**
     * @param axis BoxLayout.X_AXIS or BoxLayout.Y_AXIS
     */
    public CvtBox(int axis) {
        super(axis);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the direct children get the state. A nested plain Box does not pass it on.
        for (Component component : getComponents()) {
            component.setEnabled(enabled);
        }
    }
}
