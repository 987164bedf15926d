package Cvt.Bloc;

import Cvt.Res.Icon.CvtIcon;
import Cvt.Util.Draw.ShapePaintConfiguration;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

/**
 * Icône des raccourcis de connecteurs (connecteurs identiques) : un cercle doublé d'un second
 * cercle intérieur, avec le numéro du raccourci au centre.
 */
public class ConnectorShortcutIcon extends ConnectorIcon {

	public ConnectorShortcutIcon(int draw) {
		super(draw);
	}

	/**
	 * Crée la forme d'un raccourci dans le rectangle donné : le cercle extérieur, qui occupe tout le
	 * rectangle.
	 * 
	 * @param r les limites de la forme
	 * @param draw le type de dessin
	 * @return la forme
	 */
	public static Shape createShape(Rectangle2D r, int draw) {
		// Static methods are hidden, not overridden. The createIconShape and drawIconShape
		// overrides below are what route icons here instead of to the parent's methods.
		return new Ellipse2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
	}

	/**
	 * Dessine la forme d'un raccourci : le cercle, son cercle intérieur et le texte centré.
	 * 
	 * @param g le graphique
	 * @param shape la forme créée par {@link #createShape(Rectangle2D, int)}
	 * @param drawType le type de dessin
	 * @param insideTxt le texte centré dans la forme (peut être vide)
	 * @param fontSize la taille de la police du texte
	 * @param txtColor la couleur du texte
	 * @param cfg la configuration de la forme
	 */
	public static void drawConnectorShape(Graphics2D g, Shape shape, int drawType, String insideTxt, int fontSize, Color txtColor,
			ShapePaintConfiguration cfg) {
		final Color oldColor = g.getColor();
		cfg.drawAndFillShape(g, shape, true);
		final Rectangle2D r = shape.getBounds2D();
		// The inner circle is inset by a sixth of the size, at least one pixel.
		final double inset = Math.max(1.0, Math.min(r.getWidth(), r.getHeight()) / 6.0);
		// The inner circle is skipped when it would have no size, as for a 2 x 2 shape with an
		// inset of 1.
		if (r.getWidth() > 2 * inset && r.getHeight() > 2 * inset) {
			cfg.drawAndFillShape(g, new Ellipse2D.Double(r.getX() + inset, r.getY() + inset, r.getWidth() - 2 * inset, r.getHeight()
					- 2 * inset), false);
		}
		if (insideTxt != null && insideTxt.length() > 0) {
			CvtIcon.drawInsideTxt(g, shape, insideTxt, Math.max(1, fontSize), txtColor != null ? txtColor : Color.BLACK, 0);
		}
		g.setColor(oldColor);
	}

	/**
	 * Needed so paintIcon uses this class's static createShape, not ConnectorIcon's.
	 */
	@Override
	protected Shape createIconShape(Rectangle2D r) {
		return createShape(r, _draw);
	}

	/**
	 * Needed so the inner circle is drawn; the parent would call its own static method.
	 */
	@Override
	protected void drawIconShape(Graphics2D g, Shape shape, String txt, int fontSize, Color txtColor, ShapePaintConfiguration cfg) {
		drawConnectorShape(g, shape, _draw, txt, fontSize, txtColor, cfg);
	}

	@Override
	protected boolean isSmallInIcon() {
		// A shortcut always fills the whole square, whatever the type.
		return false;
	}

	@Override
	protected String getIconInsideText() {
		// No "k/n" text, even for type 4.
		return "";
	}
}
