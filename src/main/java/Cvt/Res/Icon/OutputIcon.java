package Cvt.Res.Icon;

import Cvt.Util.Draw.ShapePaintConfiguration;

import Util.Graphics.AntiAliasingUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Icon of an output bloc: a rectangle whose left side is notched by the incoming flow, with an
 * optional text inside.
 */
public class OutputIcon extends ToolIcon {

	/** Natural size, the size of the blocs */
	public static final Dimension PREFERED_SIZE = new Dimension(45, 34);

	/** Part of the width taken by the notch */
	protected static final double NOTCH_RATIO = 0.25;

	/** Default inside colour of the output blocs */
	public static final Color OUTPUT_COLOR = Color.YELLOW;

	/** Text drawn inside, may be empty */
	protected String _text = "";

	public OutputIcon() {
		super();
		setDefaultCfg(new ShapePaintConfiguration(Color.BLACK, OUTPUT_COLOR, 0, 1, false, ShapePaintConfiguration.ShapeEnum.POLYGONE));
	}

	/**
	 * Output icon of the given size with a text inside.
	 */
	public OutputIcon(int w, int h, String text) {
		super(w, h);
		// A null text is stored as "", so paintIcon can call length() without a check.
		_text = text != null ? text : "";
		setDefaultCfg(new ShapePaintConfiguration(Color.BLACK, OUTPUT_COLOR, 0, 1, false, ShapePaintConfiguration.ShapeEnum.POLYGONE));
	}

	public String getText() {
		return _text;
	}

	public OutputIcon setText(String text) {
		_text = text != null ? text : "";
		return this;
	}

	@Override
	public Dimension getPreferedSize() {
		return PREFERED_SIZE;
	}

	/**
	 * The shape of the icon in the given bounds.
	 */
	protected Shape createShape(Rectangle2D r) {
		// For the 45 pixel wide bloc the notch reaches 11.25 pixels into the left side.
		final double notch = r.getWidth() * NOTCH_RATIO;
		final GeneralPath p = new GeneralPath();
		p.moveTo(r.getX(), r.getY());
		p.lineTo(r.getMaxX(), r.getY());
		p.lineTo(r.getMaxX(), r.getMaxY());
		p.lineTo(r.getX(), r.getMaxY());
		// The left side is closed through the notch tip at mid height, not by a straight edge.
		p.lineTo(r.getX() + notch, r.getCenterY());
		p.closePath();
		return p;
	}

	@Override
	public void paintIcon(Component c, Graphics2D g, int x, int y, ShapePaintConfiguration cfg) {
		final Graphics2D g2d = (Graphics2D) g.create();
		try {
			AntiAliasingUtility.setAA(g2d, true, true);
			final Rectangle2D r = getDrawBounds(x, y);
			cfg.drawAndFillShape(g2d, createShape(r), true);
			if (_text.length() > 0) {
				// The text colour is derived from the border colour, which falls back to black
				// when there is none.
				final Color txtColor = cfg.getPossibleTextColor(cfg.getBorderColor() != null ? cfg.getBorderColor() : Color.BLACK);
				// The text is 40% of the height, and never under 6: 34 high gives 13.
				final int size = Math.max(6, (int) (r.getHeight() * 0.4));
				final double notch = r.getWidth() * NOTCH_RATIO;
				// The notch depth is given as the last argument, where InputIcon gives 0.
				CvtIcon.drawInsideTxt(g2d, r, _text, size, txtColor, notch);
			}
		} finally {
			g2d.dispose();
		}
	}

	/**
	 * Incoming links arrive at the bottom of the notch.
	 */
	@Override
	public Point2D getDstRelativePoint() {
		// This is the notch tip in icon coordinates: for 45x34, (11.25, 17).
		return new Point2D.Double(_w * NOTCH_RATIO, _h / 2.0);
	}
}
