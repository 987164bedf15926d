package Cvt.Action;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Visiteur qui active chaque menu qui a au moins un element actif, et desactive les autres : a
 * passer apres les visiteurs qui changent l'etat des actions (par exemple en lecture seule).
 */
public class GrifUIMenuEnabler implements GrifUIActionVisitor
{
	public GrifUIMenuEnabler()
	{
	}

	@Override
	public void visit(GrifUIAction action)
	{
		if (!(action instanceof GrifUIMenu))
			return;
		JMenu menu = ((GrifUIMenu) action).getMenu();
		if (menu != null)
			action.setEnabled(hasEnabledItem(menu));
	}

	/**
	 * @return vrai si un element du menu (ou de ses sous-menus) est actif ; un menu vide reste actif
	 */
	private static boolean hasEnabledItem(JMenu menu)
	{
		boolean hasItem = false;
		for (Component comp : menu.getMenuComponents())
		{
			if (comp instanceof JMenu)
			{
				hasItem = true;
				// A submenu counts as an item even when disabled, but makes this menu enabled only
				// through its own enabled items; an empty submenu counts as enabled.
				if (hasEnabledItem((JMenu) comp))
					return true;
			}
			else if (comp instanceof JMenuItem)
			{
				hasItem = true;
				JMenuItem item = (JMenuItem) comp;
				Action a = item.getAction();
				// An item with an action is judged by the action, otherwise by itself.
				if (a != null ? a.isEnabled() : item.isEnabled())
					return true;
			}
		}
		// A menu with no items (separators are not JMenuItem) stays enabled.
		return !hasItem;
	}
}
