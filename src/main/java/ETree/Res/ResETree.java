/*
 * Holds the text keys of the event tree module as public constants grouped by where they appear
 * (menus, global labels, dialogs, risk matrix charts, checks, options), plus two static helpers
 * that pass a key straight on to ResCvt for the plain or the formatted text. The class keeps no
 * state but these constants, and the helpers read none of them, so no instance is ever needed.
 */
package ETree.Res;

import Cvt.Res.ResCvt;

/**
 * Resource keys of the event tree module. Each value equals its constant's name, so other code
 * can pass the text as a literal; changing a value breaks every lookup that uses the old text.
 */
public class ResETree {

	/**
	 * Built from the package name when the class loads: "ETree.Res.ETreeStringResources".
	 */
	public static final String RESOURCES = ResETree.class.getPackage().getName() + ".ETreeStringResources";

	// menus and filters
	public static final String MENU_ARBO_INIT_EVT = "MENU_ARBO_INIT_EVT";
	/**
	 * Field names are unique within a class and each value repeats its name, so no two keys here
	 * share a value and any key string maps back to exactly one constant.
	 */
	public static final String MENU_ARBO_NODE = "MENU_ARBO_NODE";
	public static final String MENU_ARBO_SEQUENCE = "MENU_ARBO_SEQUENCE";
	public static final String MENU_ARBO_BARRIER = "MENU_ARBO_BARRIER";
	public static final String MENU_ARBO_LINK = "MENU_ARBO_LINK";
	/**
	 * Renaming only the constant and not its string leaves every lookup working, but the rule that
	 * the value equals the name is kept by hand, so such a rename silently breaks it with no
	 * compiler error.
	 */
	public static final String MENU_NET_CONSEQUENCE = "MENU_NET_CONSEQUENCE";
	public static final String MENU_NET_INIT_EVT = "MENU_NET_INIT_EVT";
	public static final String MENU_NET_BARRIER_LAW = "MENU_NET_BARRIER_LAW";
	public static final String MENU_NET_SEQUENCE = "MENU_NET_SEQUENCE";
	public static final String MENU_NET_COEFFS = "MENU_NET_COEFFS";
	public static final String MENU_NET_RISK_MATRIX = "MENU_NET_RISK_MATRIX";
	/**
	 * These are plain String literals, hence compile-time constants: Java inlines them into every
	 * class that uses them, so a changed value reaches those classes only once they are compiled
	 * again.
	 */
	public static final String MENU_ADD_FAILURE = "MENU_ADD_FAILURE";
	public static final String MENU_ADD_ALL_FAILURES = "MENU_ADD_ALL_FAILURES";
	public static final String MENU_ADD_ALL_FAILURES_AND_SUCCESS = "MENU_ADD_ALL_FAILURES_AND_SUCCESS";
	public static final String MENU_INSERT_BARRIER_LEFT = "MENU_INSERT_BARRIER_LEFT";
	public static final String MENU_INSERT_BARRIER_RIGHT = "MENU_INSERT_BARRIER_RIGHT";
	public static final String MENU_NEW_ETREE = "MENU_NEW_ETREE";
	public static final String MENU_CHANGE_BARRIER = "MENU_CHANGE_BARRIER";

	// global labels
	public static final String GLOBAL_BARRIER = "GLOBAL_BARRIER";
	public static final String GLOBAL_BARRIER_ENABLING_EVENT = "GLOBAL_BARRIER_ENABLING_EVENT";
	public static final String GLOBAL_BARRIER_CONDITIONAL = "GLOBAL_BARRIER_CONDITIONAL";
	public static final String GLOBAL_BARRIER_EXISTING = "GLOBAL_BARRIER_EXISTING";
	public static final String GLOBAL_BARRIER_TOSTUDY = "GLOBAL_BARRIER_TOSTUDY";
	/**
	 * As compile-time constants these keys can also serve as case labels in a switch on a String.
	 */
	public static final String GLOBAL_STATE_UNDEFINED = "GLOBAL_STATE_UNDEFINED";
	public static final String GLOBAL_STATE_SAFE = "GLOBAL_STATE_SAFE";
	public static final String GLOBAL_STATE_DANGEROUS = "GLOBAL_STATE_DANGEROUS";
	public static final String GLOBAL_SEQUENCES = "GLOBAL_SEQUENCES";
	public static final String GLOBAL_SUCCESS = "GLOBAL_SUCCESS";
	public static final String GLOBAL_FAILURE = "GLOBAL_FAILURE";

