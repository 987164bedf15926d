package Cvt.Option;

import Cvt.Script.ScriptItemResultList;

/**
 * <p>Description: Option de document dont la valeur est une liste de scripts de resultats
 * ({@link ScriptItemResultList}) : les informations de resultats affichees sur les elements du
 * dessin. Les sous-classes construisent le panneau et affichent la liste ({@link #updateCtrl()}).</p>
 */
public abstract class OptionItemResultDisplay extends OptionItem
{
	/** Liste de scripts editee (copie de la valeur de l'option). */
	protected ScriptItemResultList _scriptList = new ScriptItemResultList("");

	/**
	 * Option de document (type 2).
	 * @param ongletName Nom de l'onglet dans l'ecran des options
	 * @param labelName Le texte du label
	 * @param key Cle de l'option
	 * @param id ID de l'option
	 */
	public OptionItemResultDisplay(String ongletName, String labelName, String key, String id)
	{
		// Option type 2 (document option) with no type parameter.
		super(ongletName, 2, labelName, key, id);
	}

	/**
	 * Affiche la liste de scripts editee dans les composants.
	 */
	protected abstract void updateCtrl();

	@Override
	public Object getComponentValue()
	{
		// Returns the edited list itself, not a copy.
		return _scriptList;
	}

	@Override
	protected void setComponentValue(Object val)
	{
		// A copy is edited, so the option's value changes only when it is saved. Any other value,
		// null included, gives an empty list.
		if (val instanceof ScriptItemResultList)
			_scriptList = (ScriptItemResultList) OptionsTools.cloneObject(val);
		else
			_scriptList = new ScriptItemResultList("");
		// updateCtrl() runs only once the panel exists, so subclasses can rely on their components
		// being built.
		if (_panel != null)
			updateCtrl();
	}
}
