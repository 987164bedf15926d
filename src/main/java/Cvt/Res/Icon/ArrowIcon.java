package Cvt.Res.Icon;

import Util.Graphics.AntiAliasingUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * Icon of the selection tool: a mouse pointer arrow.
 */
public class ArrowIcon extends CvtIcon {

	public ArrowIcon(int w, int h) {
		super(w, h);
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		final Graphics2D g2d = (Graphics2D) g.create();
		try {
			AntiAliasingUtility.setAA(g2d, true, true);
			// With no component the arrow is painted as enabled.
			final boolean enabled = c == null || c.isEnabled();
			// The arrow is drawn in a 10x16 grid scaled to the icon, keeping its proportions and
			// centred horizontally.
			final double s = Math.min(getIconWidth() / 12.0, getIconHeight() / 17.0);
			// The divisors 12 and 17 leave a margin around the 10x16 arrow. A 24x24 icon gives s =
			// min(2, 1.41) = 1.41, an arrow about 14.1 x 22.6, and ox = x + 4.94; oy centres it
			// vertically as well.
			final double ox = x + (getIconWidth() - 10 * s) / 2.0;
			final double oy = y + (getIconHeight() - 16 * s) / 2.0;
			final GeneralPath p = new GeneralPath();
			p.moveTo(ox, oy);
			p.lineTo(ox, oy + 13 * s);
			p.lineTo(ox + 3 * s, oy + 10 * s);
			p.lineTo(ox + 5.5 * s, oy + 15.5 * s);
			p.lineTo(ox + 7.5 * s, oy + 14.5 * s);
			p.lineTo(ox + 5 * s, oy + 9.5 * s);
			p.lineTo(ox + 9.5 * s, oy + 9.5 * s);
			p.closePath();
			g2d.setColor(getBackgroundColorOrDefault(Color.WHITE));
			g2d.fill(p);
			g2d.setColor(enabled ? getColorOrDefault(Color.BLACK) : Color.LIGHT_GRAY);
			g2d.draw(p);
		} finally {
			g2d.dispose();
		}
	}
}
