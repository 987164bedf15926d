/*
 * Plain text option edited in a 20-column text field, laid out with its label by the parent class.
 * The value is the field's text exactly as typed.
 */
package Cvt.Option;

import Util.Swing.CvtJTextField;

import javax.swing.text.JTextComponent;

/**
 * <p>Description: Option texte, editee par un champ a droite de son libelle.</p>
 */
public class OptionItemFieldString extends OptionItemLabelAndComp
{
	public OptionItemFieldString(String ongletName, int optionType, String labelName, String key, String id)
	{
		super(ongletName, optionType, labelName, key, id);
	}

	public OptionItemFieldString(String ongletName, int optionType, String labelName, String key, String id, boolean gbcLayout)
	{
		super(ongletName, optionType, labelName, key, id, gbcLayout);
	}

	@Override
	public void initPanel()
	{
		_optionComponent = new CvtJTextField(20);
		super.initPanel();
	}

	@Override
	public Object getComponentValue()
	{
		// The text is returned untrimmed, unlike the numeric items, which trim before parsing.
		return ((JTextComponent) _optionComponent).getText();
	}

	/**
	 * A null value shows as an empty field; any other value is shown through its toString.
	 */
	@Override
	protected void setComponentValue(Object val)
	{
		((JTextComponent) _optionComponent).setText(val == null ? "" : val.toString());
	}
}
