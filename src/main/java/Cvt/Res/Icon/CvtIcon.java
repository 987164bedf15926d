package Cvt.Res.Icon;

import Cvt.ApplFrame;

import Util.Graphics.UtilDrawText;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Holds size as doubles but reports it truncated to int; colours may be null.
 */
public abstract class CvtIcon implements ResizableColoredIcon {
	protected double _w;
	protected double _h;
	protected Color _color, _bgColor;
	
	public CvtIcon() {
		// Default size is a square of the application icon size.
		this(ApplFrame.getIconSize(), ApplFrame.getIconSize());
	}

	public CvtIcon(double w, double h) {
		_w = w;
		_h = h;
	}
	
	/**
	 * Only the size is copied; colours stay as they were.
	 */
	public void copy(CvtIcon src) {
		_w = src._w;
		_h = src._h;
	}

	public int getIconWidth() {
		return (int) _w;
	}
	public void setIconWidth(int w) {
		_w = w;
	}

	public int getIconHeight() {
		return (int) _h;
	}
	public void setIconHeight(int h) {
		_h = h;
	}

	public void setColor(Color color) {
		_color = color;
	}
	public Color getColor() {
		return _color;
	}

	public void setBackgroundColor(Color color) {
		_bgColor = color;
	}
	public Color getBackgroundColor() {
		return _bgColor;
	}

	/**
	 * Draw a string inside a shape
	 * @param g the graphic to use
	 * @param shape the shape to use for positioning
	 * @param insideTxt the text to draw inside the shape
	 * @param fontSize the font size to use
	 * @param txtColor the color of the text
	 * @param xOffSet x position offset in the shape
	 */
	public static void drawInsideTxt(Graphics2D g, Shape shape, String insideTxt, int fontSize, Color txtColor, double xOffSet) {
		drawInsideTxt(g, shape, insideTxt, fontSize, Font.PLAIN, txtColor, xOffSet);
	}

	/**
	 * Draw a string inside a shape
	 * @param g the graphic to use
	 * @param shape the shape to use for positioning
	 * @param insideTxt the text to draw inside the shape
	 * @param fontSize the font size to use
	 * @param style the font style
	 * @param txtColor the color of the text
	 * @param xOffSet x position offset in the shape
	 */
	public static void drawInsideTxt(Graphics2D g, Shape shape, String insideTxt, int fontSize, int style, Color txtColor, double xOffSet) {
		// The caller's font is put back at the end, but the colour set here is left on g.
		Font originalFont = g.getFont();
		Font font = new Font("SansSerif", style, fontSize);
		g.setFont(font);
		g.setColor(txtColor);
		Rectangle2D shapeBounds = shape.getBounds2D();
		double baselineY = UtilDrawText.getBaselineForCenteredTxt(insideTxt, g, font, shapeBounds.getY(), shapeBounds.getMaxY());
		// xOffSet shifts the left edge and narrows the centring area by the same amount. Example:
		// width 40, offset 10, text 20 gives x = minX + 10 + 5.
		g.drawString(insideTxt, (float)(shapeBounds.getMinX() + xOffSet +
			   	 (shapeBounds.getWidth() - xOffSet - g.getFontMetrics().stringWidth(insideTxt))/2),
			   	 (float)baselineY);
		g.setFont(originalFont);
	}
}
