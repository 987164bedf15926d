package Cvt.Graphic;

/**
 * Ecouteur des changements de sélection des graphiques d'un document.
 */
public interface ToolGraphSelectionListener {

	/**
	 * Appelé après chaque changement de la sélection.
	 */
	void selectionModified();
}
