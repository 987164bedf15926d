/*
 * A lazily created singleton logical-define plugin that claims every logical and uses one fixed
 * string as its name, ID and secret UUID. It declares a single property group for data type 101,
 * returns null from both command factories, and hands out one shared DBLogProps as its default
 * value.
 */
package Cvt.Plugin.Plugins;

import Cvt.Cmd.Command;
import Cvt.Logical.Logical;
import Cvt.Plugin.Box.UnknownPluginLogPropsValueEditPanel;
import Cvt.Plugin.Props.PluginLogPropsValue;
import Cvt.Plugin.Table.PluginLogPropsValueEditPanel;

import Plugins.DBCst.DBLogProps;

import java.util.HashMap;
import java.util.Map;

public class UnknownPlugin extends LogicalDefinePluginAdapater {

	private static final Map<Integer, String[][]> __propDefines = new HashMap<>();
	static {
		// The group key is the first entry, "Init"; loadConfigAndInit maps all four names to that
		// key for type 101.
		__propDefines.put(101, new String[][] { { "Init", "Desc", "Dimension", "Unit" } }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	public static final String UNKWOWN_PLUGIN_ID = "Unknown"; //$NON-NLS-1$

	private static final DBLogProps DEFAULT_VALUE_UNKNOWN = new DBLogProps();

	public static UnknownPlugin __instance;

	public static synchronized UnknownPlugin getInstance() {
		if (__instance == null) {
			__instance = new UnknownPlugin();
		}
		return __instance;
	}

	@Override
	public boolean manageLogical(int nLogeur) {
		return true;
	}

	@Override
	public String getPluginName() {
		return UNKWOWN_PLUGIN_ID;
	}

	@Override
	public String getPluginVersion() {
		return "1"; //$NON-NLS-1$
	}

	@Override
	public String getPluginID() {
		return UNKWOWN_PLUGIN_ID;
	}

	@Override
	public String getSecretUUID() {
		return UNKWOWN_PLUGIN_ID;
	}

	@Override
	public String[][] getLogPropDefines(int nId) {
		// Only type 101 has an entry, so any other id yields null.
		return __propDefines.get(nId);
	}

	@Override
	protected Map<Integer, String[][]> getLogPropDefines() {
		return __propDefines;
	}

	@Override
	public Command getDefineActionCmd(Logical log, String propPlugin) {
		return null;
	}

	@Override
	public Command getDefineActionCmd(Logical log, String propPlugin, Object nPlugNewValue) {
		return null;
	}

	@Override
	public PluginLogPropsValue getPluginLogPropsDefaultValueStatic(int nId) {
		// The same instance is returned for every nId; the adapter's readPluginsLogProps clones it
		// before filling it from XML.
		return DEFAULT_VALUE_UNKNOWN;
	}

	@Override
	public PluginLogPropsValueEditPanel getPanelEditLogPropsValue() {
		return new UnknownPluginLogPropsValueEditPanel();
	}
}
