package Cvt.Res.Icon;

import Cvt.ApplFrame;
import Cvt.Graphic.AbstractToolLine;
import Cvt.Util.Draw.StrokeUtils;

import Util.Graphics.AntiAliasingUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * Icon of a link: a diagonal line, with an arrow at its destination and optionally at its source.
 */
public class ToolLinkIcon extends CvtIcon {

	/** Arrow at the source end */
	private final boolean _arrowSrc;
	/** Arrow at the destination end */
	private final boolean _arrowDst;

	/**
	 * Link icon of the application icon size, with an arrow at the destination.
	 */
	public ToolLinkIcon() {
		this(ApplFrame.getIconSize(), ApplFrame.getIconSize());
	}

	/**
	 * Link icon with an arrow at the destination.
	 */
	public ToolLinkIcon(int w, int h) {
		this(w, h, false, true);
	}

	public ToolLinkIcon(int w, int h, boolean arrowSrc, boolean arrowDst) {
		super(w, h);
		_arrowSrc = arrowSrc;
		_arrowDst = arrowDst;
	}

	public boolean isArrowSrc() {
		return _arrowSrc;
	}

	public boolean isArrowDst() {
		return _arrowDst;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// Works on a copy of the graphics so the stroke and colour set here do not leak to the
		// caller.
		final Graphics2D g2d = (Graphics2D) g.create();
		try {
			AntiAliasingUtility.setAA(g2d, true, true);
			final boolean enabled = c == null || c.isEnabled();
			g2d.setColor(enabled ? getColorOrDefault(Color.BLACK) : Color.LIGHT_GRAY);
			g2d.setStroke(StrokeUtils.BASIC_STROKE_1_5);
			// From the bottom left corner to the top right corner, with a 2 pixel margin.
			final Point2D src = new Point2D.Double(x + 2, y + getIconHeight() - 2);
			final Point2D dst = new Point2D.Double(x + getIconWidth() - 2, y + 2);
			g2d.draw(new Line2D.Double(src, dst));
			// Arrow size grows with the icon: 5x6 for a 24 pixel icon.
			final int aw = Math.max(3, getIconWidth() / 5);
			final int ah = Math.max(4, getIconWidth() / 4);
			if (_arrowDst) {
				final Polygon arrow = new Polygon();
				AbstractToolLine.makeArrow(arrow, src, dst, aw, ah);
				g2d.fillPolygon(arrow);
			}
			// The source arrow passes the same two points as the destination arrow, in reverse
			// order.
			if (_arrowSrc) {
				final Polygon arrow = new Polygon();
				AbstractToolLine.makeArrow(arrow, dst, src, aw, ah);
				g2d.fillPolygon(arrow);
			}
		} finally {
			g2d.dispose();
		}
	}
}
