package Util.Swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Flow layout for tool bars: the buttons that do not fit on a line go to the next line, and the
 * tool bar gets the height of all its lines (a plain FlowLayout would hide them).
 */
public class JToolBarMultiLineLayout extends FlowLayout {

    private static final long serialVersionUID = 1L;

    /**
     * @param align FlowLayout.LEFT (0), CENTER, RIGHT, LEADING or TRAILING
     */
    public JToolBarMultiLineLayout(int align) {
        // No gaps, so the buttons and the rows touch.
        super(align, 0, 0);
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        return layoutSize(target, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        Dimension minimum = layoutSize(target, false);
        // The minimum is hgap + 1 pixels narrower than the wrapped size, so the tool bar can be
        // made narrower and then wraps again.
        minimum.width -= getHgap() + 1;
        return minimum;
    }

    /**
     * Size of the lines when the components are wrapped to the width available.
     */
    private Dimension layoutSize(Container target, boolean preferred) {
        synchronized (target.getTreeLock()) {
            // The width available is the one of the tool bar, or of its parent before the first
            // layout; with no width yet everything stays on one line.
            Container container = target;
            // Climbs to the first ancestor that already has a width.
            while (container.getSize().width == 0 && container.getParent() != null) {
                container = container.getParent();
            }
            int targetWidth = container.getSize().width;
            if (targetWidth == 0) {
                // Without any width the limit is so large that nothing wraps.
                targetWidth = Integer.MAX_VALUE;
            }

            int hgap = getHgap();
            int vgap = getVgap();
            Insets insets = target.getInsets();
            // Both gaps count, as FlowLayout keeps hgap at each side. Insets 2 and 2 with hgap 3
            // give 10.
            int horizontalInsetsAndGap = insets.left + insets.right + (hgap * 2);
            int maxWidth = targetWidth - horizontalInsetsAndGap;

            Dimension dim = new Dimension(0, 0);
            int rowWidth = 0;
            int rowHeight = 0;

            int nmembers = target.getComponentCount();
            for (int i = 0; i < nmembers; i++) {
                Component m = target.getComponent(i);
                if (!m.isVisible()) {
                    continue;
                }
                Dimension d = preferred ? m.getPreferredSize() : m.getMinimumSize();
                if (rowWidth + d.width > maxWidth) {
                    addRow(dim, rowWidth, rowHeight);
                    rowWidth = 0;
                    rowHeight = 0;
                }
                // The gap goes only between components, not before the first one.
                if (rowWidth != 0) {
                    rowWidth += hgap;
                }
                rowWidth += d.width;
                rowHeight = Math.max(rowHeight, d.height);
            }
            // The last row is always added, even when no component is visible.
            addRow(dim, rowWidth, rowHeight);

            dim.width += horizontalInsetsAndGap;
            dim.height += insets.top + insets.bottom + vgap * 2;

            // In a scroll pane, the width must not push the scroll pane wider.
            Container scrollPane = SwingUtilities.getAncestorOfClass(JScrollPane.class, target);
            // Only once the target has been laid out, so the first layout still gets its full
            // width.
            if (scrollPane != null && target.isValid()) {
                dim.width -= (hgap + 1);
            }
            return dim;
        }
    }

    private void addRow(Dimension dim, int rowWidth, int rowHeight) {
        dim.width = Math.max(dim.width, rowWidth);
        // vgap goes between rows only; the outer gaps are added by the caller.
        if (dim.height > 0) {
            dim.height += getVgap();
        }
        dim.height += rowHeight;
    }
}
