package Cvt.Option;

import Cvt.Res.ResCvt;

import javax.swing.JComboBox;

/**
 * <p>Description: Option dont la valeur est choisie dans une liste fixe : chaque valeur est
 * affichee par le texte d'une cle de ressource.</p>
 */
public class OptionItemCombo extends OptionItemLabelAndComp
{
	/** Valeurs possibles de l'option. */
	protected Object[] _values;
	/** Cles de ressource des textes affiches, dans l'ordre des valeurs. */
	protected String[] _labels;

	/**
	 * @param values les valeurs possibles
	 * @param labels les cles de ressource des textes affiches pour chaque valeur
	 */
	public OptionItemCombo(String ongletName, int optionType, String labelName, Object[] values, String[] labels, String key, String id)
	{
		super(ongletName, optionType, labelName, key, id);
		// Values and labels are matched by index. This assert is checked only when assertions are
		// enabled.
		assert values.length == labels.length;
		_values = values;
		_labels = labels;
	}

	@Override
	public void initPanel()
	{
		String[] texts = new String[_labels.length];
		for (int i = 0; i < _labels.length; i++)
			texts[i] = ResCvt.getString(_labels[i]);
		JComboBox<String> combo = new JComboBox<String>(texts);
		combo.setEditable(false);
		_optionComponent = combo;
		super.initPanel();
	}

	@Override
	public Object getComponentValue()
	{
		int idx = ((JComboBox<?>) _optionComponent).getSelectedIndex();
		// A selected index of -1 (no selection) gives null.
		return idx < 0 ? null : _values[idx];
	}

	/**
	 * Selectionne la valeur egale a val ; la premiere si aucune ne l'est.
	 */
	@Override
	protected void setComponentValue(Object val)
	{
		// A value found nowhere in the list, null included, falls back to the first entry. An
		// empty list leaves the combo untouched.
		int idx = 0;
		for (int i = 0; i < _values.length; i++)
		{
			if (_values[i].equals(val))
			{
				idx = i;
				break;
			}
		}
		if (_values.length > 0)
			((JComboBox<?>) _optionComponent).setSelectedIndex(idx);
	}
}
