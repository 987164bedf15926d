/*
 * Paints a preview of a ShapePaintConfiguration as a shape that fills the component it is drawn
 * on, less a margin. paintIcon applies the configuration's stroke and color, builds a polygon,
 * ellipse or possibly rounded rectangle from the component's size, then fills it with the
 * background color and outlines it with the border color, skipping either when that color is null.
 */
package Cvt.Util.Draw;

import Cvt.Res.Icon.CvtIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

public class ShapePaintPreviewIcon extends CvtIcon {
    /**
     * Used until a configuration is given through the constructor or setConfig.
     */
    protected ShapePaintConfiguration _configuration = ShapePaintConfiguration.DEFAULT_SHAPE_CONFIGURATION;
    /**
     * Gap in pixels between the component's edge and the ellipse or rectangle on each side.
     */
    protected int _margin;

    public ShapePaintPreviewIcon() {
    }

    public ShapePaintPreviewIcon(ShapePaintConfiguration config) {
        _configuration = config;
    }


    public void setMargin(int margin) {
        _margin = margin;
    }

    public void setConfig(ShapePaintConfiguration config) {
        _configuration = config;
    }

    public void paintIcon(Component compThis, Graphics comp, int x, int y) {
        Graphics2D g2d = null;
        g2d = (Graphics2D) comp;
        _configuration.configureGraphic(g2d);
        // get the bound
        Rectangle compBounds = new Rectangle(compThis.getSize());
        Shape shape = null;
        // A null shape takes the rectangle branch.
        if ((_configuration._shape != null) && !_configuration._shape.equals(ShapePaintConfiguration.ShapeEnum.RECTANGLE)) {
            if (_configuration._shape.equals(ShapePaintConfiguration.ShapeEnum.POLYGONE)) {
                int[] listX = null;
                int[] listY = null;
                // The polygon is inset by twice the margin, while the ellipse and rectangle are
                // inset by the margin once.
                int marg = 2 * _margin;
                int dif = 15;

                // This uses the component's own size placed at the origin, like the ellipse and
                // rectangle.
                listX = new int[]{(int) compBounds.getCenterX(),
                      (int) (compBounds.getMaxX() - marg),
                      (int) (compBounds.getMaxX() - marg),
                      (int) compBounds.getCenterX(),
                      (int) compBounds.getMinX() + marg,
                      (int) compBounds.getMinX() + marg};
                // For a 200 by 100 component with margin 5, marg is 10 and the points are
                // (100,10), (190,35), (190,65), (100,90), (10,65) and (10,35): a hexagon with
                // points at top and bottom and upright sides 2 * dif = 30 pixels tall.
                listY = new int[]{
                        (int) compBounds.getMinY() + marg,
                        (int) (compBounds.getCenterY() - dif),
                        (int) (compBounds.getCenterY() + dif),
                        (int) (compBounds.getMaxY() - marg),
                        (int) (compBounds.getCenterY() + dif),
                        (int) (compBounds.getCenterY() - dif)
                };
                shape = new Polygon(listX, listY, listX.length);
            }else if (_configuration._shape.equals(ShapePaintConfiguration.ShapeEnum.ELIPSE))
                shape = new Ellipse2D.Double(_margin, _margin, compBounds.getWidth() - (2 * _margin), compBounds.getHeight() - (2 * _margin));
        } else {
            //rectangle shape
            if (_configuration.getRoundedRect())
                shape = new RoundRectangle2D.Double(_margin, _margin, compBounds.getWidth() - (2 * _margin), compBounds.getHeight() - (2 * _margin), 10, 10);
            else
                shape = new Rectangle2D.Double(_margin, _margin, compBounds.getWidth() - (2 * _margin), compBounds.getHeight() - (2 * _margin));
        }
        // Filling comes before drawing so the border stroke lies over the fill's edge.
        Color bgColor = _configuration.getBackgroundColor();
        if (bgColor != null) {
            g2d.setColor(bgColor);
            g2d.fill(shape);
        }
        Color borderColor = _configuration.getBorderColor();
        if (borderColor != null) {
            g2d.setColor(_configuration.getBorderColor());
            g2d.draw(shape);
        }
    }


}
