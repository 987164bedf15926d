package Cvt.Plugin.Props;

import Cvt.Import.XMLDocumentHandler;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;
import Cvt.Plugin.PluginManager;
import Cvt.Plugin.Plugins.GRIFPlugin;
import Cvt.Plugin.Plugins.LogicalActionPlugin;
import Cvt.Plugin.Plugins.LogicalDefinePlugin;
import Cvt.Plugin.Plugins.UnknownPlugin;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtCloneable;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Xml.XMLEscape;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.xml.sax.SAXParseException;

/**
 * Proprietes rangees par un plugin dans une propriete d'un logical (cle
 * {@link LogicalDefinePlugin#getLogPropKeyPlugin(int, String, String)}), et, en methodes statiques,
 * la lecture, l'ecriture et la verification des proprietes de plugins d'un logical : le choix du
 * plugin de chaque groupe de proprietes est un attribut de l'element du logical, les proprietes des
 * plugins sont des elements {@value #XML_ELEMENT} de son contenu.
 */
public interface PluginLogProps extends CvtCloneable
{
	/** Element XML des proprietes d'un plugin. */
	String XML_ELEMENT = "plugin-props";
	/** Attribut de la cle de la propriete du logical qui porte les proprietes. */
	String XML_ATTR_KEY = "key";
	/** Attribut de l'identifiant du plugin. */
	String XML_ATTR_PLUGIN_ID = "plugin-id";

