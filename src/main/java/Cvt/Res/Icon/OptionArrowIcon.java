package Cvt.Res.Icon;

import Util.Graphics.AntiAliasingUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * Small downward triangle of the thin buttons that open a list of options (colours, sizes).
 */
public class OptionArrowIcon extends CvtIcon {

	public OptionArrowIcon() {
		// Thin buttons resize the icon (see ToolBarButtonUtils); this is only the initial size.
		super(7, 16);
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		final Graphics2D g2d = (Graphics2D) g.create();
		try {
			AntiAliasingUtility.setAA(g2d, true, true);
			// With no component the triangle is painted as enabled.
			final boolean enabled = c == null || c.isEnabled();
			// The triangle is at most 7 pixels wide and half as high, centred in the icon.
			final double w = Math.max(3, Math.min(7, getIconWidth()));
			final double h = w / 2.0;
			final double cx = x + getIconWidth() / 2.0;
			final double cy = y + getIconHeight() / 2.0;
			final GeneralPath p = new GeneralPath();
			p.moveTo(cx - w / 2.0, cy - h / 2.0);
			p.lineTo(cx + w / 2.0, cy - h / 2.0);
			p.lineTo(cx, cy + h / 2.0);
			p.closePath();
			g2d.setColor(enabled ? getColorOrDefault(Color.BLACK) : Color.LIGHT_GRAY);
			g2d.fill(p);
		} finally {
			g2d.dispose();
		}
	}
}
