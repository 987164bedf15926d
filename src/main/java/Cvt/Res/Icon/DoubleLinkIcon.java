/*
 * Paints two parallel diagonal arrows, each a line with a filled head built by
 * AbstractToolLine.makeArrow, inside the bounds given by getDrawBounds. Both arrows use the
 * configuration's border colour, or black when it has none. Drawing happens on a copy of the
 * graphics, which is disposed at the end, so the caller's colour, stroke and hints stay untouched.
 */
package Cvt.Res.Icon;

import Cvt.Graphic.AbstractToolLine;
import Cvt.Util.Draw.ShapePaintConfiguration;
import Cvt.Util.Draw.StrokeUtils;

import Util.Graphics.AntiAliasingUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Icon of the multiple link tool: two parallel arrows.
 */
public class DoubleLinkIcon extends ToolIcon {

	public DoubleLinkIcon() {
		super();
	}

	@Override
	public Dimension getPreferedSize() {
		// Natural size on the page, also the proportions kept by getDrawBounds in smaller icons.
		return new Dimension(30, 30);
	}

	@Override
	public void paintIcon(Component c, Graphics2D g, int x, int y, ShapePaintConfiguration cfg) {
		final Graphics2D g2d = (Graphics2D) g.create();
		try {
			AntiAliasingUtility.setAA(g2d, true, true);
			final Rectangle2D r = getDrawBounds(x, y);
			final Color color = cfg.getBorderColor() != null ? cfg.getBorderColor() : Color.BLACK;
			g2d.setColor(color);
			g2d.setStroke(StrokeUtils.BASIC_STROKE_1_5);
			// With a 30-wide drawing: gap 7.5, aw = 6, ah = 7; the minimums of 3 and 4 keep the
			// heads visible in small icons.
			final double gap = r.getWidth() * 0.25;
			final int aw = (int) Math.max(3, r.getWidth() / 5);
			final int ah = (int) Math.max(4, r.getWidth() / 4);
			// Two diagonal arrows, from bottom left to top right, shifted apart across their
			// direction.
			for (int i = 0; i < 2; i++) {
				// For i = 0 the line runs from (x, maxY - 7.5) to (maxX - 7.5, y); for i = 1 both
				// ends move 7.5 right and down.
				final double off = i * gap;
				final Point2D src = new Point2D.Double(r.getX() + off, r.getMaxY() - gap + off);
				final Point2D dst = new Point2D.Double(r.getMaxX() - gap + off, r.getY() + off);
				g2d.draw(new Line2D.Double(src, dst));
				final Polygon arrow = new Polygon();
				AbstractToolLine.makeArrow(arrow, src, dst, aw, ah);
				g2d.fillPolygon(arrow);
			}
		} finally {
			g2d.dispose();
		}
	}
}
