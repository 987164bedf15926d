package Cvt.Res.Icon;

import Util.Graphics.AntiAliasingUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;

/**
 * Icon of a person (an operator): a head above the shoulders. The colour set on the icon is used
 * for the drawing, black by default.
 */
public class UserIcon extends CvtIcon {

	public UserIcon() {
		super();
	}

	public UserIcon(int w, int h) {
		super(w, h);
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		final Graphics2D g2d = (Graphics2D) g.create();
		try {
			AntiAliasingUtility.setAA(g2d, true, true);
			final double w = getIconWidth();
			final double h = getIconHeight();
			final Color fore = c != null && !c.isEnabled() ? Color.LIGHT_GRAY : getColorOrDefault(Color.BLACK);
			// Without a background colour the icon is transparent behind the figure.
			if (_bgColor != null) {
				g2d.setColor(_bgColor);
				g2d.fillRect(x, y, getIconWidth(), getIconHeight());
			}
			g2d.setColor(fore);
			// Head: a circle of 40% of the height, centred horizontally at the top.
			final double head = Math.min(w, h) * 0.4;
			g2d.fill(new Ellipse2D.Double(x + (w - head) / 2.0, y + h * 0.05, head, head));
			// Shoulders: the upper half of an ellipse in the lower part of the icon.
			final double bodyW = w * 0.8;
			final double bodyH = h * 0.5;
			// The ellipse is twice bodyH tall and starts at mid-height; its upper half (0 to 180
			// degrees) fills the lower half of the icon, and CHORD closes it with a flat base.
			g2d.fill(new Arc2D.Double(x + (w - bodyW) / 2.0, y + h * 0.5, bodyW, bodyH * 2, 0, 180, Arc2D.CHORD));
		} finally {
			g2d.dispose();
		}
	}
}
