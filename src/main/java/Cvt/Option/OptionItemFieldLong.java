/*
 * Text-field option holding a Long. The field shows the value's toString, and saving and verify
 * both go through parseLong. parseLong is package-visible and is also used by the combo, two-field
 * and limited-characters items to read whole numbers.
 */
package Cvt.Option;

import Cvt.Res.ResCvt;

import Util.Exception.DialogException;

/**
 * <p>Description: Option entiere (Long), editee par un champ texte.</p>
 */
public class OptionItemFieldLong extends OptionItemFieldString
{
	public OptionItemFieldLong(String ongletName, int optionType, String labelName, String key, String id)
	{
		super(ongletName, optionType, labelName, key, id);
	}

	public OptionItemFieldLong(String ongletName, int optionType, String labelName, String key, String id, boolean gbcLayout)
	{
		super(ongletName, optionType, labelName, key, id, gbcLayout);
	}

	/**
	 * @return le texte saisi converti en Long
	 * @throws NumberFormatException si le texte n'est pas un entier
	 */
	static Long parseLong(String text)
	{
		// Null is treated as empty text, so it fails with NumberFormatException like any other bad
		// input.
		String t = text == null ? "" : text.trim();
		try
		{
			return Long.valueOf(t);
		}
		catch (NumberFormatException e)
		{
			// The fallback accepts whole numbers written in decimal or exponent form: "3.0" gives
			// 3 and "1e3" gives 1000. Non-numeric text makes parseDouble throw its own
			// NumberFormatException.
			double d = Double.parseDouble(t);
			// Fractions such as "2.5" and infinities rethrow the original exception. A finite
			// value beyond the long range, such as 1e30, is narrowed by the cast to
			// Long.MAX_VALUE.
			if (d != Math.rint(d) || Double.isInfinite(d))
				throw e;
			return Long.valueOf((long) d);
		}
	}

	@Override
	protected PropertyUtility createPropertyUtility()
	{
		return new PropertyUtility(this)
		{
			@Override
			protected Object toComponentValue(Object propertyValue)
			{
				return propertyValue == null ? "" : propertyValue.toString();
			}

			@Override
			protected Object toPropertyValue(Object componentValue)
			{
				return parseLong(String.valueOf(componentValue));
			}

			@Override
			public void verify() throws DialogException
			{
				try
				{
					// Only checks that the text parses; no range is enforced.
					parseLong(String.valueOf(getComponentValue()));
				}
				catch (NumberFormatException e)
				{
					throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_NUMBER_ERROR") + " : " + ResCvt.getString(_labelName), _optionComponent);
				}
			}
		};
	}
}
