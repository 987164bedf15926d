package Flex.Res;

import Cvt.Res.ResCvt;

/**
 * Resource strings of the Flex module (generic process flows). The texts are read through
 * ResCvt, which looks in every bundle registered by the application.
 */
public class ResFlex
{
	/**
	 * Bundle name built from this class's package: "Flex.Res.UStringResources", beside the icon
	 * ("UIconResources") and log property ("ULogPropResources") bundles of the module.
	 */
	public static final String RESOURCES = ResFlex.class.getPackage().getName() + ".UStringResources";

	/**
	 * Retourne la chaine traduite dans la langue courante associée à la clef passée en argument.
	 *
	 * @see ResCvt#getString(String)
	 */
	public static String getString(String key)
	{
		// The key is looked up across every bundle registered with ResCvt, not only in RESOURCES,
		// so it has to be distinct from the keys of the other bundles.
		return ResCvt.getString(key);
	}
}
