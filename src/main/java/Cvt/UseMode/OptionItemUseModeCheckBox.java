package Cvt.UseMode;

import Cvt.Option.OptionManager;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Choix entre deux modes d'utilisation par une case a cocher : decochee, le premier mode (celui
 * par defaut) ; cochee, le second.
 */
public class OptionItemUseModeCheckBox extends OptionItemUseModeCombo
{
	/** Mode de la case decochee. */
	private final UseMode _offMode;
	/** Mode de la case cochee. */
	private final UseMode _onMode;

	/**
	 * @param optionManager le gestionnaire des options
	 * @param optionType le type d'option du choix
	 * @param offMode le mode de la case decochee (par defaut)
	 * @param onMode le mode de la case cochee
	 */
	public OptionItemUseModeCheckBox(OptionManager optionManager, int optionType, UseMode offMode, UseMode onMode)
	{
		// Both modes go to the combo as well, so its panels and valueOf cover them; valueOf falls
		// back to offMode, the first one.
		super(optionManager, optionType, offMode, onMode);
		_offMode = offMode;
		_onMode = onMode;
	}

	/**
	 * @return les deux modes dans l'ordre de la case a cocher (decochee, cochee) s'il y a exactement
	 *         deux modes, le premier etant celui par defaut ; null sinon
	 */
	public static UseMode[] getOrderedUseMode(UseMode... modes)
	{
		if (modes == null || modes.length != 2)
			return null;
		// The result is a new array in the order given: element 0 is the unchecked mode (the
		// default) and element 1 is the checked one.
		return new UseMode[] { modes[0], modes[1] };
	}

	@Override
	protected JComponent createChooser()
	{
		JCheckBox check = new JCheckBox(_onMode.toString());
		check.setToolTipText(_onMode.getToolTip());
		// Goes through chooserChanged, so a change made while _adjusting is set does not switch
		// the mode.
		check.addActionListener(e -> chooserChanged());
		return check;
	}

	@Override
	protected UseMode getChooserMode()
	{
		// Any state other than checked counts as the default mode.
		return ((JCheckBox) _optionComponent).isSelected() ? _onMode : _offMode;
	}

	@Override
	protected void selectInChooser(UseMode mode)
	{
		((JCheckBox) _optionComponent).setSelected(mode == _onMode);
	}
}
