package Bool.Ihm;

import Cvt.Res.Icon.CvtIcon;

import Util.Bean.CvtColor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Icon of the common cause failures: one cause (a point at the top) linked to the several events it
 * fails together (three circles at the bottom), on a rounded square of the colour of the CCF. The
 * symbol is also drawn beside the graphics of the members of a CCF
 * ({@link #drawSymbol(Graphics2D, Rectangle2D, CvtColor, Color)}).
 */
public class CCFIcon extends CvtIcon
{
	/** Colour of the icon of the menus and tables. */
	public static final Color DEFAULT_COLOR = Color.YELLOW;

	/**
	 * @param w width
	 * @param h height
	 */
	public CCFIcon(final int w, final int h)
	{
		super(w, h);
		_bgColor = DEFAULT_COLOR;
		_color = Color.BLACK;
	}

	@Override
	public void paintIcon(final Component c, final Graphics g, final int x, final int y)
	{
		// A null component counts as enabled, so the icon can be painted with no component to ask.
		final boolean enabled = c == null || c.isEnabled();
		// A disabled component gets a light grey inside and light grey lines, whatever colours
		// were set.
		final Color inside = enabled ? (_bgColor == null ? DEFAULT_COLOR : _bgColor) : new Color(235, 235, 235);
		final Color outline = enabled ? (_color == null ? Color.BLACK : _color) : Color.LIGHT_GRAY;
		// The symbol is inset by one pixel on each side: a 16 x 16 icon at (x, y) draws a 14 x 14
		// symbol at (x + 1, y + 1).
		drawSymbol((Graphics2D) g, new Rectangle2D.Double(x + 1, y + 1, getIconWidth() - 2, getIconHeight() - 2),
				inside, outline);
	}

	/**
	 * Draws the symbol of a CCF.
	 * @param g the graphics
	 * @param rect the bounds of the symbol
	 * @param color the colour of the CCF (inside), yellow when null
	 * @param outline the colour of the lines
	 */
	public static void drawSymbol(final Graphics2D g, final Rectangle2D rect, final CvtColor color, final Color outline)
	{
		// The cast selects the private Color overload; without it the call resolves to this same
		// method and never returns. A null colour stays null and is drawn yellow.
		drawSymbol(g, rect, (Color) color, outline);
	}

	private static void drawSymbol(final Graphics2D g, final Rectangle2D rect, final Color color, final Color outline)
	{
		final Color oldColor = g.getColor();
		final Stroke oldStroke = g.getStroke();
		// The colour, stroke and antialiasing hint of the caller are saved here and restored in
		// the finally block, even when drawing throws.
		final Object oldAA = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		try
		{
			final double x = rect.getX();
			final double y = rect.getY();
			final double w = rect.getWidth();
			final double h = rect.getHeight();
			// The corners are rounded by a third of the smaller side: 14 x 14 gives an arc of
			// about 4.67.
			final double arc = Math.min(w, h) / 3.0;
			final RoundRectangle2D back = new RoundRectangle2D.Double(x, y, w, h, arc, arc);
			g.setColor(color == null ? DEFAULT_COLOR : color);
			g.fill(back);
			final Color lines = outline == null ? Color.BLACK : outline;
			g.setColor(lines);
			// The line width is a sixteenth of the smaller side, at least 1: 14 x 14 gives 1, 32 x
			// 32 gives 2.
			g.setStroke(new BasicStroke((float) Math.max(1.0, Math.min(w, h) / 16.0)));
			g.draw(back);

			// the cause
			final double causeX = x + w / 2.0;
			final double causeY = y + h * 0.25;
			// The circles have a radius of a tenth of the smaller side, at least 1: 14 x 14 gives
			// 1.4.
			final double r = Math.max(1.0, Math.min(w, h) / 10.0);
			// the events failed together
			final double evtY = y + h * 0.72;
			final double[] evtX = { x + w * 0.25, x + w * 0.5, x + w * 0.75 };
			for (final double ex : evtX)
				g.draw(new Line2D.Double(causeX, causeY, ex, evtY - r));
			g.fill(new Ellipse2D.Double(causeX - r, causeY - r, 2 * r, 2 * r));
			for (final double ex : evtX)
			{
				final Ellipse2D evt = new Ellipse2D.Double(ex - r, evtY - r, 2 * r, 2 * r);
				// The events are filled white, then outlined, so they stand out from the coloured
				// background.
				g.setColor(Color.WHITE);
				g.fill(evt);
				g.setColor(lines);
				g.draw(evt);
			}
		}
		finally
		{
			g.setColor(oldColor);
			g.setStroke(oldStroke);
			// A null hint is not written back, so the hint then stays on.
			if (oldAA != null)
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAA);
		}
	}
}
