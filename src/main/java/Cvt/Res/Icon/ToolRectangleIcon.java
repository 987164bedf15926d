/*
 * Paints a rectangle spanning the icon's width and height at the given origin, handing outline and
 * fill to the configuration.
 */
package Cvt.Res.Icon;

import Cvt.Util.Draw.ShapePaintConfiguration;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class ToolRectangleIcon extends ShapePaintConfigurationIcon{

	public ToolRectangleIcon() {
		super();
	}
	public ToolRectangleIcon(ShapePaintConfiguration configuration) {
		super(configuration);
	}
	public ToolRectangleIcon(ShapePaintConfiguration configuration, int width, int height) {
		super(configuration, width, height);
	}
	
	@Override
	public ToolRectangleIcon clone() {
		// Gives the copy a clone of the configuration rather than this one, with the size
		// truncated to int.
		return new ToolRectangleIcon(_configuration.clone(), (int)_w, (int)_h);
	}
	
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		_configuration.drawAndFillRectangle((Graphics2D)g, x, y, _w, _h, 2.0, true);
	}
}
