package Cvt.Courbe.stackedbar;

import Cvt.Courbe.CourbesStyle;
import Cvt.Courbe.bar.CourbesStyleBar;

/**
 * Style des graphiques en barres empilées : dans chaque catégorie (abscisse), les valeurs des
 * courbes sont empilées.
 */
public class CourbesStyleStackedBar extends CourbesStyleBar
{
	public static final String KEY = "stackedbar";

	public CourbesStyleStackedBar()
	{
		super();
	}

	@Override
	public CourbesStyle clone()
	{
		CourbesStyleStackedBar clone = new CourbesStyleStackedBar();
		clone.copy(this);
		return clone;
	}

	@Override
	public String getKey()
	{
		return KEY;
	}

	@Override
	public String getNameKey()
	{
		return "DLG_COURBE_STYLE_STACKEDBAR";
	}

	@Override
	protected boolean isStacked()
	{
		// The only change from the bar style: in each category the values are stacked.
		return true;
	}
}
