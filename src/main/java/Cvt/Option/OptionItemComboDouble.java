package Cvt.Option;

import Cvt.Res.ResCvt;

import Util.Exception.DialogException;

import javax.swing.JComboBox;

/**
 * <p>Description: Option reelle (Double) choisie dans une liste de valeurs proposees ; si la liste
 * est editable, une autre valeur peut etre saisie.</p>
 */
public class OptionItemComboDouble extends OptionItemLabelAndComp
{
	/** Valeurs proposees (chaines ou nombres). */
	protected Object[] _list;
	/** Saisie libre autorisee. */
	protected boolean _editable;

	/**
	 * @param list les valeurs proposees
	 * @param editable vrai si une autre valeur peut etre saisie
	 */
	public OptionItemComboDouble(String ongletName, int optionType, String labelName, Object[] list, boolean editable, String key, String id)
	{
		super(ongletName, optionType, labelName, key, id);
		_list = list;
		_editable = editable;
	}

	@Override
	public void initPanel()
	{
		JComboBox<Object> combo = new JComboBox<Object>(_list);
		combo.setEditable(_editable);
		_optionComponent = combo;
		super.initPanel();
	}

	@Override
	public Object getComponentValue()
	{
		JComboBox<?> combo = (JComboBox<?>) _optionComponent;
		// A typed entry lives in the editor of an editable combo, so it is read there. A fixed
		// list gives its selected item.
		Object item = _editable ? combo.getEditor().getItem() : combo.getSelectedItem();
		// Never null: no selection gives "", which verify then rejects as not a number.
		return item == null ? "" : item.toString().trim();
	}

	/**
	 * Selectionne la valeur de la liste egale a val (1E-9 et 1.0E-9 sont egales), sinon
	 * (liste editable) l'affiche telle quelle.
	 */
	@Override
	protected void setComponentValue(Object val)
	{
		JComboBox<?> combo = (JComboBox<?>) _optionComponent;
		if (val == null)
			return;
		// The value must be a Number; any other type throws ClassCastException.
		double d = ((Number) val).doubleValue();
		for (int i = 0; i < _list.length; i++)
		{
			try
			{
				// Compared as numbers, so "1E-9" in the list matches 1.0E-9. Entries that do not
				// parse are skipped.
				if (Double.parseDouble(_list[i].toString().trim()) == d)
				{
					combo.setSelectedIndex(i);
					return;
				}
			}
			catch (NumberFormatException e)
			{
				// valeur de liste non numerique : ignoree
			}
		}
		if (_editable)
			combo.setSelectedItem(d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d));
	}

	@Override
	protected PropertyUtility createPropertyUtility()
	{
		return new PropertyUtility(this)
		{
			@Override
			protected Object toComponentValue(Object propertyValue)
			{
				return propertyValue;
			}

			@Override
			protected Object toPropertyValue(Object componentValue)
			{
				return Double.valueOf(String.valueOf(componentValue).trim());
			}

			@Override
			public void verify() throws DialogException
			{
				try
				{
					// verify parses exactly as saving does, so any value that passes here also
					// saves.
					toPropertyValue(getComponentValue());
				}
				catch (NumberFormatException e)
				{
					throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_NUMBER_ERROR") + " : " + ResCvt.getString(_labelName), _optionComponent);
				}
			}
		};
	}
}
