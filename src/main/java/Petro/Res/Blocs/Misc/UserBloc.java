/*
 * Draws the icon of user and process blocs: a rounded rectangle filled and outlined through the
 * paint configuration, then a line drawing chosen by the Glyph set at construction. The glyph is
 * drawn inside a reduced area with the border color and a stroke that scales with the icon, so all
 * glyphs share one look.
 */
package Petro.Res.Blocs.Misc;

import Cvt.Bloc.ToolBloc;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Util.Draw.ShapePaintConfiguration;

import Util.Graphics.AntiAliasingUtility;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Icon of the Petro blocs defined by the user (generic blocs, generic connectors of Flex) and of
 * the other process blocs: a rounded frame with a small drawing ({@link Glyph}) telling the kind of
 * bloc.
 */
public class UserBloc extends ToolIcon
{
	/** Drawing inside the frame. */
	public enum Glyph
	{
		/** User bloc: a gear. */
		GENERIC,
		/** Process source: a tap on a pipe. */
		SOURCE,
		/** Profiled bloc: a staircase curve. */
		PROFILE,
		/** Piquage: a tee. */
		TAP,
		/** Ramp up: a rising ramp. */
		RAMP,
		/** Tank: a cylinder. */
		TANK,
		/** Flare: a flame. */
		FLAME,
		/** Statistics bloc: bars. */
		STAT,
		/** Timer: a clock. */
		CLOCK,
		/** User resource: a hexagon. */
		RESOURCE
	}

	/** Configuration of the icons out of the page. */
	private static final ShapePaintConfiguration ICON_CFG = new ShapePaintConfiguration(Color.BLACK, new Color(200, 220, 240), 0, 1,
			true, ShapePaintConfiguration.ShapeEnum.RECTANGLE);

	private final Glyph _glyph;

	public UserBloc()
	{
		this(Glyph.GENERIC);
	}

	public UserBloc(Glyph glyph)
	{
		super();
		// A null glyph falls back to GENERIC, so paintGlyph always has a value to switch on.
		_glyph = glyph == null ? Glyph.GENERIC : glyph;
		_defaultCfg = ICON_CFG;
	}

	public Glyph getGlyph()
	{
		return _glyph;
	}

	@Override
	public Dimension getPreferedSize()
	{
		return new Dimension(ToolBloc.WIDTH, ToolBloc.HEIGHT);
	}

