/*
 * Edits a three-part setting: a checkbox carrying the item's label turns the limit on, and two
 * small fields give the number of first and last characters. The value exchanged with
 * PropertyUtilityString2Table is a String[] in the order activation, first, last. refreshFields
 * enables the two count fields only while the item is enabled and the box is ticked. It runs on
 * each click of the box, on each load and on each enable change. verify requires both counts to be
 * non-negative whole numbers, even when the box is unticked.
 */
package Cvt.Option;

import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * <p>Description: Limitation des noms affiches a leurs premiers et derniers caracteres : une case
 * active la limitation et deux champs donnent le nombre de premiers et de derniers caracteres.
 * La valeur de l'option est la table {activation, premiers, derniers}
 * ({@link PropertyUtilityString2Table}), par exemple "false;4;8".</p>
 */
public class OptionItemLimitedCharacters extends OptionItem
{
	protected JCheckBox _activateCtrl;
	protected CvtJTextField _nbFirstCtrl;
	protected CvtJTextField _nbLastCtrl;

	public OptionItemLimitedCharacters(String ongletName, int optionType, String labelName, String key, String id)
	{
		super(ongletName, optionType, labelName, key, id);
	}

	@Override
	public void initPanel()
	{
		_panel = new CvtJPanel();
		_activateCtrl = new JCheckBox(ResCvt.getString(_labelName));
		_activateCtrl.setToolTipText(getToolTip());
		_panel.add(_activateCtrl, new GBC(0, 0).setWeight(100, 0).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.WEST));
		_nbFirstCtrl = new CvtJTextField(4);
		_nbLastCtrl = new CvtJTextField(4);
		_panel.add(new JLabel(ResCvt.getString("OPTION_LIMITED_CHARACTERS_FIRST")), new GBC(1, 0).setWeight(0, 0).setInsets(0, 5, 0, 2).setFill(GridBagConstraints.NONE));
		_panel.add(_nbFirstCtrl, new GBC(2, 0).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		_panel.add(new JLabel(ResCvt.getString("OPTION_LIMITED_CHARACTERS_LAST")), new GBC(3, 0).setWeight(0, 0).setInsets(0, 10, 0, 2).setFill(GridBagConstraints.NONE));
		_panel.add(_nbLastCtrl, new GBC(4, 0).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		// Clicking the box re-evaluates whether the count fields may be edited.
		_activateCtrl.addActionListener(e -> refreshFields());
		// The whole panel is the option component, so the base tooltip refresh targets the panel,
		// not the checkbox.
		_optionComponent = _panel;
	}

	/**
	 * Les nombres ne sont modifiables que si la limitation est active.
	 */
	private void refreshFields()
	{
		// Both conditions must hold: a disabled item keeps the fields disabled even when the box
		// is ticked.
		boolean active = _enabled && _activateCtrl.isSelected();
		_nbFirstCtrl.setEnabled(active);
		_nbLastCtrl.setEnabled(active);
	}

	@Override
	protected void refreshEnabled()
	{
		// The base method enables or disables every child of the panel, so refreshFields must run
		// afterwards to disable the count fields again while the box is unticked.
		super.refreshEnabled();
		// The checkbox is null until initPanel has run, so an enable change before then only
		// records the flag.
		if (_activateCtrl != null)
			refreshFields();
	}

	@Override
	public Object getComponentValue()
	{
		// The activation flag is written as "true" or "false", followed by the two trimmed counts.
		return new String[] { String.valueOf(_activateCtrl.isSelected()), _nbFirstCtrl.getText().trim(), _nbLastCtrl.getText().trim() };
	}

	@Override
	protected void setComponentValue(Object val)
	{
		String[] table = val instanceof String[] ? (String[]) val : new String[0];
		// A missing or non-array value gives an unticked box and empty fields. Only a first entry
		// equal to "true", ignoring case, ticks the box: "false;4;8" shows unticked, 4 and 8.
		_activateCtrl.setSelected(table.length > 0 && Boolean.parseBoolean(table[0].trim()));
		_nbFirstCtrl.setText(table.length > 1 ? table[1] : "");
		_nbLastCtrl.setText(table.length > 2 ? table[2] : "");
		// Called directly because setSelected does not fire the box's action listener.
		refreshFields();
	}

	@Override
	public void verify() throws DialogException
	{
		verifyCount(_nbFirstCtrl);
		verifyCount(_nbLastCtrl);
	}

	private void verifyCount(CvtJTextField field) throws DialogException
	{
		long nb;
		try
		{
			// The shared parser also accepts whole decimals such as "4.0".
			nb = OptionItemFieldLong.parseLong(field.getText());
		}
		catch (NumberFormatException e)
		{
			throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_NUMBER_ERROR") + " : " + ResCvt.getString(_labelName), field);
		}
		// Zero is accepted; a negative count such as "-1" is reported as a value error on that
		// field.
		if (nb < 0)
			throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR") + " : " + ResCvt.getString(_labelName), field);
	}

	@Override
	protected PropertyUtility createPropertyUtility()
	{
		return new PropertyUtilityString2Table(this);
	}
}
