package Markov.Res;

import Cvt.Graphic.AbstractToolLine;
import Cvt.Res.Icon.CvtIcon;

import Util.Graphics.AntiAliasingUtility;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;

/**
 * Icon of a Markov transition: a curved arrow from the bottom left to the top right.
 */
public class MToolTransIcon extends CvtIcon {

	/** Width of the line */
	protected final double _lineWidth;

	/**
	 * @param w width of the icon
	 * @param h height of the icon
	 * @param lineWidth width of the drawn line
	 */
	public MToolTransIcon(int w, int h, double lineWidth) {
		super(w, h);
		_lineWidth = lineWidth;
		_color = Color.BLACK;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// Painting uses a copy that is disposed in finally, so anti-aliasing and stroke changes
		// stay off the caller's Graphics.
		final Graphics2D g2d = (Graphics2D) g.create();
		try {
			AntiAliasingUtility.setAA(g2d, true, true);
			final boolean enabled = c == null || c.isEnabled();
			g2d.setColor(enabled ? (_color != null ? _color : Color.BLACK) : Color.LIGHT_GRAY);
			paintArrows(g2d, x, y, getIconWidth(), getIconHeight());
		} finally {
			g2d.dispose();
		}
	}

	/**
	 * Draws the arrows of the icon in the given bounds.
	 */
	protected void paintArrows(Graphics2D g, double x, double y, double w, double h) {
		// The bend is a quarter of the width, which is 4 pixels for a 16-wide icon.
		paintCurvedArrow(g, new Point2D.Double(x + 2, y + h - 3), new Point2D.Double(x + w - 3, y + 2), w * 0.25);
	}

	/**
	 * Draws a curved arrow between two points.
	 * @param bend the distance between the middle of the curve and the straight line
	 */
	protected void paintCurvedArrow(Graphics2D g, Point2D src, Point2D dst, double bend) {
		final double mx = (src.getX() + dst.getX()) / 2;
		final double my = (src.getY() + dst.getY()) / 2;
		// the control point is set off the straight line, on its right side
		final double dx = dst.getX() - src.getX();
		final double dy = dst.getY() - src.getY();
		// At least 1, so equal points give no division by zero.
		final double len = Math.max(1, Math.hypot(dx, dy));
		// For a 16x16 icon at (0,0): src (2,13), dst (13,2), bend 4. The middle is (7.5,7.5) and
		// the control point is about (4.67,4.67).
		final Point2D ctrl = new Point2D.Double(mx + bend * dy / len, my - bend * dx / len);
		// The curve is drawn at half the given line width.
		g.setStroke(new BasicStroke((float) _lineWidth / 2f));
		g.draw(new QuadCurve2D.Double(src.getX(), src.getY(), ctrl.getX(), ctrl.getY(), dst.getX(), dst.getY()));
		final Polygon arrow = new Polygon();
		// The head size follows the icon width, with a floor. A 16-wide icon gives 3 by 4.
		final int aw = Math.max(3, getIconWidth() / 5);
		final int ah = Math.max(4, getIconWidth() / 4);
		// The head points from the control point to the end, which is the curve's direction at its
		// end.
		AbstractToolLine.makeArrow(arrow, ctrl, dst, aw, ah);
		g.fillPolygon(arrow);
	}
}
