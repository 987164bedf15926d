package Util.Swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * Layout of a panel made of a toggle (usually a check box) and of the component it turns on.
 * <ul>
 * <li>{@link #MODE_TITLE}: the toggle is the title of a frame drawn around the component;
 * <li>{@link #MODE_LINE}: the toggle is on the left of the component, on the same line.
 * </ul>
 * The panel is made with <code>new JPanel(new ToggleBorderLayout())</code>, then filled by
 * {@link #configure} or {@link #configureEX}.
 */
public class ToggleBorderLayout implements LayoutManager2 {

    /** The toggle is the title of a frame around the component. */
    public static final int MODE_TITLE = 0;

    /** The toggle is on the left of the component. */
    public static final int MODE_LINE = 1;

    /** Space around the component inside the frame, and between the toggle and the component. */
    private static final int GAP = 4;

    private Component _toggle;
    private Component _inside;
    private int _mode = MODE_TITLE;

    public ToggleBorderLayout() {
        super();
    }

    /**
     * Puts the toggle as title of a frame around the component. The state of the component is
     * left to the caller.
     *
     * @param container a panel whose layout is a ToggleBorderLayout
     * @param toggle the toggle (title)
     * @param inside the component in the frame
     */
    public static void configure(JComponent container, AbstractButton toggle, JComponent inside) {
        configureEX(container, toggle, inside, MODE_TITLE, false);
    }

    /**
     * @param container a panel whose layout is a ToggleBorderLayout
     * @param toggle the toggle
     * @param inside the component turned on by the toggle
     * @param mode {@link #MODE_TITLE} or {@link #MODE_LINE}
     * @param autoEnable true for a component enabled only while the toggle is selected
     */
    public static void configureEX(JComponent container, AbstractButton toggle, JComponent inside, int mode,
            boolean autoEnable) {
        setUp(container, toggle, inside, mode);
        if (autoEnable) {
            // The listener keeps the component's enabled state in step with the toggle. The next
            // line applies the current state once, because no item event fires until the toggle
            // changes.
            toggle.addItemListener(e -> inside.setEnabled(toggle.isSelected()));
            inside.setEnabled(toggle.isSelected());
        }
    }

    /**
     * @param container a panel whose layout is a ToggleBorderLayout
     * @param toggle the toggle
     * @param inside the component turned on by the toggle
     * @param mode {@link #MODE_TITLE} or {@link #MODE_LINE}
     * @param listener told of each change of the toggle (it sets the state of the component)
     */
    public static void configureEX(JComponent container, AbstractButton toggle, JComponent inside, int mode,
            ItemListener listener) {
        setUp(container, toggle, inside, mode);
        if (listener != null) {
            toggle.addItemListener(listener);
        }
    }

    private static void setUp(JComponent container, AbstractButton toggle, JComponent inside, int mode) {
        // Any other layout is replaced, so the container does not have to be built with this
        // layout.
        if (!(container.getLayout() instanceof ToggleBorderLayout)) {
            container.setLayout(new ToggleBorderLayout());
        }
        ToggleBorderLayout layout = (ToggleBorderLayout) container.getLayout();
        layout._mode = mode;
        // Earlier children are removed, so configuring again replaces the toggle and the component
        // instead of adding more.
        container.removeAll();
        container.add(inside);
        // The toggle is added last so that it is painted over the frame line.
        container.add(toggle);
        layout._toggle = toggle;
        layout._inside = inside;
        if (mode == MODE_TITLE) {
            // The empty top border of half the toggle height pushes the etched frame down so its
            // top line runs through the middle of the toggle. A 20 px toggle gives a 10 px offset.
            int half = toggle.getPreferredSize().height / 2;
            container.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(half, 0, 0, 0),
                    BorderFactory.createEtchedBorder()));
        }
        container.revalidate();
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        // The components are given by configure.
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        // The components are given by configure.
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        // Clears the reference so a removed component is neither sized nor placed.
        if (comp == _toggle) {
            _toggle = null;
        }
        if (comp == _inside) {
            _inside = null;
        }
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return layoutSize(parent, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent, false);
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    private Dimension layoutSize(Container parent, boolean preferred) {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            Dimension t = size(_toggle, preferred);
            Dimension i = size(_inside, preferred);
            if (_mode == MODE_LINE) {
                return new Dimension(insets.left + t.width + GAP + i.width + insets.right,
                        insets.top + Math.max(t.height, i.height) + insets.bottom);
            }
            // In title mode the toggle is indented by 2 * GAP and needs GAP after it, while the
            // component has GAP on each side. A toggle 100 wide and a component 80 wide give
            // max(112, 88) = 112.
            int width = Math.max(t.width + 3 * GAP, i.width + 2 * GAP);
            // insets.top is not added because the toggle sits at y 0, inside the top border, and
            // its height stands for it.
            return new Dimension(insets.left + width + insets.right,
                    t.height + GAP + i.height + GAP + insets.bottom);
        }
    }

    private static Dimension size(Component c, boolean preferred) {
        // A hidden or absent component takes no room.
        if (c == null || !c.isVisible()) {
            return new Dimension(0, 0);
        }
        return preferred ? c.getPreferredSize() : c.getMinimumSize();
    }

    @Override
    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            int width = parent.getWidth();
            int height = parent.getHeight();
            Dimension t = size(_toggle, true);
            if (_mode == MODE_LINE) {
                int h = height - insets.top - insets.bottom;
                if (_toggle != null) {
                    // The toggle is centred vertically and is never taller than the height
                    // available.
                    _toggle.setBounds(insets.left, insets.top + Math.max(0, (h - t.height) / 2), t.width, Math.min(t.height, h));
                }
                if (_inside != null) {
                    int x = insets.left + t.width + GAP;
                    // The component takes the rest of the width, clamped at 0.
                    _inside.setBounds(x, insets.top, Math.max(0, width - x - insets.right), h);
                }
                return;
            }
            if (_toggle != null) {
                // Placed at y 0, not insets.top, so the toggle overlaps the top border as the
                // frame's title.
                _toggle.setBounds(insets.left + 2 * GAP, 0, t.width, t.height);
            }
            if (_inside != null) {
                // The component starts GAP below the toggle.
                int y = t.height + GAP;
                _inside.setBounds(insets.left + GAP, y, Math.max(0, width - insets.left - insets.right - 2 * GAP),
                        Math.max(0, height - y - insets.bottom - GAP));
            }
        }
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    @Override
    public void invalidateLayout(Container target) {
        // Nothing is cached.
    }
}
