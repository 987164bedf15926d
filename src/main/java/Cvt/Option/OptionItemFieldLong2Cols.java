package Cvt.Option;

import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.GridBagConstraints;

import javax.swing.JLabel;

/**
 * <p>Description: Option de deux entiers, saisis dans deux champs precedes chacun d'un prefixe. La
 * valeur de l'option est la table des deux textes ({@link PropertyUtilityString2Table}).</p>
 */
public class OptionItemFieldLong2Cols extends OptionItem
{
	/** Cles de ressource des prefixes des deux champs. */
	protected final String _prefix1;
	protected final String _prefix2;
	/** Champs des deux valeurs. */
	protected CvtJTextField _field1;
	protected CvtJTextField _field2;

	/**
	 * @param prefix1 cle de ressource du prefixe du premier champ
	 * @param prefix2 cle de ressource du prefixe du second champ
	 */
	public OptionItemFieldLong2Cols(String ongletName, int optionType, String labelName, String key, String id, String prefix1, String prefix2)
	{
		super(ongletName, optionType, labelName, key, id);
		_prefix1 = prefix1;
		_prefix2 = prefix2;
	}

	@Override
	public void initPanel()
	{
		_panel = new CvtJPanel();
		JLabel lbl = new JLabel(ResCvt.getString(_labelName));
		lbl.setToolTipText(getToolTip());
		// The label takes all the spare width (weight 100), which pushes the prefixes and fields
		// to the right edge.
		_panel.add(lbl, new GBC(0, 0).setWeight(100, 0).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.WEST));
		_field1 = new CvtJTextField(6);
		_field2 = new CvtJTextField(6);
		_panel.add(new JLabel(ResCvt.getString(_prefix1)), new GBC(1, 0).setWeight(0, 0).setInsets(0, 5, 0, 2).setFill(GridBagConstraints.NONE));
		_panel.add(_field1, new GBC(2, 0).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		_panel.add(new JLabel(ResCvt.getString(_prefix2)), new GBC(3, 0).setWeight(0, 0).setInsets(0, 10, 0, 2).setFill(GridBagConstraints.NONE));
		_panel.add(_field2, new GBC(4, 0).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		_optionComponent = _panel;
	}

	@Override
	public Object getComponentValue()
	{
		// The value holds the two trimmed texts, not numbers, so it is stored as text even when
		// verify() would refuse it.
		return new String[] { _field1.getText().trim(), _field2.getText().trim() };
	}

	@Override
	protected void setComponentValue(Object val)
	{
		// Any value that is not a String[], null included, shows two empty fields. A shorter array
		// leaves the missing field empty, and entries past the second are ignored.
		String[] table = val instanceof String[] ? (String[]) val : new String[0];
		_field1.setText(table.length > 0 ? table[0] : "");
		_field2.setText(table.length > 1 ? table[1] : "");
	}

	@Override
	public void verify() throws DialogException
	{
		// Fields are checked in order, so the error names the first field that fails and carries
		// that field rather than the whole panel.
		verifyLong(_field1);
		verifyLong(_field2);
	}

	private void verifyLong(CvtJTextField field) throws DialogException
	{
		try
		{
			OptionItemFieldLong.parseLong(field.getText());
		}
		catch (NumberFormatException e)
		{
			throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_NUMBER_ERROR") + " : " + ResCvt.getString(_labelName), field);
		}
	}

	@Override
	protected PropertyUtility createPropertyUtility()
	{
		// Stored as a table of texts, the same form that getComponentValue() builds.
		return new PropertyUtilityString2Table(this);
	}
}
