package Util.Swing;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Label look that writes the text vertically (for the tabs of a vertical tab strip): turned a
 * quarter to the right (top to bottom) or to the left (bottom to top).
 */
public class CvtVerticalLabelUI extends BasicLabelUI {

    private final boolean _clockwise;

    /**
     * These are reused at each paint instead of being allocated anew.
     */
    private final Rectangle _paintIconR = new Rectangle();
    private final Rectangle _paintTextR = new Rectangle();
    private final Rectangle _paintViewR = new Rectangle();
    private final Insets _paintViewInsets = new Insets(0, 0, 0, 0);

    /**
     * @param clockwise true for a text read from top to bottom, false from bottom to top
     */
    public CvtVerticalLabelUI(boolean clockwise) {
        super();
        _clockwise = clockwise;
    }

    /**
     * The width and the height of the horizontal label are swapped.
     */
    @Override
    public Dimension getPreferredSize(JComponent c) {
        Dimension dim = super.getPreferredSize(c);
        // Example: a horizontal size of 80 x 16 gives a vertical label of 16 x 80.
        return new Dimension(dim.height, dim.width);
    }

    @Override
    public Dimension getMinimumSize(JComponent c) {
        return super.getMinimumSize(c);
    }

    @Override
    public Dimension getMaximumSize(JComponent c) {
        return super.getMaximumSize(c);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        JLabel label = (JLabel) c;
        String text = label.getText();
        Icon icon = label.isEnabled() ? label.getIcon() : label.getDisabledIcon();
        // A label with neither icon nor text paints nothing.
        if (icon == null && text == null) {
            return;
        }

        FontMetrics fm = g.getFontMetrics();
        Insets insets = c.getInsets(_paintViewInsets);

        // The label is laid out as if it were horizontal, in the rotated space.
        _paintViewR.x = insets.left;
        _paintViewR.y = insets.top;
        // Width and height are swapped, so the label's length runs along the component's height.
        _paintViewR.height = c.getWidth() - (insets.left + insets.right);
        _paintViewR.width = c.getHeight() - (insets.top + insets.bottom);
        _paintIconR.setBounds(0, 0, 0, 0);
        _paintTextR.setBounds(0, 0, 0, 0);

        // layoutCL fills the icon and text rectangles and may shorten the text to fit the swapped
        // width.
        String clippedText = layoutCL(label, fm, text, icon, _paintViewR, _paintIconR, _paintTextR);

        // The rotation is applied to a copy, so it does not reach the caller's Graphics; the copy
        // is disposed in finally.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            AffineTransform tr = g2.getTransform();
            if (_clockwise) {
                // A point (x, y) of the horizontal layout lands at (width - y, x): with a width of
                // 16, (0, 0) goes to (16, 0), the top right, and x runs downward.
                g2.rotate(Math.PI / 2);
                g2.translate(0, -c.getWidth());
            }
            else {
                // A point (x, y) lands at (y, height - x): with a height of 80, (0, 0) goes to (0,
                // 80), the bottom left, and x runs upward.
                g2.rotate(-Math.PI / 2);
                g2.translate(-c.getHeight(), 0);
            }

            if (icon != null) {
                icon.paintIcon(c, g2, _paintIconR.x, _paintIconR.y);
            }
            if (text != null) {
                int textX = _paintTextR.x;
                // The text is drawn on its baseline, one ascent below the top of its rectangle.
                int textY = _paintTextR.y + fm.getAscent();
                if (label.isEnabled()) {
                    paintEnabledText(label, g2, clippedText, textX, textY);
                }
                else {
                    paintDisabledText(label, g2, clippedText, textX, textY);
                }
            }
            g2.setTransform(tr);
        }
        finally {
            g2.dispose();
        }
    }
}
