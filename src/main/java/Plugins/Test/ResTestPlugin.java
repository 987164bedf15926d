/*
 * Singleton string-resource holder for the test plugin. It names one bundle from its own package,
 * and the static getString and msgFormat calls forward to the shared instance.
 */
package Plugins.Test;

import Cvt.Plugin.Res.ResPlugin;

import java.util.ArrayList;
import java.util.List;

public class ResTestPlugin extends ResPlugin{
	
	/**
	 * Private here, unlike in ResPluginSRS; the base name is the package name followed by
	 * ".TestPluginStringResources".
	 */
	private static final String RESOURCES = ResTestPlugin.class.getPackage()
			.getName()
			+ ".TestPluginStringResources";
	
	/**
	 * Declared after RESOURCES, so the bundle name is already set when this instance is built.
	 */
	private static ResTestPlugin __instance = new ResTestPlugin();
	

	public static final String TEST_PLUGIN_NAME = "TEST_PLUGIN_NAME";
	public static final String TEST_PLUGIN_ACTION_NAME = "TEST_PLUGIN_ACTION_NAME";
	public static final String TEST_PLUGIN_ACTION_MESSAGE = "TEST_PLUGIN_ACTION_MESSAGE";

	@Override
	protected List<String> getResourceBundles() {
		List<String> ress = new ArrayList<>();

		ress.add(RESOURCES);

		return ress;
	}

	public final static ResPlugin getInstance() {
		return __instance;
	}

	public static String getString(String key) {
		return __instance.getStringRes(key);
	}


	public static String msgFormat(String idPattern, Object... arguments){
		return __instance.msgFormatRes(idPattern, arguments);
	}

}
