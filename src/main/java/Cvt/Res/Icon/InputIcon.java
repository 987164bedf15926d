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
 * Icon of an input bloc: a flag pointing right, the way the flow goes, with an optional text
 * inside.
 */
public class InputIcon extends ToolIcon {

	/** Natural size, the size of the blocs */
	public static final Dimension PREFERED_SIZE = new Dimension(45, 34);

	/** Part of the width taken by the point */
	protected static final double POINT_RATIO = 0.3;

	/** Default inside colour of the input blocs */
	public static final Color INPUT_COLOR = new Color(43, 187, 158);

	/** Text drawn inside, may be empty */
	protected String _text = "";

	public InputIcon() {
		super();
		setDefaultCfg(new ShapePaintConfiguration(Color.BLACK, INPUT_COLOR, 0, 1, false, ShapePaintConfiguration.ShapeEnum.POLYGONE));
	}

	/**
	 * Input icon of the given size with a text inside.
	 */
	public InputIcon(int w, int h, String text) {
		super(w, h);
		// A null text is stored as "", so paintIcon can call length() without a check.
		_text = text != null ? text : "";
		setDefaultCfg(new ShapePaintConfiguration(Color.BLACK, INPUT_COLOR, 0, 1, false, ShapePaintConfiguration.ShapeEnum.POLYGONE));
	}

	public String getText() {
		return _text;
	}

	public InputIcon setText(String text) {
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
		// For the 45 pixel wide bloc the point is 13.5 pixels deep.
		final double point = r.getWidth() * POINT_RATIO;
		final GeneralPath p = new GeneralPath();
		p.moveTo(r.getX(), r.getY());
		p.lineTo(r.getMaxX() - point, r.getY());
		p.lineTo(r.getMaxX(), r.getCenterY());
		p.lineTo(r.getMaxX() - point, r.getMaxY());
		p.lineTo(r.getX(), r.getMaxY());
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
			// An empty text draws nothing more than the flag.
			if (_text.length() > 0) {
				// The text colour is derived from the border colour, which falls back to black
				// when there is none.
				final Color txtColor = cfg.getPossibleTextColor(cfg.getBorderColor() != null ? cfg.getBorderColor() : Color.BLACK);
				// The text is 40% of the height, and never under 6: 34 high gives 13.
				final int size = Math.max(6, (int) (r.getHeight() * 0.4));
				// The text box leaves out half of the point (0.85 of the width, 38.25 of 45), so
				// the text stays centred over the wider part of the flag.
				CvtIcon.drawInsideTxt(g2d, new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth() * (1 - POINT_RATIO / 2),
						r.getHeight()), _text, size, txtColor, 0);
			}
		} finally {
			g2d.dispose();
		}
	}

	/**
	 * Outgoing links start at the point of the flag.
	 */
	@Override
	public Point2D getSrcRelativePoint() {
		// This is the tip of the flag in icon coordinates: full width, half height.
		return new Point2D.Double(_w, _h / 2.0);
	}
}
