/*
 * Gives the database plugin its localized strings. It names one resource bundle and exposes static
 * helpers that delegate to a single shared instance. The many constants are lookup keys for that
 * bundle, grouped by use: menu and edit-dialog texts, error messages, table and field labels, and
 * option names with their tooltips. Each constant's value is identical to its own name, so a
 * constant can be passed directly to getString or msgFormat.
 */
package Plugins.DBCst.Res;

import Cvt.Plugin.Res.ResPlugin;

import java.util.ArrayList;
import java.util.List;

public class ResDBPlugin extends ResPlugin {

	//RESOURCES...
	public static final String   RESOURCES = ResDBPlugin.class.getPackage().getName()+".DBPluginStringResources";


	/**
	 * A new one-element list is built on every call, so callers receive their own list each time.
	 */
	@Override protected List<String> getResourceBundles(){
		List<String> ress=new ArrayList<String>();
		ress.add(RESOURCES);
		return ress;
	}

	/**
	 * Created eagerly when the class loads, so the static helpers below can be used without any
	 * setup call.
	 */
	private static ResDBPlugin __instance = new ResDBPlugin();
	/**
	 * Returned as the base type ResPlugin, so callers see only the generic resource API.
	 */
	public  static final ResPlugin getInstance() { return __instance; }
	/**
	 * Looks up a plain string by key through the shared instance.
	 */
	public  static String getString(final String key)  { return __instance.getStringRes(key);  }
	/**
	 * Looks up the pattern stored under idPattern and fills it with the given arguments through
	 * the shared instance.
	 */
	public  static String msgFormat(final String idPattern, final Object...arguments){
		return __instance.msgFormatRes(idPattern, arguments);
	}

	//Menus
	public static final String DB_PLUGIN_NAME                = "DB_PLUGIN_NAME";
	/**
	 * Keys for the menu actions and for the fields, tooltips and connection-test results of the
	 * database edit dialog.
	 */
	public static final String DB_ACTION_CONFIG              = "DB_ACTION_CONFIG";
	public static final String DB_ACTION_COPY                = "DB_ACTION_COPY";
	public static final String DB_ACTION_UPDATE              = "DB_ACTION_UPDATE";
	public static final String DB_ACTION_LINKDB              = "DB_ACTION_LINKDB";
	public static final String DB_SELECT_DATABASE            = "DB_SELECT_DATABASE";
	public static final String DB_SELECT_DATA                = "DB_SELECT_DATA";
	public static final String DB_SELECT_DATAS               = "DB_SELECT_DATAS";
	public static final String DB_EDIT_TYPE                  = "DB_EDIT_TYPE";
	public static final String DB_EDIT_TYPE_CSV              = "DB_EDIT_TYPE_CSV";
	public static final String DB_EDIT_TYPE_XLS              = "DB_EDIT_TYPE_XLS";
	public static final String DB_EDIT_TYPE_OTHER            = "DB_EDIT_TYPE_OTHER";
	public static final String DB_EDIT_CSV_URL               = "DB_EDIT_CSV_URL";		
	public static final String DB_EDIT_CSV_SEP               = "DB_EDIT_CSV_SEP";		
	public static final String DB_EDIT_XLS_SHEETS            = "DB_EDIT_XLS_SHEETS";		
	public static final String DB_EDIT_OPTIONS               = "DB_EDIT_OPTIONS";
	public static final String DB_EDIT_OPTIONS_TOOLTIP       = "DB_EDIT_OPTIONS_TOOLTIP";
	public static final String DB_EDIT_NAME                  = "DB_EDIT_NAME";
	public static final String DB_EDIT_NAME_TOOLTIP          = "DB_EDIT_NAME_TOOLTIP";
	public static final String DB_EDIT_DRIVER                = "DB_EDIT_DRIVER";
	public static final String DB_EDIT_DRIVER_TOOLTIP        = "DB_EDIT_DRIVER_TOOLTIP";
	public static final String DB_EDIT_URL                   = "DB_EDIT_URL";
	public static final String DB_EDIT_URL_TOOLTIP           = "DB_EDIT_URL_TOOLTIP";
	public static final String DB_EDIT_LOGIN                 = "DB_EDIT_LOGIN";
	public static final String DB_EDIT_PASS                  = "DB_EDIT_PASS";
	public static final String DB_EDIT_REQUEST               = "DB_EDIT_REQUEST";
	public static final String DB_EDIT_REQUEST_TOOLTIP       = "DB_EDIT_REQUEST_TOOLTIP";
	public static final String DB_EDIT_TEST                  = "DB_EDIT_TEST";
	public static final String DB_EDIT_TEST_OK               = "DB_EDIT_TEST_OK";
	public static final String DB_EDIT_TEST_KO               = "DB_EDIT_TEST_KO";
	public static final String DLG_REMOVE_CST_LINK           = "DLG_REMOVE_CST_LINK";
	public static final String DLG_PLUGINS_UPDATE_GRP_DB     = "DLG_PLUGINS_UPDATE_GRP_DB";
	public static final String DB_BATCH_MUTLIPLE_DATABASE    = "DB_BATCH_MUTLIPLE_DATABASE";

