/*
 * Paints a small rectangle and a circle inside a dashed square frame, in a square icon whose size
 * is set at construction. When the component is disabled, the shapes are left unfilled and the
 * outlines turn light grey. Drawing happens on a copy of the graphics, which is disposed at the
 * end.
 */
package Cvt.Res.Icon;

import Cvt.Util.Draw.StrokeUtils;

import Util.Graphics.AntiAliasingUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

/**
 * Icon of the group tool: two shapes surrounded by a dashed frame.
 */
public class ToolGroupIcon extends CvtIcon {

	public ToolGroupIcon(int size) {
		super(size, size);
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		final Graphics2D g2d = (Graphics2D) g.create();
		try {
			AntiAliasingUtility.setAA(g2d, true, true);
			final boolean enabled = c == null || c.isEnabled();
			final Color fore = enabled ? getColorOrDefault(Color.BLACK) : Color.LIGHT_GRAY;
			final double w = getIconWidth();
			final double h = getIconHeight();
			// Inner shapes: a rectangle top-left and a circle bottom-right.
			final Rectangle2D rect = new Rectangle2D.Double(x + w * 0.18, y + h * 0.18, w * 0.36, h * 0.30);
			final Ellipse2D circle = new Ellipse2D.Double(x + w * 0.48, y + h * 0.46, w * 0.34, h * 0.34);
			// A disabled icon gets outlines only, with no fill.
			if (enabled) {
				g2d.setColor(getBackgroundColorOrDefault(new Color(255, 255, 210)));
				g2d.fill(rect);
				g2d.fill(circle);
			}
			g2d.setColor(fore);
			g2d.setStroke(StrokeUtils.BASIC_STROKE_1);
			g2d.draw(rect);
			g2d.draw(circle);
			// Dashed frame of the group
			g2d.setStroke(StrokeUtils.getStroke(1, 1));
			// With size 24 the frame spans 1 to 22, one pixel inside the left and top edges and
			// two inside the right and bottom ones, so its stroke is not clipped.
			g2d.draw(new Rectangle2D.Double(x + 1, y + 1, w - 3, h - 3));
		} finally {
			g2d.dispose();
		}
	}
}