	/**
	 * Verifie les proprietes pour le logical.
	 * @param mess les messages de verification
	 * @param opts les options du document
	 * @param log le logical
	 * @param propKeyPlugin la cle de la propriete du logical qui porte ces proprietes
	 * @return vrai si elles sont correctes
	 */
	boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts, Logical log, String propKeyPlugin);

	/**
	 * Ecrit l'element {@value #XML_ELEMENT} des proprietes.
	 * @param out le document
	 * @param propKeyPlugin la cle de la propriete du logical qui porte ces proprietes
	 */
	void writeExternalXML(IndentWriter out, String propKeyPlugin) throws IOException;

	/**
	 * @return un texte court qui decrit les proprietes
	 */
	String getUserUnderstandableName();

	// === Proprietes de plugins d'un logical ===

	/**
	 * @return les cles des proprietes du logical qui portent des proprietes de plugins, triees
	 */
	static List<String> getPluginPropKeys(Logical log)
	{
		List<String> keys = new ArrayList<String>();
		// Copying the keys into a TreeSet sorts them, so the plugin elements are written in the
		// same order on every save, whatever order the logical keeps its properties in.
		for (String key : new TreeSet<String>(log.getPropertiesKeys()))
		{
			// Only properties that hold a PluginLogProps count; other properties of the logical
			// are skipped.
			if (log.getProperty(key) instanceof PluginLogProps)
				keys.add(key);
		}
		return keys;
	}

	/**
	 * @return vrai si les proprietes de plugin de cette cle sont celles du plugin choisi pour leur groupe
	 */
	static boolean isChosen(Logical log, String propKeyPlugin)
	{
		for (GRIFPlugin plugin : PluginManager.getInstance().getPlugins())
		{
			// A key has the form "<plugin ID>_<group key>"; for example, plugin "P" and key "P_k"
			// give group "k".
			String prefix = plugin.getPluginID() + "_";
			if (!propKeyPlugin.startsWith(prefix))
				continue;
			String groupKey = propKeyPlugin.substring(prefix.length());
			String choiceKey = LogicalDefinePlugin.getLogPropKeyPluginChoice(log.getDataType(), groupKey);
			// The loop returns on the first plugin whose prefix matches, even when that plugin is
			// not the chosen one, so no later plugin is tried for this key. The order of
			// getPlugins decides between plugin IDs where one, followed by "_", is a prefix of the
			// other.
			return choiceKey != null && plugin.getPluginID().equals(log.getProperty(choiceKey));
		}
		return false;
	}

	/**
	 * Verifie les proprietes des plugins choisis pour les groupes de proprietes du logical.
	 * @return vrai si elles sont toutes correctes
	 */
	static boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts, Logical log)
	{
		boolean correct = true;
		for (String key : getPluginPropKeys(log))
		{
			if (!isChosen(log, key))
				continue;
			PluginLogProps props = (PluginLogProps) log.getProperty(key);
			// &= keeps checking the remaining keys after a failure, so every incorrect group adds
			// its messages.
			correct &= props.isCorrect(mess, opts, log, key);
		}
		return correct;
	}

	/**
	 * Lit dans les attributs de l'element du logical le plugin choisi pour le groupe d'une propriete.
	 * @param propKeyDefined une propriete du groupe
	 */
	static void readExternalXML(Map attMap, XMLHelperReader helper, Logical log, String propKeyDefined) throws SAXParseException
	{
		String choiceKey = LogicalDefinePlugin.getLogPropKeyPluginChoice(log.getDataType(), propKeyDefined);
		if (choiceKey == null)
			return;
		Object pluginID = attMap.get(choiceKey);
		// A missing attribute leaves the current choice of the logical unchanged.
		if (pluginID != null)
			log.setProperty(choiceKey, pluginID.toString());
	}

	/**
	 * Ecrit en attribut de l'element du logical le plugin choisi pour le groupe d'une propriete.
	 * @param propKeyDefined une propriete du groupe
	 */
	static void writeAttributXML(IndentWriter out, Logical log, String propKeyDefined) throws IOException
	{
		String choiceKey = LogicalDefinePlugin.getLogPropKeyPluginChoice(log.getDataType(), propKeyDefined);
		if (choiceKey == null)
			return;
		Object pluginID = log.getProperty(choiceKey);
		// A null or empty choice writes no attribute at all, so reading the document back leaves
		// that choice unset.
		if (pluginID == null || pluginID.toString().isEmpty())
			return;
		out.write(" ");
		out.write(choiceKey);
		out.write("=\"");
		out.write(XMLEscape.toXML(pluginID.toString()));
		out.write("\"");
	}

	/**
	 * @return vrai si le logical porte des proprietes de plugins (contenu a ecrire)
	 */
	static boolean hasContentXML(Logical log)
	{
		return !getPluginPropKeys(log).isEmpty();
	}

	/**
	 * Ecrit dans le contenu de l'element du logical les proprietes de plugins qu'il porte.
	 */
	static void writeContentXML(IndentWriter out, Logical log) throws IOException
	{
		for (String key : getPluginPropKeys(log))
		{
			((PluginLogProps) log.getProperty(key)).writeExternalXML(out, key);
			out.write("\n");
		}
	}

	/**
	 * Lit un element {@value #XML_ELEMENT} : les proprietes sont lues par le plugin qui les a
	 * ecrites, ou par le plugin inconnu s'il n'est pas charge.
	 * @return les proprietes lues, a ranger dans la propriete {@link #getPropKeyXML(Map)} du logical
	 */
	static PluginLogProps readPluginPropsXML(Map attMap, XMLDocumentHandler handler) throws SAXParseException
	{
		Object pluginID = attMap.get(XML_ATTR_PLUGIN_ID);
		// Without a plugin-id attribute, or for a plugin that is not loaded or is not a
		// LogicalActionPlugin, the element is read by UnknownPlugin.
		GRIFPlugin plugin = pluginID == null ? null : PluginManager.getInstance().getPlugin(pluginID.toString());
		if (plugin instanceof LogicalActionPlugin)
			return ((LogicalActionPlugin) plugin).readPluginsLogProps(attMap, handler);
		return UnknownPlugin.getInstance().readPluginsLogProps(attMap, handler);
	}

	/**
	 * @return la cle de la propriete du logical qui porte les proprietes d'un element {@value #XML_ELEMENT}
	 */
	static String getPropKeyXML(Map attMap)
	{
		Object key = attMap.get(XML_ATTR_KEY);
		// Null when the element has no key attribute.
		return key == null ? null : key.toString();
	}
}
