package Util.Swing;

import Util.BoxDialog.BoxDialogEX;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Base panel of the application. Without a layout given, the panel uses a GridBagLayout, so that
 * its children are added with a {@link GBC}. Enabling or disabling the panel does the same to its
 * children.
 */
public class CvtJPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    public CvtJPanel() {
        // GridBagLayout by default, for children added with a GBC.
        super(new GridBagLayout());
    }

    public CvtJPanel(LayoutManager layout) {
        super(layout);
    }

    /**
     * The direct children get the same state as the panel (children that are CvtJPanels pass it
     * on), so disabling the panel greys out its content.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the direct children get the state. A CvtJPanel or CvtBox child passes it further
        // down.
        for (Component component : getComponents()) {
            component.setEnabled(enabled);
        }
    }

    /**
     * @return the window that holds the panel, or null while the panel is not shown in one
     */
    public Window getParentWindow() {
        return SwingUtilities.getWindowAncestor(this);
    }

    /**
     * @return the frame that owns the window of the panel (the window itself when it is a frame),
     *         or null
     */
    public Frame getParentFrame() {
        Window w = getParentWindow();
        // Climbs the owners: a dialog owned by a frame gives that frame. A dialog without a frame
        // owner gives null.
        while (w != null && !(w instanceof Frame)) {
            w = w.getOwner();
        }
        return (Frame) w;
    }

    /**
     * Gives a predefined cursor (Cursor.WAIT_CURSOR, Cursor.DEFAULT_CURSOR...) to the panel and to
     * the window that holds it, for example while a long task runs.
     *
     * @param cursorType a predefined cursor type of {@link Cursor}
     */
    public void setCursor(int cursorType) {
        Cursor cursor = Cursor.getPredefinedCursor(cursorType);
        // This calls the setCursor(Cursor) overload, not this method again.
        setCursor(cursor);
        Window window = getParentWindow();
        if (window != null) {
            window.setCursor(cursor);
        }
    }

    /**
     * @return the box dialog that holds the panel, or null when the panel is not in a box
     */
    public BoxDialogEX getParentBox() {
        // Null when no BoxDialogEX holds the panel.
        return (BoxDialogEX) SwingUtilities.getAncestorOfClass(BoxDialogEX.class, this);
    }

    /**
     * Resizes the dialog that holds the panel to its preferred size, after lines were added or
     * removed. Nothing is done when the panel is not in a dialog (the main frame is never packed).
     */
    public void packParentBox() {
        // The nearest JDialog ancestor, of any kind, not only a BoxDialogEX.
        JDialog dialog = (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, this);
        if (dialog != null) {
            dialog.pack();
        }
        else {
            // Outside a dialog, the layout is still redone in place.
            revalidate();
            repaint();
        }
    }
}
