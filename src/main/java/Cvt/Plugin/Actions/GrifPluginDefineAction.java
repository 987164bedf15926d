package Cvt.Plugin.Actions;

import Cvt.Logical.Logical;

/**
 * Action d'un plugin qui definit une propriete d'un logical a partir de ses propres donnees (par
 * exemple la valeur d'une constante tiree d'une base de donnees). Elle est proposee depuis
 * l'edition du logical, et non dans le menu commun des plugins.
 */
public abstract class GrifPluginDefineAction extends GrifPluginAction
{
	private static final long serialVersionUID = 1L;

	/** Le logical dont la propriete est definie. */
	protected final Logical _log;
	/** La propriete (ou le groupe de proprietes) definie. */
	protected final String _propKey;

	/**
	 * @param key la cle de ressource du nom de l'action
	 * @param log le logical dont la propriete est definie
	 * @param propKey la propriete definie
	 */
	public GrifPluginDefineAction(String key, Logical log, String propKey)
	{
		// The logical and property are not part of the action key: getActionKey still returns the
		// name key.
		super(key);
		// Both are fixed at construction, so one instance always acts on one logical and one
		// property.
		_log = log;
		_propKey = propKey;
	}

	public Logical getLogical()
	{
		return _log;
	}

	public String getPropKey()
	{
		return _propKey;
	}

	/**
	 * @return faux : l'action est proposee depuis l'edition du logical
	 */
	@Override
	public boolean isVisibleOnCommonPluginMenu()
	{
		return false;
	}
}
