/*
 * Draws the repair team icon and holds two helpers shared by the other resource icons of this
 * package: the elongated hexagon frame, and NewResourceIcon, which overlays a plus sign for
 * creation buttons. The frame is filled and outlined through the paint configuration, then two
 * people are outlined in the border color.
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
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

/**
 * Icon of the repair teams: a resource frame (elongated hexagon) holding two people.
 */
public class ResourceTeam extends ToolIcon
{

	private static final ShapePaintConfiguration ICON_CFG = new ShapePaintConfiguration(Color.BLACK, new Color(190, 200, 240), 0, 1,
			false, ShapePaintConfiguration.ShapeEnum.POLYGONE);

	/** Icon of the buttons creating a new repair team. */
	public static final Icon NEW_TEAM_ICON = new NewResourceIcon(new ResourceTeam());

	public ResourceTeam()
	{
		super();
		_defaultCfg = ICON_CFG;
	}

	@Override
	public Dimension getPreferedSize()
	{
		return new Dimension(ToolBloc.WIDTH, ToolBloc.HEIGHT);
	}

	/** The frame of the resources: an elongated hexagon. */
	static GeneralPath resourceFrame(Rectangle2D r)
	{
		// Each end comes to a point inset by a fifth of the width. For a 30-wide area, the top and
		// bottom edges run from 6 to 24, and the side points sit at mid-height on the left and
		// right edges.
		final double point = r.getWidth() / 5.0;
		final GeneralPath p = new GeneralPath();
		p.moveTo(r.getX() + point, r.getY());
		p.lineTo(r.getMaxX() - point, r.getY());
		p.lineTo(r.getMaxX(), r.getCenterY());
		p.lineTo(r.getMaxX() - point, r.getMaxY());
		p.lineTo(r.getX() + point, r.getMaxY());
		p.lineTo(r.getX(), r.getCenterY());
		p.closePath();
		return p;
	}

	@Override
	public void paintIcon(Component c, Graphics2D g, int x, int y, ShapePaintConfiguration cfg)
	{
		final Graphics2D g2d = (Graphics2D) g.create();
		try
		{
			AntiAliasingUtility.setAA(g2d, true, true);
			final Rectangle2D r = getDrawBounds(x, y);
			cfg.drawAndFillShape(g2d, resourceFrame(r), true);
			g2d.setColor(cfg.getBorderColor() != null ? cfg.getBorderColor() : Color.BLACK);
			g2d.setStroke(new BasicStroke((float) Math.max(1.0, r.getHeight() / 30.0)));
			final double head = r.getHeight() / 6.0;
			for (int i = 0; i < 2; i++)
			{
				// The two people stand an eighth of the width left and right of center. Each head
				// is a circle a sixth of the height across, placed a quarter of the height below
				// the top. The shoulders are a curve from one head width left to one head width
				// right, ending a fifth of the height above the bottom.
				double px = r.getCenterX() + (i == 0 ? -1 : 1) * r.getWidth() / 8.0;
				double top = r.getY() + r.getHeight() / 4.0;
				g2d.draw(new Ellipse2D.Double(px - head / 2, top, head, head));
				GeneralPath body = new GeneralPath();
				body.moveTo(px - head, r.getMaxY() - r.getHeight() / 5.0);
				body.quadTo(px, top + head * 0.6, px + head, r.getMaxY() - r.getHeight() / 5.0);
				g2d.draw(body);
			}
		}
		finally
		{
			g2d.dispose();
		}
	}

	/**
	 * Icon of the buttons creating a new resource: the icon of the resource, of the size of the
	 * buttons, with a green "+" in its lower right corner.
	 */
	public static class NewResourceIcon implements Icon
	{
		private final ToolIcon _icon;

		public NewResourceIcon(ToolIcon icon)
		{
			// Configuring the wrapped icon for button size changes that icon, so each creation
			// icon wraps its own new instance.
			_icon = icon;
			_icon.configure(ToolIcon.IconConfiguration.BUTTON);
		}

		@Override
		public int getIconWidth()
		{
			return _icon.getIconWidth();
		}

		@Override
		public int getIconHeight()
		{
			return _icon.getIconHeight();
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			_icon.paintIcon(c, g, x, y);
			final Graphics2D g2d = (Graphics2D) g.create();
			try
			{
				AntiAliasingUtility.setAA(g2d, true, true);
				// The plus covers half the icon width, at least 5 pixels, with arms a quarter of
				// that, at least 2. A 16-pixel icon gives an 8-pixel plus with 2-pixel arms in its
				// lower right corner.
				final int size = Math.max(5, getIconWidth() / 2);
				final int px = x + getIconWidth() - size;
				final int py = y + getIconHeight() - size;
				final int thick = Math.max(2, size / 4);
				final boolean enabled = c == null || c.isEnabled();
				// A white cross, one pixel larger on every side, is filled first so the plus
				// stands out over the icon. The plus turns grey when the component is disabled; a
				// null component counts as enabled.
				g2d.setColor(Color.WHITE);
				g2d.fillRect(px + (size - thick) / 2 - 1, py - 1, thick + 2, size + 2);
				g2d.fillRect(px - 1, py + (size - thick) / 2 - 1, size + 2, thick + 2);
				g2d.setColor(enabled ? new Color(0, 150, 0) : Color.GRAY);
				g2d.fillRect(px + (size - thick) / 2, py, thick, size);
				g2d.fillRect(px, py + (size - thick) / 2, size, thick);
			}
			finally
			{
				g2d.dispose();
			}
		}
	}
}
