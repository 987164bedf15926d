package Cvt.Logical.Event;

import Cvt.Logical.Logical;

/**
 * <p>
 * Evenement de modification de plusieurs proprietes d'un Logical. Les tableaux des valeurs, s'ils
 * sont donnes, sont ranges dans l'ordre des proprietes.
 * </p>
 */
public class LogEventMultiProp extends LogEventProp
{
	/** Proprietes modifiees */
	private final String[] _properties;

	/** Anciennes valeurs, ou null */
	private final Object[] _oldValues;

	/** Nouvelles valeurs, ou null */
	private final Object[] _newValues;

	/**
	 * Constructor : les valeurs ne sont pas connues
	 */
	public LogEventMultiProp(final Logical log, final String[] properties)
	{
		this(log, properties, null, null, true);
	}

	/**
	 * Constructor, l'index du Logical dans le modele est recherche
	 */
	public LogEventMultiProp(final Logical log, final String[] properties, final Object[] oldValues, final Object[] newValues)
	{
		this(log, properties, oldValues, newValues, true);
	}

	/**
	 * Constructor
	 * 
	 * @param log : le Logical modifie
	 * @param properties : les proprietes modifiees
	 * @param oldValues : leurs valeurs avant la modification (meme ordre), peut etre null
	 * @param newValues : leurs valeurs apres la modification (meme ordre), peut etre null
	 * @param modelIdx : true -> auto detection de l'index dans le modele, false -> index inconnu (-1)
	 */
	public LogEventMultiProp(final Logical log, final String[] properties, final Object[] oldValues, final Object[] newValues,
			final boolean modelIdx)
	{
		super(log, modelIdx);
		// A null list becomes an empty one, so getProperties, containsProperty and valueOf never
		// walk a null array.
		_properties = properties == null ? new String[0] : properties;
		// The value arrays are stored as given, not copied, so later changes by the caller show
		// through the event.
		_oldValues = oldValues;
		_newValues = newValues;
	}

	@Override
	public String[] getProperties()
	{
		return _properties;
	}

	/**
	 * Retourne les anciennes valeurs, ou null si elles ne sont pas connues
	 */
	public Object[] getOldValues()
	{
		return _oldValues;
	}

	/**
	 * Retourne les nouvelles valeurs, ou null si elles ne sont pas connues
	 */
	public Object[] getNewValues()
	{
		return _newValues;
	}

	@Override
	public Object getOldValue(final String property)
	{
		return valueOf(_oldValues, property);
	}

	@Override
	public Object getNewValue(final String property)
	{
		return valueOf(_newValues, property);
	}

	private Object valueOf(final Object[] values, final String property)
	{
		// Without values, every property answers null, as an unknown property does.
		if (values == null)
		{
			return null;
		}
		// Stops at the shorter array, so a property with no matching value gives null. When a name
		// appears twice, the first position wins.
		for (int i = 0; i < _properties.length && i < values.length; i++)
		{
			if (_properties[i] != null && _properties[i].equals(property))
			{
				return values[i];
			}
		}
		return null;
	}
}
