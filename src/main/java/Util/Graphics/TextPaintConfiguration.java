package Util.Graphics;

import Cvt.Import.XMLHelperReader;

import Util.Bean.CvtCloneable;
import Util.IO.IndentWriter;
import Util.Xml.XMLEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.util.Map;
import java.util.Objects;

import org.xml.sax.SAXParseException;

/**
 * Configuration d'un texte dessiné : police (nom, taille, gras, italique), soulignement, couleur
 * et alignements horizontal et vertical dans sa zone (constantes de {@link UtilDrawText} : 1 à
 * gauche/en haut, 2 au centre, 3 à droite/en bas).
 * <p>
 * Elle s'écrit dans les documents ({@link #writeXML(IndentWriter, int)}, élément
 * {@value #ID_XML}) et dans les options ({@link #getOptionsTxt()}).
 */
public class TextPaintConfiguration implements CvtCloneable
{
	/** Élément XML d'une configuration de texte */
	public final static String ID_XML = "text-style";

	/** Police par défaut */
	public final static String DEFAULT_FONT_NAME = "SansSerif";
	/** Taille par défaut */
	public final static int DEFAULT_FONT_SIZE = 10;

	private static final String TXT_SEPARATOR = ",";

	/**
	 * A null colour means the graphics context's colour is kept when drawing, and no colour is
	 * written to XML.
	 */
	protected Color _color = Color.BLACK;
	protected String _fontName = DEFAULT_FONT_NAME;
	protected int _fontSize = DEFAULT_FONT_SIZE;
	protected boolean _bold = false;
	protected boolean _italic = false;
	protected boolean _underlined = false;
	protected int _xAlignment = UtilDrawText.LEFT_ALIGNMENT;
	protected int _yAlignment = UtilDrawText.TOP_ALIGNMENT;

	/** Texte noir, police par défaut, aligné en haut à gauche */
	public TextPaintConfiguration()
	{
	}

	/**
	 * @param color couleur du texte
	 * @param fontName nom de la police
	 * @param bold gras
	 * @param italic italique
	 * @param size taille en points
	 */
	public TextPaintConfiguration(Color color, String fontName, boolean bold, boolean italic, int size)
	{
		// The colour is stored as given, null included; name and size fall back to their defaults
		// in setFont.
		_color = color;
		setFont(fontName, size, bold, italic);
	}

	// <editor-fold defaultstate="collapsed" desc="Police">
	/**
	 * @param fontName nom de la police (null : police par défaut)
	 * @param size taille en points
	 * @param bold gras
	 * @param italic italique
	 */
	public void setFont(String fontName, int size, boolean bold, boolean italic)
	{
		_fontName = fontName == null || fontName.isEmpty() ? DEFAULT_FONT_NAME : fontName;
		// A size of 0 or below becomes DEFAULT_FONT_SIZE (10), whereas setFontSize keeps the old
		// size.
		_fontSize = size > 0 ? size : DEFAULT_FONT_SIZE;
		_bold = bold;
		_italic = italic;
	}

	/**
	 * @param font une police, dont le nom, la taille et le style sont repris
	 */
	public void setFont(Font font)
	{
		if (font == null)
			return;
		setFont(font.getName(), font.getSize(), font.isBold(), font.isItalic());
	}

	/**
	 * @return la police décrite
	 */
	public Font getFont()
	{
		// A new Font on each call; bold and italic together give BOLD|ITALIC = 3.
		return new Font(_fontName, getFontStyle(), _fontSize);
	}

	public String getFontName()
	{
		return _fontName;
	}

	public int getFontSize()
	{
		return _fontSize;
	}

	/**
	 * @param size taille en points (une taille nulle ou négative est ignorée)
	 */
	public void setFontSize(int size)
	{
		if (size > 0)
			_fontSize = size;
	}

	/**
	 * @return le style : {@link Font#PLAIN}, {@link Font#BOLD}, {@link Font#ITALIC} ou leur
	 *         combinaison
	 */
	public int getFontStyle()
	{
		return (_bold ? Font.BOLD : 0) | (_italic ? Font.ITALIC : 0);
	}

	public boolean isFontBold()
	{
		return _bold;
	}

	public void setFontBold(boolean bold)
	{
		_bold = bold;
	}

	public boolean isFontItalic()
	{
		return _italic;
	}

	public void setFontItalic(boolean italic)
	{
		_italic = italic;
	}

	public boolean isUnderlined()
	{
		return _underlined;
	}

