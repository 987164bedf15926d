package Util.Graphics;

import Util.Logging.Loggeur;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

/**
 * Conversion des couleurs en texte et retour, pour les options et le HTML. Une couleur s'écrit par
 * son code HTML ("#ff9300") ; à la lecture, on accepte aussi le code sans dièse ("FF9300"), la
 * forme "0xff9300", un entier RGB et les noms des couleurs de {@link Color} ("BLACK", "red").
 */
public final class ColorConvert
{
	private ColorConvert()
	{
	}

	/**
	 * @param color une couleur
	 * @return son code HTML, "#rrggbb" (la transparence n'est pas écrite)
	 */
	public static String toHTML(Color color)
	{
		if (color == null)
			return "#000000";
		// Only the low 24 bits are written, so alpha is dropped; %06x pads with zeros, e.g. pure
		// blue gives "#0000ff".
		return String.format("#%06x", color.getRGB() & 0xFFFFFF);
	}

	/**
	 * @param html code HTML, avec ou sans dièse ("#ff9300" ou "FF9300")
	 * @return la couleur, noire si le code n'est pas lisible
	 */
	public static Color getColorFromHtml(String html)
	{
		Color c = parseHex(html);
		return c == null ? Color.BLACK : c;
	}

	private static Color parseHex(String code)
	{
		if (code == null)
			return null;
		String t = code.trim();
		if (t.startsWith("#"))
			t = t.substring(1);
		else if (t.startsWith("0x") || t.startsWith("0X"))
			t = t.substring(2);
		if (t.length() != 6 && t.length() != 8)
			return null;
		try
		{
			// Parsed as a long because eight digits such as "ff000000" exceed the int range; the
			// cast keeps the bits, so the first two of eight digits become alpha.
			long v = Long.parseLong(t, 16);
			if (t.length() == 8)
				return new Color((int) v, true);
			return new Color((int) v);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/**
	 * @param code code de la couleur : code HTML, entier RGB ou nom de couleur
	 * @return la couleur, noire (avec un message dans le log) si le code n'est pas lisible
	 */
	public static Color getColor(String code)
	{
		if (code == null || code.trim().isEmpty())
			return Color.BLACK;
		String t = code.trim();
		Color c = null;
		// Six or eight hex digits are tested before the integer form, so "123456" is read as hex,
		// not as a decimal RGB value.
		if (t.startsWith("#") || t.startsWith("0x") || t.startsWith("0X") || t.matches("[0-9a-fA-F]{6}([0-9a-fA-F]{2})?"))
			c = parseHex(t);
		else if (t.matches("-?\\d+"))
		{
			try
			{
				// A negative value is read as ARGB with alpha, e.g. -16777216 is opaque black; a
				// positive value gives an opaque colour.
				c = new Color((int) Long.parseLong(t), t.startsWith("-"));
			}
			catch (NumberFormatException e)
			{
				c = null;
			}
		}
		else
			c = getNamedColor(t);
		if (c == null)
		{
			Loggeur.log(Loggeur.WARNING, "Unknown color code " + code);
			return Color.BLACK;
		}
		return c;
	}

	private static Color getNamedColor(String name)
	{
		// Locale.ROOT keeps the case mapping independent of the default locale; "light gray"
		// becomes LIGHT_GRAY.
		String n = name.toUpperCase(Locale.ROOT).replace(' ', '_');
		if (n.equals("GREY"))
			n = "GRAY";
		try
		{
			Field f = Color.class.getField(n);
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == Color.class)
				return (Color) f.get(null);
		}
		catch (ReflectiveOperationException e)
		{
			// pas un nom de couleur
		}
		return null;
	}
}
