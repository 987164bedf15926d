/*
 * Holds the string keys for this module's localized texts, grouped as repertoires, blocs, menus,
 * dialogs, verify, options, tabs, actions and errors. It also has a lookup that hands any key on
 * to ResCvt.getString. Each key's value is the same text as its constant name, so callers can use
 * either the constant or the literal string. RESOURCES is computed once when the class loads, from
 * the package name rather than a written-out literal.
 */
package TalveVel.Res;

import Cvt.Res.ResCvt;

/**
 * Every member is static, so callers use the class name directly. Keep each value identical to its
 * constant name: BModelTableConnectors looks up ERROR_NEG_CONNECT_WITH_MULTIPLE_INPUTS by the
 * literal string, so changing a value here would leave that caller on the old key.
 */
public class ResTalveVel 
{
	/**
	 * Built from the package name when the class loads. In package TalveVel.Res this gives
	 * "TalveVel.Res.TalveVelStringResources", so moving or renaming the package changes the bundle name.
	 */
	public static final String 	RESOURCES	= ResTalveVel.class.getPackage().getName() + ".TalveVelStringResources";

	// repertoires
	public static final String	GLOBAL_BLOCS			= "GLOBAL_BLOCS";
	public static final String	GLOBAL_CONNECTS			= "GLOBAL_CONNECTS";

	// blocs
	public static final String	VERIF_CONNECT_KOFN	= "VERIF_CONNECT_KOFN";

	// menus
	public static final String	MENU_NET_MODEL_BLOC	= "MENU_NET_MODEL_BLOC";
	public static final String	MENU_NET_BLOC			= "MENU_NET_BLOC";
	public static final String	MENU_NET_BLOC_ID	= "MENU_NET_BLOC_ID";
	public static final String	MENU_NET_CONNECTOR	= "MENU_NET_CONNECTOR";
	public static final String	MENU_NET_CONNECTOR_NEG	= "MENU_NET_CONNECTOR_NEG";
	public static final String	MENU_NET_TAG_INPUT	= "MENU_NET_TAG_INPUT";
	public static final String	MENU_NET_TAG_OUPUT	= "MENU_NET_TAG_OUPUT";
	public static final String	MENU_NET_LINK_SERIAL = "MENU_NET_LINK_SERIAL";
	public static final String	MENU_NET_LINK_LEFT	= "MENU_NET_LINK_LEFT";
	public static final String	MENU_NET_LINK_RIGHT	= "MENU_NET_LINK_RIGHT";

	public static final String	MENU_EDIT_REMOVE_TARGET	= "MENU_EDIT_REMOVE_TARGET";
	public static final String	MENU_EDIT_REMOVE_SOURCE	= "MENU_EDIT_REMOVE_SOURCE";
	
	public static final String	MENU_DATA_AND_COMPUTE_BLOCKS	= "MENU_DATA_AND_COMPUTE_BLOCKS";
	public static final String	MENU_DATA_AND_COMPUTE_CONNECTORS	= "MENU_DATA_AND_COMPUTE_CONNECTORS";
	
	public static final String	MENU_TOOLS_BLINK_AUTO	= "MENU_TOOLS_BLINK_AUTO";
	/**
	 * Each blink menu entry has its own _TOOLTIP key, which is looked up separately from the entry
	 * label.
	 */
	public static final String	MENU_TOOLS_BLINK_AUTO_TOOLTIP	= "MENU_TOOLS_BLINK_AUTO_TOOLTIP";
	public static final String	MENU_TOOLS_BLINK_MANUAL	= "MENU_TOOLS_BLINK_MANUAL";
	public static final String	MENU_TOOLS_BLINK_MANUAL_TOOLTIP	= "MENU_TOOLS_BLINK_MANUAL_TOOLTIP";

	// dialogs
	public static final String	DLG_MSG_LINK_TO_INPUT				= "DLG_MSG_LINK_TO_INPUT";
	public static final String	DLG_MSG_LINK_FROM_OUTPUT		= "DLG_MSG_LINK_FROM_OUTPUT";
	public static final String	DLG_MSG_LINK_FROM_TARGET		= "DLG_MSG_LINK_FROM_TARGET";
	public static final String	DLG_MSG_LINK_TO_SOURCE			= "DLG_MSG_LINK_TO_SOURCE";
	public static final String	DLG_MSG_LINK_ON_SOURCE_AND_TARGET		= "DLG_MSG_LINK_ON_SOURCE_AND_TARGET";
	public static final String	DLG_MSG_NEG_INPUT_OUTPUT		= "DLG_MSG_NEG_INPUT_OUTPUT";

