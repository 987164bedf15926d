/*
 * Paints a square toolbar icon for one of five shape types fixed at construction, in black when
 * the host component is enabled and light grey otherwise.
 */
package Cvt.Graphic;

import Cvt.ApplFrame;
import Cvt.Res.Icon.CvtIcon;

import Util.Graphics.AntiAliasingUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Icon used to display the different tool available to draw associated to the mouse
 * creation/modification mode.
 */
public class ToolPaintIcon extends CvtIcon {

	public static final int TYPE_LINE = 1;
	public static final int TYPE_RECTANGLE = 2;
	public static final int TYPE_CIRCLE = 3;
	public static final int TYPE_ELLIPSE = 4;
	public static final int TYPE_POLYGON = 5;

	// To avoid new allocation during draw
	private Rectangle2D _rect = new Rectangle2D.Double();

	private int _type;

	/**
	 * The side length comes from ApplFrame.getIconSize.
	 */
	public ToolPaintIcon(int type) {
		this(type,ApplFrame.getIconSize());
	}

	public ToolPaintIcon(int type, int size) {
		super(size,size);
		_type = type;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// A plain Graphics context draws nothing.
		if(g instanceof Graphics2D) {
			Graphics2D g2d = (Graphics2D)g;
			if(c.isEnabled())
				g2d.setColor(Color.BLACK);
			else
				g2d.setColor(Color.LIGHT_GRAY);

			// The shape area is inset one pixel on each side, so a 16-pixel icon at (0,0) uses
			// (1,1,14,14) and strokes stay inside the bounds.
			_rect.setRect(x+1,y+1,getIconWidth()-2,getIconHeight()-2);
			AntiAliasingUtility.setAA(g2d,true,true);

			// An unknown type matches no case and leaves the icon blank.
			switch(_type) {
			// Three joined segments run from the top-left corner to the bottom centre, up to the
			// top centre, then to the right middle, with a filled arrowhead on the last one.
			case TYPE_LINE:{
				Point2D.Double begin = new Point2D.Double(x,y);
				Point2D.Double end = new Point2D.Double(_rect.getCenterX(),_rect.getMaxY());
				g2d.draw(new Line2D.Double(begin,end));

				begin = end;
				end = new Point2D.Double(_rect.getCenterX(),y);
				g2d.draw(new Line2D.Double(begin,end));

				begin = end;
				end = new Point2D.Double(_rect.getMaxX(),_rect.getCenterY());
				g2d.draw(new Line2D.Double(begin,end));
				Polygon arrow = new Polygon();
				AbstractToolLine.makeArrow(arrow,begin,end,4,5);
				g2d.fillPolygon(arrow);
			}break;
			case TYPE_RECTANGLE:
				g2d.draw(_rect);
				break;
			case TYPE_CIRCLE:
				g2d.draw(new Ellipse2D.Double(_rect.getMinX(),_rect.getMinY(),_rect.getWidth(),_rect.getHeight()));
				break;
			case TYPE_ELLIPSE:{
				// Half the area's height, centred vertically, so the ellipse reads as wider than
				// the circle.
				double height = _rect.getHeight()/2.;
				double yCenter = _rect.getCenterY()-height/2;
				g2d.draw(new Ellipse2D.Double(_rect.getMinX(),yCenter,_rect.getWidth(),height));
			}break;
			case TYPE_POLYGON:{
				int[] listX = new int[8];
				listX[0] = (int)_rect.getCenterX();
				listX[1] = (int)(_rect.getCenterX()+5);
				listX[2] = (int)_rect.getMaxX();
				listX[3] = (int)_rect.getMaxX();
				listX[4] = (int)_rect.getCenterX();
				listX[5] = (int)_rect.getMinX();
				listX[6] = (int)_rect.getMinX();
				listX[7] = (int)(_rect.getMaxX()/2.);

				int[] listY = new int[8];
				listY[0] = (int)_rect.getMinY();
				listY[1] = (int)(_rect.getMinY()+5);
				listY[2] = (int)_rect.getMinY();
				listY[3] = (int)_rect.getMaxY();
				listY[4] = (int)(_rect.getCenterY()+5);
				listY[5] = (int)_rect.getMaxY();
				listY[6] = (int)_rect.getCenterY();
				listY[7] = (int)_rect.getCenterY();

				// drawPolygon closes the outline by joining the eighth vertex back to the first.
				g2d.drawPolygon(listX,listY,listX.length);
			}break;
			}
		}
	}
}
