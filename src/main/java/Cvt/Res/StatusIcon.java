package Cvt.Res;

import Cvt.Res.Icon.CvtIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;

/**
 * Pastille ronde d'une couleur d'etat (attente, en cours, termine, en echec...), bordee de gris, a
 * la taille demandee (setIconWidth, setIconHeight).
 */
public class StatusIcon extends CvtIcon
{
	/**
	 * @param color la couleur de l'etat
	 */
	public StatusIcon(Color color)
	{
		super();
		setColor(color);
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		Graphics2D g2d = (Graphics2D) g.create();
		try
		{
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// The margin is a fifth of the smaller side, at least 1; a 16 pixel icon gives a
			// margin of 3.2 and a circle of 9.6.
			double size = Math.min(_w, _h);
			double margin = Math.max(1., size / 5.);
			double d = size - 2 * margin;
			// Icons of 2 pixels or less leave no room for the circle, so nothing is painted.
			if (d <= 0)
				return;
			Ellipse2D circle = new Ellipse2D.Double(x + (_w - d) / 2., y + (_h - d) / 2., d, d);
			// The state colour given to the constructor; white if it is null.
			g2d.setColor(getColorOrDefault(Color.WHITE));
			g2d.fill(circle);
			g2d.setColor(Color.GRAY);
			g2d.draw(circle);
		}
		finally
		{
			g2d.dispose();
		}
	}
}
