/*
 * Draws the spare parts stock icon: the shared resource frame, filled beige by default, holding a
 * pile of five boxes outlined in the border color. NEW_SPARE_ICON wraps a fresh instance for
 * creation buttons.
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
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

/**
 * Icon of the stocks of spare parts: a resource frame holding a pile of boxes.
 */
public class ResourceSpare extends ToolIcon
{

	private static final ShapePaintConfiguration ICON_CFG = new ShapePaintConfiguration(Color.BLACK, new Color(220, 210, 170), 0, 1,
			false, ShapePaintConfiguration.ShapeEnum.POLYGONE);

	/** Icon of the buttons creating a new stock of spare parts. */
	public static final Icon NEW_SPARE_ICON = new ResourceTeam.NewResourceIcon(new ResourceSpare());

	public ResourceSpare()
	{
		super();
		_defaultCfg = ICON_CFG;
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
			cfg.drawAndFillShape(g2d, ResourceTeam.resourceFrame(r), true);
			g2d.setColor(cfg.getBorderColor() != null ? cfg.getBorderColor() : Color.BLACK);
			// The stroke grows with the icon, at one thirtieth of its height but never under 1
			// pixel.
			g2d.setStroke(new BasicStroke((float) Math.max(1.0, r.getHeight() / 30.0)));
			final double w = r.getWidth() / 6.0;
			final double h = r.getHeight() / 5.0;
			// Each box is a sixth of the width by a fifth of the height, and the pile rests a
			// fifth of the height above the bottom. With a 30×30 area, boxes are 5×6, the lower
			// row spans 7.5 left to 7.5 right of center, and the 10-wide upper row sits centered
			// on it.
			final double bottom = r.getMaxY() - r.getHeight() / 5.0;
			// Trois caisses en bas, deux au-dessus.
			for (int i = 0; i < 3; i++)
				g2d.draw(new Rectangle2D.Double(r.getCenterX() - 1.5 * w + i * w, bottom - h, w, h));
			for (int i = 0; i < 2; i++)
				g2d.draw(new Rectangle2D.Double(r.getCenterX() - w + i * w, bottom - 2 * h, w, h));
		}
		finally
		{
			g2d.dispose();
		}
	}
}
