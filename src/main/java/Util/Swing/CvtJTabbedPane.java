package Util.Swing;

import java.awt.Component;

import javax.swing.JTabbedPane;

/**
 * Tabbed pane of the application. Enabling or disabling the pane does the same to the tabs'
 * components, so that a disabled pane greys out its content too.
 */
public class CvtJTabbedPane extends JTabbedPane {

    private static final long serialVersionUID = 1L;

    public CvtJTabbedPane() {
        super();
    }

    /**
     * @param tabPlacement JTabbedPane.TOP, BOTTOM, LEFT or RIGHT
     */
    public CvtJTabbedPane(int tabPlacement) {
        super(tabPlacement);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the tab contents change, not the headers, and a tab without content is skipped.
        // Enabling the pane enables every content, even one that was disabled on its own.
        for (int i = 0; i < getTabCount(); i++) {
            Component component = getComponentAt(i);
            if (component != null) {
                component.setEnabled(enabled);
            }
        }
    }
}
