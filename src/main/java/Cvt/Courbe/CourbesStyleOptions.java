package Cvt.Courbe;

import Cvt.Option.OptionsTools;

/**
 * Options d'un style de graphique (axes, limites, unités, échelles...) : voir
 * CourbesStyle.defineOptions.
 */
public class CourbesStyleOptions extends OptionsTools
{
	public CourbesStyleOptions()
	{
		super();
	}

	/**
	 * Copie les options (valeurs clonées) ; la copie reste un CourbesStyleOptions.
	 */
	@Override
	public CourbesStyleOptions clone()
	{
		// If the base clone lost the subclass, rebuild one and copy the options into it.
		OptionsTools clone = super.clone();
		if (clone instanceof CourbesStyleOptions)
			return (CourbesStyleOptions) clone;
		CourbesStyleOptions copy = new CourbesStyleOptions();
		copy.defineProperties(this);
		return copy;
	}
}
