package Cvt.Res.Icon;

import Cvt.Util.Draw.StrokeUtils;

import Util.Graphics.AntiAliasingUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Icon of a repeated place (a shortcut of a Petri net place): a tag pointing right, with a small
 * place (circle) on its left, marked when the place holds tokens.
 */
public class RepeatedPlaceIcon extends CvtIcon {

	/** Outline of the tag when none is given */
	public static final Color DEFAULT_OUTLINE_COLOR = Color.BLACK;

	/** Inside of the tag when none is given */
	public static final Color DEFAULT_BACKGROUND_COLOR = Color.WHITE;

	/**
	 * Marked icons always show a single token, because paintIcon passes 0 tokens.
	 */
	private final boolean _marked;

	public RepeatedPlaceIcon(boolean marked, int w, int h) {
		super(w, h);
		_marked = marked;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		final boolean enabled = c == null || c.isEnabled();
		// The tag is half as high as it is wide, centred vertically.
		final double h = Math.min(getIconHeight(), getIconWidth() / 2.0);
		// Null colours are left for drawSymbol to replace with its defaults.
		drawSymbol((Graphics2D) g, new Rectangle2D.Double(x, y + (getIconHeight() - h) / 2.0, getIconWidth(), h), _marked,
				enabled ? getBackgroundColor() : new Color(235, 235, 235), 0, enabled ? getColor() : Color.LIGHT_GRAY);
	}

	/**
	 * Draws a repeated place in the given bounds.
	 * 
	 * @param g the graphics, its colour and stroke are kept
	 * @param r the bounds of the tag
	 * @param marked the place holds tokens: its circle is marked
	 * @param backgroundColor the inside of the tag, {@link #DEFAULT_BACKGROUND_COLOR} if
	 *          <code>null</code>
	 * @param nbTokens number of tokens written in the circle when above 1; 0 or 1 draws a single
	 *          token when marked
	 * @param outlineColor the outline, {@link #DEFAULT_OUTLINE_COLOR} if <code>null</code>
	 */
	public static void drawSymbol(Graphics2D g, Rectangle2D r, boolean marked, Color backgroundColor, int nbTokens,
			Color outlineColor) {
		// These are saved because drawSymbol draws on the caller's graphics directly.
		final Color oldColor = g.getColor();
		final Stroke oldStroke = g.getStroke();
		final Font oldFont = g.getFont();
		final Object oldAA = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		AntiAliasingUtility.setAA(g, true, true);
		final Color outline = outlineColor != null ? outlineColor : DEFAULT_OUTLINE_COLOR;
		final double w = r.getWidth();
		final double h = r.getHeight();
		// Tag: a rectangle whose right side is a point, the point takes a third of the height.
		final double point = Math.min(w / 3.0, h / 2.0);
		final GeneralPath tag = new GeneralPath();
		tag.moveTo(r.getX(), r.getY());
		tag.lineTo(r.getMaxX() - point, r.getY());
		tag.lineTo(r.getMaxX(), r.getCenterY());
		tag.lineTo(r.getMaxX() - point, r.getMaxY());
		tag.lineTo(r.getX(), r.getMaxY());
		tag.closePath();
		g.setColor(backgroundColor != null ? backgroundColor : DEFAULT_BACKGROUND_COLOR);
		g.fill(tag);
		g.setColor(outline);
		g.setStroke(StrokeUtils.BASIC_STROKE_1);
		g.draw(tag);
		// Place: a circle on the left of the tag.
		final double d = h * 0.7;
		final Ellipse2D place = new Ellipse2D.Double(r.getX() + (h - d) / 2.0, r.getCenterY() - d / 2.0, d, d);
		g.draw(place);
		if (marked) {
			// Counts of 0 and 1 both fall to the single dot below.
			if (nbTokens > 1) {
				// The digits are 80% of the circle, never under 6 points. The baseline is shifted
				// by half of (ascent - descent) to centre the digits vertically.
				g.setFont(new Font("SansSerif", Font.PLAIN, Math.max(6, (int) (d * 0.8))));
				final String txt = String.valueOf(nbTokens);
				final FontMetrics fm = g.getFontMetrics();
				g.drawString(txt, (float) (place.getCenterX() - fm.stringWidth(txt) / 2.0),
						(float) (place.getCenterY() + (fm.getAscent() - fm.getDescent()) / 2.0));
			} else {
				// The dot is 40% of the circle's diameter, centred in it.
				final double t = d * 0.4;
				g.fill(new Ellipse2D.Double(place.getCenterX() - t / 2.0, place.getCenterY() - t / 2.0, t, t));
			}
		}
		g.setFont(oldFont);
		g.setStroke(oldStroke);
		g.setColor(oldColor);
		// A null hint is not written back, so antialiasing stays on in that case.
		if (oldAA != null)
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAA);
	}
}
