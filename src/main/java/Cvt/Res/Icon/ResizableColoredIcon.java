package Cvt.Res.Icon;

import java.awt.Color;

/**
 * A resizable icon whose foreground and background colours can be changed. A <code>null</code>
 * colour means that the icon uses its own default colour.
 */
public interface ResizableColoredIcon extends ResizableIcon {

	/**
	 * Sets the foreground colour, <code>null</code> for the icon default.
	 */
	void setColor(Color color);

	/**
	 * @return the foreground colour, may be <code>null</code>.
	 */
	Color getColor();

	/**
	 * Sets the background colour, <code>null</code> for the icon default.
	 */
	void setBackgroundColor(Color color);

	/**
	 * @return the background colour, may be <code>null</code>.
	 */
	Color getBackgroundColor();

	/**
	 * @return the foreground colour, or <code>defaultColor</code> when none is set.
	 */
	default Color getColorOrDefault(Color defaultColor) {
		// Implementations can return null from getColor; painting code passes its own default
		// here.
		final Color color = getColor();
		return color != null ? color : defaultColor;
	}

	/**
	 * @return the background colour, or <code>defaultColor</code> when none is set.
	 */
	default Color getBackgroundColorOrDefault(Color defaultColor) {
		// Implementations can return null from getBackgroundColor; painting code passes its own
		// default here.
		final Color color = getBackgroundColor();
		return color != null ? color : defaultColor;
	}
}
