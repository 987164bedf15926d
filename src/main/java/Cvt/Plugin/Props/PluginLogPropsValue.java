package Cvt.Plugin.Props;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Import.XMLDocumentHandler;
import Cvt.Logical.CvtProperties;
import Cvt.Logical.Logical;
import Cvt.Option.OptionsTools;
import Cvt.Util.Compare.CvtDifferences;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.Exception.GrifException;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Xml.HTMLExportable;
import Util.Xml.XMLEscape;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Valeurs rangees par un plugin dans une propriete d'un logical : un ensemble de proprietes
 * nommees (dont "plugin-id" et "plugin-version"), qui sert a definir des proprietes du logical
 * ({@link #updateValues(Logical, GRIFMessages, String, String[], Object...)}).
 * <p>
 * Les sous-classes donnent leurs proprietes et leurs valeurs par defaut dans leur constructeur sans
 * argument. Dans le document, les proprietes de valeur simple (texte, nombre, booleen, enumeration)
 * sont des attributs de l'element {@value PluginLogProps#XML_ELEMENT} ; les sous-classes peuvent y
 * ajouter un contenu ({@link #writeContentsXML(IndentWriter)}).
 */
public abstract class PluginLogPropsValue implements PluginLogProps, HTMLExportable
{
	/** Propriete de l'identifiant du plugin. */
	public static final String PROP_PLUGIN_ID = "plugin-id";
	/** Propriete de la version du plugin. */
	public static final String PROP_PLUGIN_VERSION = "plugin-version";
	/** Separateur des champs du texte HTML. */
	protected static final String HTML_SEPARATOR = "!-!";

	/** Les proprietes, dans l'ordre de definition. */
	private final Map<String, Object> _props = new LinkedHashMap<String, Object>();

	/**
	 * Subclasses must declare every property and its default here: readAttributsXML reads only
	 * keys already present, and uses the default's type to parse the attribute.
	 */
	protected PluginLogPropsValue()
	{
	}

	// === Proprietes ===

	/**
	 * @return la valeur d'une propriete, ou null
	 */
	public Object getProperty(String key)
	{
		return _props.get(key);
	}

	/**
	 * Donne une valeur a une propriete.
	 */
	public void setProperty(String key, Object value)
	{
		// A new key goes to the end of the definition order. Replacing the value of an existing
		// key keeps its position.
		_props.put(key, value);
	}

	/**
	 * @return les noms des proprietes
	 */
	public Set<String> getPropertiesKeys()
	{
		// This is the live key set, so removing from it removes the property.
		return _props.keySet();
	}

	/**
	 * Remplace les proprietes par des copies de celles de src.
	 */
	public void copy(PluginLogPropsValue src)
	{
		// Clearing first ensures that keys absent from src do not remain.
		_props.clear();
		for (Map.Entry<String, Object> e : src._props.entrySet())
			_props.put(e.getKey(), OptionsTools.cloneObject(e.getValue()));
	}

	@Override
	public abstract PluginLogPropsValue clone();

	// === Definition du logical ===

	/**
	 * Construit la commande qui donne aux proprietes du logical les valeurs definies par le plugin.
	 * @param log le logical
	 * @param msgs les messages de la mise a jour
	 * @param propKeyDefined la propriete (cle du groupe) definie par le plugin
	 * @param properties les proprietes du groupe
	 * @param params des parametres propres au logical
	 * @return la commande, ou null si rien n'est a changer
	 */
	public abstract Command updateValues(Logical log, GRIFMessages msgs, String propKeyDefined, String[] properties, Object... params);

	/**
	 * Mise a jour des proprietes d'un groupe lors de la mise a jour de toutes les proprietes definies
	 * par les plugins d'un logical : rien si ces valeurs ne sont pas utilisees pour le groupe.
	 * @return la commande, ou null si rien n'est a changer
	 */
	public Command updateValuesGlobal(Logical log, GRIFMessages msgs, String groupKey, String[] properties, Object... params)
	{
		if (!isUsed(log, groupKey))
			return null;
		return updateValues(log, msgs, groupKey, properties, params);
	}

	/**
	 * @return vrai si ces valeurs servent a definir la propriete du logical ; vrai par defaut
	 */
	public boolean isUsed(Logical log, String propKeyDefined)
	{
		return true;
	}

	/**
	 * Aucune contrainte par defaut : les valeurs sont correctes.
	 */
	@Override
	public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts, Logical log, String propKeyPlugin)
	{
		return true;
	}

	// === Affichage ===

	/**
	 * @return les valeurs a montrer a l'utilisateur, une par ligne ("nom : valeur"), sans
	 *         l'identifiant ni la version du plugin
	 */
	public String getUserDisplayInformation(OptionsToolsInterface options, Document doc)
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : _props.entrySet())
		{
			if (PROP_PLUGIN_ID.equals(e.getKey()) || PROP_PLUGIN_VERSION.equals(e.getKey()))
				continue;
			if (sb.length() > 0)
				sb.append('\n');
			sb.append(e.getKey()).append(" : ").append(e.getValue() == null ? "" : e.getValue());
		}
		return sb.toString();
	}

	@Override
	public String getUserUnderstandableName()
	{
		// Options and document are null here, so overrides of getUserDisplayInformation must
		// accept null.
		return getUserDisplayInformation(null, null).replace('\n', ' ');
	}

	@Override
	public String toString()
	{
		return getUserUnderstandableName();
	}

	// === Comparaisons ===

	/**
	 * Compare les donnees de deux valeurs : la premiere difference est ajoutee a diff.
	 * @return vrai si elles sont egales
	 */
	public boolean equalsDataPath(PluginLogPropsValue obj, CvtDifferences diff)
	{
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		// The classes must match exactly, so two different subclasses are never equal even when
		// their properties are.
		if (obj.getClass() != getClass())
			return false;
		// Keys from both sides are compared, so a key present in only one of them is compared with
		// null.
		List<String> keys = new ArrayList<String>(_props.keySet());
		for (String key : obj._props.keySet())
		{
			if (!keys.contains(key))
				keys.add(key);
		}
		for (String key : keys)
		{
			if (!CvtProperties.equals(getProperty(key), obj.getProperty(key)))
			{
				if (diff != null)
					diff.add(key, getProperty(key), obj.getProperty(key));
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		if (!(obj instanceof PluginLogPropsValue) || obj.getClass() != getClass())
			return false;
		// the plug-ins record the first difference found (they do not all accept no list)
		return equalsDataPath((PluginLogPropsValue) obj, new CvtDifferences(null, null));
	}

	@Override
	public int hashCode()
	{
		return getClass().hashCode() ^ _props.keySet().hashCode();
	}

	// === XML ===

	/**
	 * @return vrai pour une valeur ecrite en attribut
	 */
	private static boolean isSimple(Object value)
	{
		// Other values are not written as attributes; a subclass must write them in
		// writeContentsXML.
		return value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Enum
				|| value instanceof CvtBool;
	}

	@Override
	public void writeExternalXML(IndentWriter out, String propKeyPlugin) throws IOException
	{
		out.write("<");
		out.write(XML_ELEMENT);
		out.write(" ");
		out.write(XML_ATTR_KEY);
		out.write("=\"");
		out.write(XMLEscape.toXML(propKeyPlugin));
		out.write("\"");
		writeAttributsXML(out);
		// The element always has an opening and a closing tag, even when the content is empty.
		out.write(">\n");
		out.addIndent(1);
		writeContentsXML(out);
		out.addIndent(-1);
		out.write("</");
		out.write(XML_ELEMENT);
		out.write(">");
	}

	/**
	 * Ecrit en attributs les proprietes de valeur simple.
	 */
	protected void writeAttributsXML(IndentWriter out) throws IOException
	{
		for (Map.Entry<String, Object> e : _props.entrySet())
		{
			Object value = e.getValue();
			if (!isSimple(value))
				continue;
			out.write(" ");
			out.write(e.getKey());
			out.write("=\"");
			// Enums are written by name() so that Enum.valueOf in readAttributsXML can read them
			// back.
			out.write(XMLEscape.toXML(value instanceof Enum ? ((Enum<?>) value).name() : value.toString()));
			out.write("\"");
		}
	}

	/**
	 * Ecrit le contenu de l'element ; rien par defaut, les proprietes simples etant en attributs.
	 */
	protected void writeContentsXML(IndentWriter out) throws IOException
	{
		// les proprietes simples sont ecrites en attributs
	}

	/**
	 * Lit les proprietes dans les attributs de l'element : chaque propriete connue (definie par le
	 * constructeur) prend la valeur de son attribut, lue dans le type de sa valeur par defaut.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void readAttributsXML(Map attMap, XMLDocumentHandler handler)
	{
		// Attributes whose name is not a declared property are ignored.
		for (String key : new ArrayList<String>(_props.keySet()))
		{
			Object attr = attMap.get(key);
			if (attr == null)
				continue;
			String str = attr.toString();
			// The default value decides the parsed type. For example, a CvtLong default and the
			// attribute " 12 " give CvtLong(12). A null default or a string default keeps the raw,
			// untrimmed text.
			Object current = _props.get(key);
			try
			{
				Object value;
				if (current instanceof CvtLong)
					value = new CvtLong(Long.parseLong(str.trim()));
				else if (current instanceof CvtFloat)
					value = new CvtFloat(Double.parseDouble(str.trim()));
				else if (current instanceof CvtBool)
					value = new CvtBool(Boolean.parseBoolean(str.trim()));
				else if (current instanceof Long)
					value = Long.valueOf(str.trim());
				else if (current instanceof Integer)
					value = Integer.valueOf(str.trim());
				else if (current instanceof Double)
					value = Double.valueOf(str.trim());
				else if (current instanceof Boolean)
					value = Boolean.valueOf(str.trim());
				else if (current instanceof Enum)
					value = Enum.valueOf(((Enum) current).getDeclaringClass(), str.trim());
				else
					value = str;
				_props.put(key, value);
			}
			catch (RuntimeException e)
			{
				// When parsing fails, the property keeps its current value.
				Loggeur.log(Loggeur.WARNING, "Plugin property " + key + " unreadable: " + str);
			}
		}
	}

	// === HTML (export et import des tables) ===

	/**
	 * Ecrit les champs : identifiant et version du plugin, puis ceux des sous-classes (precedes de
	 * {@link #HTML_SEPARATOR}).
	 */
	protected void toHTML(StringBuilder sb)
	{
		// A missing property is written as the text "null".
		sb.append(String.valueOf(getProperty(PROP_PLUGIN_ID)));
		sb.append(HTML_SEPARATOR);
		sb.append(String.valueOf(getProperty(PROP_PLUGIN_VERSION)));
	}

	/**
	 * Relit les champs ecrits par {@link #toHTML(StringBuilder)}, les sous-classes lisant les leurs a
	 * partir de {@link #getPropHTMLCount()} de leur parent.
	 */
	protected void fromHTML(String[] strs)
	{
		// Subclasses read their own fields from index getPropHTMLCount() of their parent onward.
		setProperty(PROP_PLUGIN_ID, strs[0]);
		setProperty(PROP_PLUGIN_VERSION, strs[1]);
	}

	/**
	 * @return le nombre de champs ecrits par {@link #toHTML(StringBuilder)}
	 */
	protected int getPropHTMLCount()
	{
		// A subclass that adds fields must return its parent's count plus its own, or fromHTML
		// will accept strings that are too short.
		return 2;
	}

	@Override
	public String toHTML()
	{
		StringBuilder sb = new StringBuilder();
		toHTML(sb);
		return sb.toString();
	}

	@Override
	public HTMLExportable fromHTML(String s) throws GrifException
	{
		// The -1 limit keeps trailing empty fields. For example, "id!-!" gives ["id", ""], length
		// 2, instead of ["id"].
		String[] strs = s.split(HTML_SEPARATOR, -1);
		if (strs.length < getPropHTMLCount())
			throw new GrifException("Bad plugin value: " + s);
		// The values are read into a clone, so this object is never modified.
		PluginLogPropsValue value = clone();
		try
		{
			value.fromHTML(strs);
		}
		catch (RuntimeException e)
		{
			// An index or parse error in a subclass's fromHTML is reported as a bad value.
			throw new GrifException("Bad plugin value: " + s);
		}
		return value;
	}
}