	// dialogs
	public static final String DLG_INITIATOR = "DLG_INITIATOR";
	/**
	 * Keys with the DLG_ prefix are not all in this section: the DLG_CSQ_STYLE_ and
	 * DLG_STYLE_COMPARATIVE_ families continue in the risk matrix section below, so search by
	 * prefix rather than by section comment when adding or renaming one.
	 */
	public static final String DLG_EDIT_NODE_EFFICACITY = "DLG_EDIT_NODE_EFFICACITY";
	public static final String DLG_NEW_CONSEQUENCE_NAME = "DLG_NEW_CONSEQUENCE_NAME";
	public static final String DLG_RESULT_MATRICES = "DLG_RESULT_MATRICES";
	public static final String DLG_DATABOX_RISK = "DLG_DATABOX_RISK";
	public static final String DLG_DATABOX_RISK_FREQ = "DLG_DATABOX_RISK_FREQ";
	public static final String DLG_MATRIX_PANEL = "DLG_MATRIX_PANEL";
	public static final String DLG_SPECIFIC_LAW = "DLG_SPECIFIC_LAW";
	public static final String DLG_STATE_CHAR = "DLG_STATE_CHAR";
	public static final String DLG_BARRIER_TYPE = "DLG_BARRIER_TYPE";
	public static final String DLG_BARRIER_MODE = "DLG_BARRIER_MODE";
	public static final String DLG_BARRIER_REMARK = "DLG_BARRIER_REMARK";
	public static final String DLG_BARRIER_DATASOURCE = "DLG_BARRIER_DATASOURCE";
	public static final String DLG_SELECT_BARRIER = "DLG_SELECT_BARRIER";
	public static final String DLG_CONSEQUENCE_SEQUENCES = "DLG_CONSEQUENCE_SEQUENCES";
	public static final String DLG_CONSEQUENCE_COEFFS = "DLG_CONSEQUENCE_COEFFS";
	public static final String DLG_COURBE_CA_NO_MATRIX = "DLG_COURBE_CA_NO_MATRIX";
	public static final String DLG_COURBE_CSQ_DISPLAY_ID = "DLG_COURBE_CSQ_DISPLAY_ID";
	/**
	 * Each tooltip key is its label key with "_TOOLTIP" appended, as with
	 * DLG_COURBE_CSQ_DISPLAY_ID and DLG_COURBE_CSQ_DISPLAY_ID_TOOLTIP; a new option pair should
	 * keep that suffix to match the existing pairs.
	 */
	public static final String DLG_COURBE_CSQ_DISPLAY_ID_TOOLTIP = "DLG_COURBE_CSQ_DISPLAY_ID_TOOLTIP";
	public static final String DLG_COURBE_CSQ_DISPLAY_NAME = "DLG_COURBE_CSQ_DISPLAY_NAME";
	public static final String DLG_COURBE_CSQ_DISPLAY_NAME_TOOLTIP = "DLG_COURBE_CSQ_DISPLAY_NAME_TOOLTIP";
	public static final String DLG_COURBE_CSQ_DISPLAY_NOTHING = "DLG_COURBE_CSQ_DISPLAY_NOTHING";
	public static final String DLG_COURBE_CSQ_DISPLAY_NOTHING_TOOLTIP = "DLG_COURBE_CSQ_DISPLAY_NOTHING_TOOLTIP";
	public static final String DLG_COURBE_CSQ_DISPLAY_TOOLTIP = "DLG_COURBE_CSQ_DISPLAY_TOOLTIP";
	public static final String DLG_COURBE_OPTION_CENTER_CONSEQUENCES = "DLG_COURBE_OPTION_CENTER_CONSEQUENCES";
	public static final String DLG_COURBE_OPTION_CENTER_CONSEQUENCES_TOOLTIP = "DLG_COURBE_OPTION_CENTER_CONSEQUENCES_TOOLTIP";
	public static final String DLG_COURBE_OPTION_CONSEQ_COLOR = "DLG_COURBE_OPTION_CONSEQ_COLOR";
	public static final String DLG_COURBE_OPTION_CONSEQ_COLOR_TOOLTIP = "DLG_COURBE_OPTION_CONSEQ_COLOR_TOOLTIP";
	public static final String DLG_COURBE_OPTION_DISPLAY_FREQ_NULL = "DLG_COURBE_OPTION_DISPLAY_FREQ_NULL";
	public static final String DLG_COURBE_OPTION_DISPLAY_FREQ_NULL_TOOLTIP = "DLG_COURBE_OPTION_DISPLAY_FREQ_NULL_TOOLTIP";
	public static final String DLG_COURBE_OPTION_DISPLAY_UNCERTAINTY = "DLG_COURBE_OPTION_DISPLAY_UNCERTAINTY";
	public static final String DLG_COURBE_OPTION_DISPLAY_UNCERTAINTY_TOOLTIP = "DLG_COURBE_OPTION_DISPLAY_UNCERTAINTY_TOOLTIP";
	public static final String DLG_CSQ_SIZE = "DLG_CSQ_SIZE";
	public static final String DLG_CSQ_SQUARE_SIZE = "DLG_CSQ_SQUARE_SIZE";
	public static final String DLG_CSQ_STYLE = "DLG_CSQ_STYLE";
	public static final String DLG_CSQ_STYLE_POINT = "DLG_CSQ_STYLE_POINT";
	public static final String DLG_CSQ_STYLE_SQUARE = "DLG_CSQ_STYLE_SQUARE";
	public static final String DLG_CSQ_STYLE_CIRCLE = "DLG_CSQ_STYLE_CIRCLE";
	/**
	 * This key stays in the dialogs section while its four suffixed keys (ACTIVATE, ALL_POINTS,
	 * THRESHOLD, WIDTH) sit in the next one.
	 */
	public static final String DLG_STYLE_COMPARATIVE = "DLG_STYLE_COMPARATIVE";

