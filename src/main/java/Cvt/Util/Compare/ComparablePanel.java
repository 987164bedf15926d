package Cvt.Util.Compare;

import Cvt.Res.ResCvt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * Panneau qui montre le résultat d'une comparaison.
 */
public interface ComparablePanel
{
	/**
	 * Résultat de la comparaison d'un objet (ou d'un panneau) : égal, modifié, ajouté (présent
	 * seulement à droite) ou retiré (présent seulement à gauche).
	 */
	public static enum CompareStatus
	{
		EQUAL("DLG_COMPARE_STATUS_EQUAL", new Color(0, 150, 0)),
		MODIFIED("DLG_COMPARE_STATUS_MODIFIED", new Color(230, 140, 0)),
		ADDED("DLG_COMPARE_STATUS_ADDED", new Color(0, 90, 200)),
		REMOVED("DLG_COMPARE_STATUS_REMOVED", new Color(200, 0, 0));

		private final String _descKey;
		private final Color _color;
		private final Icon _icon;

		private CompareStatus(String descKey, Color color)
		{
			_descKey = descKey;
			_color = color;
			// One icon per status, built with the constant and shared by every use.
			_icon = new StatusIcon(color);
		}

		/**
		 * @return la description du statut pour l'utilisateur
		 */
		public String getDesc()
		{
			// Looked up on each call, so it follows the current resources.
			return ResCvt.getString(_descKey);
		}

		/**
		 * @return l'icône du statut : une pastille de sa couleur
		 */
		public Icon getIcon()
		{
			return _icon;
		}

		/**
		 * @return la couleur du statut
		 */
		public Color getColor()
		{
			return _color;
		}

		@Override
		public String toString()
		{
			// Lists and combos that show a status display its description.
			return getDesc();
		}
	}

	/**
	 * Pastille de couleur d'un statut.
	 */
	static final class StatusIcon implements Icon
	{
		private static final int SIZE = 10;
		private final Color _color;

		StatusIcon(Color color)
		{
			_color = color;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			// Draws on a copy so that antialiasing and colour do not leak into the caller's
			// Graphics; dispose releases only the copy.
			final Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(_color);
			g2.fillOval(x, y, SIZE, SIZE);
			g2.setColor(_color.darker());
			g2.drawOval(x, y, SIZE, SIZE);
			g2.dispose();
		}

		@Override
		public int getIconWidth()
		{
			// drawOval with SIZE 10 covers 11 pixels (x to x+10), so 11 is reported to keep the
			// outline's right edge from being clipped.
			return SIZE + 1;
		}

		@Override
		public int getIconHeight()
		{
			return SIZE + 1;
		}
	}

	/**
	 * @return le résultat de la comparaison montrée par le panneau
	 */
	public CompareStatus getStatus();
}
