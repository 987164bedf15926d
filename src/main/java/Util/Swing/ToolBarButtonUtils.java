/*
 * Gives toolbar buttons a fixed, DPI-scaled size, with square and narrow variants, and shrinks
 * resizable icons to fit inside them. The default height comes from the UIManager, with a fixed
 * fallback.
 */
package Util.Swing;

import Cvt.Res.Icon.ResizableIcon;

import Util.CvtDesktop;

import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.UIManager;

public abstract class ToolBarButtonUtils {

  public static final String TOOLBAR_BUTTON_HEIGH_PROP = "ToolBar.Button.Height";

  public static final int TOOLBAR_BUTTON_DEFAULT_HEIGHT = 28;

  /**
   * Width-to-height ratio for narrow buttons. With the default height of 28, the width is (int)(28
   * * 325 / 700) = 13 before DPI scaling.
   */
  public static final double THIN_ICON_RATIO = 325D/700;

  private ToolBarButtonUtils() {}
  
  public static final void configureSize(final AbstractButton but, final int size) {
    configureSize(but, size, size);
  }

  public static final void configureSize(final AbstractButton but, final int width, final int height) {

    // Scaling happens here, so callers pass unscaled sizes.
    int w = CvtDesktop.getDpiScaledValue(width);
    int h = CvtDesktop.getDpiScaledValue(height);

    but.setHideActionText(true);
    
    but.setSize(w, h);
    but.setMinimumSize(new Dimension(w, h));
    but.setMaximumSize(new Dimension(w, h));
    but.setPreferredSize(new Dimension(w, h));

    Icon ico = but.getIcon();
    // A resizable icon is made 6 pixels smaller than the button in each dimension, so a 28 by 28
    // button gets a 22 by 22 icon.
    if (  ico != null  &&  ico instanceof ResizableIcon) {
      ((ResizableIcon)ico).setIconWidth(w - 6);
      ((ResizableIcon)ico).setIconHeight(h - 6);
    }
  }

  public static final void configureSize(final AbstractButton but) {
    configureSize(but, getDefaultButtonHeight());
  }
  
  public static final void configureSizeThinSize(final AbstractButton but) {
    configureSize(but, (int) (getDefaultButtonHeight() * THIN_ICON_RATIO), getDefaultButtonHeight());
  }
  
  /**
   * Get the default button height defined by UIManager
   * @return Default button height
   */
  public static int getDefaultButtonHeight() {
    // UIManager.getInt returns 0 when the property is missing or is not an Integer, so 0 selects
    // the fallback height.
    int height = UIManager.getInt(TOOLBAR_BUTTON_HEIGH_PROP);
    if (height == 0) {
      return TOOLBAR_BUTTON_DEFAULT_HEIGHT;
    } else {
      return height;
    }
  }
}
