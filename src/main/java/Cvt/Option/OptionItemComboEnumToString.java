package Cvt.Option;

import Util.EnumWithDesc;
import Util.Swing.combo.JComboBoxForEnum;

import javax.swing.JComboBox;

/**
 * <p>Description: Class for the Option item representing Enumeration-based Strings. In XML options files the
 * String items are presented by the Enumbers items names.</p>
 *
 */
public class OptionItemComboEnumToString extends OptionItemComboEnum
{
	/**
	 * Constructeur. Le JComboBoxForEnum est utilise comme element graphique
	 * @param labelName
	 * @param key
	 * @param id
	 * @param values
	 * @param gbcLayout
	 */
	public OptionItemComboEnumToString( String ongletName, int optionType, String labelName, String key, String id, EnumWithDesc[] values,  boolean gbcLayout )
	{
		super( ongletName, optionType, labelName, key, id,values, gbcLayout ) ;
	}

	/**
	 * Constructeur avec gbcLayout a false. Le JComboBoxForEnum est utilise comme element graphique
	 * @param labelName
	 * @param key
	 * @param id
	 * @param values
	 */
	public OptionItemComboEnumToString( String ongletName, int optionType, String labelName, String key, String id, EnumWithDesc[] values )
	{
		super(ongletName, optionType, labelName, key, id, values);
	}

	public Object getComponentValue()
	{
		// The stored value is the enum name, not the EnumWithDesc itself, and this throws if
		// nothing is selected.
		return (((EnumWithDesc)((JComboBox)_optionComponent).getSelectedItem()).name());
	}

	/**
	 * @param val a String identifying the searched value: the Enum item names (i.e. their name() results) are compared with this String.
	 */
	protected void setComponentValue(Object val)
	{
		// Matching is by name(), so val must be the String that getComponentValue returns.
		for (int i=0;i<_values.length;i++)
			if (_values[i].name().equals(val))
			{
				((JComboBoxForEnum)_optionComponent).setSelectedItemCvt(_values[i]);
				return;
			}
		((JComboBoxForEnum)_optionComponent).setSelectedIndexCvt(0);
		return;
	}
}