	// risk matrix charts and results
	public static final String DLG_RESULT_MATRICES_EDIT_STYLE = "DLG_RESULT_MATRICES_EDIT_STYLE";
	public static final String DLG_RESULT_NO_MATRIX = "DLG_RESULT_NO_MATRIX";
	public static final String DLG_STYLE_COMPARATIVE_ACTIVATE = "DLG_STYLE_COMPARATIVE_ACTIVATE";
	public static final String DLG_STYLE_COMPARATIVE_ALL_POINTS = "DLG_STYLE_COMPARATIVE_ALL_POINTS";
	public static final String DLG_STYLE_COMPARATIVE_THRESHOLD = "DLG_STYLE_COMPARATIVE_THRESHOLD";
	public static final String DLG_STYLE_COMPARATIVE_WIDTH = "DLG_STYLE_COMPARATIVE_WIDTH";
	public static final String DLG_STYLE_CONSEQUENCES = "DLG_STYLE_CONSEQUENCES";
	public static final String DLG_STYLE_MATRIX = "DLG_STYLE_MATRIX";
	/**
	 * The matrix style keys give each axis a MIN and a MAX key (X and Y below); only the X axis
	 * also has ROTATION and DISPLAY_X_BOUNDS keys.
	 */
	public static final String DLG_STYLE_MATRIX_BOUNDS_AUTO = "DLG_STYLE_MATRIX_BOUNDS_AUTO";
	public static final String DLG_STYLE_MATRIX_DISPLAY_X_BOUNDS = "DLG_STYLE_MATRIX_DISPLAY_X_BOUNDS";
	public static final String DLG_STYLE_MATRIX_FONT_SIZE = "DLG_STYLE_MATRIX_FONT_SIZE";
	public static final String DLG_STYLE_MATRIX_FREQ_UNIT = "DLG_STYLE_MATRIX_FREQ_UNIT";
	public static final String DLG_STYLE_MATRIX_OPACITY = "DLG_STYLE_MATRIX_OPACITY";
	public static final String DLG_STYLE_MATRIX_X_MAX = "DLG_STYLE_MATRIX_X_MAX";
	public static final String DLG_STYLE_MATRIX_X_MIN = "DLG_STYLE_MATRIX_X_MIN";
	public static final String DLG_STYLE_MATRIX_X_ROTATION = "DLG_STYLE_MATRIX_X_ROTATION";
	public static final String DLG_STYLE_MATRIX_Y_MAX = "DLG_STYLE_MATRIX_Y_MAX";
	public static final String DLG_STYLE_MATRIX_Y_MIN = "DLG_STYLE_MATRIX_Y_MIN";
	/**
	 * TOP, BOTTOM, RIGHT and LEFT belong to the DLG_CSQ_STYLE_ family begun in the dialogs section
	 * with POINT, SQUARE and CIRCLE.
	 */
	public static final String DLG_CSQ_STYLE_TOP = "DLG_CSQ_STYLE_TOP";
	public static final String DLG_CSQ_STYLE_BOTTOM = "DLG_CSQ_STYLE_BOTTOM";
	public static final String DLG_CSQ_STYLE_RIGHT = "DLG_CSQ_STYLE_RIGHT";
	public static final String DLG_CSQ_STYLE_LEFT = "DLG_CSQ_STYLE_LEFT";

