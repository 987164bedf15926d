package Cvt.Option;

/**
 * <p>Description: Option texte dont la valeur est choisie dans une liste fixe de chaines, chacune
 * affichee par le texte d'une cle de ressource.</p>
 */
public class OptionItemComboString extends OptionItemCombo
{
	/**
	 * @param values les valeurs possibles
	 * @param labels les cles de ressource des textes affiches pour chaque valeur
	 */
	public OptionItemComboString(String ongletName, int optionType, String labelName, String[] values, String[] labels, String key, String id)
	{
		super(ongletName, optionType, labelName, values, labels, key, id);
	}

	@Override
	public Object getComponentValue()
	{
		Object val = super.getComponentValue();
		// The values are Strings, so toString returns each one unchanged. No selection stays null.
		return val == null ? null : val.toString();
	}
}
