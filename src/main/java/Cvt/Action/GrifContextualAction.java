package Cvt.Action;

import Cvt.Graphic.ToolGraph;

import java.awt.Point;
import java.util.List;

/**
 * Action d'un menu contextuel : avant l'ouverture du menu, elle recoit les graphiques choisis et le
 * point ou l'utilisateur a clique.
 */
public interface GrifContextualAction
{
	/**
	 * @param selection les graphiques choisis (jamais null)
	 */
	void setSelection(List<ToolGraph> selection);

	/**
	 * @param point le point du clic, dans le repere de la vue
	 */
	void setOriginalPoint(Point point);
}
