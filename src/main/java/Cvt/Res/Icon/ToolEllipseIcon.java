/*
 * Paints an ellipse spanning the icon's width and height at the given origin, handing outline and
 * fill to the configuration.
 */
package Cvt.Res.Icon;

import Cvt.Util.Draw.ShapePaintConfiguration;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class ToolEllipseIcon extends ShapePaintConfigurationIcon{

	public ToolEllipseIcon() {
		super();
	}
	public ToolEllipseIcon(ShapePaintConfiguration configuration) {
		super(configuration);
	}
	public ToolEllipseIcon(ShapePaintConfiguration configuration, int width, int height) {
		super(configuration, width, height);
	}
	
	@Override
	public ToolEllipseIcon clone() {
		// Gives the copy a clone of the configuration rather than this one, with the size
		// truncated to int.
		return new ToolEllipseIcon(_configuration.clone(), (int)_w, (int)_h);
	}
	
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		_configuration.drawAndFillEllipse((Graphics2D)g, x, y, _w, _h, true);
	}
}
