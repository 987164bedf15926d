package Cvt.Plugin.Box;

import Cvt.Plugin.Table.PluginLogPropsValueEditPanel;

/**
 * Panneau d'edition des valeurs d'un plugin qui definissent une constante : en plus de la valeur, il
 * propose le nom de la constante definie ({@link #getLogName()}).
 */
public abstract class PluginLogCstValueEditPanel extends PluginLogPropsValueEditPanel
{
	private static final long serialVersionUID = 1L;

	public PluginLogCstValueEditPanel()
	{
		// Controls are built by the parent class's lifecycle. This class only adds the constant
		// name offered to the caller.
		super();
	}

	/**
	 * @return le nom propose pour la constante definie par la valeur editee, ou null
	 */
	public abstract String getLogName();
}
