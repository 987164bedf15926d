package Cvt.Plugin.Table;

import Cvt.Plugin.PluginManager;
import Cvt.Plugin.Plugins.LogicalActionPlugin;
import Cvt.Plugin.Plugins.LogicalDefinePlugin;
import Cvt.Res.ResLogProp;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.ModelTableLogDelegateInterface;
import Cvt.TableLog.ModelTableLogWithDelegates;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Ajout aux tables de logicals des colonnes des plugins : les colonnes generales de chaque plugin
 * qui gere le type de la table, puis les colonnes de chaque groupe de proprietes defini par un
 * plugin. Les colonnes d'un meme groupe de proprietes (de tous les plugins qui peuvent le definir)
 * forment un groupe de la table, dont la cle est celle du choix du plugin pour ce groupe.
 */
public final class PluginModelDelegateUtils
{
	/** Separateur entre l'identifiant du plugin et la cle du groupe dans la cle d'une colonne. */
	private static final String KEY_SEPARATOR = "$";

	private PluginModelDelegateUtils()
	{
	}

	/**
	 * Table de logicals qui accepte les colonnes des plugins et les regroupe.
	 */
	public interface ModelTableLogWithPlugins
	{
		/**
		 * @param groups les groupes de colonnes : cle du groupe -> cles des colonnes (delegues) du groupe
		 */
		void setGroups(Map<String, List<String>> groups);

		/**
		 * @return les groupes de colonnes
		 */
		Map<String, List<String>> getGroups();

		/**
		 * @return vrai si la colonne du modele appartient a un groupe de plugin
		 */
		boolean isGrouped(int modelColIdx);

		/**
		 * @return la cle du groupe de la colonne du modele, ou null
		 */
		String getGroupKey(int modelColIdx);

		/**
		 * @return le nom affiche du groupe
		 */
		String getGroupName(String groupKey);
	}

	/**
	 * Ajoute a la table les colonnes des plugins qui gerent son type de logicals, et ses groupes.
	 * @param model la table (un {@link ModelTableLogWithDelegates})
	 */
	public static void addPluginModels(ModelTableLogWithPlugins model)
	{
		// The model must also be a ModelTableLogWithDelegates, or this cast fails.
		ModelTableLogWithDelegates table = (ModelTableLogWithDelegates) model;
		int dataType = table.getType();
		Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
		// Plugin order gives column order. A plugin's general columns are keyed by its plugin ID
		// alone.
		for (LogicalActionPlugin plugin : PluginManager.getInstance().getLogicalActionPlugins(dataType))
		{
			ModelTableLogDelegate delegate = plugin.getTableModel(table);
			if (delegate != null)
				table.addDelegate(plugin.getPluginID(), delegate);
			if (!(plugin instanceof LogicalDefinePlugin))
				continue;
			LogicalDefinePlugin definePlugin = (LogicalDefinePlugin) plugin;
			String[][] propGroups = definePlugin.getLogPropDefines(dataType);
			if (propGroups == null)
				continue;
			for (String[] group : propGroups)
			{
				if (group == null || group.length == 0)
					continue;
				// The first property of a group names it. Its choice key is the group key, so
				// every plugin that defines the same group shares it.
				String groupKey = LogicalDefinePlugin.getLogPropKeyPluginChoice(dataType, group[0]);
				if (groupKey == null)
					continue;
				ModelTableLogDelegate groupDelegate = definePlugin.getTableModel(table, groupKey);
				if (groupDelegate == null)
					continue;
				// Plugin "P" and group key "K" give delegate key "P$K", which keeps the columns of
				// different plugins for the same group apart.
				String delegateKey = plugin.getPluginID() + KEY_SEPARATOR + groupKey;
				table.addDelegate(delegateKey, groupDelegate);
				// The LinkedHashMap keeps groups in the order they first appear.
				groups.computeIfAbsent(groupKey, k -> new ArrayList<String>()).add(delegateKey);
			}
		}
		// The groups are replaced each time, not merged.
		model.setGroups(groups);
	}

	/**
	 * @return vrai si la colonne du modele est une colonne d'un groupe de plugin
	 */
	public static boolean isGrouped(ModelTableLogWithPlugins model, int modelColIdx)
	{
		return getGroupKey(model, modelColIdx) != null;
	}

	/**
	 * @return la cle du groupe de la colonne du modele, ou null si elle n'est dans aucun groupe
	 */
	public static String getGroupKey(ModelTableLogWithPlugins model, int modelColIdx)
	{
		Map<String, List<String>> groups = model.getGroups();
		if (groups == null || groups.isEmpty())
			return null;
		ModelTableLogWithDelegates table = (ModelTableLogWithDelegates) model;
		// An index outside the model columns gives null instead of an exception.
		if (modelColIdx < 0 || modelColIdx >= table.getColumnCount())
			return null;
		ModelTableLogDelegateInterface delegate = table.getDelegate(modelColIdx);
		String delegateKey = table.getDelegateKey(delegate);
		if (delegateKey == null)
			return null;
		// The first group whose delegate keys contain this column's key is returned.
		for (Map.Entry<String, List<String>> e : groups.entrySet())
		{
			if (e.getValue().contains(delegateKey))
				return e.getKey();
		}
		return null;
	}

	/**
	 * @return le nom affiche d'un groupe : le nom de la propriete qui donne son nom au groupe
	 */
	public static String getGroupName(ModelTableLogWithPlugins model, String groupKey)
	{
		if (groupKey == null)
			return "";
		// la cle du choix du plugin est "plugin_choice_" suivi de la propriete du groupe
		String prefix = "plugin_choice_";
		// For example, "plugin_choice_x" gives the property "x". A key without the prefix is used
		// as it is.
		String prop = groupKey.startsWith(prefix) ? groupKey.substring(prefix.length()) : groupKey;
		return ResLogProp.getString(ResLogProp.getLogPropCode(prop));
	}
}
