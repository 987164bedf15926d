package Util.Graphics;

import java.awt.geom.Rectangle2D;
import java.util.Locale;

/**
 * Utilitaires sur les rectangles.
 */
public final class RectangleUtil
{
	private RectangleUtil()
	{
	}

	/**
	 * @return le texte "[x=.., y=.., w=.., h=..]"
	 */
	public static String toString(double x, double y, double width, double height)
	{
		return String.format(Locale.ROOT, "[x=%.1f, y=%.1f, w=%.1f, h=%.1f]", x, y, width, height);
	}

	/**
	 * @return la plus courte distance entre les deux rectangles : 0 s'ils se touchent ou se
	 *         recouvrent
	 */
	public static double distance(Rectangle2D r1, Rectangle2D r2)
	{
		// Gap on each axis, 0 when the ranges overlap; e.g. (0,0,10,10) and (13,14,5,5) give dx 3,
		// dy 4 and a distance of 5.
		double dx = Math.max(0, Math.max(r1.getMinX() - r2.getMaxX(), r2.getMinX() - r1.getMaxX()));
		double dy = Math.max(0, Math.max(r1.getMinY() - r2.getMaxY(), r2.getMinY() - r1.getMaxY()));
		return Math.hypot(dx, dy);
	}
}