	//Messages
	public static final String DLG_MSG_BDD_CONNECT_ERROR     = "DLG_MSG_BDD_CONNECT_ERROR";
	/**
	 * Keys for the error messages on connection, initialisation, result reading, name or ID
	 * conflicts, ID types, missing IDs and incorrect definitions.
	 */
	public static final String DLG_MSG_BDD_INIT_ERROR        = "DLG_MSG_BDD_INIT_ERROR";
	public static final String DLG_MSG_BDD_RESULT_ERROR      = "DLG_MSG_BDD_RESULT_ERROR";
	public static final String DLG_MSG_BDD_NAME_CONFLICT     = "DLG_MSG_BDD_NAME_CONFLICT";
	public static final String DLG_MSG_BDD_ID_CONFLICT       = "DLG_MSG_BDD_ID_CONFLICT";
	public static final String DLG_MSG_BDD_ID_TYPE_ERROR     = "DLG_MSG_BDD_ID_TYPE_ERROR";
	public static final String DLG_MSG_BDD_ID_NOT_FOUND      = "DLG_MSG_BDD_ID_NOT_FOUND";
	public static final String DLG_MSG_BDD_INCORRECT_DEF     = "DLG_MSG_BDD_INCORRECT_DEF";

	//Labels
	public static final String DLG_BDD_ID                    = "DLG_BDD_ID";
	/**
	 * Keys for the labels of a record's ID, name, value, description, dimension and unit, and for
	 * the database table column headers with their tooltips.
	 */
	public static final String DLG_BDD_NAME                  = "DLG_BDD_NAME";
	public static final String DLG_BDD_VALUE                 = "DLG_BDD_VALUE";
	public static final String DLG_BDD_DESC                  = "DLG_BDD_DESC";
	public static final String DLG_BDD_DIM                   = "DLG_BDD_DIM";
	public static final String DLG_BDD_UNIT                  = "DLG_BDD_UNIT";
	public static final String DB_COL_NAME                   = "DB_COL_NAME";
	public static final String DB_COL_NAME_TOOLTIP           = "DB_COL_NAME_TOOLTIP";
	public static final String DB_COL_URL                    = "DB_COL_URL";
	public static final String DB_COL_URL_TOOLTIP            = "DB_COL_URL_TOOLTIP";
	public static final String DB_COL_LASTUPDATE             = "DB_COL_LASTUPDATE";
	public static final String DB_COL_LASTUPDATE_TOOLTIP     = "DB_COL_LASTUPDATE_TOOLTIP";
	public static final String DB_COL_ID                     = "DB_COL_ID";
	public static final String DB_COL_ID_TOOLTIP             = "DB_COL_ID_TOOLTIP";
	public static final String DB_COL_LINKDB                 = "DB_COL_LINKDB";


	//Options des BDD
	public static final String OPTION_BDD_IDFIELD            = "OPTION_BDD_IDFIELD";
	/**
	 * Keys naming which field supplies each record attribute in a database's options.
	 */
	public static final String OPTION_BDD_IDTYPE             = "OPTION_BDD_IDTYPE";
	public static final String OPTION_BDD_NAMEFIELD          = "OPTION_BDD_NAMEFIELD";
	public static final String OPTION_BDD_VALUEFIELD         = "OPTION_BDD_VALUEFIELD";
	public static final String OPTION_BDD_DESCFIELD          = "OPTION_BDD_DESCFIELD";
	public static final String OPTION_BDD_DIMFIELD           = "OPTION_BDD_DIMFIELD";
	public static final String OPTION_BDD_UNITFIELD          = "OPTION_BDD_UNITFIELD";

	/**
	 * Tooltip keys, one for each option key above, in the same order.
	 */
	public static final String OPTION_BDD_IDFIELD_TOOLTIP    = "OPTION_BDD_IDFIELD_TOOLTIP";	
	public static final String OPTION_BDD_IDTYPE_TOOLTIP     = "OPTION_BDD_IDTYPE_TOOLTIP";
	public static final String OPTION_BDD_NAMEFIELD_TOOLTIP  = "OPTION_BDD_NAMEFIELD_TOOLTIP";	
	public static final String OPTION_BDD_VALUEFIELD_TOOLTIP = "OPTION_BDD_VALUEFIELD_TOOLTIP";	
	public static final String OPTION_BDD_DESCFIELD_TOOLTIP  = "OPTION_BDD_DESCFIELD_TOOLTIP";	
	public static final String OPTION_BDD_DIMFIELD_TOOLTIP   = "OPTION_BDD_DIMFIELD_TOOLTIP";
	public static final String OPTION_BDD_UNITFIELD_TOOLTIP  = "OPTION_BDD_UNITFIELD_TOOLTIP";	


}
