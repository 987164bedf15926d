/*
 * Edits a color option through a button whose icon is a filled swatch of the current color.
 * Clicking opens the Swing color chooser, and a confirmed pick replaces _color and repaints the
 * button. setComponentValue loads _color from the option value. getComponentValue returns a plain
 * Color when the stored option value is exactly java.awt.Color, and a CvtColor otherwise.
 */
package Cvt.Option;

import Cvt.Res.ResCvt;

import Util.Bean.CvtColor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;

/**
 * <p>Description: Option couleur : un bouton montre la couleur et ouvre le choix de couleur.</p>
 */
public class OptionItemColor extends OptionItemLabelAndComp
{
	/** Couleur affichee. */
	protected Color _color = Color.BLACK;

	public OptionItemColor(String ongletName, int optionType, String labelName, String key, String id)
	{
		super(ongletName, optionType, labelName, key, id, true);
	}

	@Override
	public void initPanel()
	{
		final JButton button = new JButton(new ColorIcon());
		button.setPreferredSize(new Dimension(50, 22));
		button.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				Color col = JColorChooser.showDialog(button, ResCvt.getString(_labelName), _color);
				// A null result means the chooser was cancelled, so the previous color stays.
				if (col == null)
					return;
				_color = col;
				button.repaint();
			}
		});
		_optionComponent = button;
		super.initPanel();
	}

	/**
	 * @return la couleur choisie, de la classe de la valeur de l'option (CvtColor ou Color)
	 */
	@Override
	public Object getComponentValue()
	{
		Object current = getPropertyValue();
		// The exact class test excludes Color subclasses, so any other stored type, or no value,
		// yields a CvtColor.
		if (current != null && current.getClass() == Color.class)
			return new Color(_color.getRGB(), true);
		return new CvtColor(_color);
	}

	@Override
	protected void setComponentValue(Object val)
	{
		// Any value that is not a Color, including null, resets the swatch to black.
		_color = val instanceof Color ? (Color) val : Color.BLACK;
		if (_optionComponent != null)
			_optionComponent.repaint();
	}

	/**
	 * Pastille de la couleur choisie.
	 */
	private class ColorIcon implements Icon
	{
		@Override
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			g.setColor(_color);
			g.fillRect(x, y, getIconWidth(), getIconHeight());
			g.setColor(Color.DARK_GRAY);
			// The outline is drawn one pixel in from each edge so it fits inside the 30 by 14
			// swatch.
			g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
		}

		@Override
		public int getIconWidth()
		{
			return 30;
		}

		@Override
		public int getIconHeight()
		{
			return 14;
		}
	}
}