	public static final String	DLG_ARBO_FILTER_BLOC		= "DLG_ARBO_FILTER_BLOC";
	public static final String	DLG_ARBO_FILTER_BLOC_ID	= "DLG_ARBO_FILTER_BLOC_ID";
	public static final String	DLG_ARBO_FILTER_CONN	= "DLG_ARBO_FILTER_CONN";
	public static final String	DLG_ARBO_FILTER_TAG_INPUT	= "DLG_ARBO_FILTER_TAG_INPUT";
	public static final String	DLG_ARBO_FILTER_TAG_OUTPUT	= "DLG_ARBO_FILTER_TAG_OUTPUT";

	// verify
	public static final String	VERIFY_CONNECT_K_SUP_N	= "VERIFY_CONNECT_K_SUP_N";
	public static final String	VERIFY_SOURCE_BAD				= "VERIFY_SOURCE_BAD";
	public static final String	VERIFY_TARGET_BAD				= "VERIFY_TARGET_BAD";

	// option
	public static final String	OPTION_BLOCID_REF						= "OPTION_BLOCID_REF";
	public static final String	OPTION_BLOCID_LOC						= "OPTION_BLOCID_LOC";
	public static final String	OPTION_BLOCID_WRITELAW					= "OPTION_BLOCID_WRITELAW";
	public static final String	OPTION_LEFT_CONNECTOR_DRAW_NAME	= "OPTION_LEFT_CONNECTOR_DRAW_NAME";
	public static final String	OPTION_OUTPUTTAG_DRAW_NAME			= "OPTION_OUTPUTTAG_DRAW_NAME";
	public static final String	OPTION_CONNECTOR_SOURCE_NAME			= "OPTION_CONNECTOR_SOURCE_NAME";
	public static final String	OPTION_CONNECTOR_SOURCE_PAGE			= "OPTION_CONNECTOR_SOURCE_PAGE";

	/**
	 * Description keys pair with the OPTION_ keys above by suffix; for example, OPTION_BLOCID_REF
	 * goes with OPTION_DESC_BLOCID_REF.
	 */
	public static final String	OPTION_DESC_BLOCID_REF						= "OPTION_DESC_BLOCID_REF";
	public static final String	OPTION_DESC_BLOCID_LOC						= "OPTION_DESC_BLOCID_LOC";
	public static final String	OPTION_DESC_LEFT_CONNECTOR_DRAW_NAME	= "OPTION_DESC_LEFT_CONNECTOR_DRAW_NAME";
	public static final String	OPTION_DESC_OUTPUTTAG_DRAW_NAME			= "OPTION_DESC_OUTPUTTAG_DRAW_NAME";
	public static final String	OPTION_DESC_CONNECTOR_SOURCE_NAME			= "OPTION_DESC_CONNECTOR_SOURCE_NAME";
	public static final String	OPTION_DESC_CONNECTOR_SOURCE_PAGE			= "OPTION_DESC_CONNECTOR_SOURCE_PAGE";

	public static final String	OPTION_DESC_BLOCID			= "OPTION_DESC_BLOCID";
	public static final String	OPTION_DESC_BLOCTARGET			= "OPTION_DESC_BLOCTARGET";
	public static final String	OPTION_DESC_CONNECTOR			= "OPTION_DESC_CONNECTOR";
	
	// tabs
	public static final String	OPTION_TAB_020_BLOC					= "OPTION_TAB_020_BLOC";
	public static final String	OPTION_TAB_021_BLOCID				= "OPTION_TAB_021_BLOCID";
	public static final String	OPTION_TAB_022_BLOCTARGET		= "OPTION_TAB_022_BLOCTARGET";
	public static final String	OPTION_TAB_025_CONN					= "OPTION_TAB_025_CONN";	
	
	// action
	public static final String	ACTION_CREATE_NEG_CONNECT							= "ACTION_CREATE_NEG_CONNECT";
	
	// errors
	public static final String	ERROR_NEG_CONNECT_WITH_MULTIPLE_INPUTS		= "ERROR_NEG_CONNECT_WITH_MULTIPLE_INPUTS";
	
	/**
	 * Retourne la chaine traduite dans la langue courante associée à la clef passée en argument.
	 * 
	 * @param	key
	 *			clef identifiant la chaîne recherchée 
	 * 
	 * @return  valeur de la chaîne dans la langue courante
	 * 
	 * @see ResCvt#getString(String)
	 */
	public static String getString(String key) {
		// The key is passed through unchanged. Choosing the current language and resolving the
		// text, including the outcome for an unknown or null key, is done entirely in
		// ResCvt.getString.
		return ResCvt.getString(key);
	}
}
