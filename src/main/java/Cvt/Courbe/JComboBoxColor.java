/*
 * Offers the named colours of ColorWithName.COLORS in a combo box, drawing each entry with a
 * 12-pixel square swatch beside its text. The renderer set in the constructor and createSwatch
 * share the swatch drawing. setSelectedItem matches a given colour by equals against the listed
 * items, so an equal colour selects the listed instance, and an unlisted one is appended before it
 * is selected.
 */
package Cvt.Courbe;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Liste déroulante des couleurs nommées (ColorWithName.COLORS), chacune montrée avec son
 * échantillon.
 */
public class JComboBoxColor extends JComboBox<ColorWithName>
{
	private static final long serialVersionUID = 1L;

	public JComboBoxColor()
	{
		super(ColorWithName.COLORS);
		setRenderer(new DefaultListCellRenderer()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus)
			{
				JLabel lbl = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof ColorWithName)
				{
					ColorWithName color = (ColorWithName) value;
					lbl.setIcon(createSwatch(color.getColor()));
					lbl.setText(color.toString());
				}
				return lbl;
			}
		});
	}

	/** @return un échantillon carré de la couleur, bordé de gris */
	public static Icon createSwatch(final Color color)
	{
		return new Icon()
		{
			@Override
			public void paintIcon(Component c, Graphics g, int x, int y)
			{
				g.setColor(color);
				// The fill covers 12x12 pixels, while drawRect with 11x11 outlines the same
				// 12-pixel square, because drawRect spans width plus one pixel.
				g.fillRect(x, y, 12, 12);
				g.setColor(Color.GRAY);
				g.drawRect(x, y, 11, 11);
			}

			@Override
			public int getIconWidth()
			{
				return 12;
			}

			@Override
			public int getIconHeight()
			{
				return 12;
			}
		};
	}

	/** Sélectionne la couleur de mêmes composantes que celle donnée (ajoutée si besoin). */
	@Override
	public void setSelectedItem(Object anObject)
	{
		if (anObject instanceof ColorWithName)
		{
			ColorWithName color = (ColorWithName) anObject;
			for (int i = 0; i < getItemCount(); i++)
			{
				// Selecting the list's own item rather than the given object keeps the model's
				// instance as the selection.
				if (getItemAt(i).equals(color))
				{
					super.setSelectedItem(getItemAt(i));
					return;
				}
			}
			// An unlisted colour is appended so that the selection below finds it in the model;
			// objects that are not ColorWithName skip straight to the default selection.
			addItem(color);
		}
		super.setSelectedItem(anObject);
	}
}
