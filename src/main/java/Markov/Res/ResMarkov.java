package Markov.Res;

import Cvt.Res.ResCvt;

/**
 * Resource keys of the Markov module. Each value equals its constant's name, so other code can
 * pass the text as a literal; changing a value breaks every lookup that uses the old text.
 */
public class ResMarkov {

	/**
	 * Built from the package name when the class loads: "Markov.Res.MarkovStringResources".
	 */
	public static final String RESOURCES = ResMarkov.class.getPackage().getName() + ".MarkovStringResources";

	// repertoires
	public static final String GLOBAL_STATES = "GLOBAL_STATES";
	public static final String GLOBAL_SYSTEM = "GLOBAL_SYSTEM";

	// verify
	public static final String VERIFY_MARKOV_STATES_EFF0_AVAILABLE = "VERIFY_MARKOV_STATES_EFF0_AVAILABLE";
	public static final String VERIFY_MARKOV_NO_STATE = "VERIFY_MARKOV_NO_STATE";
	public static final String VERIFY_MARKOV_INITIAL_PROBA_SUM = "VERIFY_MARKOV_INITIAL_PROBA_SUM";
	public static final String VERIFY_MARKOV_NEGATIVE_RATE = "VERIFY_MARKOV_NEGATIVE_RATE";
	public static final String VERIFY_MARKOV_IMMEDIATE_LOOP = "VERIFY_MARKOV_IMMEDIATE_LOOP";
	public static final String VERIFY_MARKOV_PERIOD_ERROR = "VERIFY_MARKOV_PERIOD_ERROR";
	public static final String VERIFY_MARKOV_MATRIX_ERROR_MF = "VERIFY_MARKOV_MATRIX_ERROR_MF";

	// options
	public static final String OPTION_XPR_EPSILON = "OPTION_XPR_EPSILON";
	public static final String OPTION_XPR_EPSILON_XPR = "OPTION_XPR_EPSILON_XPR";
	public static final String OPTION_XPR_DTRATION = "OPTION_XPR_DTRATION";

	// dialogs
	public static final String DLG_PERIOD_TABLE_HEADER_PHASEID = "DLG_PERIOD_TABLE_HEADER_PHASEID";
	public static final String DLG_PERIOD_TABLE_HEADER_MODELIDX = "DLG_PERIOD_TABLE_HEADER_MODELIDX";
	public static final String DLG_PERIOD_TABLE_HEADER_PHASEDURATION = "DLG_PERIOD_TABLE_HEADER_PHASEDURATION";
	public static final String DLG_PERIOD_TABLE_HEADER_NEXTPHASEID = "DLG_PERIOD_TABLE_HEADER_NEXTPHASEID";
	public static final String DLG_PERIOD_TABLE_HEADER_CHAINID = "DLG_PERIOD_TABLE_HEADER_CHAINID";
	public static final String DLG_PHASESMANAGER_MATRIX = "DLG_PHASESMANAGER_MATRIX";
	public static final String DLG_MARKOV_RATE = "DLG_MARKOV_RATE";
	public static final String DLG_MARKOV_AVAILABLE = "DLG_MARKOV_AVAILABLE";
	public static final String DLG_MARKOV_EFFICIENCY = "DLG_MARKOV_EFFICIENCY";
	public static final String DLG_MARKOV_IMMEDIATE = "DLG_MARKOV_IMMEDIATE";
	public static final String DLG_MARKOV_INITIAL_PROBA = "DLG_MARKOV_INITIAL_PROBA";
	public static final String DLG_MARKOV_MULTI_PHASES = "DLG_MARKOV_MULTI_PHASES";
	public static final String DLG_MARKOV_PHASES = "DLG_MARKOV_PHASES";
	public static final String DLG_MARKOV_SUM_AND_MEAN = "DLG_MARKOV_SUM_AND_MEAN";
	public static final String DLG_MATRIX_HEADER_FROM = "DLG_MATRIX_HEADER_FROM";
	public static final String DLG_MATRIX_HEADER_TO = "DLG_MATRIX_HEADER_TO";

	/**
	 * @param id the key of the text
	 * @return the text in the current language
	 */
	public static String getString(final String id) {
		// The text is looked up through ResCvt with the key alone. RESOURCES is not passed along.
		return ResCvt.getString(id);
	}

	/**
	 * @param idFormat the key of the format
	 * @param args the values filling the format
	 * @return the formatted message
	 */
	public static String msgFormat(final String idFormat, final Object... args) {
		// Formatting also goes through ResCvt, with the same lookup by key alone.
		return ResCvt.msgFormat(idFormat, args);
	}
}
