package Cvt.Option;

import javax.swing.JCheckBox;

/**
 * <p>Description: Option booleenne, editee par une case a cocher a droite de son libelle.</p>
 */
public class OptionItemCheckBool extends OptionItemLabelAndComp
{
	/**
	 * Constructeur. Le label et la case a cocher sont dans un GridLayout sur 2 colonnes.
	 */
	public OptionItemCheckBool(String ongletName, int optionType, String labelName, String key, String id)
	{
		this(ongletName, optionType, labelName, key, id, false);
	}

	/**
	 * @param gbcLayout true : le label et la case a cocher sont dans un GridBagLayout
	 */
	public OptionItemCheckBool(String ongletName, int optionType, String labelName, String key, String id, boolean gbcLayout)
	{
		super(ongletName, optionType, labelName, key, id, gbcLayout);
	}

	/**
	 * Cree la case a cocher dans _optionComponent.
	 */
	protected void createComponent()
	{
		_optionComponent = new JCheckBox();
	}

	@Override
	public void initPanel()
	{
		// The check box must exist before super.initPanel, which builds the panel around
		// _optionComponent.
		createComponent();
		super.initPanel();
	}

	@Override
	public Object getComponentValue()
	{
		return Boolean.valueOf(((JCheckBox) _optionComponent).isSelected());
	}

	@Override
	protected void setComponentValue(Object val)
	{
		// A Boolean is used as is. Any other value goes through its text, so "true" in any case
		// selects the box, while null or other text clears it.
		boolean selected = val instanceof Boolean ? ((Boolean) val).booleanValue() : Boolean.parseBoolean(String.valueOf(val));
		((JCheckBox) _optionComponent).setSelected(selected);
	}
}
