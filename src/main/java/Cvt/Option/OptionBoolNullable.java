package Cvt.Option;

import Util.Bean.CvtCloneable;

/**
 * Valeur booleenne d'une option qui peut etre absente des options (definie a la demande) : son
 * type est ecrit avec elle pour pouvoir la relire.
 */
public class OptionBoolNullable implements CvtCloneable
{
	private boolean _value;

	/**
	 * Valeur fausse.
	 */
	public OptionBoolNullable()
	{
		this(false);
	}

	public OptionBoolNullable(boolean value)
	{
		_value = value;
	}

	public boolean getBool()
	{
		return _value;
	}

	@Override
	public OptionBoolNullable clone()
	{
		return new OptionBoolNullable(_value);
	}

	@Override
	public boolean equals(Object obj)
	{
		// Only the boolean is compared, so two instances holding the same value are equal and hash
		// alike.
		return obj instanceof OptionBoolNullable && ((OptionBoolNullable) obj)._value == _value;
	}

	@Override
	public int hashCode()
	{
		return Boolean.hashCode(_value);
	}

	/**
	 * @return le texte de la valeur ("true" ou "false")
	 */
	public String writeToXML()
	{
		return String.valueOf(_value);
	}

	/**
	 * Relit le texte ecrit par {@link #writeToXML()}.
	 */
	public void readFromXML(String txt)
	{
		// A null text, or any text other than "true" (case ignored, after trimming), reads as
		// false, so a missing or damaged value never throws.
		_value = txt != null && Boolean.parseBoolean(txt.trim());
	}

	@Override
	public String toString()
	{
		return String.valueOf(_value);
	}
}
