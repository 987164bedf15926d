package Cvt.Res.Icon;

import Cvt.ApplFrame;
import Cvt.Util.Draw.StrokeUtils;

import Util.Graphics.AntiAliasingUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;

/**
 * Icon of a network node: an ellipse filled with the node colour, with a thin outline.
 */
public class ToolNodeIcon extends CvtIcon {

	/** Outline of the nodes */
	public static final Color OUTLINE_COLOR = Color.BLACK;

	/** Inside of the source nodes */
	public static final Color SOURCE_COLOR = new Color(43, 187, 158);

	/** Inside of the target nodes */
	public static final Color TARGET_COLOR = Color.YELLOW;

	/** Inside of the plain nodes, when none is given */
	public static final Color DEFAULT_INSIDE_COLOR = Color.WHITE;

	/** Offset of the inner outline of a repeated node */
	private static final double REPEATED_OFFSET = 3.0;

	public ToolNodeIcon() {
		this(ApplFrame.getIconSize(), ApplFrame.getIconSize());
	}

	public ToolNodeIcon(int w, int h) {
		this(w, h, DEFAULT_INSIDE_COLOR);
	}

	public ToolNodeIcon(int w, int h, Color insideColor) {
		super(w, h);
		// The colours are kept as the icon's own background and colour, which paintIcon reads with
		// their defaults.
		_bgColor = insideColor;
		_color = OUTLINE_COLOR;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		final boolean enabled = c == null || c.isEnabled();
		// A disabled icon uses fixed greys and ignores the colours set on the icon.
		final Color inside = enabled ? getBackgroundColorOrDefault(DEFAULT_INSIDE_COLOR) : new Color(235, 235, 235);
		final Color outline = enabled ? getColorOrDefault(OUTLINE_COLOR) : Color.LIGHT_GRAY;
		// One pixel margin so the outline stays inside the icon.
		paintIcon(c, (Graphics2D) g, x + 1, y + 1, getIconWidth() - 2, getIconHeight() - 2, inside, outline, false);
	}

	/**
	 * Draws a node in the given bounds.
	 * 
	 * @param c the component painted, may be <code>null</code>
	 * @param g the graphics
	 * @param x the left of the node
	 * @param y the top of the node
	 * @param w the width of the node
	 * @param h the height of the node
	 * @param insideColor the inside colour, {@link #DEFAULT_INSIDE_COLOR} if <code>null</code>
	 * @param outlineColor the outline colour, {@link #OUTLINE_COLOR} if <code>null</code>
	 * @param repeated also draws the inner outline of a repeated (referenced) node
	 */
	public static void paintIcon(Component c, Graphics2D g, double x, double y, double w, double h, Color insideColor,
			Color outlineColor, boolean repeated) {
		// This static method draws on the caller's graphics, not a copy, so colour, stroke and
		// anti-aliasing are saved here and put back at the end.
		final Color oldColor = g.getColor();
		final Stroke oldStroke = g.getStroke();
		final Object oldAA = g.getRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING);
		AntiAliasingUtility.setAA(g, true, true);
		final Ellipse2D shape = new Ellipse2D.Double(x, y, w, h);
		g.setColor(insideColor != null ? insideColor : DEFAULT_INSIDE_COLOR);
		g.fill(shape);
		g.setColor(outlineColor != null ? outlineColor : OUTLINE_COLOR);
		g.setStroke(StrokeUtils.BASIC_STROKE_1);
		g.draw(shape);
		// The inner outline needs both sides longer than 6 pixels; otherwise it would have a zero
		// or negative size.
		if (repeated && w > 2 * REPEATED_OFFSET && h > 2 * REPEATED_OFFSET) {
			g.draw(new Ellipse2D.Double(x + REPEATED_OFFSET, y + REPEATED_OFFSET, w - 2 * REPEATED_OFFSET, h - 2 * REPEATED_OFFSET));
		}
		g.setStroke(oldStroke);
		g.setColor(oldColor);
		// When no anti-aliasing hint was set before the call, anti-aliasing stays on after it.
		if (oldAA != null)
			g.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, oldAA);
	}
}
