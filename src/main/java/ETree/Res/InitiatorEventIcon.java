package ETree.Res;

import Cvt.Res.Icon.ToolIcon;
import Cvt.Util.Draw.ShapePaintConfiguration;
import Cvt.Util.Draw.StrokeUtils;

import Util.Graphics.AntiAliasingUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Icon of an initiating event: a triangle pointing to the right (the symbol of the initiating
 * event of the event trees).
 */
public class InitiatorEventIcon extends ToolIcon {

	/** Fill of the triangle when the configuration has no background */
	private static final Color DEFAULT_FILL = new Color(255, 200, 120);

	public InitiatorEventIcon(double w, double h) {
		super(w, h);
	}

	@Override
	public Dimension getPreferedSize() {
		// Fixed at 16 by 16, whatever size was given to the constructor.
		return new Dimension(16, 16);
	}

	@Override
	public void paintIcon(Component c, Graphics2D g, int x, int y, ShapePaintConfiguration cfg) {
		// Works on a copy, so antialiasing, colour and stroke changes stay off the caller's
		// Graphics. The copy is disposed in finally, even on exception.
		Graphics2D g2d = (Graphics2D) g.create();
		try {
			AntiAliasingUtility.setAA(g2d, true, true);
			Rectangle2D r = getDrawBounds(x, y);
			GeneralPath triangle = new GeneralPath();
			// Each vertex is inset by 1 from its edge. For bounds (0,0,16,16) the vertices are
			// (1,1), (15,8) and (1,15).
			triangle.moveTo(r.getX() + 1, r.getY() + 1);
			triangle.lineTo(r.getMaxX() - 1, r.getCenterY());
			triangle.lineTo(r.getX() + 1, r.getMaxY() - 1);
			triangle.closePath();
			g2d.setColor(cfg.getBackgroundColor() != null ? cfg.getBackgroundColor() : DEFAULT_FILL);
			// Filled before the border is drawn, so the border stays on top.
			g2d.fill(triangle);
			g2d.setColor(cfg.getBorderColor() != null ? cfg.getBorderColor() : Color.BLACK);
			g2d.setStroke(StrokeUtils.BASIC_STROKE_1);
			g2d.draw(triangle);
		} finally {
			g2d.dispose();
		}
	}
}
