package SIL.Res;

import Cvt.Res.Icon.CvtIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;

/**
 * Icon of a failure forced by the user (a component declared failed, whose computed failures are
 * ignored): a red circle crossed by a bar.
 */
public class IgnoreIcon extends CvtIcon {

    /** Width of the lines. */
    private final double _lineWidth;
    /** Space between the border of the icon and the circle. */
    private final double _inset;

    /**
     * @param size width and height of the icon
     * @param lineWidth width of the lines
     * @param inset space between the border of the icon and the circle
     */
    public IgnoreIcon(int size, double lineWidth, double inset) {
        super(size, size);
        _lineWidth = lineWidth;
        _inset = inset;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Hints, stroke and colour are set on a copy, so the caller's Graphics is left unchanged.
        // The copy is disposed in finally.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setStroke(new BasicStroke((float) _lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            // The circle is centred in the icon. For example, with size 16 and inset 2: d = 12,
            // and the circle starts at x + 2, y + 2.
            double d = Math.min(_w, _h) - 2 * _inset;
            double ox = x + (_w - d) / 2.0;
            double oy = y + (_h - d) / 2.0;
            Color bg = getBackgroundColor();
            if (bg != null) {
                g2.setColor(bg);
                g2.fill(new Ellipse2D.Double(ox, oy, d, d));
            }
            // Red unless the icon has a colour of its own.
            g2.setColor(getColorOrDefault(new Color(0xD0, 0x20, 0x20)));
            g2.draw(new Ellipse2D.Double(ox, oy, d, d));
            // the bar from top left to bottom right, inside the circle
            double k = d * (1.0 - Math.sqrt(0.5)) / 2.0;
            g2.draw(new Line2D.Double(ox + k, oy + k, ox + d - k, oy + d - k));
        } finally {
            g2.dispose();
        }
    }
}
