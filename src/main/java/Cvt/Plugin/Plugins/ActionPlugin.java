package Cvt.Plugin.Plugins;

import Cvt.Plugin.Actions.GrifPluginAction;
import Cvt.Plugin.PluginManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface pour identifier les plugins qui peuvent offrir des actions.
 */
public interface ActionPlugin extends GRIFPlugin {

	/**
	 * Default offers no actions; each call returns a new, empty, modifiable list, so callers may
	 * add to it without sharing state.
	 */
	default List<GrifPluginAction> getActions() {
		return new ArrayList<GrifPluginAction>();
	}

	/**
	 * Looks the action up through the plugin manager using this plugin's own ID, so it only finds
	 * actions registered under that ID.
	 */
	default GrifPluginAction getAction(String actionID) {
		return PluginManager.getInstance().getAction(getPluginID(), actionID);
	}
}
