package Plugins.DBSilComponents.Res;

import Cvt.Plugin.Res.ResPlugin;

import SIL.Res.ResSIL;

import java.util.ArrayList;
import java.util.List;

public class ResDBSilCompsPlugin extends ResPlugin {
	
	/**
	 * Resource bundle base name is built from this class's package, so the properties file must
	 * live in the same package; moving the class moves the lookup.
	 */
	public static final String RESOURCES = ResDBSilCompsPlugin.class.getPackage().getName() + ".DBPluginStringResources";

	private static ResDBSilCompsPlugin __instance = new ResDBSilCompsPlugin();
	
	@Override
	protected List<String> getResourceBundles(){
		List<String> ress = new ArrayList<String>();
		ress.add(RESOURCES);
		// Plugin bundle is listed before the shared SIL bundle, so a key present in both is
		// presumably resolved from the plugin's own strings first.
		ress.add(ResSIL.RESOURCES);
		return ress;
	}

	public static final ResPlugin getInstance(){ return __instance; } 

	public static String getString(String key) { return __instance.getStringRes(key); }
	/**
	 * Formats the localized pattern found under idPattern with the given arguments; the keys below
	 * that document "Param 0" expect exactly one argument.
	 */
	public static String msgFormat(String idPattern, Object ... arguments){ return __instance.msgFormatRes(idPattern, arguments); }
	
	// ============================================================
	// cle de dictionnaire
	
	// Droit d'admin sur les données SIL
	public static final String DB_ADMIN                         = "DB_SIL_ADMIN";
	public static final String DB_PLUGIN_NAME                   = "DB_SIL_PLUGIN_NAME";
	public static final String DB_CHANGE_DATABASE               = "DB_SIL_CHANGE_DATABASE";
	public static final String DB_CHOICE_DATABASE               = "DB_SIL_CHOICE_DATABASE";
	public static final String DB_CURRENT_PATH_MF               = "DB_SIL_CURRENT_PATH_MF";
	public static final String DATABASE                         = "DB_SIL_DATABASE";
	public static final String TYPE_INSTRU                      = "DB_SIL_TYPE_INSTRU";
	public static final String MANUFACTURER                     = "DB_SIL_MANUFACTURER";
	
	/** Carractère non numèrique dans une variable */
	public static final String ERROR_NOT_A_NUMBER               = "DB_SIL_ERROR_NOT_A_NUMBER";
	/** Aucune database selectionné alors qu'il faut l'être */
	public static final String ERROR_NO_DATABASE_SELECTED       = "DB_SIL_ERROR_NO_DATABASE_SELECTED";
	
	/**
	 * Dictionary keys are prefixed "DB_SIL_" so they stay distinct from keys in the shared SIL
	 * bundle that is loaded alongside.
	 */
	public static final String ERROR_NO_VALUE_SELECTED          = "DB_SIL_ERROR_NO_VALUE_SELECTED";

	/** Avant d'éffectuer une modification, il est possible qu'il soit nécessaire de garder une trace   
	 *  - Param 0: ID de la constante
	 */
	public static final String WARNING_EXISTING_CST_MF          = "DB_SIL_WARNING_EXISTING_CST_MF";
	/** Ne peut être supprimé d'un constructeur car il est encore définie dans d'autres   
	 *  - Param 0: ID de la constante
	 */
	public static final String ERROR_EXISTING_CST               = "DB_SIL_ERROR_EXISTING_CST";

	/** ID passé en paramètre incorrect et donc ne représente aucun enregistrement      
	 *  - Param 0: ID de la constante
	 */
	public static final String ERROR_NO_DATA_WITH_ID_MF         = "DB_SIL_ERROR_NO_DATA_WITH_ID_MF";
	/** ID passé en paramètre n'est pas un nombre      
	 *  - Param 0: ID de la constante
	 */
	public static final String ERROR_NOT_A_NUMBER_MF            = "DB_SIL_ERROR_NOT_A_NUMBER_MF";
	
}