	public void setUnderlined(boolean underlined)
	{
		_underlined = underlined;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Couleur et alignements">
	public Color getColor()
	{
		return _color;
	}

	/**
	 * @param color couleur du texte (null : celle du contexte graphique est gardée)
	 */
	public void setColor(Color color)
	{
		_color = color;
	}

	public int getXAlignment()
	{
		return _xAlignment;
	}

	/**
	 * @param align {@link UtilDrawText#LEFT_ALIGNMENT}, {@link UtilDrawText#CENTER_X_ALIGNMENT} ou
	 *            {@link UtilDrawText#RIGHT_ALIGNMENT} (0 vaut le centre, 4 la droite)
	 * @return cette configuration
	 */
	public TextPaintConfiguration setXAlignment(int align)
	{
		switch (align)
		{
			case UtilDrawText.LEFT_ALIGNMENT:
			case UtilDrawText.CENTER_X_ALIGNMENT:
			case UtilDrawText.RIGHT_ALIGNMENT:
				_xAlignment = align;
				break;
			// Besides the three constants, 0 maps to the centre and 4 to the right; every other
			// value falls back to left, so the stored value is always one of the three.
			case 0:
				_xAlignment = UtilDrawText.CENTER_X_ALIGNMENT;
				break;
			case 4:
				_xAlignment = UtilDrawText.RIGHT_ALIGNMENT;
				break;
			default:
				_xAlignment = UtilDrawText.LEFT_ALIGNMENT;
		}
		return this;
	}

	public int getYAlignment()
	{
		return _yAlignment;
	}

	/**
	 * @param align {@link UtilDrawText#TOP_ALIGNMENT}, {@link UtilDrawText#CENTER_Y_ALIGNMENT} ou
	 *            {@link UtilDrawText#BOTTOM_ALIGNMENT} (0 vaut le centre)
	 * @return cette configuration
	 */
	public TextPaintConfiguration setYAlignment(int align)
	{
		switch (align)
		{
			case UtilDrawText.TOP_ALIGNMENT:
			case UtilDrawText.CENTER_Y_ALIGNMENT:
			case UtilDrawText.BOTTOM_ALIGNMENT:
				_yAlignment = align;
				break;
			// 0 maps to the centre; any other unknown value falls back to the top.
			case 0:
				_yAlignment = UtilDrawText.CENTER_Y_ALIGNMENT;
				break;
			default:
				_yAlignment = UtilDrawText.TOP_ALIGNMENT;
		}
		return this;
	}
	// </editor-fold>

	/**
	 * Règle la police et la couleur d'un contexte graphique.
	 *
	 * @param g le contexte graphique
	 */
	public void configureGraphics(Graphics2D g)
	{
		g.setFont(getFont());
		if (_color != null)
			g.setColor(_color);
	}

	/**
	 * Règle les alignements et le soulignement d'un texte à dessiner.
	 *
	 * @param txt le texte
	 */
	public void configureDrawText(UtilDrawText txt)
	{
		txt.setXAlignment(_xAlignment);
		txt.setYAlignment(_yAlignment);
		txt.setUnderlined(_underlined);
	}

	/**
	 * Recopie tous les réglages d'une autre configuration.
	 *
	 * @param src la configuration recopiée
	 */
	public void copy(TextPaintConfiguration src)
	{
		// Color and String are immutable, so sharing them still gives an independent copy.
		_color = src._color;
		_fontName = src._fontName;
		_fontSize = src._fontSize;
		_bold = src._bold;
		_italic = src._italic;
		_underlined = src._underlined;
		_xAlignment = src._xAlignment;
		_yAlignment = src._yAlignment;
	}

	@Override
	public TextPaintConfiguration clone()
	{
		TextPaintConfiguration clone = new TextPaintConfiguration();
		clone.copy(this);
		return clone;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		// Classes must match exactly, so a subclass instance never equals a base instance with the
		// same settings.
		if (o == null || o.getClass() != getClass())
			return false;
		TextPaintConfiguration that = (TextPaintConfiguration) o;
		return Objects.equals(_color, that._color) && Objects.equals(_fontName, that._fontName) && _fontSize == that._fontSize
				&& _bold == that._bold && _italic == that._italic && _underlined == that._underlined
				&& _xAlignment == that._xAlignment && _yAlignment == that._yAlignment;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(_color, _fontName, _fontSize, _bold, _italic, _underlined, _xAlignment, _yAlignment);
	}

	/**
	 * @return la description de la police : "SansSerif 10 gras italique"
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(_fontName).append(' ').append(_fontSize);
		if (_bold)
			sb.append(" bold");
		if (_italic)
			sb.append(" italic");
		if (_underlined)
			sb.append(" underlined");
		return sb.toString();
	}

	// <editor-fold defaultstate="collapsed" desc="Enregistrement">
	/**
	 * Écrit la configuration : {@code <text-style id=".." font=".." size=".." bold=".."
	 * italic=".." underlined=".." color=".." xalign=".." yalign=".."/>}, la couleur étant l'entier
	 * ARGB (absente sans couleur).
	 *
	 * @param out le flux
	 * @param id identifiant de la configuration dans son objet
	 * @throws IOException en cas d'erreur d'écriture
	 */
	public void writeXML(IndentWriter out, int id) throws IOException
	{
		out.write("<" + ID_XML);
		out.write(" id=\"" + id + "\"");
		out.write(" font=\"" + XMLEscape.toXML(_fontName, true) + "\"");
		out.write(" size=\"" + _fontSize + "\"");
		out.write(" bold=\"" + _bold + "\"");
		out.write(" italic=\"" + _italic + "\"");
		out.write(" underlined=\"" + _underlined + "\"");
		if (_color != null)
			out.write(" color=\"" + _color.getRGB() + "\"");
		out.write(" xalign=\"" + _xAlignment + "\"");
		out.write(" yalign=\"" + _yAlignment + "\"");
		out.write("/>");
	}

	/**
	 * Relit une configuration écrite par {@link #writeXML(IndentWriter, int)} (l'identifiant est lu
	 * par l'appelant) ; les attributs absents gardent leur valeur.
	 *
	 * @param attribMap les attributs de l'élément
	 * @param helper le lecteur du document
	 * @throws SAXParseException si un attribut est mal écrit
	 */
	public void readExternalXML(Map attribMap, XMLHelperReader helper) throws SAXParseException
	{
		if (attribMap.get("font") != null)
			_fontName = helper.getAttribut(attribMap, "font");
		if (attribMap.get("size") != null)
			_fontSize = helper.getIntAttribut(attribMap, "size");
		if (attribMap.get("bold") != null)
			_bold = helper.getBoolAttribut(attribMap, "bold");
		if (attribMap.get("italic") != null)
			_italic = helper.getBoolAttribut(attribMap, "italic");
		if (attribMap.get("underlined") != null)
			_underlined = helper.getBoolAttribut(attribMap, "underlined");
		// Unlike the other attributes, the colour is always reset: a missing attribute means null,
		// matching writeXML, which omits a null colour.
		_color = attribMap.get("color") != null ? new Color(helper.getIntAttribut(attribMap, "color"), true) : null;
		if (attribMap.get("xalign") != null)
			setXAlignment(helper.getIntAttribut(attribMap, "xalign"));
		if (attribMap.get("yalign") != null)
			setYAlignment(helper.getIntAttribut(attribMap, "yalign"));
	}

	/**
	 * @return les réglages en texte pour les options : "police,taille,gras,italique,souligné,
	 *         couleur,alignementX,alignementY", la couleur étant l'entier ARGB ou "null"
	 */
	public String getOptionsTxt()
	{
		StringBuilder sb = new StringBuilder();
		// Commas in the font name become spaces so the text always splits into eight fields, e.g.
		// "A,B" is written "A B".
		sb.append(_fontName.replace(TXT_SEPARATOR, " ")).append(TXT_SEPARATOR);
		sb.append(_fontSize).append(TXT_SEPARATOR);
		sb.append(_bold).append(TXT_SEPARATOR);
		sb.append(_italic).append(TXT_SEPARATOR);
		sb.append(_underlined).append(TXT_SEPARATOR);
		sb.append(_color == null ? "null" : String.valueOf(_color.getRGB())).append(TXT_SEPARATOR);
		sb.append(_xAlignment).append(TXT_SEPARATOR);
		sb.append(_yAlignment);
		return sb.toString();
	}

	/**
	 * Relit les réglages écrits par {@link #getOptionsTxt()} ; les réglages absents ou mal écrits
	 * gardent leur valeur.
	 *
	 * @param txt le texte
	 */
	public void readFromOptionsTxt(String txt)
	{
		if (txt == null)
			return;
		// Limit -1 keeps trailing empty fields, so an empty last field still counts in
		// vals.length.
		String[] vals = txt.split(TXT_SEPARATOR, -1);
		// Fields are applied in order and the first unreadable number stops reading: earlier
		// fields stay as read, later ones keep their value. E.g. "Serif,x,true" sets only the font
		// name.
		try
		{
			if (vals.length > 0 && !vals[0].trim().isEmpty())
				_fontName = vals[0].trim();
			// An empty size field throws and ends reading; a size of 0 or below is ignored by
			// setFontSize.
			if (vals.length > 1)
				setFontSize(Integer.parseInt(vals[1].trim()));
			// parseBoolean never throws: anything but "true", in any case, gives false.
			if (vals.length > 2)
				_bold = Boolean.parseBoolean(vals[2].trim());
			if (vals.length > 3)
				_italic = Boolean.parseBoolean(vals[3].trim());
			if (vals.length > 4)
				_underlined = Boolean.parseBoolean(vals[4].trim());
			if (vals.length > 5)
				_color = "null".equals(vals[5].trim()) ? null : new Color(Integer.parseInt(vals[5].trim()), true);
			if (vals.length > 6)
				setXAlignment(Integer.parseInt(vals[6].trim()));
			if (vals.length > 7)
				setYAlignment(Integer.parseInt(vals[7].trim()));
		}
		catch (NumberFormatException e)
		{
			// réglages suivants gardés
		}
	}
	// </editor-fold>
}
