/*
 * Icon that draws an ellipse filling its component, inset by a margin, styled by a
 * ShapePaintConfiguration; setConfig must be called before any painting.
 */
package Cvt.Util.Draw;

import Cvt.Res.Icon.CvtIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * Ellipse icon that changes depending on given config
 */
public class EllipsePaintPreviewIcon extends CvtIcon {
    private ShapePaintConfiguration _configuration;
    private int _margin;

    public void setMargin(int margin) {
        this._margin = margin;
    }

    public void setConfig(ShapePaintConfiguration config) {
        this._configuration = config;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2d = (Graphics2D) g;
        _configuration.configureGraphic(g2d);
        Rectangle compBounds = c.getBounds();
        // Size comes from the component bounds, not the x/y arguments: a 40x20 component with
        // margin 3 gives an ellipse at (3,3), 34x14.
        Shape shape = new Ellipse2D.Double(_margin, _margin, compBounds.getWidth() - 2 * _margin, compBounds.getHeight() - 2 * _margin);
        Color bgColor = _configuration.getBackgroundColor();
        // Fill comes before the border so the outline stays on top; a null colour skips that step.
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
