package Cvt.Plugin.Box;

import Cvt.Box.IBoxDialogEXPanel;
import Cvt.Plugin.Props.PluginLogPropsValue;

/**
 * Panneau d'edition des valeurs d'un plugin ({@link PluginLogPropsValue}), montre dans une boite de
 * dialogue : l'appelant lui donne une copie de la valeur, et relit la valeur editee apres la
 * validation.
 */
public interface IPluginLogPropsValueEditPanel extends IBoxDialogEXPanel
{
	/**
	 * @param value la valeur a editer
	 */
	void setValue(PluginLogPropsValue value);

	/**
	 * @return la valeur editee
	 */
	PluginLogPropsValue getValue();
}
