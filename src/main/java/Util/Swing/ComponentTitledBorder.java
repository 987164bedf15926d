package Util.Swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Border whose title is a component (usually a check box that turns on what the panel holds). The
 * component is drawn at the place of the title and receives the mouse events made on it, so it
 * works as if it were in the panel.
 */
public class ComponentTitledBorder implements Border {

    /** Space between the left side of the border and the title component. */
    private static final int OFFSET = 5;

    private final Component _comp;
    private final JComponent _container;
    private final Border _border;

    /** Place of the title component, known once the border has been drawn. */
    private Rectangle _rect;

    /**
     * Title over an etched line.
     *
     * @param comp the title component
     * @param container the panel that gets the border
     */
    public ComponentTitledBorder(Component comp, JComponent container) {
        this(comp, container, BorderFactory.createEtchedBorder());
    }

    /**
     * @param comp the title component
     * @param container the panel that gets the border
     * @param withLine false for the title alone, without a line around the panel
     */
    public ComponentTitledBorder(Component comp, JComponent container, boolean withLine) {
        this(comp, container, withLine ? BorderFactory.createEtchedBorder() : BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }

    /**
     * @param comp the title component
     * @param container the panel that gets the border
     * @param border the border drawn around the panel
     */
    public ComponentTitledBorder(Component comp, JComponent container, Border border) {
        _comp = comp;
        _container = container;
        _border = border;
        // The title component is only painted, not added to the container, so it gets no mouse
        // events of its own. The container passes them on.
        MouseAdapter dispatcher = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                dispatchEvent(e);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                dispatchEvent(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                dispatchEvent(e);
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                dispatchEvent(e);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                dispatchEvent(e);
            }
        };
        // Only click, press, release, move and exit are passed on. Drag and enter are not.
        container.addMouseListener(dispatcher);
        container.addMouseMotionListener(dispatcher);
    }

    @Override
    public boolean isBorderOpaque() {
        return true;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Insets borderInsets = _border.getBorderInsets(c);
        Insets insets = getBorderInsets(c);
        // The line goes through the middle of the title.
        int temp = (insets.top - borderInsets.top) / 2;
        // With a top inset of 2 and a title 20 pixels high, insets.top is 20 and temp is 9. The
        // line starts 9 pixels lower.
        _border.paintBorder(c, g, x, y + temp, width, height - temp);
        Dimension size = _comp.getPreferredSize();
        // The place is relative to the container. dispatchEvent tests the mouse against this same
        // rectangle.
        _rect = new Rectangle(OFFSET, 0, size.width, size.height);
        SwingUtilities.paintComponent(g, _comp, (Container) c, _rect);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        Dimension size = _comp.getPreferredSize();
        Insets insets = _border.getBorderInsets(c);
        // The top inset is at least the title height, so the content of the panel starts below the
        // title.
        insets.top = Math.max(insets.top, size.height);
        return insets;
    }

    /**
     * Passes to the title component the mouse events made on it.
     */
    private void dispatchEvent(MouseEvent me) {
        // Until the first paint, _rect is null and the events are dropped.
        if (_rect == null || !_rect.contains(me.getX(), me.getY())) {
            return;
        }
        Point pt = me.getPoint();
        // Container coordinates become component coordinates: (12, 8) becomes (7, 8).
        pt.translate(-OFFSET, 0);
        // The component has no parent and gets no layout, so it is given its painted bounds before
        // it handles the event.
        _comp.setBounds(_rect);
        _comp.dispatchEvent(new MouseEvent(_comp, me.getID(), me.getWhen(), me.getModifiersEx(), pt.x, pt.y,
                me.getClickCount(), me.isPopupTrigger(), me.getButton()));
        // An invalid component may have changed size, so the whole container is repainted, not
        // only the title.
        if (!_comp.isValid()) {
            _container.repaint();
        }
        _container.repaint(_rect);
    }
}
