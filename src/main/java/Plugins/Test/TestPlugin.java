/*
 * Test action plugin that reports its name, version, ID and string resources through
 * ResTestPlugin, and supplies one action that shows a message dialog.
 */
package Plugins.Test;

import Cvt.Appl;
import Cvt.Plugin.Actions.GrifPluginAction;
import Cvt.Plugin.Plugins.ActionPlugin;
import Cvt.Plugin.Res.ResIconPlugin;
import Cvt.Plugin.Res.ResPlugin;

import Util.Swing.CvtOptionPane;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

public class TestPlugin implements ActionPlugin {

	public static final String VERSION = "1.0.0.0";
	private static final String ACTION_KEY = "satodev.test";

	@Override
	public boolean isCompatible(int softYear, String moduleID) {
		// Returns false for every year and module ID.
		return false;
	}

	@Override
	public String getPluginName() {
		return ResTestPlugin.getString(ResTestPlugin.TEST_PLUGIN_NAME);
	}

	@Override
	public String getPluginVersion() {
		return VERSION;
	}

	@Override
	public ResPlugin getResources() {
		return ResTestPlugin.getInstance();
	}

	@Override
	public ResIconPlugin getIconResources() {
		// No icon resources are provided.
		return null;
	}

	@Override
	public String getPluginID() {
		// Differs only in case from ACTION_KEY.
		return "SATODEV.test";
	}

	@Override
	public List<GrifPluginAction> getActions() {
		List<GrifPluginAction> actions= new ArrayList<GrifPluginAction>();;

		// The single action has the TEST_PLUGIN_ACTION_NAME key and answers with ACTION_KEY.
		// Running it shows TEST_PLUGIN_ACTION_MESSAGE over the application's current modal window.
		actions.add(new GrifPluginAction(ResTestPlugin.TEST_PLUGIN_ACTION_NAME) {

			@Override
			public void actionPerformed(ActionEvent e) {
				CvtOptionPane.showMessageDialog(Appl.getAppl().getCurrentModal(), ResTestPlugin.getString(ResTestPlugin.TEST_PLUGIN_ACTION_MESSAGE));

			}

			@Override
			public String getActionKey() {
				return ACTION_KEY;
			}
		});

		return actions;
	}

}
