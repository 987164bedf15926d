/*
 * Works out which help anchor to open when F1 is pressed, then opens it through
 * CvtHelp.displayModuleHelp. From the event source it takes the focused descendant, or else the
 * selected menu item. It then walks up the parent chain to the first JComponent that carries a
 * CvtHelp.HELPKEY client property. If none is found, the help ID given to the constructor is used.
 * Key events reach the same path through keyPressed.
 */
package Cvt.Help;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class CvtHelpAction extends GrifAbstractAction implements KeyListener {

	private String _helpID;
	private Component _parent = null;

	public CvtHelpAction(String helpID, Component parent) {
		super("MENU_HELP_HELP", null, KeyStroke.getKeyStroke(CvtHelp.SHORTCUT_HELP_CONTEXT));
		_helpID = helpID;
		_parent = parent;
	}

	public CvtHelpAction(Component parent) {
		this(CvtHelpID.HOME, parent);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		String newID = null;
		Component origine = null;

		if (src instanceof Component) {
			// Référence sur le composant
			origine = (Component) src;
		}

		// A Container source is also a Component, so this replaces the source set above by its
		// focused descendant, or by the application's selected menu item when nothing inside has
		// focus.
		if (src instanceof Container) {
			// Find selected Component
			Component selected = findSelected((Container) src);
			if (selected != null) {
				origine = selected;
			} else {
				origine = Appl.getAppl().getSelectedMenuItem();
			}
		}
		// Recherche le composant puis remonte jusqu'à trouver le premier qui indique
		// l'ID d'aide
		if (origine != null) {
			// Stops at the nearest ancestor that has a help ID, so a child's ID wins over the ID
			// of its window.
			do {
				if (origine instanceof JComponent) {
					newID = (String) ((JComponent) origine).getClientProperty(CvtHelp.HELPKEY);
				}
				if (newID != null)
					break;
				origine = origine.getParent();
			} while (origine != null);
		}

		Component parent = this._parent;
		// With no fixed parent, the current modal window becomes the parent of any error dialog
		// shown by CvtHelp.
		if (parent == null) {
			parent = Appl.getAppl().getCurrentModal();
		}
		if (newID != null) {
			CvtHelp.displayModuleHelp(parent, newID, e);
		} else {
			// L'HelpID du composant, sinon le défaut.
			CvtHelp.displayModuleHelp(parent, this._helpID, e);
		}
	}

	/**
	 * Depth-first search that returns the first component, in child order, that has focus; returns
	 * null when none does.
	 */
	public Component findSelected(Container container) {
		Component found = null;

		Component[] composants = container.getComponents();
		for (int i = 0; i < composants.length; i++) {
			Component component = composants[i];

			if (component.hasFocus() || component.isFocusOwner()) {
				found = component;
			} else {
				if (component instanceof Container) {
					found = findSelected((Container) component);
				}
			}
			if (found != null) {
				break;
			}
		}
		return found;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_F1) {
			// Only the source matters here; actionPerformed never reads the command string.
			ActionEvent ae = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "F11");
			this.actionPerformed(ae);
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {

	}

	@Override
	public void keyTyped(KeyEvent e) {

	}

}
