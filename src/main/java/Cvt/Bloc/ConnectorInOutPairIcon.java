/*
 * Paints a square icon with a connector shape and a connector-shortcut shape overlapping on a
 * diagonal. Each shape is 70% of the icon's size: the first starts at (x, y) and the second is
 * shifted 30% toward the bottom right. For example, size 20 gives 14×14 shapes at (x, y) and (x+6,
 * y+6). The connector is painted first and the shortcut, labelled "1", second.
 */
package Cvt.Bloc;

import Cvt.Res.Icon.CvtIcon;
import Cvt.Util.Draw.ShapePaintConfiguration;

import Util.Graphics.AntiAliasingUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public class ConnectorInOutPairIcon extends CvtIcon {

	public ConnectorInOutPairIcon(int size) {
		super();
		_w = size;
		_h = size;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D		g2d		= (Graphics2D)g;
		final double	coef	= 0.7;
		
		AntiAliasingUtility.setAA(g2d, true, true);
		
		Rectangle2D r1 = new Rectangle2D.Double(	x, 
													y,
													(getIconWidth() * coef), 
													(getIconHeight() * coef));
		
		Shape s1 = ConnectorIcon.createShape(r1, 5);

		
		Rectangle2D r2 = new Rectangle2D.Double((x + getIconWidth() * (1-coef)), 
											    (y + getIconHeight() * (1 - coef)),
											     getIconWidth() * coef, 
											     getIconHeight() * coef);

		
		Shape s2 = ConnectorShortcutIcon.createShape(r2, 5);


		// Both shapes use a label size of one third of r1's height; the connector is drawn with an
		// empty label.
		ConnectorIcon.drawConnectorShape(g2d, 
																				s1, 
																				5, 
																				"", 
																				(int)(r1.getHeight() / 3), Color.BLACK,
																				ConnectorIcon.DEFAULT_CFG);


		// The background colour is set on a clone of DEFAULT_CFG rather than on the shared default
		// used for the first shape.
		ShapePaintConfiguration	cfg	= ConnectorIcon.DEFAULT_CFG.clone();
		cfg.setBackgroundColor(c.getBackground());
		
		ConnectorShortcutIcon.drawConnectorShape(g2d, 
																						 s2, 
																						 0, 
																						 "1", 
																						 (int)(r1.getHeight() / 3), Color.BLACK,
																						 cfg);
	}

}
