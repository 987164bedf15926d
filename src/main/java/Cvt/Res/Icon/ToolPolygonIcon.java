/*
 * Paints a fixed hexagon through the configuration; the icon's width and height play no part in
 * the shape.
 */
package Cvt.Res.Icon;

import Cvt.Util.Draw.ShapePaintConfiguration;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class ToolPolygonIcon extends ShapePaintConfigurationIcon{
	
	public ToolPolygonIcon() {
		super();
	}
	public ToolPolygonIcon(ShapePaintConfiguration configuration) {
		super(configuration);
	}
	public ToolPolygonIcon(ShapePaintConfiguration configuration, int width, int height) {
		super(configuration, width, height);
	}
	
	@Override
	public ToolPolygonIcon clone() {
		return new ToolPolygonIcon(_configuration.clone(), (int)_w, (int)_h);
	}
	
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
	    // The six vertices trace a hexagon 20 wide and 15 tall with vertical left and right sides;
	    // for x=0, y=0 they run (10,0), (20,5), (20,10), (10,15), (0,10), (0,5).
	    int[] listX = new int[6];
	    listX[0] = x+10;
	    listX[1] = x+20;
	    listX[2] = x+20;
	    listX[3] = x+10;
	    listX[4] = x;
	    listX[5] = x;
    
	    int[] listY = new int[6];
	    listY[0] = y;
	    listY[1] = y+5;
	    listY[2] = y+10;
	    listY[3] = y+15;
	    listY[4] = y+10;
	    listY[5] = y+5;
		_configuration.drawAndFillPolygon((Graphics2D)g, listX, listY, true);
	}
}
