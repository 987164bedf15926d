/*
 * Base for icons whose colors are kept in a ShapePaintConfiguration object instead of in fields:
 * the color getters and setters forward to that object, while width and height are stored locally
 * as doubles and truncated to int when read. Subclasses supply the painting and a clone.
 */
package Cvt.Res.Icon;

import Cvt.ApplFrame;
import Cvt.Util.Draw.ShapePaintConfiguration;

import java.awt.Color;

public abstract class ShapePaintConfigurationIcon implements ResizableColoredIcon {
	protected double _w;
	protected double _h;
	protected ShapePaintConfiguration _configuration;
	
	public ShapePaintConfigurationIcon() {
		this(ShapePaintConfiguration.DEFAULT_SHAPE_CONFIGURATION, ApplFrame.getIconSize(), ApplFrame.getIconSize());
	}
	/**
	 * Leaves width and height at zero, so the icon reports a 0x0 size until setIconWidth and
	 * setIconHeight are called.
	 */
	public ShapePaintConfigurationIcon(ShapePaintConfiguration configuration) {
		_configuration = configuration;
	}
	public ShapePaintConfigurationIcon(ShapePaintConfiguration configuration, int width, int height) {
		_w = width;
		_h = height;
		_configuration = configuration;
	}

	protected abstract ShapePaintConfigurationIcon clone();
	
	public void setConfiguration(ShapePaintConfiguration configuration) {
		_configuration = configuration;
	}

	public Color getColor() {
		return _configuration.getColor();
	}
	public Color getBackgroundColor() {
		return _configuration.getBackgroundColor();
	}
	
	public void setColor(Color color) {
		_configuration.setColor(color);
	}
	public void setBackgroundColor(Color color) {
		_configuration.setBackgroundColor(color);
	}

	public int getIconWidth() {
		return (int) _w;
	}
	public int getIconHeight() {
		return (int) _h;
	}

	public void setIconWidth(int w) {
		_w = w;
	}
	public void setIconHeight(int h) {
		_h = h;
	}
}
