/*
 * Holds the translation keys of the Monte Carlo module and two static helpers that look them up.
 * Each key is a public constant that callers pass to getString or msgFormat, and both helpers hand
 * the key to ResCvt, so the text comes from ResCvt's lookup and not from this class. The constants
 * appear in ASCII order of their names, with '_' sorting after letters and digits; for example
 * COMPUTE_CDF_TIMES comes before COMPUTE_CDF_TIME_UNIT. Renaming a constant changes the key that
 * is looked up, so its entry in the resource text must change with it.
 */
package Moca;

import Cvt.Res.ResCvt;

/**
 * Chaines de caracteres du module Moca (moteur de Monte Carlo, options et resultats).
 * <p>
 * Chaque constante vaut son propre nom : c'est la clef cherchee dans les ressources par
 * {@link #getString(String)} et {@link #msgFormat(String, Object...)}.
 */
public class ResMoca
{
  /** Nom du fichier de ressources du module, construit depuis le paquetage de cette classe */
  public static final String RESOURCES = ResMoca.class.getPackage().getName() + ".MocaStringResources";

  /**
   * Keys for the action that computes a distribution from simulated times: coefficients, order,
   * fitting choices, tabs, time list and unit. The three COMPUTE_CDF_ERROR_ keys are the messages
   * for an empty coefficient, a table time below an earlier one and an invalid probability.
   */
  public static final String COMPUTE_CDF_ACTION_TITLE = "COMPUTE_CDF_ACTION_TITLE";
  public static final String COMPUTE_CDF_ADD_TIMES_UP_TO = "COMPUTE_CDF_ADD_TIMES_UP_TO";
  public static final String COMPUTE_CDF_COEFF = "COMPUTE_CDF_COEFF";
  public static final String COMPUTE_CDF_COEFF_TOOLTIP = "COMPUTE_CDF_COEFF_TOOLTIP";
  public static final String COMPUTE_CDF_CORRELATION = "COMPUTE_CDF_CORRELATION";
  public static final String COMPUTE_CDF_ERROR_EMPTY_COEFF = "COMPUTE_CDF_ERROR_EMPTY_COEFF";
  public static final String COMPUTE_CDF_ERROR_TABLE_INFERIOR_TIME = "COMPUTE_CDF_ERROR_TABLE_INFERIOR_TIME";
  public static final String COMPUTE_CDF_ERROR_TABLE_INVALID_PROB = "COMPUTE_CDF_ERROR_TABLE_INVALID_PROB";
  public static final String COMPUTE_CDF_FT = "COMPUTE_CDF_FT";
  public static final String COMPUTE_CDF_HT = "COMPUTE_CDF_HT";
  public static final String COMPUTE_CDF_HT_COEFF = "COMPUTE_CDF_HT_COEFF";
  public static final String COMPUTE_CDF_INTEGRAL = "COMPUTE_CDF_INTEGRAL";
  public static final String COMPUTE_CDF_LEASTSQUARES = "COMPUTE_CDF_LEASTSQUARES";
  public static final String COMPUTE_CDF_ORDER = "COMPUTE_CDF_ORDER";
  public static final String COMPUTE_CDF_ORDER_TOOLTIP = "COMPUTE_CDF_ORDER_TOOLTIP";
  public static final String COMPUTE_CDF_P50 = "COMPUTE_CDF_P50";
  public static final String COMPUTE_CDF_P50_NOT_REACHED = "COMPUTE_CDF_P50_NOT_REACHED";
  public static final String COMPUTE_CDF_TAB_GRAPH_VALUES = "COMPUTE_CDF_TAB_GRAPH_VALUES";
  public static final String COMPUTE_CDF_TAB_HT_POLYNOME = "COMPUTE_CDF_TAB_HT_POLYNOME";
  public static final String COMPUTE_CDF_TAB_VALUES_TABLES = "COMPUTE_CDF_TAB_VALUES_TABLES";
  public static final String COMPUTE_CDF_TIMES = "COMPUTE_CDF_TIMES";
  public static final String COMPUTE_CDF_TIMES_UP_TO = "COMPUTE_CDF_TIMES_UP_TO";
  public static final String COMPUTE_CDF_TIME_UNIT = "COMPUTE_CDF_TIME_UNIT";
  /**
   * One key per compute type that a case analysis can show; the suffix names the quantity, such as
   * AVAIL, UNAVAIL, EFF, UNEFF or SOJOURN.
   */
  public static final String DLG_CASEANALYSIS_COMPUTE_TYPE_AVAIL = "DLG_CASEANALYSIS_COMPUTE_TYPE_AVAIL";
  public static final String DLG_CASEANALYSIS_COMPUTE_TYPE_EFF = "DLG_CASEANALYSIS_COMPUTE_TYPE_EFF";
  public static final String DLG_CASEANALYSIS_COMPUTE_TYPE_LBDEQ = "DLG_CASEANALYSIS_COMPUTE_TYPE_LBDEQ";
  public static final String DLG_CASEANALYSIS_COMPUTE_TYPE_PROBA = "DLG_CASEANALYSIS_COMPUTE_TYPE_PROBA";
  public static final String DLG_CASEANALYSIS_COMPUTE_TYPE_SOJOURN = "DLG_CASEANALYSIS_COMPUTE_TYPE_SOJOURN";
  public static final String DLG_CASEANALYSIS_COMPUTE_TYPE_UNAVAIL = "DLG_CASEANALYSIS_COMPUTE_TYPE_UNAVAIL";
  public static final String DLG_CASEANALYSIS_COMPUTE_TYPE_UNEFF = "DLG_CASEANALYSIS_COMPUTE_TYPE_UNEFF";
  public static final String DLG_CASEANALYSIS_COMPUTE_TYPE_W = "DLG_CASEANALYSIS_COMPUTE_TYPE_W";
  /**
   * Labels for the sequence generation settings of a case analysis: count, history with its seed
   * and time, order, ratio and transitions.
   */
  public static final String DLG_CASEANALYSIS_SEQGEN_COUNT = "DLG_CASEANALYSIS_SEQGEN_COUNT";
  public static final String DLG_CASEANALYSIS_SEQGEN_HISTORY = "DLG_CASEANALYSIS_SEQGEN_HISTORY";
  public static final String DLG_CASEANALYSIS_SEQGEN_HISTORY_SEED = "DLG_CASEANALYSIS_SEQGEN_HISTORY_SEED";
  public static final String DLG_CASEANALYSIS_SEQGEN_HISTORY_TIME = "DLG_CASEANALYSIS_SEQGEN_HISTORY_TIME";
  public static final String DLG_CASEANALYSIS_SEQGEN_ORDER = "DLG_CASEANALYSIS_SEQGEN_ORDER";
  public static final String DLG_CASEANALYSIS_SEQGEN_RATIO = "DLG_CASEANALYSIS_SEQGEN_RATIO";
  public static final String DLG_CASEANALYSIS_SEQGEN_TRANSITIONS = "DLG_CASEANALYSIS_SEQGEN_TRANSITIONS";
  /**
   * Texts shown by the chronogram engine, one while a batch is being launched and one during
   * simulation.
   */
  public static final String DLG_COMPUTATION_CHRONO_ENGINE_BATCH_LAUNCHING = "DLG_COMPUTATION_CHRONO_ENGINE_BATCH_LAUNCHING";
  public static final String DLG_COMPUTATION_CHRONO_ENGINE_SIMUL = "DLG_COMPUTATION_CHRONO_ENGINE_SIMUL";
  /**
   * Labels of the configuration box: the compute tab title and the histogram settings, which offer
   * a defined step, equiprobable classes with a class count, a fixed step with a step count, a
   * limit and a list of values.
   */
  public static final String DLG_CONFIGBOX_COMPUTE_TAB_TITLE = "DLG_CONFIGBOX_COMPUTE_TAB_TITLE";
  public static final String DLG_CONFIGBOX_HISTO_DEFINEDSTEP = "DLG_CONFIGBOX_HISTO_DEFINEDSTEP";
  public static final String DLG_CONFIGBOX_HISTO_EQUIPROB = "DLG_CONFIGBOX_HISTO_EQUIPROB";
  public static final String DLG_CONFIGBOX_HISTO_EQUIPROB_NB_CLASS = "DLG_CONFIGBOX_HISTO_EQUIPROB_NB_CLASS";
  public static final String DLG_CONFIGBOX_HISTO_FIXSTEP = "DLG_CONFIGBOX_HISTO_FIXSTEP";
  public static final String DLG_CONFIGBOX_HISTO_FIXSTEP_NBSTEP = "DLG_CONFIGBOX_HISTO_FIXSTEP_NBSTEP";
  public static final String DLG_CONFIGBOX_HISTO_LIMIT = "DLG_CONFIGBOX_HISTO_LIMIT";
  public static final String DLG_CONFIGBOX_HISTO_LISTOFVALUE = "DLG_CONFIGBOX_HISTO_LISTOFVALUE";
  public static final String DLG_CONFIGBOX_HISTO_TAB_TITLE = "DLG_CONFIGBOX_HISTO_TAB_TITLE";
  /**
   * Labels for defining histogram steps in the curve data dialog, covering logarithmic steps,
   * which bound is included, a remark and a user choice.
   */
  public static final String DLG_COURBE_COURBEDATA_HISTO_DEFSTEP_ITER_LOGA = "DLG_COURBE_COURBEDATA_HISTO_DEFSTEP_ITER_LOGA";
  public static final String DLG_COURBE_COURBEDATA_HISTO_DEFSTEP_LEFT_INCL = "DLG_COURBE_COURBEDATA_HISTO_DEFSTEP_LEFT_INCL";
  public static final String DLG_COURBE_COURBEDATA_HISTO_DEFSTEP_NB_LOGA = "DLG_COURBE_COURBEDATA_HISTO_DEFSTEP_NB_LOGA";
  public static final String DLG_COURBE_COURBEDATA_HISTO_DEFSTEP_REMARK = "DLG_COURBE_COURBEDATA_HISTO_DEFSTEP_REMARK";
  public static final String DLG_COURBE_COURBEDATA_HISTO_DEFSTEP_RIGHT_INCL = "DLG_COURBE_COURBEDATA_HISTO_DEFSTEP_RIGHT_INCL";
  public static final String DLG_COURBE_COURBEDATA_HISTO_DEFSTEP_SIL = "DLG_COURBE_COURBEDATA_HISTO_DEFSTEP_SIL";
  public static final String DLG_COURBE_COURBEDATA_HISTO_DEFSTEP_USERCHOICE = "DLG_COURBE_COURBEDATA_HISTO_DEFSTEP_USERCHOICE";
  /**
   * Start of the keys of the main simulation data box, which run to DLG_DATABOX_WHILE_LOOP_DETEC.
   * DLG_DATABOX_CALENDAR_TIME_START_SUPERIOR_END is the message for a calendar start placed after
   * its end.
   */
  public static final String DLG_DATABOX = "DLG_DATABOX";
  public static final String DLG_DATABOX_BOX_TITLE_MOCA = "DLG_DATABOX_BOX_TITLE_MOCA";
  public static final String DLG_DATABOX_CALENDAR_TIME_START = "DLG_DATABOX_CALENDAR_TIME_START";
  public static final String DLG_DATABOX_CALENDAR_TIME_START_SUPERIOR_END = "DLG_DATABOX_CALENDAR_TIME_START_SUPERIOR_END";
  public static final String DLG_DATABOX_CHRO = "DLG_DATABOX_CHRO";
  public static final String DLG_DATABOX_CHRONOGRAM = "DLG_DATABOX_CHRONOGRAM";
  public static final String DLG_DATABOX_COMPUTATION_MODE = "DLG_DATABOX_COMPUTATION_MODE";
  public static final String DLG_DATABOX_COMPUTATION_MODE_SEQGEN = "DLG_DATABOX_COMPUTATION_MODE_SEQGEN";
  public static final String DLG_DATABOX_COMPUTATION_MODE_STAT = "DLG_DATABOX_COMPUTATION_MODE_STAT";
  public static final String DLG_DATABOX_COMPUTE_TIMES = "DLG_DATABOX_COMPUTE_TIMES";
  public static final String DLG_DATABOX_COMPUTE_TIMES_TITLE = "DLG_DATABOX_COMPUTE_TIMES_TITLE";
  /**
   * Check box text and its tooltip for continuing the simulation when an exception is raised; the
   * _TOOLTIP suffix marks the hover text that pairs with the key of the same stem.
   */
  public static final String DLG_DATABOX_CONTINUE_WHEN_EXCEPTION = "DLG_DATABOX_CONTINUE_WHEN_EXCEPTION";
  public static final String DLG_DATABOX_CONTINUE_WHEN_EXCEPTION_TOOLTIP = "DLG_DATABOX_CONTINUE_WHEN_EXCEPTION_TOOLTIP";
  public static final String DLG_DATABOX_CONVERGENCES_STEPS = "DLG_DATABOX_CONVERGENCES_STEPS";
  public static final String DLG_DATABOX_CONVGRAPH = "DLG_DATABOX_CONVGRAPH";
  public static final String DLG_DATABOX_CURRENT_SEED = "DLG_DATABOX_CURRENT_SEED";
  public static final String DLG_DATABOX_DEFAULT_TYPES = "DLG_DATABOX_DEFAULT_TYPES";
  public static final String DLG_DATABOX_DELAIS = "DLG_DATABOX_DELAIS";
  public static final String DLG_DATABOX_DELAY_HISTORY = "DLG_DATABOX_DELAY_HISTORY";
  public static final String DLG_DATABOX_DUREE = "DLG_DATABOX_DUREE";
  /**
   * Choice of algorithm for dynamic transitions: the title, three options (ALL, DYNAMIC, NONE) and
   * a tooltip. Adding an option means adding a key here and its text in the resources.
   */
  public static final String DLG_DATABOX_DYNATRANS_ALGO = "DLG_DATABOX_DYNATRANS_ALGO";
  public static final String DLG_DATABOX_DYNATRANS_ALGO_ALL = "DLG_DATABOX_DYNATRANS_ALGO_ALL";
  public static final String DLG_DATABOX_DYNATRANS_ALGO_DYNAMIC = "DLG_DATABOX_DYNATRANS_ALGO_DYNAMIC";
  public static final String DLG_DATABOX_DYNATRANS_ALGO_NONE = "DLG_DATABOX_DYNATRANS_ALGO_NONE";
  public static final String DLG_DATABOX_DYNATRANS_ALGO_TOOLTIP = "DLG_DATABOX_DYNATRANS_ALGO_TOOLTIP";
  public static final String DLG_DATABOX_ENGLISH = "DLG_DATABOX_ENGLISH";
  public static final String DLG_DATABOX_FIRST = "DLG_DATABOX_FIRST";
  public static final String DLG_DATABOX_FRENCH = "DLG_DATABOX_FRENCH";
  public static final String DLG_DATABOX_IMPORT_ALL_NODES = "DLG_DATABOX_IMPORT_ALL_NODES";
  public static final String DLG_DATABOX_LIMIT = "DLG_DATABOX_LIMIT";
  public static final String DLG_DATABOX_LOOP_DETEC = "DLG_DATABOX_LOOP_DETEC";
  public static final String DLG_DATABOX_NBOUT = "DLG_DATABOX_NBOUT";
  public static final String DLG_DATABOX_NBR_HISTORY = "DLG_DATABOX_NBR_HISTORY";
  public static final String DLG_DATABOX_NB_H = "DLG_DATABOX_NB_H";
  public static final String DLG_DATABOX_NB_PROC = "DLG_DATABOX_NB_PROC";
  public static final String DLG_DATABOX_NET = "DLG_DATABOX_NET";
  public static final String DLG_DATABOX_NET_PRINT = "DLG_DATABOX_NET_PRINT";
  public static final String DLG_DATABOX_NOTA_BENE = "DLG_DATABOX_NOTA_BENE";
  /**
   * Option for the old way of handling seeds, with its own tooltip key.
   */
  public static final String DLG_DATABOX_OLD_SEED_MNGT = "DLG_DATABOX_OLD_SEED_MNGT";
  public static final String DLG_DATABOX_OLD_SEED_MNGT_TOOLTIP = "DLG_DATABOX_OLD_SEED_MNGT_TOOLTIP";
  public static final String DLG_DATABOX_OUT = "DLG_DATABOX_OUT";
  public static final String DLG_DATABOX_SEED = "DLG_DATABOX_SEED";
  public static final String DLG_DATABOX_SEED_HST = "DLG_DATABOX_SEED_HST";
  /**
   * Minimisation algorithm for sequence generation, with three options: minimal, ordered and
   * unordered.
   */
  public static final String DLG_DATABOX_SEQGEN_MIN_ALGO = "DLG_DATABOX_SEQGEN_MIN_ALGO";
  public static final String DLG_DATABOX_SEQGEN_MIN_ALGO_MINIMAL = "DLG_DATABOX_SEQGEN_MIN_ALGO_MINIMAL";
  public static final String DLG_DATABOX_SEQGEN_MIN_ALGO_ORDERED = "DLG_DATABOX_SEQGEN_MIN_ALGO_ORDERED";
  public static final String DLG_DATABOX_SEQGEN_MIN_ALGO_UNORDERED = "DLG_DATABOX_SEQGEN_MIN_ALGO_UNORDERED";
  public static final String DLG_DATABOX_SEQGEN_SEED = "DLG_DATABOX_SEQGEN_SEED";
  public static final String DLG_DATABOX_SEQGEN_TARGET = "DLG_DATABOX_SEQGEN_TARGET";
  /**
   * Tab titles of the data box: advanced, debug, general, sequence generation, statistics and
   * standard output. DLG_DATABOX_TAB is a separate key without the S.
   */
  public static final String DLG_DATABOX_TAB = "DLG_DATABOX_TAB";
  public static final String DLG_DATABOX_TABS_ADVANCED = "DLG_DATABOX_TABS_ADVANCED";
  public static final String DLG_DATABOX_TABS_DEBUG = "DLG_DATABOX_TABS_DEBUG";
  public static final String DLG_DATABOX_TABS_GENERAL = "DLG_DATABOX_TABS_GENERAL";
  public static final String DLG_DATABOX_TABS_SEQGEN = "DLG_DATABOX_TABS_SEQGEN";
  public static final String DLG_DATABOX_TABS_STAT = "DLG_DATABOX_TABS_STAT";
  public static final String DLG_DATABOX_TABS_STDOUT = "DLG_DATABOX_TABS_STDOUT";
  /**
   * Choice of how compute times are matched, before, exact or after, plus the label for their
   * unit.
   */
  public static final String DLG_DATABOX_TIMES_TYPE = "DLG_DATABOX_TIMES_TYPE";
  public static final String DLG_DATABOX_TIMES_TYPE_AFTER = "DLG_DATABOX_TIMES_TYPE_AFTER";
  public static final String DLG_DATABOX_TIMES_TYPE_BEFORE = "DLG_DATABOX_TIMES_TYPE_BEFORE";
  public static final String DLG_DATABOX_TIMES_TYPE_EXACT = "DLG_DATABOX_TIMES_TYPE_EXACT";
  public static final String DLG_DATABOX_TIMES_UNIT = "DLG_DATABOX_TIMES_UNIT";
  public static final String DLG_DATABOX_TITLE = "DLG_DATABOX_TITLE";
  /**
   * Base key followed by nine numbered keys for the nine statistic types.
   * MocaStatTypesSelectionPanel does not use these constants: it builds "DLG_DATABOX_TS" + (i + 1)
   * itself, so for i = 0 it asks for DLG_DATABOX_TS1 and for i = 8 for DLG_DATABOX_TS9.
   */
  public static final String DLG_DATABOX_TS = "DLG_DATABOX_TS";
  /**
   * These nine names must keep the exact pattern DLG_DATABOX_TS followed by 1 to 9, because the
   * check box labels are looked up from the concatenated string; a renamed key would no longer
   * match the name that the panel builds.
   */
  public static final String DLG_DATABOX_TS1 = "DLG_DATABOX_TS1";
  public static final String DLG_DATABOX_TS2 = "DLG_DATABOX_TS2";
  public static final String DLG_DATABOX_TS3 = "DLG_DATABOX_TS3";
  public static final String DLG_DATABOX_TS4 = "DLG_DATABOX_TS4";
  public static final String DLG_DATABOX_TS5 = "DLG_DATABOX_TS5";
  public static final String DLG_DATABOX_TS6 = "DLG_DATABOX_TS6";
  public static final String DLG_DATABOX_TS7 = "DLG_DATABOX_TS7";
  public static final String DLG_DATABOX_TS8 = "DLG_DATABOX_TS8";
  public static final String DLG_DATABOX_TS9 = "DLG_DATABOX_TS9";
  /**
   * Base key followed by nine numbered keys that hold longer texts for the same nine types.
   */
  public static final String DLG_DATABOX_TYPE = "DLG_DATABOX_TYPE";
  /**
   * MocaStatTypesSelectionPanel uses these as check box tooltips through "DLG_DATABOX_TYPE" + (i +
   * 1), so index 0 reads DLG_DATABOX_TYPE1. They follow the same naming rule as the DLG_DATABOX_TS
   * keys.
   */
  public static final String DLG_DATABOX_TYPE1 = "DLG_DATABOX_TYPE1";
  public static final String DLG_DATABOX_TYPE2 = "DLG_DATABOX_TYPE2";
  public static final String DLG_DATABOX_TYPE3 = "DLG_DATABOX_TYPE3";
  public static final String DLG_DATABOX_TYPE4 = "DLG_DATABOX_TYPE4";
  public static final String DLG_DATABOX_TYPE5 = "DLG_DATABOX_TYPE5";
  public static final String DLG_DATABOX_TYPE6 = "DLG_DATABOX_TYPE6";
  public static final String DLG_DATABOX_TYPE7 = "DLG_DATABOX_TYPE7";
  public static final String DLG_DATABOX_TYPE8 = "DLG_DATABOX_TYPE8";
  public static final String DLG_DATABOX_TYPE9 = "DLG_DATABOX_TYPE9";
  /**
   * DLG_DATABOX_TYPES_SIMPLE sorts after DLG_DATABOX_TYPE9 because '9' comes before 'S' in ASCII,
   * and it is not one of the numbered keys.
   */
  public static final String DLG_DATABOX_TYPES_SIMPLE = "DLG_DATABOX_TYPES_SIMPLE";
  public static final String DLG_DATABOX_WHILE_LOOP_DETEC = "DLG_DATABOX_WHILE_LOOP_DETEC";
  /**
   * Titles and column labels of the result dialogs for histories and statistics: chronogram,
   * histograms by defined step, equiprobable classes or fixed step, history number, value at end,
   * mean, standard deviation and story.
   */
  public static final String DLG_ES_CHRO_TITLE = "DLG_ES_CHRO_TITLE";
  public static final String DLG_ES_ES_TITLE = "DLG_ES_ES_TITLE";
  public static final String DLG_ES_HST = "DLG_ES_HST";
  public static final String DLG_ES_HSTDEFINED_TITLE = "DLG_ES_HSTDEFINED_TITLE";
  public static final String DLG_ES_HSTEQUI_TITLE = "DLG_ES_HSTEQUI_TITLE";
  public static final String DLG_ES_HSTFIX_TITLE = "DLG_ES_HSTFIX_TITLE";
  public static final String DLG_ES_HST_NUMHST = "DLG_ES_HST_NUMHST";
  public static final String DLG_ES_HST_TITLE = "DLG_ES_HST_TITLE";
  public static final String DLG_ES_HST_VALUEATEND = "DLG_ES_HST_VALUEATEND";
  public static final String DLG_ES_MEAN = "DLG_ES_MEAN";
  public static final String DLG_ES_SD = "DLG_ES_SD";
  public static final String DLG_ES_STORY = "DLG_ES_STORY";
  public static final String DLG_ES_TITLE = "DLG_ES_TITLE";
  public static final String DLG_ETATSTAT_TITLE = "DLG_ETATSTAT_TITLE";
  /**
   * Labels for distribution laws: time and cumulated reliability of an empirical distribution, and
   * the hazard rate with its tooltip.
   */
  public static final String DLG_LAW_MOCA_EMPIRIC_REPARTITION_CUMULTATED_RELIABILITY = "DLG_LAW_MOCA_EMPIRIC_REPARTITION_CUMULTATED_RELIABILITY";
  public static final String DLG_LAW_MOCA_EMPIRIC_REPARTITION_TIME = "DLG_LAW_MOCA_EMPIRIC_REPARTITION_TIME";
  public static final String DLG_LAW_MOCA_REPARTITION_HAZARDRATE_HT = "DLG_LAW_MOCA_REPARTITION_HAZARDRATE_HT";
  public static final String DLG_LAW_MOCA_REPARTITION_HAZARDRATE_HT_TOOLTIP = "DLG_LAW_MOCA_REPARTITION_HAZARDRATE_HT_TOOLTIP";
  /**
   * Messages raised while checking the data box or the engine: estimate above the limit, a first
   * value, fewer histories than processes, length, limit, history count, output count, function
   * errors, an engine that was not launched, a wrong story number and a detected loop.
   */
  public static final String DLG_MSG_DATABOX_ESTIMATION_GREATER_THAN_LIMIT = "DLG_MSG_DATABOX_ESTIMATION_GREATER_THAN_LIMIT";
  public static final String DLG_MSG_DATABOX_FIRST = "DLG_MSG_DATABOX_FIRST";
  public static final String DLG_MSG_DATABOX_HISTO_LESS_THAN_PROC = "DLG_MSG_DATABOX_HISTO_LESS_THAN_PROC";
  public static final String DLG_MSG_DATABOX_LENGH = "DLG_MSG_DATABOX_LENGH";
  public static final String DLG_MSG_DATABOX_LIMIT = "DLG_MSG_DATABOX_LIMIT";
  public static final String DLG_MSG_DATABOX_NB_H = "DLG_MSG_DATABOX_NB_H";
  public static final String DLG_MSG_DATABOX_NB_OUT = "DLG_MSG_DATABOX_NB_OUT";
  public static final String DLG_MSG_MOCA_FUNCTIONS_ERROR = "DLG_MSG_MOCA_FUNCTIONS_ERROR";
  public static final String DLG_MSG_MOCA_NOT_LAUNCHED = "DLG_MSG_MOCA_NOT_LAUNCHED";
  public static final String DLG_MSG_OPTION_STORY_NUMBER_ERROR = "DLG_MSG_OPTION_STORY_NUMBER_ERROR";
  public static final String DLG_MSG_SIMUL_LOOP_DETECTED = "DLG_MSG_SIMUL_LOOP_DETECTED";
  /**
   * Labels for running on several computers: the binary files and the number of computers.
   */
  public static final String DLG_MULTIPC_BIN_FILES = "DLG_MULTIPC_BIN_FILES";
  public static final String DLG_MULTIPC_NB_COMPUTERS = "DLG_MULTIPC_NB_COMPUTERS";
  /**
   * Column and option labels of the place sojourn result: all or chosen places, name, mean and
   * standard deviation of the marking and of the end marking, and mean and standard deviation of
   * the sojourn time.
   */
  public static final String DLG_PLACE_SOJOURN_ALL_PLACES = "DLG_PLACE_SOJOURN_ALL_PLACES";
  public static final String DLG_PLACE_SOJOURN_END_MARK_MEAN = "DLG_PLACE_SOJOURN_END_MARK_MEAN";
  public static final String DLG_PLACE_SOJOURN_END_MARK_SD = "DLG_PLACE_SOJOURN_END_MARK_SD";
  public static final String DLG_PLACE_SOJOURN_MARK_MEAN = "DLG_PLACE_SOJOURN_MARK_MEAN";
  public static final String DLG_PLACE_SOJOURN_MARK_SD = "DLG_PLACE_SOJOURN_MARK_SD";
  public static final String DLG_PLACE_SOJOURN_NAME = "DLG_PLACE_SOJOURN_NAME";
  public static final String DLG_PLACE_SOJOURN_SPECIF_PLACES = "DLG_PLACE_SOJOURN_SPECIF_PLACES";
  public static final String DLG_PLACE_SOJOURN_TAB_TITLE = "DLG_PLACE_SOJOURN_TAB_TITLE";
  public static final String DLG_PLACE_SOJOURN_TIME_MEAN = "DLG_PLACE_SOJOURN_TIME_MEAN";
  public static final String DLG_PLACE_SOJOURN_TIME_SD = "DLG_PLACE_SOJOURN_TIME_SD";
  /**
   * Column labels of the histogram result (interval, number of stories and ratio) and the count of
   * histories done.
   */
  public static final String DLG_RESULT_HISTOGRAM_INTERVAL = "DLG_RESULT_HISTOGRAM_INTERVAL";
  public static final String DLG_RESULT_HISTOGRAM_NBSTORIES = "DLG_RESULT_HISTOGRAM_NBSTORIES";
  public static final String DLG_RESULT_HISTOGRAM_RATIO = "DLG_RESULT_HISTOGRAM_RATIO";
  public static final String DLG_RESULT_HISTORIES_DONE = "DLG_RESULT_HISTORIES_DONE";
  /**
   * Labels of the seed tool: count, generate, mean, standard deviation and title.
   */
  public static final String DLG_SEED_TOOL_COUNT = "DLG_SEED_TOOL_COUNT";
  public static final String DLG_SEED_TOOL_GENERATE = "DLG_SEED_TOOL_GENERATE";
  public static final String DLG_SEED_TOOL_MEAN = "DLG_SEED_TOOL_MEAN";
  public static final String DLG_SEED_TOOL_SD = "DLG_SEED_TOOL_SD";
  public static final String DLG_SEED_TOOL_TITLE = "DLG_SEED_TOOL_TITLE";
  /**
   * Title of the sequences result.
   */
  public static final String DLG_SEQUENCES_TITLE = "DLG_SEQUENCES_TITLE";
  /**
   * Labels of the transition results: frequency with id and name columns and a title for chosen
   * transitions, then the histogram and history views with a history number and a time.
   */
  public static final String DLG_TRANS_FREQ_FREQ = "DLG_TRANS_FREQ_FREQ";
  public static final String DLG_TRANS_FREQ_ID = "DLG_TRANS_FREQ_ID";
  public static final String DLG_TRANS_FREQ_NAME = "DLG_TRANS_FREQ_NAME";
  public static final String DLG_TRANS_FREQ_SPECIF_TITLE = "DLG_TRANS_FREQ_SPECIF_TITLE";
  public static final String DLG_TRANS_FREQ_TITLE = "DLG_TRANS_FREQ_TITLE";
  public static final String DLG_TRANS_HISTO_TITLE = "DLG_TRANS_HISTO_TITLE";
  public static final String DLG_TRANS_HST_HISTONUM = "DLG_TRANS_HST_HISTONUM";
  public static final String DLG_TRANS_HST_TIME = "DLG_TRANS_HST_TIME";
  public static final String DLG_TRANS_HST_TITLE = "DLG_TRANS_HST_TITLE";
  public static final String DLG_TRANS_TITLE = "DLG_TRANS_TITLE";
  public static final String DLG_VAR_SPECIF_TIMES = "DLG_VAR_SPECIF_TIMES";
  /**
   * Keys for texts about a count per batch, one for histories and one for tries. Their text may
   * take arguments, in which case msgFormat is the helper to use.
   */
  public static final String FORMAT_NUMBER_OF_HISTORIES_PER_BATCH = "FORMAT_NUMBER_OF_HISTORIES_PER_BATCH";
  public static final String FORMAT_NUMBER_OF_TRIES_PER_BATCH = "FORMAT_NUMBER_OF_TRIES_PER_BATCH";
  /**
   * One key per function offered in the code editor, from FUNC_ABS to FUNC_UNIF. A new function
   * needs its own FUNC_ key and resource text to get a label.
   */
  public static final String FUNC_ABS = "FUNC_ABS";
  public static final String FUNC_BOOL = "FUNC_BOOL";
  public static final String FUNC_CEIL = "FUNC_CEIL";
  public static final String FUNC_EXP = "FUNC_EXP";
  public static final String FUNC_FLOAT = "FUNC_FLOAT";
  public static final String FUNC_FLOOR = "FUNC_FLOOR";
  public static final String FUNC_INT = "FUNC_INT";
  public static final String FUNC_ITE = "FUNC_ITE";
  public static final String FUNC_LOG = "FUNC_LOG";
  public static final String FUNC_MAX = "FUNC_MAX";
  public static final String FUNC_MIN = "FUNC_MIN";
  public static final String FUNC_NLOG = "FUNC_NLOG";
  public static final String FUNC_NORM = "FUNC_NORM";
  public static final String FUNC_POW = "FUNC_POW";
  public static final String FUNC_RANDOM = "FUNC_RANDOM";
  public static final String FUNC_SQRT = "FUNC_SQRT";
  public static final String FUNC_STORY = "FUNC_STORY";
  public static final String FUNC_TIME = "FUNC_TIME";
  public static final String FUNC_UNIF = "FUNC_UNIF";
  /**
   * Group headers for the function list, one for the general functions and one for the module's
   * own functions.
   */
  public static final String GLOBAL_FUNCTIONS = "GLOBAL_FUNCTIONS";
  public static final String GLOBAL_MOCA = "GLOBAL_MOCA";
  /**
   * Messages for an empirical distribution whose values go down, one for the probabilities and one
   * for the times. The key names are kept exactly as written, since they must match the resource
   * entries character for character.
   */
  public static final String MSG_LAW_MOCA_EMPIRIC_REPARTITION_DESCRESING_PROBA = "MSG_LAW_MOCA_EMPIRIC_REPARTITION_DESCRESING_PROBA";
  public static final String MSG_LAW_MOCA_EMPIRIC_REPARTITION_DESCRESING_TIME = "MSG_LAW_MOCA_EMPIRIC_REPARTITION_DESCRESING_TIME";
  /**
   * Option that holds the path used for the engine's remote calls.
   */
  public static final String OPTION_PATH_MOCA_RPC = "OPTION_PATH_MOCA_RPC";
  /**
   * Option for how firing is prepared in simulation: its title and three modes, automatic, manual
   * and predefined.
   */
  public static final String OPTION_SIMUL_PREPARE_FIRE = "OPTION_SIMUL_PREPARE_FIRE";
  public static final String OPTION_SIMUL_PREPARE_FIRE_AUTO = "OPTION_SIMUL_PREPARE_FIRE_AUTO";
  public static final String OPTION_SIMUL_PREPARE_FIRE_MANUAL = "OPTION_SIMUL_PREPARE_FIRE_MANUAL";
  public static final String OPTION_SIMUL_PREPARE_FIRE_PREDEFINED = "OPTION_SIMUL_PREPARE_FIRE_PREDEFINED";
  /**
   * Message from the check for a rate value, keyed by VERIFY_LAMBDA_NULL.
   */
  public static final String VERIFY_LAMBDA_NULL = "VERIFY_LAMBDA_NULL";

  /**
   * Retourne la chaine traduite dans la langue courante associee a la clef.
   * @see ResCvt#getString(String)
   */
  public static String getString(String key)
  {
    // Passes the key to ResCvt unchanged and returns its result, so what happens on a key missing
    // from the resources is whatever ResCvt does.
    return ResCvt.getString(key);
  }

  /**
   * Retourne la chaine traduite de la clef, mise en forme avec les arguments.
   * @see ResCvt#msgFormat(String, Object...)
   */
  public static String msgFormat(String key, Object... args)
  {
    // The varargs array is forwarded as it is, so ResCvt.msgFormat receives the same Object[] the
    // caller built. A call with no arguments passes an empty array, not null, and the key's text
    // is then formatted with nothing to put in.
    return ResCvt.msgFormat(key, args);
  }
}
