package TalveVel.Bloc;

import Cvt.Bloc.ConnectorIcon;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Util.Draw.ShapePaintConfiguration;
import Cvt.Util.Draw.StrokeUtils;

import Util.Graphics.AntiAliasingUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Icon of the K out of N connectors (converging links): three links coming from the left meet in a
 * connector marked "k/n", one link goes out on the right.
 */
public class KooNLinkIcon extends ToolIcon {

	public KooNLinkIcon() {
		super();
	}

	public KooNLinkIcon(double w, double h) {
		super(w, h);
	}

	@Override
	public Dimension getPreferedSize() {
		return new Dimension(40, 30);
	}

	@Override
	public void paintIcon(Component c, Graphics2D g, int x, int y, ShapePaintConfiguration cfg) {
		// Paints on a copy so the settings made here do not stay on the caller's Graphics; the
		// copy is disposed in finally.
		final Graphics2D g2d = (Graphics2D) g.create();
		try {
			AntiAliasingUtility.setAA(g2d, true, true);
			final Rectangle2D r = getDrawBounds(x, y);
			final Color color = cfg.getBorderColor() != null ? cfg.getBorderColor() : Color.BLACK;
			// the connector: a circle a little right of the centre
			final double d = Math.min(r.getWidth() * 0.45, r.getHeight() * 0.6);
			// Mirrors the divider icon, whose centre is at 0.38 of the width (1 - 0.38 = 0.62).
			final double cx = r.getX() + r.getWidth() * 0.62;
			final double cy = r.getCenterY();
			final Shape circle = new Ellipse2D.Double(cx - d / 2, cy - d / 2, d, d);

			g2d.setColor(color);
			g2d.setStroke(StrokeUtils.BASIC_STROKE_1);
			// the N links coming in
			final double[] ys = { r.getY() + 1, cy, r.getMaxY() - 1 };
			for (double yIn : ys) {
				g2d.draw(new Line2D.Double(r.getX(), yIn, cx - d / 2, cy));
			}
			// the link going out
			g2d.draw(new Line2D.Double(cx + d / 2, cy, r.getMaxX(), cy));

			ShapePaintConfiguration shapeCfg = cfg.getBackgroundColor() != null ? cfg : ConnectorIcon.DEFAULT_CFG;
			// The size passed with the label is a third of the diameter, never below 5: d = 18
			// gives 6.
			ConnectorIcon.drawConnectorShape(g2d, circle, 4, "k/n", (int) Math.max(5, d / 3), color, shapeCfg);
		} finally {
			g2d.dispose();
		}
	}
}
