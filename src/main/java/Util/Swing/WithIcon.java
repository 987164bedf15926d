package Util.Swing;

import javax.swing.Icon;

/**
 * A value that has its own icon (shown beside it in combo boxes and lists).
 */
public interface WithIcon {

    /**
     * @return the icon of the value, or null
     */
    Icon getIcon();
}
