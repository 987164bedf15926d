package Cvt.Bloc;

import Cvt.Res.Icon.CvtIcon;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Util.Draw.ShapePaintConfiguration;

import Util.Graphics.AntiAliasingUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

/**
 * Icône des connecteurs : un cercle, petit pour un connecteur simple (type 3), grand avec le
 * texte « k/n » pour un connecteur k sur n (type 4).
 */
public class ConnectorIcon extends ToolIcon {

	/** Configuration par défaut : contour noir, fond blanc */
	public static final ShapePaintConfiguration DEFAULT_CFG = new ShapePaintConfiguration(Color.BLACK, Color.WHITE, 0, 1, false,
			ShapePaintConfiguration.ShapeEnum.ELIPSE);

	/** Type de dessin (voir {@link ToolConnect#getDraw()}) */
	protected final int _draw;

	/** Texte écrit sous l'icône (peut être vide) */
	protected String _textUnder = "";

	/**
	 * Type 4 is the k/n connector. Any other value is drawn as a simple connector.
	 */
	public ConnectorIcon(int draw) {
		super();
		_draw = draw;
		_defaultCfg = DEFAULT_CFG;
	}

	public int getDraw() {
		return _draw;
	}

	@Override
	public ConnectorIcon configure(IconConfiguration cfg) {
		super.configure(cfg);
		return this;
	}

	@Override
	public ConnectorIcon setDefaultCfg(ShapePaintConfiguration cfg) {
		super.setDefaultCfg(cfg);
		return this;
	}

	/**
	 * Texte écrit sous le connecteur dans l'icône (par exemple le type de connecteur).
	 * 
	 * @return cette icône
	 */
	public ConnectorIcon setTextUnder(String txt) {
		// Null is stored as an empty string, so the length checks in paintIcon never meet null.
		_textUnder = txt != null ? txt : "";
		return this;
	}

	public String getTextUnder() {
		return _textUnder;
	}

	/**
	 * Taille naturelle du connecteur sur la page.
	 */
	@Override
	public Dimension getPreferedSize() {
		// Only type 4 gets the big size; every other value gets the small one.
		if (_draw == 4)
			return new Dimension(ToolConnect.BIG_SIZE, ToolConnect.BIG_SIZE);
		return new Dimension(ToolConnect.SMALL_SIZE, ToolConnect.SMALL_SIZE);
	}

	/**
	 * Crée la forme d'un connecteur dans le rectangle donné : un cercle (ou une ellipse) qui
	 * occupe tout le rectangle.
	 * 
	 * @param r les limites de la forme
	 * @param draw le type de dessin
	 * @return la forme
	 */
	public static Shape createShape(Rectangle2D r, int draw) {
		// The type is not used: both types are a circle filling r. This static method is hidden,
		// not overridden, in subclasses.
		return new Ellipse2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
	}

	/**
	 * Dessine la forme d'un connecteur avec son texte intérieur.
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
		if (insideTxt != null && insideTxt.length() > 0) {
			// The font size is at least 1, and a null colour falls back to black.
			CvtIcon.drawInsideTxt(g, shape, insideTxt, Math.max(1, fontSize), txtColor != null ? txtColor : Color.BLACK, 0);
		}
		// Restores the caller's colour, which the fill and the text drawing may change.
		g.setColor(oldColor);
	}

	/**
	 * Forme de cette icône dans les limites données.
	 */
	protected Shape createIconShape(Rectangle2D r) {
		return createShape(r, _draw);
	}

	/**
	 * Dessin de la forme de cette icône.
	 */
	protected void drawIconShape(Graphics2D g, Shape shape, String txt, int fontSize, Color txtColor, ShapePaintConfiguration cfg) {
		drawConnectorShape(g, shape, _draw, txt, fontSize, txtColor, cfg);
	}

	/**
	 * Texte intérieur de l'icône : « k/n » pour un connecteur k sur n.
	 */
	protected String getIconInsideText() {
		return _draw == 4 ? "k/n" : "";
	}

	/**
	 * Vrai si, dans les petites icônes, le connecteur est dessiné plus petit que l'icône (cas du
	 * connecteur simple).
	 */
	protected boolean isSmallInIcon() {
		return _draw != 4;
	}

	@Override
	public void paintIcon(Component c, Graphics2D g, int x, int y, ShapePaintConfiguration cfg) {
		// Works on a copy disposed in finally, so the antialiasing and font changes do not reach
		// the caller's graphics.
		final Graphics2D g2d = (Graphics2D) g.create();
		try {
			AntiAliasingUtility.setAA(g2d, true, true);
			Rectangle2D r = new Rectangle2D.Double(x, y, _w, _h);
			// On the page (TOOLGRAPH) the connector fills the whole icon bounds.
			if (_iconConfiguration != IconConfiguration.TOOLGRAPH) {
				// Small icons: a centred square, with room for the text under it if any.
				final double under = _textUnder.length() > 0 ? _h * 0.4 : 0;
				// For a 20 x 20 icon with text under it: under = 8 and side = min(20, 12) - 2 =
				// 10, placed at (x + 5, y + 1). The side is never below 2.
				final double side = Math.max(2, Math.min(_w, _h - under) - 2);
				r = new Rectangle2D.Double(x + (_w - side) / 2.0, y + (_h - under - side) / 2.0, side, side);
				// A small connector is drawn smaller than a k/n one in the same icon size.
				if (isSmallInIcon() && _textUnder.length() == 0) {
					// The simple connector takes 60% of the square, so a side of 10 gives a circle
					// of 6.
					final double small = side * 0.6;
					r = new Rectangle2D.Double(r.getCenterX() - small / 2.0, r.getCenterY() - small / 2.0, small, small);
				}
			}
			final Color txtColor = cfg.getPossibleTextColor(cfg.getBorderColor() != null ? cfg.getBorderColor() : Color.BLACK);
			// The inside text is a third of the shape height, at least 5.
			drawIconShape(g2d, createIconShape(r), getIconInsideText(), (int) Math.max(5, r.getHeight() / 3), txtColor, cfg);
			if (_textUnder.length() > 0) {
				g2d.setFont(new Font("SansSerif", Font.PLAIN, (int) Math.max(5, _h * 0.35)));
				final FontMetrics fm = g2d.getFontMetrics();
				g2d.setColor(txtColor);
				// The baseline sits at the bottom minus the descent, so descenders stay inside the
				// icon.
				g2d.drawString(_textUnder, (float) (x + (_w - fm.stringWidth(_textUnder)) / 2.0), (float) (y + _h - fm.getDescent()));
			}
		} finally {
			g2d.dispose();
		}
	}
}
