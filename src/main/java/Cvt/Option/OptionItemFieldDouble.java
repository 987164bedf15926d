/*
 * Text-field option holding a Double. The field shows the value's toString, and saving parses the
 * trimmed text with Double.valueOf. verify rejects text that is not a number, the NaN value, and
 * values outside the optional _interval. Each error names the item's label and has the field as
 * its source.
 */
package Cvt.Option;

import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Math.Interval;

/**
 * <p>Description: Option reelle (Double), editee par un champ texte ; la valeur peut etre
 * restreinte a un intervalle.</p>
 */
public class OptionItemFieldDouble extends OptionItemFieldString
{
	/** Intervalle des valeurs acceptees, ou null. */
	protected Interval _interval;

	public OptionItemFieldDouble(String ongletName, int optionType, String labelName, String key, String id)
	{
		super(ongletName, optionType, labelName, key, id);
	}

	public OptionItemFieldDouble(String ongletName, int optionType, String labelName, String key, String id, boolean gbcLayout)
	{
		super(ongletName, optionType, labelName, key, id, gbcLayout);
	}

	/**
	 * Restreint les valeurs acceptees.
	 * @param interval l'intervalle, ou null pour accepter toute valeur
	 */
	public void setInterval(Interval interval)
	{
		// The interval is only checked in verify, not while typing.
		_interval = interval;
	}

	public Interval getInterval()
	{
		return _interval;
	}

	@Override
	protected PropertyUtility createPropertyUtility()
	{
		return new PropertyUtility(this)
		{
			@Override
			protected Object toComponentValue(Object propertyValue)
			{
				// A missing value shows an empty field, which then fails verify as not a number.
				return propertyValue == null ? "" : propertyValue.toString();
			}

			@Override
			protected Object toPropertyValue(Object componentValue)
			{
				return Double.valueOf(String.valueOf(componentValue).trim());
			}

			@Override
			public void verify() throws DialogException
			{
				double val;
				try
				{
					// parseDouble accepts forms such as "1e3" or "Infinity", so the range check
					// below also sees infinite values.
					val = Double.parseDouble(String.valueOf(getComponentValue()).trim());
				}
				catch (NumberFormatException e)
				{
					throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_NUMBER_ERROR") + " : " + ResCvt.getString(_labelName), _optionComponent);
				}
				// NaN is rejected even without an interval, since the text "NaN" parses
				// successfully.
				if (Double.isNaN(val) || (_interval != null && !_interval.contains(val)))
				{
					String msg = ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR") + " : " + ResCvt.getString(_labelName);
					if (_interval != null)
						msg += " \u2209 " + _interval.toString();
					throw new DialogException(msg, _optionComponent);
				}
			}
		};
	}
}
