package Util.Swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Icon drawing a rectangle of a color (to show a chosen color on a button), with an outline.
 */
public class RectangleIcon implements Icon {

    private final int _width;
    private final int _height;
    /**
     * This field is mutable through setColor, which does not repaint.
     */
    private Color _color;
    private final Color _borderColor;

    /**
     * Rectangle filled with the color, with a gray outline.
     *
     * @param color the color, or null for an empty rectangle
     */
    public RectangleIcon(int width, int height, Color color) {
        this(width, height, color, Color.GRAY);
    }

    /**
     * @param color the fill color, or null for an empty rectangle
     * @param borderColor the color of the outline, or null for no outline
     */
    public RectangleIcon(int width, int height, Color color, Color borderColor) {
        _width = width;
        _height = height;
        _color = color;
        _borderColor = borderColor;
    }

    /**
     * @return the fill color (null for an empty rectangle)
     */
    public Color getColor() {
        return _color;
    }

    /**
     * @param color the fill color (null for an empty rectangle); the component showing the icon
     *        has to be repainted
     */
    public void setColor(Color color) {
        _color = color;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // The caller's colour is restored at the end, so later painting with this Graphics is
        // unaffected.
        Color old = g.getColor();
        if (_color != null) {
            g.setColor(_color);
            // The fill is drawn first so the outline lies on top of it.
            g.fillRect(x, y, _width, _height);
        }
        if (_borderColor != null) {
            g.setColor(_borderColor);
            // drawRect covers width + 1 pixels, so the -1 keeps the outline inside the icon. For
            // example, a width of 16 draws from x to x + 15.
            g.drawRect(x, y, _width - 1, _height - 1);
        }
        g.setColor(old);
    }

    @Override
    public int getIconWidth() {
        return _width;
    }

    @Override
    public int getIconHeight() {
        return _height;
    }
}
