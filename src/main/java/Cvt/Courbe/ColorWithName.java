package Cvt.Courbe;

import Util.Graphics.ColorConvert;

import java.awt.Color;

/**
 * Couleur nommée proposée pour les courbes (et les outils de couleur) : une couleur, la clé de
 * ressource de son nom, et son code HTML tel que gardé dans les options des courbes.
 * Deux couleurs sont égales quand elles ont les mêmes composantes.
 */
public class ColorWithName implements Comparable<ColorWithName>
{
	/** Couleurs proposées, dans l'ordre où elles sont données aux nouvelles courbes. */
	public static final ColorWithName[] COLORS = {
		new ColorWithName("COLOR_BLUE", new Color(0, 0, 255)),
		new ColorWithName("COLOR_RED", new Color(255, 0, 0)),
		new ColorWithName("COLOR_GREEN", new Color(0, 153, 0)),
		new ColorWithName("COLOR_ORANGE", new Color(255, 153, 0)),
		new ColorWithName("COLOR_MAGENTA", new Color(204, 0, 204)),
		new ColorWithName("COLOR_CYAN", new Color(0, 204, 204)),
		new ColorWithName("COLOR_BROWN", new Color(153, 102, 51)),
		new ColorWithName("COLOR_NAVY", new Color(0, 0, 128)),
		new ColorWithName("COLOR_DARK_RED", new Color(153, 0, 0)),
		new ColorWithName("COLOR_OLIVE", new Color(128, 128, 0)),
		new ColorWithName("COLOR_PURPLE", new Color(102, 0, 153)),
		new ColorWithName("COLOR_TEAL", new Color(0, 128, 128)),
		new ColorWithName("COLOR_PINK", new Color(255, 102, 178)),
		new ColorWithName("COLOR_GRAY", new Color(128, 128, 128)),
		new ColorWithName("COLOR_YELLOW", new Color(230, 200, 0)),
		new ColorWithName("COLOR_BLACK", new Color(0, 0, 0)),
	};

	private final String _keyName;
	private final Color _color;

	public ColorWithName(String keyName, Color color)
	{
		_keyName = keyName;
		// A null colour becomes black, so getRGB in equals, hashCode and compareTo always has a
		// colour to read.
		_color = color == null ? Color.BLACK : color;
	}

	/** @return la clé de ressource du nom de la couleur */
	public String getKeyName()
	{
		return _keyName;
	}

	public Color getColor()
	{
		return _color;
	}

	/** @return le code de la couleur, tel que le lit ColorConvert.getColor */
	public String getHtmlCode()
	{
		return ColorConvert.toHTML(_color);
	}

	/**
	 * @param code code d'une couleur (code HTML ou nom, lu par ColorConvert.getColor)
	 * @return la couleur nommée de mêmes composantes, ou une couleur sans nom propre (son nom est
	 *         son code) quand aucune ne correspond
	 */
	public static ColorWithName getColorWithName(String code)
	{
		Color color = code == null ? null : ColorConvert.getColor(code);
		// A null or unreadable code falls back to black, so it returns COLOR_BLACK.
		if (color == null)
			color = Color.BLACK;
		for (ColorWithName named : COLORS)
			if (named._color.getRGB() == color.getRGB())
				return named;
		// This is reached only with a non-null code. The code stands as the key name, so toString
		// looks the code up as a resource key.
		return new ColorWithName(code, color);
	}

	@Override
	public int compareTo(ColorWithName o)
	{
		// Ordering uses the packed ARGB int, which stays consistent with equals and hashCode. The
		// name plays no part in the order.
		return Integer.compare(_color.getRGB(), o._color.getRGB());
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		if (!(obj instanceof ColorWithName))
			return false;
		// Equality ignores the key name: two entries with the same ARGB value are equal.
		return ((ColorWithName) obj)._color.getRGB() == _color.getRGB();
	}

	@Override
	public int hashCode()
	{
		return _color.getRGB();
	}

	@Override
	public String toString()
	{
		return Cvt.Res.ResCvt.getString(_keyName);
	}
}
