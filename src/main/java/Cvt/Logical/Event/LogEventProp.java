package Cvt.Logical.Event;

import Cvt.Logical.Logical;

/**
 * <p>
 * Evenement de modification de proprietes d'un Logical : il donne les noms des proprietes
 * modifiees et, si elles sont connues, leurs anciennes et nouvelles valeurs.
 * </p>
 */
public abstract class LogEventProp extends LogEvent
{
	/**
	 * Constructor
	 * 
	 * @param modelIdx : true -> auto detection de l'index dans le modele, false -> index inconnu (-1)
	 */
	protected LogEventProp(final Logical log, final boolean modelIdx)
	{
		// The flag is passed to LogEvent as given: true finds the index, false leaves it at -1.
		super(log, modelIdx);
	}

	/**
	 * Constructor : le Logical est donne plus tard par {@link #setLogical(Logical, int)}
	 */
	protected LogEventProp()
	{
		super();
	}

	/**
	 * Retourne les noms des proprietes modifiees
	 */
	public abstract String[] getProperties();

	/**
	 * Retourne l'ancienne valeur d'une propriete, null si elle n'est pas connue
	 */
	public abstract Object getOldValue(String property);

	/**
	 * Retourne la nouvelle valeur d'une propriete, null si elle n'est pas connue
	 */
	public abstract Object getNewValue(String property);

	/**
	 * La propriete fait-elle partie des proprietes modifiees ?
	 */
	public boolean containsProperty(final String property)
	{
		// Null names never match, so a null property is never contained. The comparison is exact
		// and case-sensitive.
		for (String prop : getProperties())
		{
			if (prop != null && prop.equals(property))
			{
				return true;
			}
		}
		return false;
	}
}
