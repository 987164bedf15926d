package Cvt.Res.Icon;

import Cvt.Util.Draw.ShapePaintConfiguration;
import Cvt.Util.Draw.StrokeUtils;

import Util.Graphics.AntiAliasingUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Icon of the repeated node (shortcut) tool: a node, and a dashed line to its repetition drawn with
 * a double outline.
 */
public class NodeAndRepeatedNodeIcon extends ToolIcon {

	/** Inside colour of the two nodes when the configuration has no background */
	private static final Color INSIDE_COLOR = new Color(196, 225, 255);

	public NodeAndRepeatedNodeIcon() {
		super();
	}

	@Override
	public Dimension getPreferedSize() {
		return new Dimension(40, 30);
	}

	@Override
	public void paintIcon(Component c, Graphics2D g, int x, int y, ShapePaintConfiguration cfg) {
		final Graphics2D g2d = (Graphics2D) g.create();
		try {
			AntiAliasingUtility.setAA(g2d, true, true);
			final Rectangle2D r = getDrawBounds(x, y);
			// For the 40x30 bloc: d = min(22, 21) = 21. The two circles sit in opposite corners of
			// the bounds.
			final double d = Math.min(r.getWidth() * 0.55, r.getHeight() * 0.7);
			final Ellipse2D node = new Ellipse2D.Double(r.getX(), r.getY(), d, d);
			final Ellipse2D repeated = new Ellipse2D.Double(r.getMaxX() - d, r.getMaxY() - d, d, d);
			// The configuration is copied so that filling in the default colours does not change
			// the caller's.
			final ShapePaintConfiguration shape = cfg.clone();
			if (shape.getBackgroundColor() == null)
				shape.setBackgroundColor(INSIDE_COLOR);
			if (shape.getBorderColor() == null)
				shape.setBorderColor(Color.BLACK);
			// Dashed line between the two centres, drawn first so the nodes cover its ends.
			g2d.setColor(shape.getBorderColor());
			g2d.setStroke(StrokeUtils.getStroke(2, 1));
			g2d.draw(new Line2D.Double(node.getCenterX(), node.getCenterY(), repeated.getCenterX(), repeated.getCenterY()));
			shape.drawAndFillShape(g2d, node, true);
			shape.drawAndFillShape(g2d, repeated, true);
			// Inner outline of the repetition
			final double inset = Math.max(1.5, d / 6.0);
			// Drawn after the outer circle so the inner outline shows on top of its fill.
			shape.drawAndFillShape(g2d, new Ellipse2D.Double(repeated.getX() + inset, repeated.getY() + inset, d - 2 * inset,
					d - 2 * inset), false);
		} finally {
			g2d.dispose();
		}
	}
}
