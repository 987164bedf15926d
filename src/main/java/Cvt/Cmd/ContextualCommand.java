package Cvt.Cmd;

import Cvt.Graphic.ToolGraph;

import java.util.List;

/**
 * Commande appliquée à une sélection de graphiques (menus contextuels).
 * <p>
 * La sélection doit être donnée avant l'appel à <code>firstdo()</code> ; sans sélection, la
 * commande prend les graphiques sélectionnés de sa page.
 */
public interface ContextualCommand {

	/**
	 * Gives the graphics on which the command applies.
	 *
	 * @param graphsList the selected graphics.
	 */
	void setSelected(List<ToolGraph> graphsList);
}
