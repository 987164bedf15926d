package Util.Swing;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;

/**
 * Check box of the application, which the program can check as the user would (the action
 * listeners are told).
 */
public class CvtCheckBox extends JCheckBox {

    private static final long serialVersionUID = 1L;

    public CvtCheckBox() {
        super();
    }

    /**
     * Checks or unchecks the box, then tells the action listeners as a click would.
     *
     * @param selected the new state
     */
    public void setSelectedWithActionPerformed(boolean selected) {
        setSelected(selected);
        // setSelected alone does not tell the action listeners. This event goes out even when the
        // state did not change.
        fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
    }
}
