package Petro.Res.Blocs.Misc;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Wrench drawn on a component under repair during a simulation, in the top left corner of the
 * component.
 */
public class Wrench
{
	/**
	 * Draws a wrench of the color in the top left corner of the bounds, its size following the
	 * height of the bounds.
	 */
	public static void paint(Graphics2D g, Rectangle2D bounds, Color color)
	{
		// The size is half the bounds height, kept between 8 and 16: bounds 40 pixels high give
		// 16.
		final double size = Math.max(8.0, Math.min(16.0, bounds.getHeight() / 2.0));
		final double x = bounds.getX() + 1;
		final double y = bounds.getY() + 1;

		// Un manche et une tête percée, tournés à 45 degrés.
		final Area wrench = new Area(new RoundRectangle2D.Double(-size * 0.1, 0, size * 0.2, size * 0.75, size * 0.1, size * 0.1));
		final double head = size * 0.45;
		wrench.add(new Area(new Ellipse2D.Double(-head / 2, size * 0.6, head, head)));
		// The slot cut into the head makes the open jaw.
		wrench.subtract(new Area(new Rectangle2D.Double(-head / 6, size * 0.75, head / 3, head)));

		final AffineTransform at = new AffineTransform();
		// The shape is built around the origin, rotated 45 degrees about it, then moved near the
		// top left corner.
		at.translate(x + size * 0.8, y + size * 0.1);
		at.rotate(Math.PI / 4);
		final Area shape = wrench.createTransformedArea(at);

		// The wrench is drawn on the caller's graphics directly, so the colour and stroke are
		// saved here and restored at the end.
		final Color oldColor = g.getColor();
		final Stroke oldStroke = g.getStroke();
		g.setColor(color);
		g.fill(shape);
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(1f));
		g.draw(shape);
		g.setColor(oldColor);
		g.setStroke(oldStroke);
	}
}
