package Markov.Res;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * Icon of the tool drawing several Markov transitions in a row: two curved arrows.
 */
public class MToolTranssIcon extends MToolTransIcon {

	/**
	 * @param w width of the icon
	 * @param h height of the icon
	 * @param lineWidth width of the drawn lines
	 */
	public MToolTranssIcon(int w, int h, double lineWidth) {
		super(w, h, lineWidth);
	}

	@Override
	protected void paintArrows(Graphics2D g, double x, double y, double w, double h) {
		// One arrow is shifted a quarter of the width toward the top left, the other toward the
		// bottom right. Both have a smaller bend than the single arrow.
		final double gap = w * 0.25;
		paintCurvedArrow(g, new Point2D.Double(x + 2, y + h - 3 - gap), new Point2D.Double(x + w - 3 - gap, y + 2), w * 0.15);
		paintCurvedArrow(g, new Point2D.Double(x + 2 + gap, y + h - 3), new Point2D.Double(x + w - 3, y + 2 + gap), w * 0.15);
	}
}
