package Markov.Res;

import Cvt.Res.Icon.CvtIcon;
import Cvt.Res.Icon.ToolNodeIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;

/**
 * Icon of a Markov state: an ellipse. An available state is filled in green, an unavailable one in
 * red; an immediate state is crossed by a vertical bar (the chain leaves it at once).
 */
public class MToolNodeIcon extends CvtIcon {

	/** Inside of the available states */
	public static final Color AVAILABLE_COLOR = new Color(170, 230, 170);
	/** Inside of the unavailable states */
	public static final Color UNAVAILABLE_COLOR = new Color(255, 170, 170);
	/** Inside of the icon of the tool (state not known yet) */
	public static final Color TOOL_COLOR = new Color(210, 225, 255);

	private final boolean _immediate;

	/**
	 * @param immediate true for the icon of an immediate state
	 * @param w width of the icon
	 * @param h height of the icon
	 */
	public MToolNodeIcon(boolean immediate, int w, int h) {
		this(immediate, w, h, TOOL_COLOR);
	}

	/**
	 * @param immediate true for the icon of an immediate state
	 * @param w width of the icon
	 * @param h height of the icon
	 * @param insideColor the inside colour of the state
	 */
	public MToolNodeIcon(boolean immediate, int w, int h, Color insideColor) {
		super(w, h);
		_immediate = immediate;
		_bgColor = insideColor;
		_color = ToolNodeIcon.OUTLINE_COLOR;
	}

	/**
	 * @return true for the icon of an immediate state
	 */
	public boolean isImmediate() {
		return _immediate;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// A null component counts as enabled, so the icon can be painted without one.
		final boolean enabled = c == null || c.isEnabled();
		// Disabled icons are grey whatever the state colour. A null colour falls back to the tool
		// colour.
		final Color inside = enabled ? (_bgColor != null ? _bgColor : TOOL_COLOR) : new Color(235, 235, 235);
		final Color outline = enabled ? (_color != null ? _color : ToolNodeIcon.OUTLINE_COLOR) : Color.LIGHT_GRAY;
		// Inset by one pixel on each side. A 16x16 icon at (0,0) draws the state in 14x14 from
		// (1,1).
		paintState((Graphics2D) g, x + 1, y + 1, getIconWidth() - 2, getIconHeight() - 2, inside, outline, _immediate);
	}

	/**
	 * Draws a state in the given bounds.
	 */
	public static void paintState(Graphics2D g, double x, double y, double w, double h, Color insideColor, Color outlineColor,
			boolean immediate) {
		ToolNodeIcon.paintIcon(null, g, x, y, w, h, insideColor, outlineColor, false);
		if (immediate) {
			// The colour and stroke are restored, so the caller's Graphics is left as it was.
			final Color oldColor = g.getColor();
			final Stroke oldStroke = g.getStroke();
			g.setColor(outlineColor != null ? outlineColor : ToolNodeIcon.OUTLINE_COLOR);
			g.setStroke(new java.awt.BasicStroke(2f));
			// The bar is at the middle of the width and runs 2 pixels short of the top and bottom
			// bounds.
			g.draw(new Line2D.Double(x + w / 2, y + 2, x + w / 2, y + h - 2));
			g.setStroke(oldStroke);
			g.setColor(oldColor);
		}
	}
}
