package Cvt.Option;

import Util.Bean.CvtCloneable;

/**
 * Valeur reelle d'une option qui peut etre absente des options (definie a la demande) : son type
 * est ecrit avec elle pour pouvoir la relire.
 */
public class OptionDoubleNullable implements CvtCloneable
{
	private double _value;

	/**
	 * Valeur nulle.
	 */
	public OptionDoubleNullable()
	{
		this(0.);
	}

	public OptionDoubleNullable(double value)
	{
		_value = value;
	}

	public double getValue()
	{
		return _value;
	}

	@Override
	public OptionDoubleNullable clone()
	{
		return new OptionDoubleNullable(_value);
	}

	@Override
	public boolean equals(Object obj)
	{
		// Double.compare makes NaN equal to itself and tells 0.0 from -0.0, matching
		// Double.hashCode below.
		return obj instanceof OptionDoubleNullable && Double.compare(((OptionDoubleNullable) obj)._value, _value) == 0;
	}

	@Override
	public int hashCode()
	{
		return Double.hashCode(_value);
	}

	/**
	 * @return le texte de la valeur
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
		// A null text reads as 0. Any other text that is not a number throws NumberFormatException
		// before the assignment, so the old value stays.
		_value = txt == null ? 0. : Double.parseDouble(txt.trim());
	}

	@Override
	public String toString()
	{
		return String.valueOf(_value);
	}
}
