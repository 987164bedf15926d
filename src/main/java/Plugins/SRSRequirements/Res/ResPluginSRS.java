/*
 * Singleton string-resource holder for the SRS plugin. It names one bundle from its own package,
 * and the static getString and msgFormat calls forward to the shared instance.
 */
package Plugins.SRSRequirements.Res;

import Cvt.Plugin.Res.ResPlugin;

import java.util.ArrayList;
import java.util.List;

public class ResPluginSRS extends ResPlugin {
	
	public static final String RESOURCES = ResPluginSRS.class.getPackage()
			.getName()
			+ ".SRSPluginStringResources";
	
	/**
	 * Declared after RESOURCES, so the bundle name is already set when this instance is created
	 * during class initialization.
	 */
	private static ResPluginSRS __instance = new ResPluginSRS();
	
	/**
	 * Keys to look up in that bundle through getString.
	 */
	public static final String DLG_RISK_SRS_PLUGIN_NAME = "DLG_RISK_SRS_PLUGIN_NAME";
	
	public static final String DLG_RISK_SRS_NO_CA_VALID = "DLG_RISK_SRS_NO_CA_VALID";
	
	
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

	public static String msgFormat(String idPattern, Object... arguments) {
		return __instance.msgFormatRes(idPattern, arguments);
	}
}
