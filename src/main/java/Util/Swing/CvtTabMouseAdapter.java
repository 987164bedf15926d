package Util.Swing;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Mouse listener for a component used as tab header (JTabbedPane.setTabComponentAt): such a
 * component takes the mouse events of the tab, so this listener selects the tab when it is pressed
 * and passes the events on to the tabbed pane (popup menus, drags...).
 */
public class CvtTabMouseAdapter extends MouseAdapter {

    @Override
    public void mousePressed(MouseEvent e) {
        JTabbedPane tabs = getTabbedPane(e);
        if (tabs != null) {
            int idx = tabs.indexOfTabComponent(getTabComponent(e, tabs));
            // Only a left press on an enabled tab selects it; other presses are still passed on,
            // so the pane can open its popup menu.
            if (idx >= 0 && tabs.isEnabledAt(idx) && SwingUtilities.isLeftMouseButton(e)) {
                tabs.setSelectedIndex(idx);
            }
        }
        redispatch(e, tabs);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        redispatch(e, getTabbedPane(e));
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        redispatch(e, getTabbedPane(e));
    }

    /**
     * @return the tabbed pane whose tab holds the component of the event, or null
     */
    private static JTabbedPane getTabbedPane(MouseEvent e) {
        Component c = e.getComponent();
        // This is null when the component is not inside a tabbed pane; the event is then not
        // passed on.
        return c == null ? null : (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, c);
    }

    /**
     * @return the tab header holding the component of the event (the component itself or one of
     *         its parents)
     */
    private static Component getTabComponent(MouseEvent e, JTabbedPane tabs) {
        Component c = e.getComponent();
        // Climbs to the tab header. When no header matches, it stops at the topmost parent, whose
        // index is -1, so no tab is selected.
        while (c != null && c.getParent() != null && tabs.indexOfTabComponent(c) < 0) {
            c = c.getParent();
        }
        return c;
    }

    private static void redispatch(MouseEvent e, JTabbedPane tabs) {
        if (tabs == null) {
            return;
        }
        // The event is converted to the pane's coordinates, so the pane's listeners see the right
        // position.
        tabs.dispatchEvent(SwingUtilities.convertMouseEvent(e.getComponent(), e, tabs));
    }
}
