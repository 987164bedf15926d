package Cvt.Plugin.Actions;

import Cvt.Action.GrifAbstractAction;

import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Action offerte par un plugin : son nom est une cle des ressources du plugin (les ressources de
 * l'application cherchent aussi dans celles des plugins). Elle est rangee dans les actions de
 * l'application sous sa cle ({@link #getActionKey()}) et, si elle est visible dans le menu commun
 * ({@link #isVisibleOnCommonPluginMenu()}), placee dans le menu des plugins.
 */
public abstract class GrifPluginAction extends GrifAbstractAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param key la cle de ressource du nom de l'action (et sa cle d'action par defaut)
	 */
	public GrifPluginAction(String key)
	{
		super(key);
	}

	/**
	 * @param key la cle de ressource du nom de l'action
	 * @param icon l'icone de l'action, ou null
	 */
	public GrifPluginAction(String key, Icon icon)
	{
		super(key, icon);
	}

	/**
	 * @param key la cle de ressource du nom de l'action
	 * @param icon l'icone de l'action, ou null
	 * @param keyStroke le raccourci, ou null
	 */
	public GrifPluginAction(String key, Icon icon, KeyStroke keyStroke)
	{
		super(key, icon, keyStroke);
	}

	/**
	 * @return la cle sous laquelle l'action est rangee dans les actions de l'application ; par
	 *         defaut la cle de son nom
	 */
	public String getActionKey()
	{
		// Actions are stored by this key, so two actions with the same key take one slot. A
		// subclass whose name key is not unique must override this.
		return getKey();
	}

	/**
	 * @return vrai si l'action est placee dans le menu commun des plugins
	 */
	public boolean isVisibleOnCommonPluginMenu()
	{
		// Actions offered elsewhere return false, as GrifPluginDefineAction does.
		return true;
	}
}
