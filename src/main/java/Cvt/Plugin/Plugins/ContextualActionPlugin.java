package Cvt.Plugin.Plugins;

import Cvt.Plugin.Actions.GrifPluginAction;

import java.util.List;

/**
 * Plugin qui ajoute des actions aux menus contextuels de la vue.
 */
public interface ContextualActionPlugin extends GRIFPlugin
{
	/**
	 * @param selectionType le genre de selection du menu (CvtContextualActionsManager.SELECT_...)
	 * @return les actions ajoutees au menu de ce genre de selection (null ou vide si aucune)
	 */
	List<GrifPluginAction> getContextualAction(Integer selectionType);
}
