package SIL.Res;

import Cvt.ApplFrame;
import Cvt.Res.Icon.CvtIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Icon of the solvers (logic solvers) of the SIF in the lists and the trees: a box with inputs on
 * the left and outputs on the right, the size of the icons of the application.
 */
public class ToolSolverIcon extends CvtIcon {

    public ToolSolverIcon() {
        super(ApplFrame.getIconSize(), ApplFrame.getIconSize());
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            double w = _w;
            double h = _h;
            float stroke = (float) Math.max(1.0, Math.min(w, h) / 16.0);
            g2.setStroke(new BasicStroke(stroke));
            // Each side keeps 18 % of the width for the pin lines. The box spans 15 % to 85 % of
            // the height.
            double pin = w * 0.18;
            Rectangle2D box = new Rectangle2D.Double(x + pin, y + h * 0.15, w - 2 * pin, h * 0.7);
            Color bg = getBackgroundColor();
            // Light blue is the fill when no background colour is set, so the box is always
            // filled.
            g2.setColor(bg != null ? bg : new Color(0xDDE8F5));
            g2.fill(box);
            g2.setColor(getColorOrDefault(Color.BLACK));
            g2.draw(box);
            // two inputs, one output
            for (double ratio : new double[] { 0.35, 0.65 }) {
                double py = y + h * ratio;
                g2.draw(new Line2D.Double(x, py, x + pin, py));
            }
            double py = y + h * 0.5;
            g2.draw(new Line2D.Double(x + w - pin, py, x + w, py));
            // the logic inside
            double cx = box.getCenterX();
            double cy = box.getCenterY();
            // The two lines meet at the centre like a '>', each arm a quarter of the box height.
            // For h = 16: box height 11.2, s = 2.8.
            double s = box.getHeight() * 0.25;
            g2.draw(new Line2D.Double(cx - s, cy - s, cx + s, cy));
            g2.draw(new Line2D.Double(cx - s, cy + s, cx + s, cy));
        } finally {
            g2.dispose();
        }
    }
}
