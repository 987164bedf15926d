/*
 * Holds the Petri module's text keys and two static lookups that pass a key to ResCvt, optionally
 * with format arguments. Lookup is by string value, so a constant must match its key exactly, and
 * a misspelling is not caught when compiling.
 */
package Petri.Res;

import Cvt.Res.ResCvt;

/**
 * Chaines de caracteres du module Petri (reseaux de Petri 1.0 et simulation).
 * <p>
 * Chaque constante vaut son propre nom : c'est la clef cherchee dans les ressources par
 * {@link #getString(String)} et {@link #msgFormat(String, Object...)}.
 */
public class ResPetri
{
  /** Nom du fichier de ressources du module, construit depuis le paquetage de cette classe */
  public static final String RESOURCES = ResPetri.class.getPackage().getName() + ".PetriStringResources";

  /**
   * The constants are listed in ASCII order of their values; a new key should be inserted at its
   * place in that order.
   */
  public static final String DLG_ARBO_FILTER_ARC = "DLG_ARBO_FILTER_ARC";
  public static final String DLG_ARBO_FILTER_PLACES = "DLG_ARBO_FILTER_PLACES";
  public static final String DLG_ARBO_FILTER_REPORT = "DLG_ARBO_FILTER_REPORT";
  public static final String DLG_ARBO_FILTER_TRANS = "DLG_ARBO_FILTER_TRANS";
  public static final String DLG_MSG_INIT = "DLG_MSG_INIT";
  public static final String DLG_MSG_NUMBER = "DLG_MSG_NUMBER";
  public static final String DLG_MSG_SIMUL_LOOP = "DLG_MSG_SIMUL_LOOP";
  public static final String DLG_MSG_VALUE = "DLG_MSG_VALUE";
  /**
   * DLG_PLACE_TITLE and DLG_PLACE_INIT are the keys used as the title and the initial-marking
   * label of the place properties dialog.
   */
  public static final String DLG_PLACE_INIT = "DLG_PLACE_INIT";
  public static final String DLG_PLACE_JETS = "DLG_PLACE_JETS";
  public static final String DLG_PLACE_TITLE = "DLG_PLACE_TITLE";
  public static final String DLG_STAT_NAME = "DLG_STAT_NAME";
  /**
   * DLG_TABS_ADD_ARGS and DLG_TABS_ADD_ARGS_TITLE form a label and title pair.
   */
  public static final String DLG_TABS_ADD_ARGS = "DLG_TABS_ADD_ARGS";
  public static final String DLG_TABS_ADD_ARGS_TITLE = "DLG_TABS_ADD_ARGS_TITLE";
  public static final String DLG_TABS_ADD_NAME = "DLG_TABS_ADD_NAME";
  public static final String DLG_TABS_VALUES = "DLG_TABS_VALUES";
  /**
   * GLOBAL_* keys are shared labels. GLOBAL_PLACE, GLOBAL_PLACES and GLOBAL_PLACES_SHORT are three
   * separate keys, so each needs its own entry.
   */
  public static final String GLOBAL_AFFECTS = "GLOBAL_AFFECTS";
  public static final String GLOBAL_DELAY = "GLOBAL_DELAY";
  public static final String GLOBAL_FIRE = "GLOBAL_FIRE";
  public static final String GLOBAL_GUARDS = "GLOBAL_GUARDS";
  public static final String GLOBAL_HISTOGRAMME = "GLOBAL_HISTOGRAMME";
  public static final String GLOBAL_HST = "GLOBAL_HST";
  public static final String GLOBAL_ID = "GLOBAL_ID";
  public static final String GLOBAL_PETRI10_NOT_SUPPORTED = "GLOBAL_PETRI10_NOT_SUPPORTED";
  public static final String GLOBAL_PLACE = "GLOBAL_PLACE";
  public static final String GLOBAL_PLACES = "GLOBAL_PLACES";
  public static final String GLOBAL_PLACES_SHORT = "GLOBAL_PLACES_SHORT";
  public static final String GLOBAL_TRANSS = "GLOBAL_TRANSS";
  /**
   * Each OPTION_SIMUL_PREPARE_FIRE key except PREDEFINED has a matching _TOOLTIP key.
   */
  public static final String OPTION_SIMUL_PREPARE_FIRE_AUTO = "OPTION_SIMUL_PREPARE_FIRE_AUTO";
  public static final String OPTION_SIMUL_PREPARE_FIRE_AUTO_TOOLTIP = "OPTION_SIMUL_PREPARE_FIRE_AUTO_TOOLTIP";
  public static final String OPTION_SIMUL_PREPARE_FIRE_MANUAL = "OPTION_SIMUL_PREPARE_FIRE_MANUAL";
  public static final String OPTION_SIMUL_PREPARE_FIRE_MANUAL_TOOLTIP = "OPTION_SIMUL_PREPARE_FIRE_MANUAL_TOOLTIP";
  public static final String OPTION_SIMUL_PREPARE_FIRE_PREDEFINED = "OPTION_SIMUL_PREPARE_FIRE_PREDEFINED";
  public static final String SIMUL_AUTOFORWARD_CONSTANT = "SIMUL_AUTOFORWARD_CONSTANT";
  public static final String SIMUL_AUTOFORWARD_PROPORTIONAL = "SIMUL_AUTOFORWARD_PROPORTIONAL";
  public static final String SIMUL_DLG_LEGEND_TITLE = "SIMUL_DLG_LEGEND_TITLE";
  /**
   * SIMUL_DLG_NEXT_TITLE is also the default title key of the simulation forward dialog.
   */
  public static final String SIMUL_DLG_NEXT_TITLE = "SIMUL_DLG_NEXT_TITLE";
  public static final String SIMUL_DLG_NEXT_TRANS = "SIMUL_DLG_NEXT_TRANS";
  public static final String SIMUL_DLG_NEXT_TRANS_ERROR = "SIMUL_DLG_NEXT_TRANS_ERROR";
  public static final String SIMUL_DLG_START_DISPLAY = "SIMUL_DLG_START_DISPLAY";
  public static final String SIMUL_DLG_START_FIRE = "SIMUL_DLG_START_FIRE";
  public static final String SIMUL_DLG_START_TITLE = "SIMUL_DLG_START_TITLE";
  /**
   * SIMUL_HISTORY_MASK_INSTANTANEOUS sorts before SIMUL_HISTO_TIME because 'R' comes before '_' in
   * ASCII.
   */
  public static final String SIMUL_HISTORY_MASK_INSTANTANEOUS = "SIMUL_HISTORY_MASK_INSTANTANEOUS";
  public static final String SIMUL_HISTO_TIME = "SIMUL_HISTO_TIME";
  public static final String SIMUL_INITIAL_STATE = "SIMUL_INITIAL_STATE";
  public static final String SIMUL_SHEDULER_DELAY = "SIMUL_SHEDULER_DELAY";
  public static final String SIMUL_SHEDULER_FIRING_TIME = "SIMUL_SHEDULER_FIRING_TIME";
  public static final String SIMUL_TIMEVIEW_SHEDULER = "SIMUL_TIMEVIEW_SHEDULER";
  /**
   * SIMUL_TIMEVIEW_TIME labels the current simulation time in the forward dialog.
   */
  public static final String SIMUL_TIMEVIEW_TIME = "SIMUL_TIMEVIEW_TIME";
  /**
   * VERIFY_* keys name the checks on a net's structure, such as duplicates, links between two
   * places or two transitions, and an existing place ID.
   */
  public static final String VERIFY_DOUBLE_MSG = "VERIFY_DOUBLE_MSG";
  public static final String VERIFY_DOUBLE_PLACE = "VERIFY_DOUBLE_PLACE";
  public static final String VERIFY_DOUBLE_TAB = "VERIFY_DOUBLE_TAB";
  public static final String VERIFY_LINK_PLACE_TO_PLACE = "VERIFY_LINK_PLACE_TO_PLACE";
  public static final String VERIFY_LINK_TRANS_TO_TRANS = "VERIFY_LINK_TRANS_TO_TRANS";
  public static final String VERIFY_PLACE_ID_ALREADY_EXIST = "VERIFY_PLACE_ID_ALREADY_EXIST";

  /**
   * Retourne la chaine traduite dans la langue courante associee a la clef.
   * @see ResCvt#getString(String)
   */
  public static String getString(String key)
  {
    // The call goes straight to ResCvt, so these keys share one lookup with the common keys;
    // RESOURCES is not used by this method.
    return ResCvt.getString(key);
  }

  /**
   * Retourne la chaine traduite de la clef, mise en forme avec les arguments.
   * @see ResCvt#msgFormat(String, Object...)
   */
  public static String msgFormat(String key, Object... args)
  {
    // The varargs array is passed on as it is, and placeholder handling is left to
    // ResCvt.msgFormat.
    return ResCvt.msgFormat(key, args);
  }
}
