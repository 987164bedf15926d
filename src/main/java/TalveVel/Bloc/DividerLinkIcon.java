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
 * Icon of the dividers (diverging links): one link comes from the left into a connector, three
 * links go out of it on the right.
 */
public class DividerLinkIcon extends ToolIcon {

	public DividerLinkIcon() {
		super();
	}

	public DividerLinkIcon(double w, double h) {
		super(w, h);
	}

	@Override
	public Dimension getPreferedSize() {
		return new Dimension(40, 30);
	}

	@Override
	public void paintIcon(Component c, Graphics2D g, int x, int y, ShapePaintConfiguration cfg) {
		// Paints on a copy so the anti-aliasing and stroke set here do not stay on the caller's
		// Graphics; the copy is disposed in finally.
		final Graphics2D g2d = (Graphics2D) g.create();
		try {
			AntiAliasingUtility.setAA(g2d, true, true);
			final Rectangle2D r = getDrawBounds(x, y);
			final Color color = cfg.getBorderColor() != null ? cfg.getBorderColor() : Color.BLACK;
			// the connector: a small circle a little left of the centre
			final double d = Math.min(r.getWidth() * 0.3, r.getHeight() * 0.4);
			final double cx = r.getX() + r.getWidth() * 0.38;
			final double cy = r.getCenterY();
			final Shape circle = new Ellipse2D.Double(cx - d / 2, cy - d / 2, d, d);

			g2d.setColor(color);
			g2d.setStroke(StrokeUtils.BASIC_STROKE_1);
			// the link coming in
			g2d.draw(new Line2D.Double(r.getX(), cy, cx - d / 2, cy));
			// the links going out
			final double[] ys = { r.getY() + 1, cy, r.getMaxY() - 1 };
			for (double yOut : ys) {
				g2d.draw(new Line2D.Double(cx + d / 2, cy, r.getMaxX(), yOut));
			}

			// The given configuration is used only when it has a background colour; otherwise the
			// connector's default one is used.
			ShapePaintConfiguration shapeCfg = cfg.getBackgroundColor() != null ? cfg : ConnectorIcon.DEFAULT_CFG;
			// An empty label: the divider circle carries no text.
			ConnectorIcon.drawConnectorShape(g2d, circle, 3, "", 5, color, shapeCfg);
		} finally {
			g2d.dispose();
		}
	}
}
