package Cvt.Bloc;

import Cvt.Res.Icon.ToolIcon;
import Cvt.Util.Draw.ShapePaintConfiguration;

import Util.Graphics.AntiAliasingUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Icône des blocs ressource (à la fois source et cible) : un hexagone allongé.
 */
public class ResourceIcon extends ToolIcon {

	/** Configuration des icônes hors de la page */
	private static final ShapePaintConfiguration ICON_CFG = new ShapePaintConfiguration(Color.BLACK, new Color(190, 200, 240), 0, 1,
			false, ShapePaintConfiguration.ShapeEnum.POLYGONE);

	public ResourceIcon() {
		super();
		_defaultCfg = ICON_CFG;
	}

	@Override
	public Dimension getPreferedSize() {
		return new Dimension(ToolBloc.WIDTH, ToolBloc.HEIGHT);
	}

	@Override
	public void paintIcon(Component c, Graphics2D g, int x, int y, ShapePaintConfiguration cfg) {
		final Graphics2D g2d = (Graphics2D) g.create();
		try {
			AntiAliasingUtility.setAA(g2d, true, true);
			final Rectangle2D r = getDrawBounds(x, y);
			// The points take a fifth of the width on each side.
			final double point = r.getWidth() / 5.0;
			final GeneralPath p = new GeneralPath();
			// Traced clockwise from the left end of the top edge.
			p.moveTo(r.getX() + point, r.getY());
			p.lineTo(r.getMaxX() - point, r.getY());
			p.lineTo(r.getMaxX(), r.getCenterY());
			p.lineTo(r.getMaxX() - point, r.getMaxY());
			p.lineTo(r.getX() + point, r.getMaxY());
			p.lineTo(r.getX(), r.getCenterY());
			p.closePath();
			cfg.drawAndFillShape(g2d, p, true);
		} finally {
			g2d.dispose();
		}
	}
}
