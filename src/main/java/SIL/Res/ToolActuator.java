package SIL.Res;

import Cvt.Res.Icon.CvtIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

/**
 * Symbol of an actuator (a valve): two triangles joined by their points (the body of the valve),
 * a stem and the half disc of the actuator of the valve above. It is drawn in the size given, with
 * the colour of the model (black by default) and its background colour inside.
 */
public class ToolActuator extends CvtIcon {

    public ToolActuator() {
        super();
    }

    /**
     * @param w width
     * @param h height
     */
    public ToolActuator(double w, double h) {
        super(w, h);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            double w = _w;
            double h = _h;
            // The stroke is a sixteenth of the smaller side, at least 1. A 16×16 icon gets 1, a
            // 32×24 icon gets 1.5.
            float stroke = (float) Math.max(1.0, Math.min(w, h) / 16.0);
            g2.setStroke(new BasicStroke(stroke));

            // body: two triangles in the lower half
            double bodyTop = y + h * 0.5;
            // The edges are kept one stroke inside the icon, so the lines are not clipped at its
            // border.
            double bodyBottom = y + h - stroke;
            double left = x + stroke;
            double right = x + w - stroke;
            double midX = x + w / 2.0;
            // The two triangles meet at the centre of the lower half. The stem runs from the head
            // centre down to this point.
            double midY = (bodyTop + bodyBottom) / 2.0;
            GeneralPath body = new GeneralPath();
            body.moveTo(left, bodyTop);
            body.lineTo(midX, midY);
            body.lineTo(left, bodyBottom);
            body.closePath();
            body.moveTo(right, bodyTop);
            body.lineTo(midX, midY);
            body.lineTo(right, bodyBottom);
            body.closePath();

            // actuator: half disc on top of the stem
            double headR = Math.min(w * 0.3, h * 0.22);
            double headY = y + stroke + headR;
            Ellipse2D head = new Ellipse2D.Double(midX - headR, headY - headR, 2 * headR, 2 * headR);

            // The fills come before any outline, so the outlines stay on top. Without a background
            // colour the inside is left unfilled.
            Color bg = getBackgroundColor();
            if (bg != null) {
                g2.setColor(bg);
                g2.fill(body);
                g2.fill(head);
            }
            g2.setColor(getColorOrDefault(Color.BLACK));
            g2.draw(body);
            g2.draw(new Line2D.Double(midX, headY, midX, midY));
            g2.draw(head);
            // The line across the centre marks the flat side of the half disc.
            g2.draw(new Line2D.Double(midX - headR, headY, midX + headR, headY));
        } finally {
            g2.dispose();
        }
    }
}