	// verify
	public static final String VERIFY_COMPUTE_OPTIONS = "VERIFY_COMPUTE_OPTIONS";
	public static final String VERIFY_ETREE_NO_BARRIER_LAW = "VERIFY_ETREE_NO_BARRIER_LAW";
	public static final String VERIFY_ETREE_SEQUENCE_NO_PATH = "VERIFY_ETREE_SEQUENCE_NO_PATH";
	public static final String VERIFY_ETREE_NODE_EFFICACITY = "VERIFY_ETREE_NODE_EFFICACITY";
	public static final String VERIFY_ETREE_ALREADY_EXISTS = "VERIFY_ETREE_ALREADY_EXISTS";

	// options
	public static final String OPTION_TAB_020_ETREE = "OPTION_TAB_020_ETREE";
	/**
	 * The number inside each tab key is part of its text, so it must match the bundle entry
	 * exactly, like the rest of the key.
	 */
	public static final String OPTION_TAB_030_ETREE_RISK = "OPTION_TAB_030_ETREE_RISK";
	public static final String OPTION_ETREE_SHOW_COLUMN = "OPTION_ETREE_SHOW_COLUMN";
	public static final String OPTION_ETREE_SHOW_HIDE_BUTTONS = "OPTION_ETREE_SHOW_HIDE_BUTTONS";
	public static final String OPTION_ETREE_NODE_VERTICAL_ALIGNMENT = "OPTION_ETREE_NODE_VERTICAL_ALIGNMENT";
	public static final String OPTION_ETREE_NODE_SIZE = "OPTION_ETREE_NODE_SIZE";
	public static final String OPTION_ETREE_INIT_EVENT_SIZE = "OPTION_ETREE_INIT_EVENT_SIZE";
	public static final String OPTION_ETREE_DISPLAY_LEGEND = "OPTION_ETREE_DISPLAY_LEGEND";
	/**
	 * The three column width keys differ only by the INIT or SEQUENCE part placed before
	 * COLUMN_WIDTH.
	 */
	public static final String OPTION_ETREE_COLUMN_WIDTH = "OPTION_ETREE_COLUMN_WIDTH";
	public static final String OPTION_ETREE_INIT_COLUMN_WIDTH = "OPTION_ETREE_INIT_COLUMN_WIDTH";
	public static final String OPTION_ETREE_SEQUENCE_COLUMN_WIDTH = "OPTION_ETREE_SEQUENCE_COLUMN_WIDTH";
	public static final String OPTION_ETREE_ROW_HEIGHT = "OPTION_ETREE_ROW_HEIGHT";
	public static final String OPTION_ETREE_LINK_SUCCESS_TYPE = "OPTION_ETREE_LINK_SUCCESS_TYPE";
	public static final String OPTION_ETREE_LINK_DISPLAY_PROBA = "OPTION_ETREE_LINK_DISPLAY_PROBA";

	/**
	 * @param id the key of the text
	 * @return the text in the current language
	 */
	public static String getString(final String id) {
		// The key is passed on unchanged: neither the RESOURCES bundle name nor any module prefix
		// is added, so the result depends only on what ResCvt returns for the bare key.
		return ResCvt.getString(id);
	}

	/**
	 * @param idFormat the key of the format
	 * @param args the values filling the format
	 * @return the formatted message
	 */
	public static String msgFormat(final String idFormat, final Object... args) {
		// The varargs array is passed on as it is; a caller passing a single Object[] has its
		// elements spread as separate arguments, and a call with no arguments passes an empty
		// array, not null.
		return ResCvt.msgFormat(idFormat, args);
	}
}
