package Tree.Res;

import Cvt.Res.ResCvt;

/**
 * Resource keys of the fault tree module. Each value equals its constant's name, so other code can
 * pass the text as a literal; changing a value breaks every lookup that uses the old text.
 */
public class ResTree {

	/**
	 * Built from the package name when the class loads: "Tree.Res.TreeStringResources".
	 */
	public static final String RESOURCES = ResTree.class.getPackage().getName() + ".TreeStringResources";

	// filters and menus
	public static final String DLG_ARBO_FILTER_EVENTS = "DLG_ARBO_FILTER_EVENTS";
	public static final String DLG_ARBO_FILTER_GATES = "DLG_ARBO_FILTER_GATES";
	public static final String MENU_NET_REPORT_EVENT = "MENU_NET_REPORT_EVENT";
	public static final String MENU_NET_REPORT_GATE = "MENU_NET_REPORT_GATE";
	public static final String MENU_NET_GATE = "MENU_NET_GATE";
	public static final String MENU_NET_EVENT = "MENU_NET_EVENT";
	public static final String MENU_NET_GATES = "MENU_NET_GATES";
	public static final String MENU_NET_EVENTS = "MENU_NET_EVENTS";
	public static final String MENU_EDIT_RMK_DIMENSION = "MENU_EDIT_RMK_DIMENSION";
	public static final String MENU_TOOLS_GROUP_SUB_SYSTEM = "MENU_TOOLS_GROUP_SUB_SYSTEM";
	public static final String MENU_TOOLS_DISPLAY_LOGICAL_TREE = "MENU_TOOLS_DISPLAY_LOGICAL_TREE";

	// messages
	public static final String DLG_MSG_EVENT_BAD_LINK = "DLG_MSG_EVENT_BAD_LINK";
	public static final String DLG_MSG_GROUP_SUB_SYSTEM_ONLY_ONE_GATE = "DLG_MSG_GROUP_SUB_SYSTEM_ONLY_ONE_GATE";
	public static final String DLG_MSG_NEG_RMK_ONE_SON = "DLG_MSG_NEG_RMK_ONE_SON";
	public static final String DLG_MSG_NO_GATE_ON_PAGE = "DLG_MSG_NO_GATE_ON_PAGE";
	public static final String DLG_MSG_IMPORT_FORMAT_NOT_SUPPORTED_MF = "DLG_MSG_IMPORT_FORMAT_NOT_SUPPORTED_MF";
	/**
	 * Used by the KB3 reader through msgFormat, with the unparsed k text as its only argument.
	 */
	public static final String DLG_MSG_IMPORT_DAG_SYNTAX_MF = "DLG_MSG_IMPORT_DAG_SYNTAX_MF";
	public static final String DLG_MSG_IMPORT_UNDEFINED_VAR_MF = "DLG_MSG_IMPORT_UNDEFINED_VAR_MF";
	/**
	 * Shown when a KB3 file yields no gate or event; the import then stops without creating
	 * anything.
	 */
	public static final String DLG_MSG_IMPORT_NO_EVENT = "DLG_MSG_IMPORT_NO_EVENT";

	// verify
	public static final String VERIFY_GLOBAL_VALUE_ERROR = "VERIFY_GLOBAL_VALUE_ERROR";
	public static final String VERIFY_GATE_WITHOUT_SON = "VERIFY_GATE_WITHOUT_SON";
	public static final String VERIFY_GATE_ONE_SON_ONLY = "VERIFY_GATE_ONE_SON_ONLY";
	public static final String VERIFY_GATE_K_OF_N_INVALID_K = "VERIFY_GATE_K_OF_N_INVALID_K";
	public static final String VERIFY_GATE_AT_MOST_INVALID = "VERIFY_GATE_AT_MOST_INVALID";
	public static final String VERIFY_GATE_ITE_SONS = "VERIFY_GATE_ITE_SONS";

	// dialogs
	public static final String GLOBAL_AT_MOST = "GLOBAL_AT_MOST";
	public static final String GLOBAL_ALLOCATION = "GLOBAL_ALLOCATION";
	public static final String DLG_GATE_IF = "DLG_GATE_IF";
	public static final String DLG_GATE_THEN = "DLG_GATE_THEN";
	public static final String DLG_GATE_ELSE = "DLG_GATE_ELSE";
	public static final String DLG_GATE_CONFIDENTIAL = "DLG_GATE_CONFIDENTIAL";
	public static final String DLG_LOG_TREE_TITLE = "DLG_LOG_TREE_TITLE";

	// event types
	public static final String EVENT_TYPE_ELEM = "EVENT_TYPE_ELEM";
	public static final String EVENT_TYPE_BASE = "EVENT_TYPE_BASE";
	public static final String EVENT_TYPE_ACTIVATED = "EVENT_TYPE_ACTIVATED";

	// options
	public static final String OPTION_TAB_020_GATE = "OPTION_TAB_020_GATE";
	public static final String OPTION_TAB_030_EVENT = "OPTION_TAB_030_EVENT";
	public static final String OPTION_SYMBOL_WIDTH = "OPTION_SYMBOL_WIDTH";
	public static final String OPTION_SYMBOL_HEIGHT = "OPTION_SYMBOL_HEIGHT";
	public static final String OPTION_SYMBOL_TOP_MARGIN = "OPTION_SYMBOL_TOP_MARGIN";
	public static final String OPTION_RMK_WIDTH = "OPTION_RMK_WIDTH";
	public static final String OPTION_RMK_HEIGHT = "OPTION_RMK_HEIGHT";
	public static final String OPTION_ALPHA_SHORTCUT = "OPTION_ALPHA_SHORTCUT";
	public static final String OPTION_SHORTCUT_LOCATION = "OPTION_SHORTCUT_LOCATION";
	public static final String OPTION_CONDENSATE_RMK = "OPTION_CONDENSATE_RMK";
	public static final String OPTION_AUTO_LAYOUT = "OPTION_AUTO_LAYOUT";
	public static final String OPTION_DISPLAY_KOFN = "OPTION_DISPLAY_KOFN";
	public static final String OPTION_RECT_PAINT_ALLOC = "OPTION_RECT_PAINT_ALLOC";

	/**
	 * @param id the key of the text
	 * @return the text in the current language
	 */
	public static String getString(final String id) {
		// Lookup is left to the shared resources; this class only holds keys, so a key missing
		// from the texts is handled there.
		return ResCvt.getString(id);
	}

	/**
	 * @param idFormat the key of the format
	 * @param args the values filling the format
	 * @return the formatted message
	 */
	public static String msgFormat(final String idFormat, final Object... args) {
		// The array is passed on as the varargs array itself, so the format sees the separate
		// values and not one nested array.
		return ResCvt.msgFormat(idFormat, args);
	}
}
