package Petro.Res;

import Cvt.Res.ResCvt;

/**
 * Resource strings of the Petro module (production availability). The texts are read through
 * ResCvt, which looks in every bundle registered by the application, this one included.
 */
public class ResPetro
{
	/**
	 * Bundle name built from this class's package: "Petro.Res.OStringResources", beside the icon
	 * ("OIconResources") and log property ("OLogPropResources") bundles of the module.
	 */
	public static final String RESOURCES = ResPetro.class.getPackage().getName() + ".OStringResources";

	/**
	 * Retourne la chaine traduite dans la langue courante associée à la clef passée en argument.
	 *
	 * @param key clef identifiant la chaîne recherchée
	 * @return valeur de la chaîne dans la langue courante
	 * @see ResCvt#getString(String)
	 */
	public static String getString(String key)
	{
		// The key is passed on unchanged. Nothing here limits the lookup to this module's bundle.
		return ResCvt.getString(key);
	}

	/**
	 * Texte traduit de la clef, dans lequel les arguments remplacent {0}, {1}, ...
	 *
	 * @see ResCvt#msgFormat(String, Object...)
	 */
	public static String msgFormat(String key, Object... args)
	{
		// The arguments are passed through in order and fill {0}, {1}, ... of the translated text.
		return ResCvt.msgFormat(key, args);
	}
}
