package Util.Swing.textComponent;

import java.awt.Point;
import java.awt.event.MouseEvent;

/***
 * Fournit le tooltip d'un composant texte en fonction de la position de la souris.
 */
public interface ToolTipTextProvider {

	/**
	 * @param e évènement souris sur le composant (sa source est le composant)
	 * @return le texte du tooltip, ou null s'il n'y en a pas
	 */
	String getToolTipText(MouseEvent e);

	/**
	 * @param e évènement souris sur le composant
	 * @return la position du tooltip dans le composant, ou null pour la position par défaut
	 */
	Point getToolTipLocation(MouseEvent e);
}
