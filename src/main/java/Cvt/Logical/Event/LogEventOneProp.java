package Cvt.Logical.Event;

import Cvt.Logical.Logical;

/**
 * <p>
 * Evenement de modification d'une seule propriete d'un Logical.
 * </p>
 */
public class LogEventOneProp extends LogEventProp
{
	/** Propriete modifiee */
	private final String _property;

	/** Ancienne valeur */
	private final Object _oldValue;

	/** Nouvelle valeur */
	private final Object _newValue;

	/**
	 * Constructor : le Logical est donne plus tard par {@link #setLogical(Logical, int)} (un meme
	 * evenement resservi a chaque modification), les valeurs ne sont pas connues
	 */
	public LogEventOneProp(final String property)
	{
		// This event has no Logical yet and its values stay null, so getOldValue(String) and
		// getNewValue(String) always return null.
		super();
		_property = property;
		_oldValue = null;
		_newValue = null;
	}

	/**
	 * Constructor : les valeurs ne sont pas connues
	 */
	public LogEventOneProp(final Logical log, final String property)
	{
		this(log, property, null, null);
	}

	/**
	 * Constructor
	 * 
	 * @param log : le Logical modifie
	 * @param property : la propriete modifiee
	 * @param oldValue : sa valeur avant la modification
	 * @param newValue : sa valeur apres la modification
	 */
	public LogEventOneProp(final Logical log, final String property, final Object oldValue, final Object newValue)
	{
		// The model index is always looked up here, unlike the constructor of LogEventMultiProp
		// that takes a flag.
		super(log, true);
		_property = property;
		_oldValue = oldValue;
		_newValue = newValue;
	}

	/**
	 * Retourne la propriete modifiee
	 */
	public String getProperty()
	{
		return _property;
	}

	/**
	 * Retourne l'ancienne valeur de la propriete
	 */
	public Object getOldValue()
	{
		return _oldValue;
	}

	/**
	 * Retourne la nouvelle valeur de la propriete
	 */
	public Object getNewValue()
	{
		return _newValue;
	}

	@Override
	public String[] getProperties()
	{
		// A new array on each call, so callers cannot change the stored property.
		return new String[] { _property };
	}

	@Override
	public Object getOldValue(final String property)
	{
		// Null is returned both for another property and for a stored null, so callers cannot tell
		// these two cases apart.
		return containsProperty(property) ? _oldValue : null;
	}

	@Override
	public Object getNewValue(final String property)
	{
		return containsProperty(property) ? _newValue : null;
	}
}
