package Cvt.Option;

import Util.EnumWithDesc;
import Util.Swing.combo.JComboBoxForEnum;

import javax.swing.JComboBox;

/**
 * <p>Description: Class for the Option item representing Enumeration. The option's value is the selected
 * EnumWithDesc item.</p>
 *
 */
public class OptionItemComboEnum extends OptionItemLabelAndComp
{
	// Si gbcLayout est true le label et le jcombobox sont dans un GridBagLayout
	// Si gbcLayout est false le label et le jcombobox sont dans un GridLayout sur 2 colonnes

	/**
	 * Constructeur. Le JComboBoxForEnum est utilise comme element graphique
	 * @param labelName
	 * @param key
	 * @param id
	 * @param values
	 * @param gbcLayout
	 */
	public OptionItemComboEnum( String ongletName, int optionType, String labelName, String key, String id, EnumWithDesc[] values,  boolean gbcLayout )
	{
		super( ongletName, optionType, labelName, key, id, gbcLayout ) ;
		_values = values;
	}

	/**
	 * Constructeur avec gbcLayout a false. Le JComboBoxForEnum est utilise comme element graphique
	 * @param labelName
	 * @param key
	 * @param id
	 * @param values
	 */
	public OptionItemComboEnum( String ongletName, int optionType, String labelName, String key, String id, EnumWithDesc[] values )
	{
		this(ongletName, optionType, labelName, key, id, values,false) ;
	}

	protected EnumWithDesc[] _values;

	// === Methodes d'initialisation ===

	public void initPanel() {
		// The component must exist before super.initPanel, which places it in the panel.
		_optionComponent = new JComboBoxForEnum( _values );
		((JComboBox)_optionComponent).setEditable(false);
		super.initPanel();
	}

	public Object getComponentValue()
	{
		return ((JComboBox)_optionComponent).getSelectedItem() ;
	}

	/**
	 * @param val Object an object (i.e. an EnumWithDesc) identifying the searched value.
	 * The selected item is found with equals(); the first item is selected if none matches.
	 */
	protected void setComponentValue(Object val)
	{
		// An unknown or null value selects the first item, so the values array must not be empty.
		for (int i=0;i<_values.length;i++)
			if (_values[i].equals(val))
			{
				((JComboBoxForEnum)_optionComponent).setSelectedItemCvt(_values[i]);
				return;
			}
		((JComboBoxForEnum)_optionComponent).setSelectedIndexCvt(0);
		return;
	}

	protected PropertyUtility createPropertyUtility()
	{
		return new PropertyUtilitySimple(this);
	}
}
