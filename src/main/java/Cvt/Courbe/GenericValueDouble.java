package Cvt.Courbe;

import Util.Appl.Option.OptionsToolsInterface;
import Util.DigitsFormater;

/**
 * Valeur générique numérique d'une courbe.
 */
public class GenericValueDouble extends GenericValue
{
	private final double _value;

	/**
	 * @param key clé de la valeur ("Min", "Max", "Mean"...)
	 * @param value la valeur
	 * @param nameKey clé de ressource du nom affiché
	 */
	public GenericValueDouble(String key, double value, String nameKey)
	{
		super(key, nameKey);
		_value = value;
	}

	public double toDouble()
	{
		return _value;
	}

	@Override
	public Object getValue()
	{
		return Double.valueOf(_value);
	}

	@Override
	public String getFormatedValue(OptionsToolsInterface options)
	{
		// NaN is returned as the text "NaN" before any formatter is consulted, so a DigitsFormater
		// never receives NaN.
		if (Double.isNaN(_value))
			return "NaN";
		// Without options, or when "Digits"/"Format" holds something other than a DigitsFormater,
		// the plain Double text is used.
		Object format = options == null ? null : options.getProperty("Digits", "Format");
		if (format instanceof DigitsFormater)
			return ((DigitsFormater) format).formatValue(_value);
		return String.valueOf(_value);
	}
}
