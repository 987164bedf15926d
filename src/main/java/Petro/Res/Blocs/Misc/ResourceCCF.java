/*
 * Draws the common cause failure icon: the shared hexagonal resource frame from ResourceTeam,
 * filled pale red by default, with a yellow lightning bolt outlined on top. NEW_CCF_ICON wraps a
 * fresh instance and adds the green plus used on creation buttons.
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
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

/**
 * Icon of the common cause failures: a resource frame holding a lightning bolt.
 */
public class ResourceCCF extends ToolIcon
{
	private static final ShapePaintConfiguration ICON_CFG = new ShapePaintConfiguration(Color.BLACK, new Color(240, 200, 200), 0, 1,
			false, ShapePaintConfiguration.ShapeEnum.POLYGONE);

	/** Icon of the buttons creating a new common cause failure. */
	public static final Icon NEW_CCF_ICON = new ResourceTeam.NewResourceIcon(new ResourceCCF());

	public ResourceCCF()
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
		// Drawing on a copy of the graphics keeps the anti-aliasing, color and stroke changes from
		// reaching the caller; the finally block disposes of the copy.
		final Graphics2D g2d = (Graphics2D) g.create();
		try
		{
			AntiAliasingUtility.setAA(g2d, true, true);
			final Rectangle2D r = getDrawBounds(x, y);
			cfg.drawAndFillShape(g2d, ResourceTeam.resourceFrame(r), true);
			final double cx = r.getCenterX();
			final double top = r.getY() + r.getHeight() / 6.0;
			final double bottom = r.getMaxY() - r.getHeight() / 6.0;
			// The bolt spans the middle two thirds of the height and zigzags across the center.
			// With a 24×24 area, the top point is 4 below the upper edge and the bottom point 4
			// above the lower edge, w is 3, and the two inner corners sit 2 above and below the
			// center line.
			final double w = r.getWidth() / 8.0;
			final GeneralPath bolt = new GeneralPath();
			bolt.moveTo(cx + w / 2, top);
			bolt.lineTo(cx - w, r.getCenterY() + r.getHeight() / 12.0);
			bolt.lineTo(cx, r.getCenterY() + r.getHeight() / 12.0);
			bolt.lineTo(cx - w / 2, bottom);
			bolt.lineTo(cx + w, r.getCenterY() - r.getHeight() / 12.0);
			bolt.lineTo(cx, r.getCenterY() - r.getHeight() / 12.0);
			bolt.closePath();
			g2d.setColor(new Color(230, 180, 0));
			g2d.fill(bolt);
			g2d.setColor(cfg.getBorderColor() != null ? cfg.getBorderColor() : Color.BLACK);
			g2d.setStroke(new BasicStroke(1f));
			g2d.draw(bolt);
		}
		finally
		{
			g2d.dispose();
		}
	}
}
