package Cvt.Action;

import Cvt.Graphic.ToolGraph;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * Gestionnaire des menus contextuels de la vue et des tables : il fournit, par identifiant, les
 * actions contextuelles et les sous-menus, et le menu contextuel d'une selection.
 */
public interface ContextualActionsManager
{
	/**
	 * @return l'action de l'identifiant (creee a la premiere demande)
	 */
	GrifAbstractAction getAction(String actionID);

	/**
	 * @param graphs les graphiques choisis
	 * @param e le clic qui ouvre le menu
	 * @return le menu contextuel de la selection, ses actions mises a jour
	 */
	JPopupMenu getPopupMenu(List<ToolGraph> graphs, MouseEvent e);

	/**
	 * @return un nouveau sous-menu de l'identifiant, ou null s'il est inconnu
	 */
	JMenu createMenuItem(String menuID);

	/**
	 * Met a jour les textes des actions et menus apres un changement de langue.
	 */
	void refreshUI();
}
