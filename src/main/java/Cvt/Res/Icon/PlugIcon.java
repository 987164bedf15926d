package Cvt.Res.Icon;

import Cvt.Util.Draw.StrokeUtils;

import Util.Graphics.AntiAliasingUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Icon of an electric plug, used to show that a component misses one of its utilities.
 */
public class PlugIcon extends CvtIcon {

	public PlugIcon() {
		super();
	}

	public PlugIcon(int w, int h) {
		super(w, h);
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		final boolean enabled = c == null || c.isEnabled();
		// The graphics is passed as it is, not copied; drawSymbol restores what it changes.
		drawSymbol((Graphics2D) g, new Rectangle2D.Double(x, y, getIconWidth(), getIconHeight()),
				enabled ? getBackgroundColorOrDefault(Color.RED) : new Color(235, 235, 235),
				enabled ? getColorOrDefault(Color.BLACK) : Color.LIGHT_GRAY);
	}

	/**
	 * Draws a plug in the given bounds: two pins on top of a body, and the cable below.
	 * 
	 * @param g the graphics, its colour and stroke are kept
	 * @param r the bounds of the drawing
	 * @param fillColor the colour of the body, no fill if <code>null</code>
	 * @param outlineColor the colour of the outline, pins and cable, black if <code>null</code>
	 */
	public static void drawSymbol(Graphics2D g, Rectangle2D r, Color fillColor, Color outlineColor) {
		// These are saved because drawSymbol draws on the caller's graphics directly.
		final Color oldColor = g.getColor();
		final Stroke oldStroke = g.getStroke();
		final Object oldAA = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		AntiAliasingUtility.setAA(g, true, true);
		final Color outline = outlineColor != null ? outlineColor : Color.BLACK;
		final double w = r.getWidth();
		final double h = r.getHeight();
		// Pins: the top quarter, body: the next half, cable: the last quarter.
		final double pinH = h * 0.25;
		// The pin width never drops under 1 pixel. A 16x16 icon gives pins 1.92 x 4 centred at a
		// quarter and three quarters of the width, a body from y+4 to y+12 with 4.8 corner arcs,
		// and a cable from y+12 to the bottom edge.
		final double pinW = Math.max(1, w * 0.12);
		final Rectangle2D pin1 = new Rectangle2D.Double(r.getX() + w * 0.25 - pinW / 2, r.getY(), pinW, pinH);
		final Rectangle2D pin2 = new Rectangle2D.Double(r.getX() + w * 0.75 - pinW / 2, r.getY(), pinW, pinH);
		final RoundRectangle2D body = new RoundRectangle2D.Double(r.getX(), r.getY() + pinH, w, h * 0.5, w * 0.3, w * 0.3);
		final GeneralPath cable = new GeneralPath();
		cable.moveTo(r.getCenterX(), r.getY() + pinH + h * 0.5);
		// The cable bends from the body's bottom centre and ends on the bottom edge at 90% of the
		// width.
		cable.quadTo(r.getCenterX(), r.getMaxY(), r.getX() + w * 0.9, r.getMaxY());
		g.setColor(outline);
		g.fill(pin1);
		g.fill(pin2);
		// The pins are filled before the body, whose fill can cover their lower edge.
		if (fillColor != null) {
			g.setColor(fillColor);
			g.fill(body);
		}
		// The outline is drawn last so the body fill does not hide it.
		g.setColor(outline);
		g.setStroke(StrokeUtils.BASIC_STROKE_1);
		g.draw(body);
		g.setStroke(StrokeUtils.BASIC_STROKE_1_5);
		g.draw(cable);
		g.setStroke(oldStroke);
		g.setColor(oldColor);
		// A null hint is not written back, so antialiasing stays on in that case.
		if (oldAA != null)
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAA);
	}
}
