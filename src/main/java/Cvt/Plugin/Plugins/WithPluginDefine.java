package Cvt.Plugin.Plugins;

import Cvt.Cmd.Command;

import Util.Logging.GRIFMessages;

/**
 * Logical dont des proprietes peuvent etre definies par un plugin ({@link LogicalDefinePlugin}).
 */
public interface WithPluginDefine
{
	/**
	 * @param msgs les messages de la mise a jour
	 * @return la commande qui met a jour les proprietes definies par les plugins choisis
	 */
	Command updateFromPlugin(GRIFMessages msgs);

	/**
	 * @return vrai si la propriete est definie (et donc fixee) par un plugin
	 */
	boolean isLockedByPlugin(String propKey);

	/**
	 * @return vrai si des proprietes du logical peuvent etre definies par un plugin
	 */
	boolean canBeDefinedByPlugin();
}
