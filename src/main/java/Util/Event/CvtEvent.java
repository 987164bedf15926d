package Util.Event;

import Util.CvtDesktop;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Lecture des événements souris et clavier indépendante du système : la touche de sélection
 * multiple est Ctrl (Cmd sous macOS), le clic droit se fait aussi par Ctrl+clic sous macOS.
 */
public final class CvtEvent
{
	private CvtEvent()
	{
	}

	/**
	 * @param e un événement souris ou clavier
	 * @return vrai si la touche de sélection multiple est enfoncée (Ctrl, ou Cmd sous macOS)
	 */
	public static boolean isCtrlDown(InputEvent e)
	{
		// On macOS Ctrl+click is a right click (see isRightClic), so multiple selection uses Cmd.
		if (CvtDesktop.isMacos())
			return e.isMetaDown();
		return e.isControlDown();
	}

	/**
	 * @param e un événement souris (appui ou relâchement)
	 * @return vrai si l'événement doit ouvrir le menu contextuel (selon le système : à l'appui ou au
	 *         relâchement du bouton droit)
	 */
	public static boolean isPopupTrigger(MouseEvent e)
	{
		return e.isPopupTrigger();
	}

	/**
	 * @param e un événement souris
	 * @return vrai pour le bouton droit (ou Ctrl+clic sous macOS)
	 */
	public static boolean isRightClic(MouseEvent e)
	{
		if (SwingUtilities.isRightMouseButton(e))
			return true;
		// Ctrl with the left button counts as a right click only on macOS.
		return CvtDesktop.isMacos() && SwingUtilities.isLeftMouseButton(e) && e.isControlDown();
	}

	/**
	 * @param e un événement souris
	 * @return vrai pour un double clic du bouton gauche
	 */
	public static boolean isDoubleClic(MouseEvent e)
	{
		// Exactly two clicks: a triple click is not a double click. A macOS Ctrl+double-click
		// counts as a right click.
		return e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e) && !isRightClic(e);
	}
}
