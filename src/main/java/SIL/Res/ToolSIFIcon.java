package SIL.Res;

import Cvt.ApplFrame;
import Cvt.Res.Icon.CvtIcon;
import Cvt.Res.ResIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

/**
 * Icon of a SIF: its three parts in a row (sensors, solver, actuators) joined by lines. With the
 * flag, a small red flag in the corner tells that the results of the SIF are not valid any more.
 */
public class ToolSIFIcon extends CvtIcon {

    /**
     * Fill colours of the three boxes, left to right: sensors, solver, actuators. The model colour
     * changes only the outlines and lines.
     */
    private static final Color SENSORS_COLOR = new Color(0xC8E6C9);
    private static final Color SOLVER_COLOR = new Color(0xBBDEFB);
    private static final Color ACTUATORS_COLOR = new Color(0xFFE0B2);

    private final boolean _withFlag;

    /**
     * @param withFlag true to show the flag of a SIF whose results are not valid
     */
    public ToolSIFIcon(boolean withFlag) {
        super(ApplFrame.getIconSize(), ApplFrame.getIconSize());
        _withFlag = withFlag;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            double w = _w;
            double h = _h;
            g2.setStroke(new BasicStroke((float) Math.max(1.0, Math.min(w, h) / 20.0)));
            // There are three boxes, each a quarter of the width, and four equal gaps. For w = 16:
            // bw = 4 and gap = 1, so the boxes start at x + 1, x + 6 and x + 11.
            double bw = w / 4.0;
            double bh = h / 2.5;
            double by = y + (h - bh) / 2.0;
            double gap = (w - 3 * bw) / 4.0;
            Color[] colors = { SENSORS_COLOR, SOLVER_COLOR, ACTUATORS_COLOR };
            Color line = getColorOrDefault(Color.BLACK);
            // NaN means that no box is drawn yet, so joining lines start only from the second box.
            double prevRight = Double.NaN;
            for (int i = 0; i < 3; i++) {
                double bx = x + gap + i * (bw + gap);
                Rectangle2D box = new Rectangle2D.Double(bx, by, bw, bh);
                g2.setColor(colors[i]);
                g2.fill(box);
                g2.setColor(line);
                g2.draw(box);
                if (!Double.isNaN(prevRight)) {
                    g2.draw(new Line2D.Double(prevRight, by + bh / 2.0, bx, by + bh / 2.0));
                }
                prevRight = bx + bw;
            }
            if (_withFlag) {
                // When the resources give no such icon, the flag is left out.
                Icon flag = ResIcon.getIcon("FLAG_RED");
                if (flag != null) {
                    // The flag is scaled to half the icon height, whatever its own size.
                    // Math.max(1, …) keeps a zero-height icon from dividing by zero.
                    double scale = (h / 2.0) / Math.max(1, flag.getIconHeight());
                    // A separate copy, so the translate and scale apply to the flag only. Its left
                    // edge is set so that its right edge is at the icon's right edge.
                    Graphics2D gf = (Graphics2D) g2.create();
                    gf.translate(x + w - flag.getIconWidth() * scale, y);
                    gf.scale(scale, scale);
                    flag.paintIcon(c, gf, 0, 0);
                    gf.dispose();
                }
            }
        } finally {
            g2.dispose();
        }
    }
}
