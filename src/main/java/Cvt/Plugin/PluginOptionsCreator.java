package Cvt.Plugin;

import java.util.Properties;

/**
 * Createur des options d'un plugin : il ecrit les valeurs par defaut des options dans les
 * proprietes du plugin (fichier <plugin>.properties).
 */
public interface PluginOptionsCreator
{
	/**
	 * Ecrit les valeurs par defaut des options.
	 * @param glbProps les proprietes du plugin
	 */
	void createOptions(Properties glbProps);
}
