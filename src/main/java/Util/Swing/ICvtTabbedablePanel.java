package Util.Swing;

import javax.swing.Icon;

/**
 * A component that can be a tab of a CvtJTabbedPanelEX: it carries the resource key of its title
 * and its icon, refreshes its texts when the language changes, and tells whether it holds
 * something to show (empty tabs can then be hidden).
 */
public interface ICvtTabbedablePanel {

    /**
     * @return the resource key of the tab title (also the key of the tab in its tabbed panel)
     */
    String getKeyTitle();

    /**
     * @param keyTitle the resource key of the tab title
     */
    void setKeyTitle(String keyTitle);

    /**
     * @return the icon of the tab, or null
     */
    Icon getIcon();

    /**
     * @param icon the icon of the tab, or null
     */
    void setIcon(Icon icon);

    /**
     * Reloads the texts after a language change. A panel without texts of its own has nothing to
     * reload.
     */
    default void refreshUI() {
        // No text of its own by default.
    }

    /**
     * @return true when the panel is meant for the tabbed panel at the right of the frame (the
     *         vertical data panel, JTabbedPanelEdits); false by default
     */
    default boolean isRightAlignTabbedPanel() {
        // Panels go to the ordinary tabbed panel unless they override this to ask for the one at
        // the right of the frame.
        return false;
    }

    /**
     * @return true when the panel has something to show; an empty panel's tab may be hidden
     */
    boolean containsData();
}
