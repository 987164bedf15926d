package Cvt.Res.Icon;

import javax.swing.Icon;

/**
 * An icon whose size can be changed, for example to fit a toolbar button.
 */
public interface ResizableIcon extends Icon {

	/**
	 * Sets the new icon width, in pixels.
	 */
	void setIconWidth(int w);

	/**
	 * Sets the new icon height, in pixels.
	 */
	void setIconHeight(int h);
}
