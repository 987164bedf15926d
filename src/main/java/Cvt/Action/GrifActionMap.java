/*
 * Registry of the application's actions keyed by string, with a second table mapping Swing menu
 * elements to their action. Menus are stored under "$Menu." plus their label, and toolbars under
 * their own key, each wrapped in an action. Menus and toolbars are then filled by looking actions
 * up by key. refreshUI forwards to every registered action and counts passes. The addActionKeys
 * methods copy accelerators into a component's InputMap and ActionMap.
 */
package Cvt.Action;

import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Util.Exception.GrifUIException;
import Util.Logging.Loggeur;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;

public class GrifActionMap {

	private HashMap<String, GrifUIAction> _map;

	private HashMap<MenuElement, GrifUIAction> _mapMenu = new HashMap<MenuElement, GrifUIAction>();

	public GrifActionMap() {
		_map = new HashMap<String, GrifUIAction>(255);
	}

	public void addAction(String key, GrifUIAction action) {
		// A duplicate key replaces the earlier action; the only trace is a warning in the log.
		GrifUIAction old = _map.put(key, action);
		if (old != null) {
			Loggeur.log(Level.WARNING,
					key + " already defined in action map for action " + action.getClass().getCanonicalName());
		}
	}

	public void removeAction(String key) {
		_map.remove(key);
	}

	public GrifUIAction getAction(String key) {
		return _map.get(key);
	}

	public int size() {
		return _map.size();
	}

	public GrifUIAction getActionMenu(MenuElement key) {
		return _mapMenu.get(key);
	}

	public GrifUIAction getActionMenu(String key) {
		// Uses the same prefix as defineMenu, so getActionMenu("File") finds the menu defined with
		// the label "File".
		return _map.get("$Menu." + key);
	}

	public void addMenu(MenuElement menu, GrifUIAction domMenu) {
		GrifUIAction old = _mapMenu.put(menu, domMenu);
		// A re-registered element keeps only the newest action. The override is logged only for a
		// JMenu or a JMenuItem.
		if (old != null) {
			if (menu instanceof JMenu) {
				Loggeur.log(Level.CONFIG, "overriding menu " + ((JMenu) menu).getText() + " by " + domMenu.toString());
			} else if (menu instanceof JMenuItem) {
				Loggeur.log(Level.CONFIG,
						"overriding menu " + ((JMenuItem) menu).getText() + " by " + domMenu.toString());
			}
		}
	}

	public JMenu defineMenu(String label, String ico, String doc, boolean docSubMenu) {
		// label serves both as the resource key for the displayed text and as part of the registry
		// key.
		JMenu menu = new JMenu(ResCvt.getString(label));
		if (ico != null) {
			menu.setIcon(ResIcon.getIcon(ico));
		}

		GrifUIMenu dommenu = new GrifUIMenu(menu, label, doc, docSubMenu);
		addAction("$Menu." + label, dommenu);
		addMenu(menu, dommenu);
		return menu;
	}

	public JToolBar defineToolBar(String key, String label, String idIcon, String shortcut) throws GrifUIException {
		Icon icon = null;
		KeyStroke keyStroke = null;
		GrifUIAction act = getAction(key);
		// An existing key is an error here, unlike addAction, which replaces the old entry.
		if (act != null) {
			throw new GrifUIException(ResCvt.getString("GLOBAL_ERROR"));
		} else {

			if (idIcon != null && idIcon.length() > 0) {
				icon = ResIcon.getIcon(idIcon);
			}
			if (shortcut != null && shortcut.length() > 0) {
				// getKeyStroke returns null for a string it cannot parse; "ctrl S" parses, for
				// example.
				keyStroke = KeyStroke.getKeyStroke(shortcut);
				if (keyStroke == null) {
					throw new GrifUIException(ResCvt.getString("GLOBAL_ERROR"));
				}
			}
		}

		JToolBar bar = new JToolBar();
		// The bar is borderless and not floatable, with 3-pixel side padding, and its name is set
		// to the key.
		bar.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
		bar.setBorderPainted(false);
		bar.setFloatable(false);
		bar.setName(key);
		addAction(key, new GrifToolBarAction(bar, label, icon, keyStroke));
		return bar;
	}

	public void addActionTo(String key, JMenu menu) throws GrifUIException {
		GrifUIAction action = getAction(key);
		// An unknown key is reported only with the generic error message.
		if (action == null) {
			throw new GrifUIException(ResCvt.getString("GLOBAL_ERROR"));
		}
		action.addTo(menu);
	}

	public void addActionTo(String key, JToolBar bar) throws GrifUIException {
		GrifUIAction action = getAction(key);
		if (action == null) {
			throw new GrifUIException(ResCvt.getString("GLOBAL_ERROR"));
		}
		action.addTo(bar);
	}

	int _cptRefresh = 0;

	/**
	 * Number of completed refreshUI passes, starting at 0.
	 */
	public int getCodeRefresh() {
		return _cptRefresh;
	}

	public void refreshUI() {
		for (final Iterator iterator = _map.values().iterator(); iterator.hasNext();) {
			final GrifUIAction action = (GrifUIAction) iterator.next();
			action.refreshUI();
		}
		// Incremented only after every action has been refreshed.
		_cptRefresh++;
	}

	/** methodes utilitaire */
	public void visit(GrifUIActionVisitor visitor) {
		for (final Iterator iterator = _map.values().iterator(); iterator.hasNext();) {
			final GrifUIAction action = (GrifUIAction) iterator.next();
			visitor.visit(action);
		}
	}

	public static void addActionKeys(Map<String, ? extends GrifUIAction> map, InputMap imap, ActionMap amap) {
		// Null entries, actions that are not AbstractAction and actions without an accelerator are
		// skipped. The map key becomes both the InputMap command and the ActionMap key, so the key
		// stroke fires the action registered under it.
		for (Map.Entry<String, ? extends GrifUIAction> entry : map.entrySet()) {
			String code = entry.getKey();
			GrifUIAction action = entry.getValue();
			if (action == null)
				continue;
			if (!(action instanceof AbstractAction))
				continue;
			KeyStroke keyStroke = (KeyStroke) ((AbstractAction) action).getValue(AbstractAction.ACCELERATOR_KEY);
			if (keyStroke == null)
				continue;
			imap.put(keyStroke, code);
			amap.put(code, (AbstractAction) action);
		}
	}

	public void addActionKeys(InputMap imap, ActionMap amap) {
		addActionKeys(_map, imap, amap);
	}

	/**
	 * Single-key form. It silently does nothing when the key is unknown, the action is not an
	 * AbstractAction or it has no accelerator, whereas addActionTo throws.
	 */
	public void addActionKey(InputMap imap, ActionMap amap, String code) {
		GrifUIAction action = getAction(code);
		if (action == null)
			return;
		if (!(action instanceof AbstractAction))
			return;
		KeyStroke key = (KeyStroke) ((AbstractAction) action).getValue(AbstractAction.ACCELERATOR_KEY);
		if (key == null)
			return;
		imap.put(key, code);
		amap.put(code, (AbstractAction) action);
	}
}
