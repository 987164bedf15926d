package Cvt.Plugin.Plugins;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Plugin.Actions.GrifPluginDefineAction;
import Cvt.Plugin.Box.IPluginLogPropsValueEditPanel;
import Cvt.Plugin.PluginManager;
import Cvt.Plugin.Props.PluginLogProps;
import Cvt.Plugin.Props.PluginLogPropsValue;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.ModelTableLogWithDelegates;

import Util.Exception.GrifException;
import Util.Logging.GRIFMessages;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class LogicalDefinePlugin extends GRIFPluginAbstract implements LogicalActionPlugin {

	/**
	 * Shared by every LogicalDefinePlugin and keyed by logic data type; each defined property maps
	 * to the first key of its group.
	 */
	private static Map<Integer, Map<String, String>> __propertiesToGroupKeys = new HashMap<>();
	/**
	 * For each data type, the set of group keys declared by any plugin; these sets are filled by
	 * loadConfigAndInit.
	 */
	private static Map<Integer, Set<String>> __groupKeys = new HashMap<>();

	/** Préfix stockant le choix du plugin pour un groupe de propriétés. */
	private static final String PROP_KEY_PLUGIN_CHOICE_PREF = "plugin_choice_"; //$NON-NLS-1$

	/**
	 * Retourne la clé de la propriété stockant le choix du plugin pour un groupe de propriété.
	 * 
	 * @param nId l'identifiant du type de logique
	 * @param propKeyDefined une propriété définie par un plugin.
	 * @return <code>null</code> si le type de logique ne correspond à aucun plugin, sinon la clé de la propriété stockant le choix du plugin.
	 */
	public static String getLogPropKeyPluginChoice(int nId, String propKeyDefined) {
		if (!__propertiesToGroupKeys.containsKey(nId)) {
			return null;
		}
		// Example: if "Desc" belongs to group "Init", this returns "plugin_choice_Init". A
		// property unknown for a known type gives "plugin_choice_null".
		return PROP_KEY_PLUGIN_CHOICE_PREF + __propertiesToGroupKeys.get(nId).get(propKeyDefined);
	}

	/**
	 * Retourne la clé de la propriété stocké dans les propriété du log contenant le choix du plugin.
	 * 
	 * @param nId
	 * @param strKeyPlugin
	 * @param prop
	 * @return <code>null</code> si le type de logique ne correspond à aucun plugin, sinon la clé de la propriété stockant le choix du plugin.
	 */
	public static String getLogPropKeyPluginChoice(int nId, String strKeyPlugin, String prop) {
		return getLogPropKeyPluginChoice(nId, getLogPropKeyDefined(strKeyPlugin, prop));
	}

	/**
	 * Retourne la clé d'une propriété d'un plugin. <br>
	 * Attention, le réels propriétés sont préfixées par l'identifiant du plugin mais afin que l'affichage dans la boite de dialogue de l'utilisateur soit conservé, les propriété listées dans les tableaux de ressources ne possèdent pas cette préfixe.
	 * 
	 * @param nId l'identifiant du type de logique
	 * @param strKeyPlugin l'identifiant du plugin
	 * @param prop une propriété définie par les ressources du plugin
	 * @return la clé de la propriété du log liée au plugin.
	 */
	public static String getLogPropKeyPlugin(int nId, String strKeyPlugin, String prop) {
		// Throws if nId was never registered. Example: plugin "Foo" and property "Desc" in group
		// "Init" give "Foo_Init".
		return strKeyPlugin + "_" + __propertiesToGroupKeys.get(nId).get(prop); //$NON-NLS-1$
	}

	/**
	 * Retourne la clé d'une propriété d'un plugin. <br>
	 * Attention, le réels propriétés sont préfixées par l'identifiant du plugin mais afin que l'affichage dans la boite de dialogue de l'utilisateur soit conservé, les propriété listées dans les tableaux de ressources ne possèdent pas cette préfixe.
	 * 
	 * @param strKeyPlugin l'identifiant du plugin
	 * @param strKeyPluginChoice La clé contenant lé choix du Plugin
	 * @return la clé de la propriété du log liée au plugin.
	 */
	public static String getLogPropKeyPlugin(String strKeyPlugin, String strKeyPluginChoice) {
		// Expects strKeyPluginChoice to start with "plugin_choice_"; e.g. "plugin_choice_Init"
		// with plugin "Foo" gives "Foo_Init".
		String strKeyGroup = strKeyPluginChoice.substring(PROP_KEY_PLUGIN_CHOICE_PREF.length());
		return strKeyPlugin + "_" + strKeyGroup; //$NON-NLS-1$
	}

	/**
	 * Retourne la clé d'une propriété définie par les ressource d'un plugin associé à partir d'une propriété d'un plugin.
	 * 
	 * @param strKeyPlugin l'identifiant du plugin
	 * @param propPlugin une propriété de ce plugin
	 * @return la clé de la propriété du log lié au plugin définie par les ressources
	 */
	public static String getLogPropKeyDefined(String strKeyPlugin, String propPlugin) {
		// Strips the plugin ID and the separator: "Foo_Desc" with "Foo" gives "Desc".
		return propPlugin.substring(strKeyPlugin.length() + 1);
	}

	/**
	 * Retourne le groupe de propriété avec la clé de groupe donné.
	 * 
	 * @param keyGroup une clé de groupe
	 * @return null ou le groupe de propriété correspondant.
	 */
	public static String[] getLogPropDefines(LogicalDefinePlugin p, int nId, String keyGroup) {
		String[][] pluginProp = p.getLogPropDefines(nId);
		for (String[] prop : pluginProp) {
			// Only the first entry of each group, which is its key, is compared.
			if (prop[0].equals(keyGroup)) {
				return prop;
			}
		}
		return null;
	}

	public static PluginLogPropsValue getPluginLogPropsDefaultValueStatic(int nId, String strPluginID) {
		GRIFPlugin plugin = PluginManager.getInstance().getPlugin(strPluginID);
		// Returns null both for an unknown plugin ID and for a plugin of another kind.
		if (!(plugin instanceof LogicalDefinePlugin)) {
			return null;
		}
		return ((LogicalDefinePlugin) plugin).getPluginLogPropsDefaultValueStatic(nId);
	}

	@Override
	public Map<String, PluginLogProps> getAllProps(Logical log) {
		Map<String, PluginLogProps> map = new HashMap<>();
		String[][] props = getLogPropDefines(log.getDataType());
		// Only properties actually present on the logic are returned, keyed by their prefixed key.
		for (String[] groupProp : props) {
			String propKey = getLogPropKeyPlugin(log.getDataType(), getPluginID(), groupProp[0]);

			PluginLogProps prop = (PluginLogProps) log.getProperty(propKey);
			if(prop != null) {
				map.put(propKey, prop);
			}
		}
		return map;
	}
	
	/**
	 * Met à jour les valeurs définies dans les propriétés du log à partir des valeurs définies par le plugin sélectionné.
	 * 
	 * @return la commande d'édition du changement.
	 */
	public static Command updateValues(Logical log, GRIFMessages messages, Object... params) {
		Document doc = log.getDoc();
		CmdArray cmds = new CmdArray(doc);
		Set<String> groupKeys = __groupKeys.get(log.getDataType());
		if (groupKeys == null) {
			// aucun plugin ne définit de propriétés pour ce type de logique
			return cmds;
		}
		for (String groupKey : groupKeys) {
			// Skips groups that have no plugin chosen, or whose chosen plugin no longer defines
			// them or has no value.
			if (!isUsedByPlugin(log, groupKey)) {
				continue;
			}
			String propKeyPluginChoice = getLogPropKeyPluginChoice(log.getDataType(), groupKey);
			String pluginID = (String) log.getProperty(propKeyPluginChoice);
			String propKeyPlugin = getLogPropKeyPlugin(pluginID, propKeyPluginChoice);
			// Once isUsedByPlugin has passed, this cast and lookup cannot fail.
			LogicalDefinePlugin plugin = (LogicalDefinePlugin) PluginManager.getInstance().getPlugin(pluginID);
			PluginLogPropsValue propValue = (PluginLogPropsValue) log.getProperty(propKeyPlugin);
			if (propValue == null) {
				// The check above should rule this out; the assert reports it in debug runs, and
				// release runs skip the group.
				assert false;
				continue;
			}

			String properties[] = getLogPropDefines(plugin, log.getDataType(), groupKey);
			// Commands that return null, meaning nothing changed, are left out of the compound
			// command.
			Command cmd = propValue.updateValuesGlobal(log, messages, groupKey, properties, params);
			if (cmd != null) {
				cmds.add(cmd);
			}
		}
		return cmds;
	}

	public static boolean isUsedByPlugin(Logical log, String propPluginDefine) {
		String propKeyPluginChoice = getLogPropKeyPluginChoice(log.getDataType(), propPluginDefine);
		if (propKeyPluginChoice == null) {
			return false;
		}
		String pluginID = (String) log.getProperty(propKeyPluginChoice);
		// An empty choice means no plugin is selected for the group.
		if (pluginID == null || pluginID.isEmpty()) {
			return false;
		} else {
			GRIFPlugin plugin = PluginManager.getInstance().getPlugin(pluginID);
			if (plugin != null && plugin instanceof LogicalDefinePlugin) {
				LogicalDefinePlugin defPlugin = (LogicalDefinePlugin) plugin;
				if (!defPlugin.isDefinedByPlugin(log.getDataType(), propPluginDefine)) {
					return false;
				}
				String propKeyPlugin = getLogPropKeyPlugin(pluginID, propKeyPluginChoice);
				PluginLogPropsValue propValue = (PluginLogPropsValue) log.getProperty(propKeyPlugin);
				if (propValue == null) {
					return false;
				}
				return propValue.isUsed(log, propPluginDefine);
			} else {
				return false;
			}
		}
	}

	@Override
	public void loadConfigAndInit() throws GrifException {
		// Adds to the shared static maps; calling it several times, or from several plugins,
		// merges the data into the same maps.
		Map<Integer, String[][]> properties = getLogPropDefines();
		for (Map.Entry<Integer, String[][]> ent : properties.entrySet()) {
			Map<String, String> mapForType = __propertiesToGroupKeys.get(ent.getKey());
			Set<String> groupKeysForType = __groupKeys.get(ent.getKey());
			// Both maps are created together, so whenever mapForType exists, groupKeysForType is
			// not null.
			if (mapForType == null) {
				mapForType = new HashMap<>();
				__propertiesToGroupKeys.put(ent.getKey(), mapForType);
				groupKeysForType = new HashSet<>();
				__groupKeys.put(ent.getKey(), groupKeysForType);
			}

			for (String[] group : ent.getValue()) {
				assert group != null && group.length > 0;
				String groupKey = group[0];
				groupKeysForType.add(groupKey);
				// The group key maps to itself, since it is the first entry.
				for (String propInGroup : group) {
					String oldGroupKey = mapForType.put(propInGroup, groupKey);
					// A property may only belong to a single group within a data type, across all
					// plugins.
					assert oldGroupKey == null || oldGroupKey.equals(groupKey);
				}
			}
		}
	}

	/**
	 * Test si la propriété est définie par ce plugin.
	 * 
	 * @param nId
	 * @param propPlugin
	 */
	public final boolean isDefinedByPlugin(int nId, String propPlugin) {
		// Throws when the plugin defines nothing for nId and getLogPropDefines(nId) returns null.
		String[][] props = getLogPropDefines(nId);
		for (String[] grp : props) {
			for (String prop : grp) {
				if (prop.equals(propPlugin)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Retourne les groupes de propriétés définies par le plugin pour un type de données.
	 * 
	 * @param nId l'identifier du type de données d'une logique.
	 * @return Les groupes de propriétés définies par le plugin pour un type de données donné.
	 */
	public abstract String[][] getLogPropDefines(int nId);

	/**
	 * Retourne les propriétés définies par le plugin pour les types de données.
	 * 
	 * @return les propriétés définies par le plugin pour les types de données.
	 */
	protected abstract Map<Integer, String[][]> getLogPropDefines();

	/**
	 * Retourne l'action associée à la modification d'une propriété quand on ne passe pas par la table d'édition.
	 * 
	 * @param log la logique
	 * @param propDefined le groupe de propriétés associée.
	 * @return l'action associée à la modification d'une propriété ou <code>null</code> sinon.
	 */
	public abstract GrifPluginDefineAction getDefineAction(Logical log, String propDefined);

	/**
	 * Retourne l'action associée à la modification d'une logique.
	 * 
	 * @param log la logique
	 * @param propPlugin la propriété associée.
	 * @return l'action associée à la modification d'une propriété ou <code>null</code> sinon.
	 */
	public abstract Command getDefineActionCmd(Logical log, String propPlugin);

	/**
	 * Retourne l'action associée à la propriété d'une logique
	 * 
	 * @param log la logique
	 * @param propPlugin la propriété associée.
	 * @param nPlugNewValue la nouvelle valeur
	 * @return l'action associée à la propriété ou <code>null</code> si la propriété est inconnue.
	 */
	public abstract Command getDefineActionCmd(Logical log, String propPlugin, Object nPlugNewValue);

	/**
	 * Pour ce pugin, doit on cacher les choix d'applications de prpriétés par groupe de propriété(un groupe de propriété pouvant ne posséder qu'une seule propriété).
	 * 
	 * @return <code>true</code> si l'on doit cacher les choix d'application, sinon <code>false</code>.
	 */
	public boolean hideInPluginChoice() {
		return false;
	}

	/**
	 * Retourne une table d'édition du groupe de propriété.
	 * 
	 * @param model la table d'édition complete.
	 * @param propPluginChoice une clé d'un groupe de propriété.
	 * @return une table d'édition du groupe de propriété ou <code>null</code> si aucune édition n'est possible.
	 */
	public abstract ModelTableLogDelegate getTableModel(ModelTableLogWithDelegates model, String propPluginChoice);

	public abstract PluginLogPropsValue getPluginLogPropsDefaultValueStatic(int nId);

	public abstract IPluginLogPropsValueEditPanel getPanelEditLogPropsValue();
}
