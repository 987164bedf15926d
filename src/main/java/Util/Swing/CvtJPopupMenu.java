/*
 * Reloads the texts of a popup menu's entries after a language change. refreshUI hands each direct
 * component to refresh, which reloads a language listener itself or else the application action of
 * a button, then walks into sub-menus recursively so nested entries are reached too.
 */
package Util.Swing;

import Cvt.Action.GrifAbstractAction;

import Util.LanguageChangeListener;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * Popup menu whose entries can be reloaded after a language change.
 */
public class CvtJPopupMenu extends JPopupMenu implements LanguageChangeListener {

    private static final long serialVersionUID = 1L;

    public CvtJPopupMenu() {
        super();
    }

    /**
     * Reloads the texts of the entries: those made from application actions, and the sub-menus.
     */
    @Override
    public void refreshUI() {
        for (Component component : getComponents()) {
            refresh(component);
        }
    }

    private static void refresh(Component component) {
        if (component instanceof LanguageChangeListener) {
            ((LanguageChangeListener) component).refreshUI();
        }
        else if (component instanceof AbstractButton) {
            Action action = ((AbstractButton) component).getAction();
            // Only application actions can reload their text; any other action is left as it is.
            if (action instanceof GrifAbstractAction) {
                ((GrifAbstractAction) action).refreshUI();
            }
        }
        // This check is separate from the ones above, so a sub-menu that has just reloaded its own
        // text still has its entries walked.
        if (component instanceof JMenu) {
            for (Component child : ((JMenu) component).getMenuComponents()) {
                refresh(child);
            }
        }
    }
}