	@Override
	public void paintIcon(Component c, Graphics2D g, int x, int y, ShapePaintConfiguration cfg)
	{
		final Graphics2D g2d = (Graphics2D) g.create();
		try
		{
			AntiAliasingUtility.setAA(g2d, true, true);
			final Rectangle2D r = getDrawBounds(x, y);
			// Corner rounding is a quarter of the smaller side, so a 30×24 area gets 6-pixel arcs.
			final double arc = Math.min(r.getWidth(), r.getHeight()) / 4.0;
			cfg.drawAndFillShape(g2d, new RoundRectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight(), arc, arc), true);
			Color line = cfg.getBorderColor() != null ? cfg.getBorderColor() : Color.BLACK;
			g2d.setColor(line);
			// The stroke set here is also the one every glyph is drawn with.
			g2d.setStroke(new BasicStroke((float) Math.max(1.0, r.getHeight() / 30.0)));
			// The glyph keeps clear of the frame by 22% of the size on each side: a 30-wide area
			// leaves a glyph area 16.8 wide, starting 6.6 in.
			paintGlyph(g2d, shrink(r, 0.22), line);
		}
		finally
		{
			g2d.dispose();
		}
	}

	private static Rectangle2D shrink(Rectangle2D r, double ratio)
	{
		double dx = r.getWidth() * ratio;
		double dy = r.getHeight() * ratio;
		return new Rectangle2D.Double(r.getX() + dx, r.getY() + dy, r.getWidth() - 2 * dx, r.getHeight() - 2 * dy);
	}

	private void paintGlyph(Graphics2D g, Rectangle2D r, Color line)
	{
		final double cx = r.getCenterX();
		final double cy = r.getCenterY();
		// Taking s as the smaller side of the glyph area keeps round glyphs round when the area is
		// not square.
		final double s = Math.min(r.getWidth(), r.getHeight());
		switch (_glyph)
		{
			case GENERIC:
			{
				// Une roue dentée : un cercle et huit dents.
				final double rad = s / 3.0;
				// Teeth go out from the circle every 45 degrees, from one third to one half of s,
				// so they reach the edge of the glyph area.
				for (int i = 0; i < 8; i++)
				{
					double a = i * Math.PI / 4.0;
					g.draw(new Line2D.Double(cx + rad * Math.cos(a), cy + rad * Math.sin(a), cx + rad * 1.5 * Math.cos(a), cy + rad * 1.5 * Math.sin(a)));
				}
				g.draw(new Ellipse2D.Double(cx - rad, cy - rad, 2 * rad, 2 * rad));
				break;
			}
			case SOURCE:
			{
				g.draw(new Line2D.Double(r.getX(), cy, r.getMaxX(), cy));
				g.draw(new Line2D.Double(cx, cy, cx, r.getMaxY()));
				// A crossbar half of s wide closes the lower end of the vertical stroke.
				g.draw(new Line2D.Double(cx - s / 4, r.getMaxY(), cx + s / 4, r.getMaxY()));
				break;
			}
			case PROFILE:
			{
				GeneralPath p = new GeneralPath();
				double w = r.getWidth() / 4.0;
				p.moveTo(r.getX(), r.getMaxY());
				p.lineTo(r.getX(), cy);
				p.lineTo(r.getX() + w, cy);
				p.lineTo(r.getX() + w, r.getY());
				p.lineTo(r.getX() + 2 * w, r.getY());
				p.lineTo(r.getX() + 2 * w, cy + r.getHeight() / 4);
				p.lineTo(r.getX() + 3 * w, cy + r.getHeight() / 4);
				p.lineTo(r.getX() + 3 * w, cy - r.getHeight() / 4);
				p.lineTo(r.getMaxX(), cy - r.getHeight() / 4);
				g.draw(p);
				break;
			}
			case TAP:
			{
				g.draw(new Line2D.Double(r.getX(), cy, r.getMaxX(), cy));
				g.draw(new Line2D.Double(cx, cy, cx, r.getY()));
				g.fill(new Ellipse2D.Double(cx - s / 10, cy - s / 10, s / 5, s / 5));
				break;
			}
			case RAMP:
			{
				GeneralPath p = new GeneralPath();
				p.moveTo(r.getX(), r.getMaxY());
				p.lineTo(r.getX() + r.getWidth() / 3, r.getMaxY());
				p.lineTo(r.getX() + 2 * r.getWidth() / 3, r.getY());
				p.lineTo(r.getMaxX(), r.getY());
				g.draw(p);
				break;
			}
			case TANK:
			{
				double eh = r.getHeight() / 4;
				g.draw(new Ellipse2D.Double(r.getX(), r.getY(), r.getWidth(), eh));
				// The lower half of a bottom ellipse (180 to 360 degrees, left open) and two side
				// lines, starting half an ellipse height inside each end, close the cylinder.
				g.draw(new Arc2D.Double(r.getX(), r.getMaxY() - eh, r.getWidth(), eh, 180, 180, Arc2D.OPEN));
				g.draw(new Line2D.Double(r.getX(), r.getY() + eh / 2, r.getX(), r.getMaxY() - eh / 2));
				g.draw(new Line2D.Double(r.getMaxX(), r.getY() + eh / 2, r.getMaxX(), r.getMaxY() - eh / 2));
				break;
			}
			case FLAME:
			{
				GeneralPath p = new GeneralPath();
				p.moveTo(cx, r.getY());
				p.curveTo(r.getMaxX(), cy, r.getMaxX(), r.getMaxY(), cx, r.getMaxY());
				p.curveTo(r.getX(), r.getMaxY(), r.getX(), cy, cx, r.getY());
				// The flame is filled orange, then the saved line color is restored so that its
				// outline and later drawing keep the border color.
				Color old = g.getColor();
				g.setColor(new Color(255, 140, 0));
				g.fill(p);
				g.setColor(old);
				g.draw(p);
				break;
			}
			case STAT:
			{
				double w = r.getWidth() / 5.0;
				double[] heights = { 0.4, 0.8, 0.6, 1.0 };
				for (int i = 0; i < heights.length; i++)
				{
					double h = r.getHeight() * heights[i];
					// Bars are a fifth of the width and set every 1.25 bar widths, so the fourth
					// bar ends at 4.75 fifths, which is 95% of the width and still inside the
					// area.
					g.draw(new Rectangle2D.Double(r.getX() + i * w * 1.25, r.getMaxY() - h, w, h));
				}
				break;
			}
			case CLOCK:
			{
				double rad = s / 2.0;
				g.draw(new Ellipse2D.Double(cx - rad, cy - rad, 2 * rad, 2 * rad));
				// Two hands start at the center: one points straight up at 0.8 of the radius, one
				// points right at 0.6 of the radius.
				g.draw(new Line2D.Double(cx, cy, cx, cy - rad * 0.8));
				g.draw(new Line2D.Double(cx, cy, cx + rad * 0.6, cy));
				break;
			}
			case RESOURCE:
			default:
			{
				GeneralPath p = new GeneralPath();
				for (int i = 0; i < 6; i++)
				{
					// Vertices start at 30 degrees and step by 60 degrees on a circle of diameter
					// s. Since the y axis points down, the 90 and 270 degree vertices lie straight
					// below and above the center.
					double a = Math.PI / 6 + i * Math.PI / 3;
					double px = cx + s / 2 * Math.cos(a);
					double py = cy + s / 2 * Math.sin(a);
					if (i == 0)
						p.moveTo(px, py);
					else
						p.lineTo(px, py);
				}
				p.closePath();
				g.draw(p);
				break;
			}
		}
	}
}
