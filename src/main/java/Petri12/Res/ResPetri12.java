/*
 * Gathers the text keys of the quantitative Petri net module and passes their lookup and
 * formatting on to ResCvt. Callers may reference a constant or pass the same literal text, as the
 * simulation helper does with keys such as SIMUL_TESTCASE_LOOP; because every constant equals its
 * own name, both forms reach the same resource entry. Changing a constant's value changes the key
 * that is looked up, so the resource entry must change with it.
 */
package Petri12.Res;

import Cvt.Res.ResCvt;

/**
 * Chaines de caracteres du module Petri12 (reseaux de Petri quantitatifs).
 * <p>
 * Chaque constante vaut son propre nom : c'est la clef cherchee dans les ressources par
 * {@link #getString(String)} et {@link #msgFormat(String, Object...)}.
 */
public class ResPetri12
{
  /** Nom du fichier de ressources du module, construit depuis le paquetage de cette classe */
  public static final String RESOURCES = ResPetri12.class.getPackage().getName() + ".Petri12StringResources";

  public static final String ACTION_ADDASSIGNMENT_ERROR = "ACTION_ADDASSIGNMENT_ERROR";
  public static final String ACTION_ADDGUARD = "ACTION_ADDGUARD";
  public static final String DLG_DEBUG_EXPRESSION_TITLE = "DLG_DEBUG_EXPRESSION_TITLE";
  public static final String DLG_EDIT_TAB = "DLG_EDIT_TAB";
  public static final String DLG_EDIT_TAB_PROFILE = "DLG_EDIT_TAB_PROFILE";
  public static final String DLG_EDIT_TAB_PROFILE_COL_DURATION = "DLG_EDIT_TAB_PROFILE_COL_DURATION";
  public static final String DLG_EDIT_TAB_PROFILE_COL_PHASE = "DLG_EDIT_TAB_PROFILE_COL_PHASE";
  public static final String DLG_EDIT_TAB_PROFILE_COL_PHASE_NEXT = "DLG_EDIT_TAB_PROFILE_COL_PHASE_NEXT";
  public static final String DLG_EDIT_TAB_PROFILE_COL_PHASE_NEXT_BLANK_TOOLTIP = "DLG_EDIT_TAB_PROFILE_COL_PHASE_NEXT_BLANK_TOOLTIP";
  public static final String DLG_EDIT_TAB_PROFILE_COL_TIMES = "DLG_EDIT_TAB_PROFILE_COL_TIMES";
  public static final String DLG_EDIT_TAB_PROFILE_COL_VALUES = "DLG_EDIT_TAB_PROFILE_COL_VALUES";
  public static final String DLG_EDIT_TAB_PROFILE_CREATE_VAR = "DLG_EDIT_TAB_PROFILE_CREATE_VAR";
  public static final String DLG_EDIT_TAB_PROFILE_CREATE_VAR_NAME = "DLG_EDIT_TAB_PROFILE_CREATE_VAR_NAME";
  public static final String DLG_EDIT_TAB_PROFILE_CREATE_VAR_TOOLTIP = "DLG_EDIT_TAB_PROFILE_CREATE_VAR_TOOLTIP";
  public static final String DLG_EDIT_TAB_PROFILE_FLOW = "DLG_EDIT_TAB_PROFILE_FLOW";
  public static final String DLG_EDIT_TAB_PROFILE_FLOW_LOOP = "DLG_EDIT_TAB_PROFILE_FLOW_LOOP";
  public static final String DLG_EDIT_TAB_PROFILE_FLOW_LOOP_TOOLTIP = "DLG_EDIT_TAB_PROFILE_FLOW_LOOP_TOOLTIP";
  public static final String DLG_EDIT_TAB_PROFILE_FLOW_QTY = "DLG_EDIT_TAB_PROFILE_FLOW_QTY";
  public static final String DLG_EDIT_TAB_PROFILE_FLOW_QTY_TOOLTIP = "DLG_EDIT_TAB_PROFILE_FLOW_QTY_TOOLTIP";
  public static final String DLG_EDIT_TAB_PROFILE_FLOW_TOOLTIP = "DLG_EDIT_TAB_PROFILE_FLOW_TOOLTIP";
  public static final String DLG_EDIT_TAB_PROFILE_STEPS = "DLG_EDIT_TAB_PROFILE_STEPS";
  public static final String DLG_EDIT_TAB_PROFILE_STEPS_LOOP = "DLG_EDIT_TAB_PROFILE_STEPS_LOOP";
  public static final String DLG_EDIT_TAB_PROFILE_STEPS_TOOLTIP = "DLG_EDIT_TAB_PROFILE_STEPS_TOOLTIP";
  public static final String DLG_EDIT_TAB_PROFILE_TIMEVALUE = "DLG_EDIT_TAB_PROFILE_TIMEVALUE";
  public static final String DLG_EDIT_TAB_PROFILE_TIMEVALUE_LOOP = "DLG_EDIT_TAB_PROFILE_TIMEVALUE_LOOP";
  public static final String DLG_EDIT_TAB_PROFILE_TIMEVALUE_LOOP_TOOTLIP = "DLG_EDIT_TAB_PROFILE_TIMEVALUE_LOOP_TOOTLIP";
  public static final String DLG_EDIT_TAB_PROFILE_TIMEVALUE_TOOLTIP = "DLG_EDIT_TAB_PROFILE_TIMEVALUE_TOOLTIP";
  public static final String DLG_EDIT_TAB_PROFILE_TYPE = "DLG_EDIT_TAB_PROFILE_TYPE";
  public static final String DLG_EDIT_TAB_PROFILE_WITH_STEPS = "DLG_EDIT_TAB_PROFILE_WITH_STEPS";
  public static final String DLG_LAUNCH_SIMULATION = "DLG_LAUNCH_SIMULATION";
  public static final String DLG_MSG_TRANS_PARA_WITH_SEMICOL = "DLG_MSG_TRANS_PARA_WITH_SEMICOL";
  public static final String DLG_MSG_TRANS_SEQ_WITHOUT_SEMICOL = "DLG_MSG_TRANS_SEQ_WITHOUT_SEMICOL";
  public static final String DLG_PLACE_INFO_DOWNSTREAM = "DLG_PLACE_INFO_DOWNSTREAM";
  public static final String DLG_PLACE_INFO_INIT = "DLG_PLACE_INFO_INIT";
  public static final String DLG_PLACE_INFO_JETS = "DLG_PLACE_INFO_JETS";
  public static final String DLG_PLACE_INFO_UPSTREAM = "DLG_PLACE_INFO_UPSTREAM";
  public static final String DLG_PLACE_SPECIF_RESULT_SOJOURN = "DLG_PLACE_SPECIF_RESULT_SOJOURN";
  public static final String DLG_TABS_EMPTY_CELL = "DLG_TABS_EMPTY_CELL";
  public static final String DLG_TABS_USE_PROFIL = "DLG_TABS_USE_PROFIL";
  public static final String DLG_TABS_USE_PROFIL_TITLE = "DLG_TABS_USE_PROFIL_TITLE";
  public static final String DLG_TABS_USE_PROFIL_VAR = "DLG_TABS_USE_PROFIL_VAR";
  public static final String DLG_TABS_USE_PROFIL_VAR_ALREADY_PROFILED = "DLG_TABS_USE_PROFIL_VAR_ALREADY_PROFILED";
  public static final String DLG_TRANS_AFFECT = "DLG_TRANS_AFFECT";
  public static final String DLG_TRANS_AMNESIA = "DLG_TRANS_AMNESIA";
  public static final String DLG_TRANS_DELAY = "DLG_TRANS_DELAY";
  public static final String DLG_TRANS_DYN = "DLG_TRANS_DYN";
  public static final String DLG_TRANS_DYNAMIC = "DLG_TRANS_DYNAMIC";
  public static final String DLG_TRANS_DYNAMIC_TOOLTIP = "DLG_TRANS_DYNAMIC_TOOLTIP";
  public static final String DLG_TRANS_EQUI = "DLG_TRANS_EQUI";
  public static final String DLG_TRANS_EQUIPROBA = "DLG_TRANS_EQUIPROBA";
  public static final String DLG_TRANS_FIRE = "DLG_TRANS_FIRE";
  public static final String DLG_TRANS_FIRING_TIME = "DLG_TRANS_FIRING_TIME";
  public static final String DLG_TRANS_GUARD = "DLG_TRANS_GUARD";
  public static final String DLG_TRANS_HISTO = "DLG_TRANS_HISTO";
  public static final String DLG_TRANS_LIMIT = "DLG_TRANS_LIMIT";
  public static final String DLG_TRANS_LIMIT_FIRE = "DLG_TRANS_LIMIT_FIRE";
  public static final String DLG_TRANS_MEMORY = "DLG_TRANS_MEMORY";
  public static final String DLG_TRANS_OTHER = "DLG_TRANS_OTHER";
  public static final String DLG_TRANS_PRIO = "DLG_TRANS_PRIO";
  public static final String DLG_TRANS_PRIORITY = "DLG_TRANS_PRIORITY";
  public static final String DLG_TRANS_SEQ = "DLG_TRANS_SEQ";
  public static final String DLG_TRANS_SEQUENTIAL = "DLG_TRANS_SEQUENTIAL";
  public static final String DLG_TRANS_SPECIF_RESULT_FREQ = "DLG_TRANS_SPECIF_RESULT_FREQ";
  public static final String DLG_TRANS_VALID = "DLG_TRANS_VALID";
  public static final String DLG_VAR_DEF_TYPES = "DLG_VAR_DEF_TYPES";
  public static final String DLG_VAR_INIT_VAL = "DLG_VAR_INIT_VAL";
  public static final String DLG_VAR_OBSERVED = "DLG_VAR_OBSERVED";
  public static final String DLG_VAR_SPECIF_TIMES = "DLG_VAR_SPECIF_TIMES";
  public static final String GLOBAL_DESCRIPTION = "GLOBAL_DESCRIPTION";
  public static final String SIMUL_LEGEND_DETERMINIST = "SIMUL_LEGEND_DETERMINIST";
  public static final String SIMUL_LEGEND_DETERMINIST_LOCK = "SIMUL_LEGEND_DETERMINIST_LOCK";
  public static final String SIMUL_LEGEND_EQUIPROBABILITY = "SIMUL_LEGEND_EQUIPROBABILITY";
  public static final String SIMUL_LEGEND_NOT_VALID = "SIMUL_LEGEND_NOT_VALID";
  public static final String SIMUL_LEGEND_STOCHASTICS = "SIMUL_LEGEND_STOCHASTICS";
  public static final String SIMUL_SOL1_FAILURE = "SIMUL_SOL1_FAILURE";
  public static final String SIMUL_SOL1_QUESTION = "SIMUL_SOL1_QUESTION";
  public static final String SIMUL_SOL1_SUCCESS = "SIMUL_SOL1_SUCCESS";
  public static final String SIMUL_SOL2_QUESTION = "SIMUL_SOL2_QUESTION";
  public static final String SIMUL_SOL_TITLE = "SIMUL_SOL_TITLE";
  /**
   * Raised by changeOption when the new value cannot be converted to the type of the current
   * option, with two arguments: the option key, then the raw value; for example, a Long option
   * given "abc" fails in Long.valueOf and yields this message with that key and "abc".
   */
  public static final String SIMUL_TESTCASE_BAD_OPTION = "SIMUL_TESTCASE_BAD_OPTION";
  /**
   * Formatted with one argument, the simulation date as text. runUntil raises it when maxLoop
   * fires in a row leave the date unchanged. fireInstantaneous raises it after maxLoop automatic
   * fires in one call. With no numeric "Loop" option, maxLoop is 100, so the 100th such fire
   * fails; a Loop of 0 is raised to 1.
   */
  public static final String SIMUL_TESTCASE_LOOP = "SIMUL_TESTCASE_LOOP";
  /**
   * Used without arguments by runNext when the scheduler has no next transition and the engine
   * reports no instantaneous one, so there is nothing left to fire.
   */
  public static final String SIMUL_TESTCASE_NOTHING_TO_FIRE = "SIMUL_TESTCASE_NOTHING_TO_FIRE";
  /**
   * Used without arguments whenever no simulable simulator is found, when there is no document or
   * application, when the "simul" mode is missing, or when the simulation is still not running
   * after the start request.
   */
  public static final String SIMUL_TESTCASE_NO_SIMULATION = "SIMUL_TESTCASE_NO_SIMULATION";
  /**
   * Formatted with the transition's user-readable name. It is raised both before firing, when the
   * transition is not valid, and after firing, when the simulator reports the fire as not done.
   */
  public static final String SIMUL_TESTCASE_TRANS_NOT_VALID = "SIMUL_TESTCASE_TRANS_NOT_VALID";
  /**
   * Formatted with the name searched for, when no simulated transition has a "Name" property equal
   * to it.
   */
  public static final String SIMUL_TESTCASE_UNKNOWN_TRANS = "SIMUL_TESTCASE_UNKNOWN_TRANS";
  public static final String VERIFY_SEQGEN_MISSING_ATTRIBUT = "VERIFY_SEQGEN_MISSING_ATTRIBUT";
  public static final String VERIFY_STAT_INTERVAL_WITH_T_AFTER_EPSILON = "VERIFY_STAT_INTERVAL_WITH_T_AFTER_EPSILON";
  public static final String VERIFY_TABPROFIL_ORDERED = "VERIFY_TABPROFIL_ORDERED";
  public static final String VERIFY_VAR_OBS_NO_STAT_TYPE = "VERIFY_VAR_OBS_NO_STAT_TYPE";

  /**
   * Retourne la chaine traduite dans la langue courante associee a la clef.
   * @see ResCvt#getString(String)
   */
  public static String getString(String key)
  {
    // The key is handed to ResCvt unchanged, and ResCvt resolves it. This class adds no lookup or
    // fallback of its own.
    return ResCvt.getString(key);
  }

  /**
   * Retourne la chaine traduite de la clef, mise en forme avec les arguments.
   * @see ResCvt#msgFormat(String, Object...)
   */
  public static String msgFormat(String key, Object... args)
  {
    // The argument array is forwarded as it is, so the message receives the caller's arguments in
    // the same order, such as key then value for SIMUL_TESTCASE_BAD_OPTION.
    return ResCvt.msgFormat(key, args);
  }
}
