package Cvt.Bloc;

import Cvt.Res.Icon.ToolIcon;
import Cvt.Util.Draw.ShapePaintConfiguration;

import Util.Graphics.AntiAliasingUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

/**
 * Icône par défaut des blocs : un rectangle. Un bloc nié porte une bulle de négation sur sa
 * sortie (à droite) ; un bloc répété (qui a des renvois) est doublé d'un second rectangle décalé.
 */
public class DefaultBlocIcon extends ToolIcon {

	/** Configuration des icônes hors de la page : contour noir, fond brun des blocs */
	private static final ShapePaintConfiguration ICON_CFG = new ShapePaintConfiguration(Color.BLACK, ToolBloc.__ColorBackNorm, 0,
			1, false, ShapePaintConfiguration.ShapeEnum.RECTANGLE);

	/** Bloc nié */
	private boolean _negation = false;

	/** Bloc répété */
	private boolean _withRepetedBloc = false;

	public DefaultBlocIcon() {
		super();
		_defaultCfg = ICON_CFG;
	}

	public void setNegation(boolean negation) {
		_negation = negation;
	}

	public boolean isNegation() {
		return _negation;
	}

	public void setWithRepetedBloc(boolean withRepetedBloc) {
		_withRepetedBloc = withRepetedBloc;
	}

	public boolean isWithRepetedBloc() {
		return _withRepetedBloc;
	}

	@Override
	public Dimension getPreferedSize() {
		return new Dimension(ToolBloc.WIDTH, ToolBloc.HEIGHT);
	}

	/**
	 * Diamètre de la bulle de négation pour une hauteur de bloc donnée.
	 */
	private static double getBubbleSize(Rectangle2D r) {
		// A 60 x 40 bloc gives min(13.3, 12) = 12. The diameter is never below 3.
		return Math.max(3, Math.min(r.getHeight() / 3.0, r.getWidth() / 5.0));
	}

	@Override
	public void paintIcon(Component c, Graphics2D g, int x, int y, ShapePaintConfiguration cfg) {
		final Graphics2D g2d = (Graphics2D) g.create();
		try {
			AntiAliasingUtility.setAA(g2d, true, true);
			final Rectangle2D r = getDrawBounds(x, y);
			// The bubble width is 0 without negation, so the body then takes the full width.
			final double bubble = _negation ? getBubbleSize(r) : 0;
			// The body leaves room on its right for the negation bubble, so the bubble ends on the
			// link source point.
			final Rectangle2D body = new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth() - bubble, r.getHeight());
			if (_withRepetedBloc) {
				// The repetition is a second frame shifted down-right behind the bloc.
				final double off = Math.max(2, r.getHeight() / 12.0);
				// The back frame is drawn first so the front frame covers it. Each frame is off
				// narrower and shorter so both stay inside the body.
				cfg.drawAndFillRectangle(g2d, body.getX() + off, body.getY() + off, body.getWidth() - off, body.getHeight() - off, true);
				cfg.drawAndFillRectangle(g2d, body.getX(), body.getY(), body.getWidth() - off, body.getHeight() - off, true);
			} else {
				cfg.drawAndFillRectangle(g2d, body.getX(), body.getY(), body.getWidth(), body.getHeight(), true);
			}
			if (_negation) {
				// The bubble starts where the body ends and is centred vertically, so it ends on
				// the right edge of r.
				final Ellipse2D circle = new Ellipse2D.Double(body.getMaxX(), r.getCenterY() - bubble / 2.0, bubble, bubble);
				// A clone, so the white fill and black border do not change the caller's
				// configuration.
				final ShapePaintConfiguration bubbleCfg = cfg.clone();
				bubbleCfg.setBackgroundColor(Color.WHITE);
				if (bubbleCfg.getBorderColor() == null)
					bubbleCfg.setBorderColor(Color.BLACK);
				bubbleCfg.drawAndFillShape(g2d, circle, true);
			}
		} finally {
			g2d.dispose();
		}
	}
}
