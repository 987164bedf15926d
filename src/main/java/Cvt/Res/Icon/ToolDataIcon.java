package Cvt.Res.Icon;

import Cvt.Logical.CvtDomain;
import Cvt.Util.Draw.ShapePaintConfiguration;

import Util.Graphics.AntiAliasingUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Icon of the data (variables and constants): a rounded frame with the letter of the data kind,
 * and the letter of the data type in its bottom right corner.
 */
public class ToolDataIcon extends ToolIcon {

	/** Data type of the variables */
	public static final int TYPE_VAR = 100;

	/** Data type of the constants */
	public static final int TYPE_CST = 101;

	private static final Color VAR_COLOR = new Color(210, 230, 255);
	private static final Color CST_COLOR = new Color(255, 235, 190);

	/** Data type: {@link #TYPE_VAR} or {@link #TYPE_CST} */
	private final int _type;

	/** Domain of the data, may be <code>null</code> */
	private final CvtDomain _domain;

	private boolean _displayDatatypeInCorner = true;

	/**
	 * @param type {@link #TYPE_VAR} (100) for the variables, {@link #TYPE_CST} (101) for the
	 *          constants
	 * @param domain the domain shown in the corner, none if <code>null</code>
	 */
	public ToolDataIcon(int type, CvtDomain domain) {
		super();
		_type = type;
		_domain = domain;
		// Any type other than TYPE_CST gets the variable colour, and getKindLetter gives it "V".
		setDefaultCfg(new ShapePaintConfiguration(Color.BLACK, type == TYPE_CST ? CST_COLOR : VAR_COLOR, 0, 1, true,
				ShapePaintConfiguration.ShapeEnum.RECTANGLE));
	}

	/**
	 * Shows or hides the letter of the data type in the bottom right corner.
	 * 
	 * @return this icon
	 */
	public ToolDataIcon displayDatatypeInCorner(boolean display) {
		_displayDatatypeInCorner = display;
		return this;
	}

	public int getType() {
		return _type;
	}

	public CvtDomain getDomain() {
		return _domain;
	}

	@Override
	public Dimension getPreferedSize() {
		return new Dimension(30, 24);
	}

	/**
	 * Letter of the data kind: V for the variables, C for the constants.
	 */
	protected String getKindLetter() {
		return _type == TYPE_CST ? "C" : "V";
	}

	/**
	 * Letter of the domain: B boolean, I integer, F float, nothing without domain.
	 */
	protected String getDomainLetter() {
		// Null means there is no corner letter, and the kind letter then stays centred.
		if (_domain == null)
			return null;
		if (_domain == CvtDomain.BOOL)
			return "B";
		if (_domain == CvtDomain.INT)
			return "I";
		if (_domain == CvtDomain.FLOAT)
			return "F";
		// Domains other than these three show no corner letter.
		return null;
	}

	@Override
	public void paintIcon(Component c, Graphics2D g, int x, int y, ShapePaintConfiguration cfg) {
		final Graphics2D g2d = (Graphics2D) g.create();
		try {
			AntiAliasingUtility.setAA(g2d, true, true);
			final Rectangle2D r = getDrawBounds(x, y);
			// The corner arc is a third of the smaller side: 30x24 gives 8.
			final double arc = Math.min(r.getWidth(), r.getHeight()) / 3.0;
			cfg.drawAndFillShape(g2d, new RoundRectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight(), arc, arc), true);
			final Color txtColor = cfg.getPossibleTextColor(cfg.getBorderColor() != null ? cfg.getBorderColor() : Color.BLACK);
			final String letter = getKindLetter();
			// When the corner is hidden, the domain letter is not used, so the kind letter is
			// centred.
			final String domain = _displayDatatypeInCorner ? getDomainLetter() : null;
			// The kind letter takes 70% of the height; it moves left when the domain is shown.
			final int size = Math.max(6, (int) (r.getHeight() * 0.7));
			final double offset = domain != null ? r.getWidth() * 0.15 : 0;
			CvtIcon.drawInsideTxt(g2d, new Rectangle2D.Double(r.getX() - offset, r.getY(), r.getWidth(), r.getHeight()), letter,
					size, Font.BOLD, txtColor, 0);
			if (domain != null) {
				// The corner letter is 40% of the height and never under 5 (24 gives 9). It sits
				// 8% of the width in from the right edge and 5% of the height up from the bottom.
				final int small = Math.max(5, (int) (r.getHeight() * 0.4));
				g2d.setFont(new Font("SansSerif", Font.PLAIN, small));
				final FontMetrics fm = g2d.getFontMetrics();
				g2d.setColor(txtColor);
				g2d.drawString(domain, (float) (r.getMaxX() - fm.stringWidth(domain) - r.getWidth() * 0.08),
						(float) (r.getMaxY() - fm.getDescent() - r.getHeight() * 0.05));
			}
		} finally {
			g2d.dispose();
		}
	}
}
