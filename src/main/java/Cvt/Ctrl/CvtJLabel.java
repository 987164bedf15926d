package Cvt.Ctrl;

import Util.Txt.TextWrapper;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Libellé qui affiche sur plusieurs lignes un texte contenant des retours à la ligne ('\n').
 */
public class CvtJLabel extends JLabel
{
	private static final long serialVersionUID = 1L;

	public CvtJLabel(String text)
	{
		super(text);
	}

	public CvtJLabel(Icon icon)
	{
		super(icon);
	}

	/**
	 * Un texte sur plusieurs lignes est passé en HTML ; un texte déjà en HTML est gardé tel quel.
	 */
	@Override
	public void setText(String text)
	{
		// The HTML check ignores case. Text without '\n' is left plain, and null is passed
		// through.
		if (text != null && text.indexOf('\n') >= 0 && !text.regionMatches(true, 0, "<html>", 0, 6))
			text = TextWrapper.toHtml(text);
		super.setText(text);
	}
}
