/*
 * Holds the lookup keys for the SIL module's user-facing text as public string constants and
 * routes every lookup through two static helpers. A caller passes one of these constants to
 * getString for plain text, or to msgFormat together with values to fill in, and both helpers hand
 * the key unchanged to ResCvt and return its result as is. Each constant initialised from a
 * literal repeats its own field name as its value, so the key that reaches ResCvt is the same word
 * a maintainer searches for. The two resource-file names are built once, when the class
 * initialises, from this class's package name plus a fixed suffix, so moving the class to another
 * package changes both. The class holds no mutable state, and nothing here depends on call order.
 */
package SIL.Res;

import Cvt.Res.ResCvt;

/**
 * Provide the access to all string used in the SIL module
 */
public class ResSIL
{
  /** Name of the resources file containing the resources related to SIL*/
  public static final String RESOURCES = ResSIL.class.getPackage().getName()+".SILStringResources";

  /** Name of the resources file containing the resources of categories related to SIL*/
  public static final String RESOURCESCTG = ResSIL.class.getPackage().getName()+".SILStringResourcesCTG";

  /**
   * These constants are static final Strings initialised from literals, which makes them
   * compile-time constants: javac copies their values into every class that uses them. A changed
   * value therefore reaches a caller only after that caller is recompiled, and the constants are
   * also legal as case labels in a switch on a String. Because each value equals its field name
   * and Java forbids two fields with one name, no two literal keys in this class can collide.
   */
  public static final String GLOBAL_COMPONENTS            = "GLOBAL_COMPONENTS";
  public static final String GLOBAL_ACTUATORS             = "GLOBAL_ACTUATORS";
  public static final String GLOBAL_SENSORS               = "GLOBAL_SENSORS";
  public static final String GLOBAL_SOLVER                = "GLOBAL_SOLVER";
  public static final String GLOBAL_SSIFS                 = "GLOBAL_SSIFS";
  public static final String GLOBAL_SIFSYS                = "GLOBAL_SIFSYS";
  public static final String GLOBAL_FAILURE_MODES_SIL     = "GLOBAL_FAILURE_MODES_SIL";
  public static final String GLOBAL_PARTS                 = "GLOBAL_PARTS";
  public static final String GLOBAL_CHANNELS              = "GLOBAL_CHANNELS";
  public static final String GLOBAL_GROUPS_ACTUATORS      = "GLOBAL_GROUPS_ACTUATORS";
  public static final String GLOBAL_PART                  = "GLOBAL_PART";
  /**
   * GLOBAL_PART and GLOBAL_CHANNEL sit beside the plural GLOBAL_PARTS and GLOBAL_CHANNELS as four
   * separate keys, so singular and plural text resolve independently, and picking the wrong one of
   * a pair still compiles without any warning.
   */
  public static final String GLOBAL_CHANNEL               = "GLOBAL_CHANNEL";

  /**
   * The DLG_ARCH_CFG_ keys spell CHANEL with one N, unlike GLOBAL_CHANNEL above. The two spellings
   * are distinct strings and so distinct keys, and neither can stand in for the other when a key
   * is typed by hand instead of taken from the constant.
   */
  public static final String DLG_ARCH_CFG_TITLE = "DLG_ARCH_CFG_TITLE";

  /**
   * The three NUMBER_OF_ keys line up one-to-one with the three CONFIG_OF_ keys that follow,
   * covering the same channels, sensors and actuator groups in the same order.
   */
  public static final String DLG_ARCH_CFG_NUMBER_OF_CHANELS  = "DLG_ARCH_CFG_NUMBER_OF_CHANELS";
  public static final String DLG_ARCH_CFG_NUMBER_OF_SENSORS  = "DLG_ARCH_CFG_NUMBER_OF_SENSORS";
  public static final String DLG_ARCH_CFG_NUMBER_OF_ACTUS_GROUPS  = "DLG_ARCH_CFG_NUMBER_OF_ACTUS_GROUPS";

  /**
   * The CONFIG_OF_ key for sub actuators is declared much further down, next to the CCF menu keys,
   * rather than in this trio; it is still a separate key of its own.
   */
  public static final String DLG_ARCH_CFG_CONFIG_OF_CHANELS  = "DLG_ARCH_CFG_CONFIG_OF_CHANELS";
  public static final String DLG_ARCH_CFG_CONFIG_OF_SENSORS  = "DLG_ARCH_CFG_CONFIG_OF_SENSORS";
  public static final String DLG_ARCH_CFG_CONFIG_OF_ACTUS_GROUPS  = "DLG_ARCH_CFG_CONFIG_OF_ACTUS_GROUPS";

  /**
   * TRIP_LIMIT_1 and TRIP_LIMIT_N are two separate labels that share the single TRIP_LIMIT_TOOLTIP
   * key, so changing the tooltip text affects both variants at once.
   */
  public static final String DLG_ARCH_CFG_CONFIG_TRIP_LIMIT_1 =  "DLG_ARCH_CFG_CONFIG_TRIP_LIMIT_1";
  public static final String DLG_ARCH_CFG_CONFIG_TRIP_LIMIT_N =  "DLG_ARCH_CFG_CONFIG_TRIP_LIMIT_N";
  public static final String DLG_ARCH_CFG_CONFIG_TRIP_LIMIT_TOOLTIP =  "DLG_ARCH_CFG_CONFIG_TRIP_LIMIT_TOOLTIP";

  /**
   * The unique-function label and its tooltip form a pair; the tooltip key is the base key with
   * _TOOLTIP appended.
   */
  public static final String DLG_ARCH_CFG_CONFIG_UNIQUE_FUNCTION =  "DLG_ARCH_CFG_CONFIG_UNIQUE_FUNCTION";
  public static final String DLG_ARCH_CFG_CONFIG_UNIQUE_FUNCTION_TOOLTIP =  "DLG_ARCH_CFG_CONFIG_UNIQUE_FUNCTION_TOOLTIP";

  /**
   * Each of these four BETA_ keys has a matching _TOOLTIP key a few lines below, formed by
   * appending _TOOLTIP; the tooltips are declared in a different order, which has no effect
   * because no field here refers to another.
   */
  public static final String DLG_ARCH_CFG_BETA_INTER_CHANEL = "DLG_ARCH_CFG_BETA_INTER_CHANEL";
  public static final String DLG_ARCH_CFG_BETA_SENSORS = "DLG_ARCH_CFG_BETA_SENSORS";
  public static final String DLG_ARCH_CFG_BETA_ACTUS_PRI = "DLG_ARCH_CFG_BETA_ACTUS_PRI";
  public static final String DLG_ARCH_CFG_BETA_ACTUS_SEC = "DLG_ARCH_CFG_BETA_ACTUS_SEC";

  /**
   * The two NB_ACTU_ keys have no tooltip keys in this class, unlike the BETA_ keys around them.
   */
  public static final String DLG_ARCH_CFG_NB_ACTU_PRIM = "DLG_ARCH_CFG_NB_ACTU_PRIM";
  public static final String DLG_ARCH_CFG_NB_ACTU_SEC = "DLG_ARCH_CFG_NB_ACTU_SEC";

  public static final String DLG_ARCH_CFG_BETA_INTER_CHANEL_TOOLTIP = "DLG_ARCH_CFG_BETA_INTER_CHANEL_TOOLTIP";
  public static final String DLG_ARCH_CFG_BETA_ACTUS_PRI_TOOLTIP = "DLG_ARCH_CFG_BETA_ACTUS_PRI_TOOLTIP";
  public static final String DLG_ARCH_CFG_BETA_SENSORS_TOOLTIP = "DLG_ARCH_CFG_BETA_SENSORS_TOOLTIP";
  public static final String DLG_ARCH_CFG_BETA_ACTUS_SEC_TOOLTIP = "DLG_ARCH_CFG_BETA_ACTUS_SEC_TOOLTIP";
  /**
   * The BETA_ACTUS_SEC_2 tooltip is declared before its base key; declaration order between
   * literal constants does not matter, since none reads the value of another during
   * initialisation.
   */
  public static final String DLG_ARCH_CFG_BETA_ACTUS_SEC_2_TOOLTIP = "DLG_ARCH_CFG_BETA_ACTUS_SEC_2_TOOLTIP";
  public static final String DLG_ARCH_CFG_BETA_ACTUS_SEC_2 = "DLG_ARCH_CFG_BETA_ACTUS_SEC_2";

  /**
   * These three keys differ only in their final letter and are three separate keys; the letters
   * are part of the key text and nothing in this class links them to any count or mode.
   */
  public static final String DLG_ARCH_CFG_CHANEL_S = "DLG_ARCH_CFG_CHANEL_S";
  public static final String DLG_ARCH_CFG_CHANEL_D = "DLG_ARCH_CFG_CHANEL_D";
  public static final String DLG_ARCH_CFG_CHANEL_M = "DLG_ARCH_CFG_CHANEL_M";

  /**
   * The number 5 appears only inside this key's text; nothing in this class holds or checks a
   * limit of five.
   */
  public static final String DLG_ARCH_CFG_BETA_ERROR_MORE_THAN_5_SONS = "DLG_ARCH_CFG_BETA_ERROR_MORE_THAN_5_SONS";

  /**
   * The sensor dialog has two title keys here, one for the configuration and one named NORME; the
   * actuator dialog below has only a configuration title.
   */
  public static final String DLG_SENSORS_ARCH_CFG_TITLE = "DLG_SENSORS_ARCH_CFG_TITLE";
  public static final String DLG_SENSORS_ARCH_NORME_TITLE = "DLG_SENSORS_ARCH_NORME_TITLE";

  public static final String DLG_ACTUS_ARCH_CFG_TITLE = "DLG_ACTUS_ARCH_CFG_TITLE";

  /**
   * The DLG_SIL_ keys below are simple labels with no tooltip partners, except where a separate
   * INFO key follows a solver key.
   */
  public static final String DLG_SIL_CONTAINT = "DLG_SIL_CONTAINT";
  public static final String DLG_SIL_SENSORS = "DLG_SIL_SENSORS";
  public static final String DLG_SIL_SOLVERS = "DLG_SIL_SOLVERS";

  public static final String DLG_SIL_SOLVER = "DLG_SIL_SOLVER";
  /**
   * The PFD_INFO and PFH_INFO keys hang off DLG_SIL_SOLVER as a pair; a caller chooses one or the
   * other, and both stay separate keys.
   */
  public static final String DLG_SIL_SOLVER_PFD_INFO = "DLG_SIL_SOLVER_PFD_INFO";
  public static final String DLG_SIL_SOLVER_PFH_INFO = "DLG_SIL_SOLVER_PFH_INFO";

  /**
   * The SAFE and DANGEROUS keys form a pair of labels ending in PANNE; the word is part of the key
   * text as written.
   */
  public static final String DLG_SIL_SAFE_PANNE = "DLG_SIL_SAFE_PANNE";
  public static final String DLG_SIL_DANGEROUS_PANNE = "DLG_SIL_DANGEROUS_PANNE";

  public static final String DLG_SIL_ACTUATORS = "DLG_SIL_ACTUATORS";
  public static final String DLG_SIL_SIFS = "DLG_SIL_SIFS";
  public static final String DLG_SIL_SIF_REPORT = "DLG_SIL_SIF_REPORT";

  /**
   * The three PREFIX keys cover sensors, actuators and solver in the same order as the category
   * keys above; the text they stand for is resolved by ResCvt, not held here.
   */
  public static final String DLG_SIL_SENSORS_PREFIX = "DLG_SIL_SENSORS_PREFIX";
  public static final String DLG_SIL_ACTUATORS_PREFIX = "DLG_SIL_ACTUATORS_PREFIX";
  public static final String DLG_SIL_SOLVER_PREFIX = "DLG_SIL_SOLVER_PREFIX";
  public static final String DLG_SIL_SPECIFIC_NORME = "DLG_SIL_SPECIFIC_NORME";

  /**
   * In the DLG_MOCA_SYNTHESIS_ group, MDT, PFD_END, PFD_AVG, MTTF and NB_HISTO_DONE each have a
   * _TOOLTIP partner, while TARGET, DURATION and NB_HISTO have none.
   */
  public static final String DLG_MOCA_SYNTHESIS_TARGET = "DLG_MOCA_SYNTHESIS_TARGET";
  public static final String DLG_MOCA_SYNTHESIS_DURATION = "DLG_MOCA_SYNTHESIS_DURATION";

  public static final String DLG_MOCA_SYNTHESIS_MDT = "DLG_MOCA_SYNTHESIS_MDT";
  public static final String DLG_MOCA_SYNTHESIS_MDT_TOOLTIP = "DLG_MOCA_SYNTHESIS_MDT_TOOLTIP";

  public static final String DLG_MOCA_SYNTHESIS_PFD_END = "DLG_MOCA_SYNTHESIS_PFD_END";
  public static final String DLG_MOCA_SYNTHESIS_PFD_END_TOOLTIP = "DLG_MOCA_SYNTHESIS_PFD_END_TOOLTIP";

  public static final String DLG_MOCA_SYNTHESIS_PFD_AVG = "DLG_MOCA_SYNTHESIS_PFD_AVG";
  public static final String DLG_MOCA_SYNTHESIS_PFD_AVG_TOOLTIP = "DLG_MOCA_SYNTHESIS_PFD_AVG_TOOLTIP";

  public static final String DLG_MOCA_SYNTHESIS_MTTF = "DLG_MOCA_SYNTHESIS_MTTF";
  public static final String DLG_MOCA_SYNTHESIS_MTTF_TOOLTIP = "DLG_MOCA_SYNTHESIS_MTTF_TOOLTIP";

  public static final String DLG_MOCA_SYNTHESIS_NB_HISTO_DONE = "DLG_MOCA_SYNTHESIS_NB_HISTO_DONE";
  public static final String DLG_MOCA_SYNTHESIS_NB_HISTO_DONE_TOOLTIP = "DLG_MOCA_SYNTHESIS_NB_HISTO_DONE_TOOLTIP";
  public static final String DLG_MOCA_SYNTHESIS_NB_HISTO = "DLG_MOCA_SYNTHESIS_NB_HISTO";

  /**
   * The DLG_SIF_ keys start here and run through most of the class; the prefix only groups keys by
   * name and carries no meaning in code.
   */
  public static final String DLG_SIF_PART_ACTIVATE_CCF = "DLG_SIF_PART_ACTIVATE_CCF";
  public static final String DLG_SIF_EQUAL_TO = "DLG_SIF_EQUAL_TO";
  public static final String DLG_SIF_EQUAL_TO_TOOLTIP = "DLG_SIF_EQUAL_TO_TOOLTIP";
  /**
   * The COPY_FROM family has a base label, a selection title, a selection label and a selection
   * tooltip, all four as separate keys.
   */
  public static final String DLG_SIF_COPY_FROM                    = "DLG_SIF_COPY_FROM";
  public static final String DLG_SIF_COPY_FROM_SEL_COMP_TITLE     = "DLG_SIF_COPY_FROM_SEL_COMP_TITLE";
  public static final String DLG_SIF_COPY_FROM_SEL_COMP           = "DLG_SIF_COPY_FROM_SEL_COMP";
  public static final String DLG_SIF_COPY_FROM_SEL_COMP_TOOLTIP   = "DLG_SIF_COPY_FROM_SEL_COMP_TOOLTIP";
  /**
   * Each EXIST_ target (component, part and chanel) comes with its own _TOOLTIP key, while the
   * IMPOSSIBLE_WITH_LOCK key stands alone with no tooltip.
   */
  public static final String DLG_SIF_EXIST_COMPONENT = "DLG_SIF_EXIST_COMPONENT";
  public static final String DLG_SIF_EXIST_COMPONENT_TOOLTIP = "DLG_SIF_EXIST_COMPONENT_TOOLTIP";
  public static final String DLG_SIF_EXIST_PART = "DLG_SIF_EXIST_PART";
  public static final String DLG_SIF_EXIST_PART_TOOLTIP = "DLG_SIF_EXIST_PART_TOOLTIP";
  public static final String DLG_SIF_EXIST_CHANEL = "DLG_SIF_EXIST_CHANEL";
  public static final String DLG_SIF_EXIST_CHANEL_TOOLTIP = "DLG_SIF_EXIST_CHANEL_TOOLTIP";
  public static final String DLG_SIF_EXIST_IMPOSSIBLE_WITH_LOCK = "DLG_SIF_EXIST_IMPOSSIBLE_WITH_LOCK";

  /**
   * The identification block mixes plain labels with keys ending in _MF; that suffix is part of
   * the key text like any other letters.
   */
  public static final String DLG_SIF_IDENTIFICATION = "DLG_SIF_IDENTIFICATION";
  public static final String DLG_SIF_NAME = "DLG_SIF_NAME";
  public static final String DLG_SIF_NAME_TOOLTIP = "DLG_SIF_NAME_TOOLTIP";
  /**
   * For the two LINKED_TO_ keys the tooltip key is the base key with _MF replaced by _TOOLTIP, not
   * the base key with _TOOLTIP appended, so code that builds a tooltip key by appending a suffix
   * would not reach these.
   */
  public static final String DLG_SIF_LINKED_TO_FILE_MF = "DLG_SIF_LINKED_TO_FILE_MF";
  public static final String DLG_SIF_LINKED_TO_FILE_TOOLTIP = "DLG_SIF_LINKED_TO_FILE_TOOLTIP";
  public static final String DLG_SIF_LINKED_TO_BDD_MF = "DLG_SIF_LINKED_TO_BDD_MF";
  public static final String DLG_SIF_LINKED_TO_BDD_TOOLTIP = "DLG_SIF_LINKED_TO_BDD_TOOLTIP";

  /**
   * DESCRIPTION, INSTRUM_CAT, INSTRUMENT and MANUFACTURER each come as a label plus _TOOLTIP pair,
   * declared label first.
   */
  public static final String DLG_SIF_DESCRIPTION = "DLG_SIF_DESCRIPTION";
  public static final String DLG_SIF_DESCRIPTION_TOOLTIP = "DLG_SIF_DESCRIPTION_TOOLTIP";
  public static final String DLG_SIF_INSTRUM_CAT = "DLG_SIF_INSTRUM_CAT";
  public static final String DLG_SIF_INSTRUM_CAT_TOOLTIP = "DLG_SIF_INSTRUM_CAT_TOOLTIP";
  public static final String DLG_SIF_INSTRUMENT = "DLG_SIF_INSTRUMENT";
  public static final String DLG_SIF_INSTRUMENT_TOOLTIP = "DLG_SIF_INSTRUMENT_TOOLTIP";
  public static final String DLG_SIF_MANUFACTURER = "DLG_SIF_MANUFACTURER";
  public static final String DLG_SIF_MANUFACTURER_TOOLTIP = "DLG_SIF_MANUFACTURER_TOOLTIP";

  /**
   * The nickname label and its tooltip form the last pair of the identification keys.
   */
  public static final String DLG_SIF_NICKNAME = "DLG_SIF_NICKNAME";
  public static final String DLG_SIF_NICKNAME_TOOLTIP = "DLG_SIF_NICKNAME_TOOLTIP";

  /**
   * The nature keys use _DESC rather than _TOOLTIP for their second text: the base NATURE key and
   * the INSTRUM, OPERATOR and PROCEDURE keys each have one _DESC partner.
   */
  public static final String DLG_SIFCOMP_NATURE = "DLG_SIFCOMP_NATURE";
  public static final String DLG_SIFCOMP_NATURE_DESC = "DLG_SIFCOMP_NATURE_DESC";
  public static final String DLG_SIFCOMP_NATURE_INSTRUM = "DLG_SIFCOMP_NATURE_INSTRUM";
  public static final String DLG_SIFCOMP_NATURE_INSTRUM_DESC = "DLG_SIFCOMP_NATURE_INSTRUM_DESC";
  public static final String DLG_SIFCOMP_NATURE_OPERATOR = "DLG_SIFCOMP_NATURE_OPERATOR";
  public static final String DLG_SIFCOMP_NATURE_OPERATOR_DESC = "DLG_SIFCOMP_NATURE_OPERATOR_DESC";
  public static final String DLG_SIFCOMP_NATURE_PROCEDURE = "DLG_SIFCOMP_NATURE_PROCEDURE";
  public static final String DLG_SIFCOMP_NATURE_PROCEDURE_DESC = "DLG_SIFCOMP_NATURE_PROCEDURE_DESC";

  /**
   * The three NOT_INSTRUM keys pair a fail-probability label with a _DESC key and add a standalone
   * SIL0 key.
   */
  public static final String DLG_SIFCOMP_NOT_INSTRUM_SIL0                  = "DLG_SIFCOMP_NOT_INSTRUM_SIL0";
  public static final String DLG_SIFCOMP_NOT_INSTRUM_FAIL_PROBA            = "DLG_SIFCOMP_NOT_INSTRUM_FAIL_PROBA";
  public static final String DLG_SIFCOMP_NOT_INSTRUM_FAIL_PROBA_DESC       = "DLG_SIFCOMP_NOT_INSTRUM_FAIL_PROBA_DESC";

  /**
   * The DETCHAR block holds a title and a component label, then three types NS, F and S, each in
   * three forms: long, _SHORT and _TOOLTIP, making nine type keys in all.
   */
  public static final String DLG_SIFCOMP_DETCHAR_TITLE = "DLG_SIFCOMP_DETCHAR_TITLE";
  public static final String DLG_SIFCOMP_DETCHAR_COMPONENT = "DLG_SIFCOMP_DETCHAR_COMPONENT";
  public static final String DLG_SIFCOMP_DETCHAR_TYPE_NS = "DLG_SIFCOMP_DETCHAR_TYPE_NS";
  public static final String DLG_SIFCOMP_DETCHAR_TYPE_F = "DLG_SIFCOMP_DETCHAR_TYPE_F";
  public static final String DLG_SIFCOMP_DETCHAR_TYPE_S = "DLG_SIFCOMP_DETCHAR_TYPE_S";
  public static final String DLG_SIFCOMP_DETCHAR_TYPE_NS_SHORT = "DLG_SIFCOMP_DETCHAR_TYPE_NS_SHORT";
  public static final String DLG_SIFCOMP_DETCHAR_TYPE_F_SHORT = "DLG_SIFCOMP_DETCHAR_TYPE_F_SHORT";
  public static final String DLG_SIFCOMP_DETCHAR_TYPE_S_SHORT = "DLG_SIFCOMP_DETCHAR_TYPE_S_SHORT";
  public static final String DLG_SIFCOMP_DETCHAR_TYPE_NS_TOOLTIP = "DLG_SIFCOMP_DETCHAR_TYPE_NS_TOOLTIP";
  public static final String DLG_SIFCOMP_DETCHAR_TYPE_F_TOOLTIP = "DLG_SIFCOMP_DETCHAR_TYPE_F_TOOLTIP";
  public static final String DLG_SIFCOMP_DETCHAR_TYPE_S_TOOLTIP = "DLG_SIFCOMP_DETCHAR_TYPE_S_TOOLTIP";

  /** Sensor type */
  public static final String DLG_SIFCOMP_SENSOR_TYPE_TYPE1   = "DLG_SIFCOMP_SENSOR_TYPE_TYPE1";
  /**
   * The sensor type keys run as TYPE1 through TYPE23 without gaps and then switch to named types;
   * the digits are only key text, and nothing in this class maps an index to one of these
   * constants.
   */
  public static final String DLG_SIFCOMP_SENSOR_TYPE_TYPE2   = "DLG_SIFCOMP_SENSOR_TYPE_TYPE2";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_TYPE3   = "DLG_SIFCOMP_SENSOR_TYPE_TYPE3";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_TYPE4   = "DLG_SIFCOMP_SENSOR_TYPE_TYPE4";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_TYPE5   = "DLG_SIFCOMP_SENSOR_TYPE_TYPE5";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_TYPE6   = "DLG_SIFCOMP_SENSOR_TYPE_TYPE6";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_TYPE7   = "DLG_SIFCOMP_SENSOR_TYPE_TYPE7";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_TYPE8   = "DLG_SIFCOMP_SENSOR_TYPE_TYPE8";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_TYPE9   = "DLG_SIFCOMP_SENSOR_TYPE_TYPE9";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_TYPE10  = "DLG_SIFCOMP_SENSOR_TYPE_TYPE10";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_TYPE11  = "DLG_SIFCOMP_SENSOR_TYPE_TYPE11";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_TYPE12  = "DLG_SIFCOMP_SENSOR_TYPE_TYPE12";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_TYPE13  = "DLG_SIFCOMP_SENSOR_TYPE_TYPE13";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_TYPE14  = "DLG_SIFCOMP_SENSOR_TYPE_TYPE14";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_TYPE15  = "DLG_SIFCOMP_SENSOR_TYPE_TYPE15";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_TYPE16  = "DLG_SIFCOMP_SENSOR_TYPE_TYPE16";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_TYPE17  = "DLG_SIFCOMP_SENSOR_TYPE_TYPE17";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_TYPE18  = "DLG_SIFCOMP_SENSOR_TYPE_TYPE18";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_TYPE19  = "DLG_SIFCOMP_SENSOR_TYPE_TYPE19";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_TYPE20  = "DLG_SIFCOMP_SENSOR_TYPE_TYPE20";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_TYPE21  = "DLG_SIFCOMP_SENSOR_TYPE_TYPE21";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_TYPE22  = "DLG_SIFCOMP_SENSOR_TYPE_TYPE22";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_TYPE23  = "DLG_SIFCOMP_SENSOR_TYPE_TYPE23";
  /**
   * From here the sensor type keys are named rather than numbered; each is independent of the
   * numbered ones above and of one another.
   */
  public static final String DLG_SIFCOMP_SENSOR_TYPE_BURNER_FLAME_DETECTOR = "DLG_SIFCOMP_SENSOR_TYPE_BURNER_FLAME_DETECTOR";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_PILOT_FLAME_DETECTOR = "DLG_SIFCOMP_SENSOR_TYPE_PILOT_FLAME_DETECTOR";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_IS_BARRIER = "DLG_SIFCOMP_SENSOR_TYPE_IS_BARRIER";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_TRIP_AMPLIFIER = "DLG_SIFCOMP_SENSOR_TYPE_TRIP_AMPLIFIER";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_ANALOG_INPUT = "DLG_SIFCOMP_SENSOR_TYPE_ANALOG_INPUT";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_DIGITAL_INPUT = "DLG_SIFCOMP_SENSOR_TYPE_DIGITAL_INPUT";
  /**
   * SAFETY_RELAY and ENERGIZE_TO_TRIP_LINK exist under both the sensor and the actuator prefix;
   * the two versions are different strings and so resolve independently.
   */
  public static final String DLG_SIFCOMP_SENSOR_TYPE_SAFETY_RELAY = "DLG_SIFCOMP_SENSOR_TYPE_SAFETY_RELAY";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_ENERGIZE_TO_TRIP_LINK = "DLG_SIFCOMP_SENSOR_TYPE_ENERGIZE_TO_TRIP_LINK";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_SMOKE_DETECTOR = "DLG_SIFCOMP_SENSOR_TYPE_SMOKE_DETECTOR";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_INPUT_CARD = "DLG_SIFCOMP_SENSOR_TYPE_INPUT_CARD";

  /**
   * The probe and sensor type keys here and the transmitter and contactor keys that follow are
   * still sensor types, sharing the DLG_SIFCOMP_SENSOR_TYPE_ prefix.
   */
  public static final String DLG_SIFCOMP_SENSOR_TYPE_ANALYSER_PROBE = "DLG_SIFCOMP_SENSOR_TYPE_ANALYSER_PROBE";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_TEMPERATURE_PROBE = "DLG_SIFCOMP_SENSOR_TYPE_TEMPERATURE_PROBE";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_VIBRATION_SENSOR = "DLG_SIFCOMP_SENSOR_TYPE_VIBRATION_SENSOR";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_TORQUE_SENSOR = "DLG_SIFCOMP_SENSOR_TYPE_TORQUE_SENSOR";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_POSITION_SENSOR = "DLG_SIFCOMP_SENSOR_TYPE_POSITION_SENSOR";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_WEIGHT_SENSOR = "DLG_SIFCOMP_SENSOR_TYPE_WEIGHT_SENSOR";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_DENSITY_SENSOR = "DLG_SIFCOMP_SENSOR_TYPE_DENSITY_SENSOR";

  public static final String DLG_SIFCOMP_SENSOR_TYPE_VISCOSITY_SENSOR = "DLG_SIFCOMP_SENSOR_TYPE_VISCOSITY_SENSOR";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_SPEED_SENSOR = "DLG_SIFCOMP_SENSOR_TYPE_SPEED_SENSOR";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_TRANSMITTER_ANALYZER = "DLG_SIFCOMP_SENSOR_TYPE_TRANSMITTER_ANALYZER";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_VIBRATION_TRANSMITTER = "DLG_SIFCOMP_SENSOR_TYPE_VIBRATION_TRANSMITTER";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_TORQUE_TRANSMITTER = "DLG_SIFCOMP_SENSOR_TYPE_TORQUE_TRANSMITTER";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_CURRENT_TRANSMITTER = "DLG_SIFCOMP_SENSOR_TYPE_CURRENT_TRANSMITTER";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_VOLTAGE_TRANSMITTER = "DLG_SIFCOMP_SENSOR_TYPE_VOLTAGE_TRANSMITTER";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_POSITION_TRANSMITTER = "DLG_SIFCOMP_SENSOR_TYPE_POSITION_TRANSMITTER";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_POWER_TRANSMITTER = "DLG_SIFCOMP_SENSOR_TYPE_POWER_TRANSMITTER";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_WEIGHT_TRANSMITTER = "DLG_SIFCOMP_SENSOR_TYPE_WEIGHT_TRANSMITTER";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_DENSITY_TRANSMITTER = "DLG_SIFCOMP_SENSOR_TYPE_DENSITY_TRANSMITTER";
  /**
   * This key's text is VICOSITY, without the S found in the VISCOSITY sensor key above; using the
   * constant rather than retyping the string keeps the lookup matching.
   */
  public static final String DLG_SIFCOMP_SENSOR_TYPE_VICOSITY_TRANSMITTER = "DLG_SIFCOMP_SENSOR_TYPE_VICOSITY_TRANSMITTER";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_SPEED_TRANSMITTER = "DLG_SIFCOMP_SENSOR_TYPE_SPEED_TRANSMITTER";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_TORQUE_CONTACTOR = "DLG_SIFCOMP_SENSOR_TYPE_TORQUE_CONTACTOR";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_VIBRATION_CONTACTOR = "DLG_SIFCOMP_SENSOR_TYPE_VIBRATION_CONTACTOR";
  public static final String DLG_SIFCOMP_SENSOR_TYPE_ROTATION_CONTROLLER = "DLG_SIFCOMP_SENSOR_TYPE_ROTATION_CONTROLLER";


  /** Actuator type */
  public static final String DLG_SIFCOMP_ACTUATOR_TYPE_TYPE1    = "DLG_SIFCOMP_ACTUATOR_TYPE_TYPE1";
  /**
   * The actuator type keys run as TYPE1 through TYPE15 without gaps, then switch to named types;
   * the numbering is independent of the sensor types, so TYPE5 of sensors and TYPE5 of actuators
   * are unrelated keys.
   */
  public static final String DLG_SIFCOMP_ACTUATOR_TYPE_TYPE2    = "DLG_SIFCOMP_ACTUATOR_TYPE_TYPE2";
  public static final String DLG_SIFCOMP_ACTUATOR_TYPE_TYPE3    = "DLG_SIFCOMP_ACTUATOR_TYPE_TYPE3";
  public static final String DLG_SIFCOMP_ACTUATOR_TYPE_TYPE4    = "DLG_SIFCOMP_ACTUATOR_TYPE_TYPE4";
  public static final String DLG_SIFCOMP_ACTUATOR_TYPE_TYPE5    = "DLG_SIFCOMP_ACTUATOR_TYPE_TYPE5";
  public static final String DLG_SIFCOMP_ACTUATOR_TYPE_TYPE6    = "DLG_SIFCOMP_ACTUATOR_TYPE_TYPE6";
  public static final String DLG_SIFCOMP_ACTUATOR_TYPE_TYPE7    = "DLG_SIFCOMP_ACTUATOR_TYPE_TYPE7";
  public static final String DLG_SIFCOMP_ACTUATOR_TYPE_TYPE8    = "DLG_SIFCOMP_ACTUATOR_TYPE_TYPE8";
  public static final String DLG_SIFCOMP_ACTUATOR_TYPE_TYPE9    = "DLG_SIFCOMP_ACTUATOR_TYPE_TYPE9";
  public static final String DLG_SIFCOMP_ACTUATOR_TYPE_TYPE10   = "DLG_SIFCOMP_ACTUATOR_TYPE_TYPE10";
  public static final String DLG_SIFCOMP_ACTUATOR_TYPE_TYPE11   = "DLG_SIFCOMP_ACTUATOR_TYPE_TYPE11";
  public static final String DLG_SIFCOMP_ACTUATOR_TYPE_TYPE12   = "DLG_SIFCOMP_ACTUATOR_TYPE_TYPE12";
  public static final String DLG_SIFCOMP_ACTUATOR_TYPE_TYPE13   = "DLG_SIFCOMP_ACTUATOR_TYPE_TYPE13";
  public static final String DLG_SIFCOMP_ACTUATOR_TYPE_TYPE14   = "DLG_SIFCOMP_ACTUATOR_TYPE_TYPE14";
  public static final String DLG_SIFCOMP_ACTUATOR_TYPE_TYPE15   = "DLG_SIFCOMP_ACTUATOR_TYPE_TYPE15";
  /**
   * The named actuator types that follow share the DLG_SIFCOMP_ACTUATOR_TYPE_ prefix and carry no
   * numbering.
   */
  public static final String DLG_SIFCOMP_ACTUATOR_TYPE_VARIABLE_SPEED_DRIVE   = "DLG_SIFCOMP_ACTUATOR_TYPE_VARIABLE_SPEED_DRIVE";
  public static final String DLG_SIFCOMP_ACTUATOR_TYPE_DIGITAL_OUTPUT = "DLG_SIFCOMP_ACTUATOR_TYPE_DIGITAL_OUTPUT";
  public static final String DLG_SIFCOMP_ACTUATOR_TYPE_CONTACTOR = "DLG_SIFCOMP_ACTUATOR_TYPE_CONTACTOR";
  public static final String DLG_SIFCOMP_ACTUATOR_TYPE_CIRCUIT_BREAKER = "DLG_SIFCOMP_ACTUATOR_TYPE_CIRCUIT_BREAKER";
  public static final String DLG_SIFCOMP_ACTUATOR_TYPE_HARDWIRED_MOTOR_CONTROL_LOGIC = "DLG_SIFCOMP_ACTUATOR_TYPE_HARDWIRED_MOTOR_CONTROL_LOGIC";
  public static final String DLG_SIFCOMP_ACTUATOR_TYPE_DIGITAL_MOTOR_CONTROL_LOGIC = "DLG_SIFCOMP_ACTUATOR_TYPE_DIGITAL_MOTOR_CONTROL_LOGIC";
  public static final String DLG_SIFCOMP_ACTUATOR_TYPE_SAFETY_RELAY = "DLG_SIFCOMP_ACTUATOR_TYPE_SAFETY_RELAY";
  public static final String DLG_SIFCOMP_ACTUATOR_TYPE_PNEUMATIC_HYDRAULIC_SUPPLY = "DLG_SIFCOMP_ACTUATOR_TYPE_PNEUMATIC_HYDRAULIC_SUPPLY";
  public static final String DLG_SIFCOMP_ACTUATOR_TYPE_ENERGIZE_TO_TRIP_LINK = "DLG_SIFCOMP_ACTUATOR_TYPE_ENERGIZE_TO_TRIP_LINK";
  public static final String DLG_SIFCOMP_ACTUATOR_TYPE_OUTPUT_CARD = "DLG_SIFCOMP_ACTUATOR_TYPE_OUTPUT_CARD";


  /**
   * Solver types follow the same pattern on a smaller scale: TYPE1 to TYPE3, then three named
   * types.
   */
  public static final String DLG_SIFCOMP_SOLVER_TYPE_TYPE1  = "DLG_SIFCOMP_SOLVER_TYPE_TYPE1";
  public static final String DLG_SIFCOMP_SOLVER_TYPE_TYPE2  = "DLG_SIFCOMP_SOLVER_TYPE_TYPE2";
  public static final String DLG_SIFCOMP_SOLVER_TYPE_TYPE3  = "DLG_SIFCOMP_SOLVER_TYPE_TYPE3";
  public static final String DLG_SIFCOMP_SOLVER_TYPE_SOLID_STATE = "DLG_SIFCOMP_SOLVER_TYPE_SOLID_STATE";
  public static final String DLG_SIFCOMP_SOLVER_TYPE_DCS = "DLG_SIFCOMP_SOLVER_TYPE_DCS";
  public static final String DLG_SIFCOMP_SOLVER_TYPE_PLC = "DLG_SIFCOMP_SOLVER_TYPE_PLC";

  /**
   * These two COMP_TYPE keys carry no sensor, actuator or solver prefix, so they are not part of
   * any of the type sequences above.
   */
  public static final String DLG_SIFCOMP_COMP_TYPE_MISCELLANEOUS_CONVERTER = "DLG_SIFCOMP_COMP_TYPE_MISCELLANEOUS_CONVERTER";
  public static final String DLG_SIFCOMP_COMP_TYPE_SURGE_PROTECTOR = "DLG_SIFCOMP_COMP_TYPE_SURGE_PROTECTOR";

  /**
   * The SPEC_LAW_LABEL key stands apart from the solver type list, though it shares the solver
   * prefix.
   */
  public static final String DLG_SIFCOMP_SOLVER_SPEC_LAW_LABEL = "DLG_SIFCOMP_SOLVER_SPEC_LAW_LABEL";

  /**
   * The MODEL keys cover the tooltip, saving as default (with a NOTPOSSIBLE variant), and three
   * USE_ choices, of which only USE_BAD_MODEL carries the _MF suffix.
   */
  public static final String DLG_SIFCOMP_MODEL_TOOLTIP = "DLG_SIFCOMP_MODEL_TOOLTIP";
  public static final String DLG_SIFCOMP_MODEL_SAVE_AS_DEFAULT = "DLG_SIFCOMP_MODEL_SAVE_AS_DEFAULT";
  public static final String DLG_SIFCOMP_MODEL_SAVE_AS_DEFAULT_NOTPOSSIBLE = "DLG_SIFCOMP_MODEL_SAVE_AS_DEFAULT_NOTPOSSIBLE";
  public static final String DLG_SIFCOMP_MODEL_USE_NO_MODEL = "DLG_SIFCOMP_MODEL_USE_NO_MODEL";
  public static final String DLG_SIFCOMP_MODEL_USE_BAD_MODEL_MF = "DLG_SIFCOMP_MODEL_USE_BAD_MODEL_MF";
  public static final String DLG_SIFCOMP_MODEL_USE_MODEL = "DLG_SIFCOMP_MODEL_USE_MODEL";

  public static final String DLG_SIFCOMP_MODEL_SAVE_SPECIF_MODEL = "DLG_SIFCOMP_MODEL_SAVE_SPECIF_MODEL";

  /**
   * Creating and deleting a lock to a file have one key each; the BDD block below has the same
   * create and delete pair under its own prefix, so the two sets change independently.
   */
  public static final String DLG_SIFCOMP_MODEL_CREATE_LOCK_TO_FILE = "DLG_SIFCOMP_MODEL_CREATE_LOCK_TO_FILE";
  public static final String DLG_SIFCOMP_MODEL_DELETE_LOCK_TO_FILE = "DLG_SIFCOMP_MODEL_DELETE_LOCK_TO_FILE";

  /**
   * The XML and EXCEL menu keys are a parallel pair under the MODEL prefix.
   */
  public static final String DLG_SIFCOMP_MODEL_XML_MENU = "DLG_SIFCOMP_MODEL_XML_MENU";
  public static final String DLG_SIFCOMP_MODEL_EXCEL_MENU = "DLG_SIFCOMP_MODEL_EXCEL_MENU";

  /**
   * The BDD keys mirror part of the MODEL set: a tooltip, a USE_MODEL label and lock create and
   * delete.
   */
  public static final String DLG_SIFCOMP_BDD_TOOLTIP = "DLG_SIFCOMP_BDD_TOOLTIP";
  public static final String DLG_SIFCOMP_BDD_USE_MODEL = "DLG_SIFCOMP_BDD_USE_MODEL";
  public static final String DLG_SIFCOMP_BDD_CREATE_LOCK = "DLG_SIFCOMP_BDD_CREATE_LOCK";
  public static final String DLG_SIFCOMP_BDD_DELETE_LOCK = "DLG_SIFCOMP_BDD_DELETE_LOCK";

  public static final String DLG_SIF_TEST                       = "DLG_SIF_TEST";

  /**
   * LAW and LAW_SOLVER each have their own tooltip key, so the general law label and the solver
   * law label can differ.
   */
  public static final String DLG_SIF_CONFIGURATION              = "DLG_SIF_CONFIGURATION";
  public static final String DLG_SIF_LAW                        = "DLG_SIF_LAW";
  public static final String DLG_SIF_LAW_TOOLTIP                = "DLG_SIF_LAW_TOOLTIP";
  public static final String DLG_SIF_LAW_SOLVER                 = "DLG_SIF_LAW_SOLVER";
  public static final String DLG_SIF_LAW_SOLVER_TOOLTIP         = "DLG_SIF_LAW_SOLVER_TOOLTIP";

  /**
   * In the instrument parameter block, LAMBDA, the four LAMBDA_ variants, DFF, DC_D, DC_S and
   * DC_ALARMED_ONLY each come with a _TOOLTIP key formed by appending that suffix.
   */
  public static final String DLG_SIF_INSTRUMENT_PARAMS    = "DLG_SIF_INSTRUMENT_PARAMS";
  public static final String DLG_SIF_LAMBDA               = "DLG_SIF_LAMBDA";
  public static final String DLG_SIF_LAMBDA_TOOLTIP       = "DLG_SIF_LAMBDA_TOOLTIP";
  public static final String DLG_SIF_LAMBDA_DU            = "DLG_SIF_LAMBDA_DU";
  public static final String DLG_SIF_LAMBDA_DU_TOOLTIP    = "DLG_SIF_LAMBDA_DU_TOOLTIP";
  public static final String DLG_SIF_LAMBDA_DD            = "DLG_SIF_LAMBDA_DD";
  public static final String DLG_SIF_LAMBDA_DD_TOOLTIP    = "DLG_SIF_LAMBDA_DD_TOOLTIP";
  public static final String DLG_SIF_LAMBDA_SU            = "DLG_SIF_LAMBDA_SU";
  public static final String DLG_SIF_LAMBDA_SU_TOOLTIP    = "DLG_SIF_LAMBDA_SU_TOOLTIP";
  public static final String DLG_SIF_LAMBDA_SD            = "DLG_SIF_LAMBDA_SD";
  public static final String DLG_SIF_LAMBDA_SD_TOOLTIP    = "DLG_SIF_LAMBDA_SD_TOOLTIP";
  public static final String DLG_SIF_DFF                  = "DLG_SIF_DFF";
  public static final String DLG_SIF_DFF_TOOLTIP          = "DLG_SIF_DFF_TOOLTIP";
  public static final String DLG_SIF_DC_D                 = "DLG_SIF_DC_D";
  public static final String DLG_SIF_DC_D_TOOLTIP         = "DLG_SIF_DC_D_TOOLTIP";
  public static final String DLG_SIF_DC_S                 = "DLG_SIF_DC_S";
  public static final String DLG_SIF_DC_S_TOOLTIP         = "DLG_SIF_DC_S_TOOLTIP";
  public static final String DLG_SIF_DC_ALARMED_ONLY      = "DLG_SIF_DC_ALARMED_ONLY";
  public static final String DLG_SIF_DC_ALARMED_ONLY_TOOLTIP = "DLG_SIF_DC_ALARMED_ONLY_TOOLTIP";

  public static final String DLG_SIF_BETA_TOOLTIP         = "DLG_SIF_BETA_TOOLTIP";

  /**
   * The SFF label and tooltip follow the same base plus _TOOLTIP pattern.
   */
  public static final String DLG_SIF_SFF                  = "DLG_SIF_SFF";
  public static final String DLG_SIF_SFF_TOOLTIP          = "DLG_SIF_SFF_TOOLTIP";

  /**
   * MTTR and MTTR2 are two labels with two separate tooltips; the tooltip for MTTR2 is declared
   * after the one for MTTR.
   */
  public static final String DLG_SIF_MTTR                 = "DLG_SIF_MTTR";
  public static final String DLG_SIF_MTTR2                = "DLG_SIF_MTTR2";
  public static final String DLG_SIF_MTTR_TOOLTIP         = "DLG_SIF_MTTR_TOOLTIP";
  public static final String DLG_SIF_MTTR2_TOOLTIP         = "DLG_SIF_MTTR2_TOOLTIP";

  public static final String DLG_SIF_TEST_PARAMS          = "DLG_SIF_TEST_PARAMS";
  public static final String DLG_SIF_KHI_TOOLTIP          = "DLG_SIF_KHI_TOOLTIP";
  public static final String DLG_SIF_LAMBDASTAR           = "DLG_SIF_LAMBDASTAR";
  public static final String DLG_SIF_LAMBDASTAR_TOOLTIP   = "DLG_SIF_LAMBDASTAR_TOOLTIP";

  /**
   * GAMMA is a plain label plus tooltip pair.
   */
  public static final String DLG_SIF_GAMMA                = "DLG_SIF_GAMMA";
  public static final String DLG_SIF_GAMMA_TOOLTIP        = "DLG_SIF_GAMMA_TOOLTIP";

  /**
   * The NA key is declared between PI and PI_TOOLTIP; it is a separate key, and the tooltip still
   * belongs by name to PI.
   */
  public static final String DLG_SIF_PI                   = "DLG_SIF_PI";
  public static final String DLG_SIF_NA                   = "DLG_SIF_NA";
  public static final String DLG_SIF_PI_TOOLTIP           = "DLG_SIF_PI_TOOLTIP";

  public static final String DLG_SIF_SIGMA                = "DLG_SIF_SIGMA";
  public static final String DLG_SIF_SIGMA_TOOLTIP        = "DLG_SIF_SIGMA_TOOLTIP";

  /**
   * OMEGA and OMEGA_TEST each have their own tooltip, so the two labels are independent.
   */
  public static final String DLG_SIF_OMEGA                = "DLG_SIF_OMEGA";
  public static final String DLG_SIF_OMEGA_TOOLTIP        = "DLG_SIF_OMEGA_TOOLTIP";
  public static final String DLG_SIF_OMEGA_TEST           = "DLG_SIF_OMEGA_TEST";
  public static final String DLG_SIF_OMEGA_TEST_TOOLTIP   = "DLG_SIF_OMEGA_TEST_TOOLTIP";
  /**
   * PERCENT, PROBABILITY and FREQUENCY are three standalone labels with no tooltips.
   */
  public static final String DLG_SIF_PERCENT              = "DLG_SIF_PERCENT";
  public static final String DLG_SIF_PROBABILITY          = "DLG_SIF_PROBABILITY";
  public static final String DLG_SIF_FREQUENCY            = "DLG_SIF_FREQUENCY";

  /**
   * The COVERAGE_TEST and LIFETIME_COMP keys each come as a label plus tooltip pair.
   */
  public static final String DLG_SIF_COVERAGE_TEST        = "DLG_SIF_COVERAGE_TEST";
  public static final String DLG_SIF_COVERAGE_TEST_TOOLTIP = "DLG_SIF_COVERAGE_TEST_TOOLTIP";

  public static final String DLG_SIF_LIFETIME_COMP        = "DLG_SIF_LIFETIME_COMP";
  public static final String DLG_SIF_LIFETIME_COMP_TOOLTIP = "DLG_SIF_LIFETIME_COMP_TOOLTIP";

  /**
   * The HFT pair here is separate from the DLG_REPORT_HFT pair further down, so the dialog and
   * report labels can differ.
   */
  public static final String DLG_SIF_HFT                  = "DLG_SIF_HFT";
  public static final String DLG_SIF_HFT_TOOLTIP          = "DLG_SIF_HFT_TOOLTIP";

  public static final String DLG_SIF_EQUAL_TO_LAMBDA          = "DLG_SIF_EQUAL_TO_LAMBDA";

  /**
   * Four labels, PFD and PFH each in SAFE and DANGEROUS form, share two tooltips: one for both PFD
   * keys and one for both PFH keys.
   */
  public static final String DLG_SIF_PFD_SAFE             = "DLG_SIF_PFD_SAFE";
  public static final String DLG_SIF_PFH_SAFE             = "DLG_SIF_PFH_SAFE";
  public static final String DLG_SIF_PFD_DANGEROUS        = "DLG_SIF_PFD_DANGEROUS";
  public static final String DLG_SIF_PFH_DANGEROUS        = "DLG_SIF_PFH_DANGEROUS";
  public static final String DLG_SIF_PFD_TOOLTIP          = "DLG_SIF_PFD_TOOLTIP";
  public static final String DLG_SIF_PFH_TOOLTIP          = "DLG_SIF_PFH_TOOLTIP";

  /**
   * In the partial stroking group, the base key, the EFF_ key and the NB_TESTS_ key each have a
   * tooltip, while the X_ and PI_ entries exist only as tooltip keys.
   */
  public static final String DLG_SIF_PARTIAL_STROKING            = "DLG_SIF_PARTIAL_STROKING";
  public static final String DLG_SIF_PARTIAL_STROKING_TOOLTIP    = "DLG_SIF_PARTIAL_STROKING_TOOLTIP";
  public static final String DLG_SIF_EFF_PARTIAL_STROKING      = "DLG_SIF_EFF_PARTIAL_STROKING";
  public static final String DLG_SIF_EFF_PARTIAL_STROKING_TOOLTIP = "DLG_SIF_EFF_PARTIAL_STROKING_TOOLTIP";
  public static final String DLG_SIF_NB_TESTS_PARTIAL_STROKING       = "DLG_SIF_NB_TESTS_PARTIAL_STROKING";
  public static final String DLG_SIF_NB_TESTS_PARTIAL_STROKING_TOOLTIP = "DLG_SIF_NB_TESTS_PARTIAL_STROKING_TOOLTIP";
  public static final String DLG_SIF_X_PARTIAL_STROKING_TOOLTIP      = "DLG_SIF_X_PARTIAL_STROKING_TOOLTIP";
  public static final String DLG_SIF_PI_PARTIAL_STROKING_TOOLTIP     = "DLG_SIF_PI_PARTIAL_STROKING_TOOLTIP";

  /**
   * FACTORISED and DEVELOPPED are a pair of labels spelled as written; the keys must be used
   * exactly in that form.
   */
  public static final String DLG_SIF_FACTORISED                  = "DLG_SIF_FACTORISED";
  public static final String DLG_SIF_DEVELOPPED                  = "DLG_SIF_DEVELOPPED";

  public static final String DLG_SIF_ATTACH_FILES_TOOLTIP        = "DLG_SIF_ATTACH_FILES_TOOLTIP";

  /**
   * The law keys run LAW_0 to LAW_4 starting at zero, unlike the sensor and actuator types that
   * start at one; LAW_5_SPEC breaks the plain numbering and is the only one with a tooltip.
   */
  public static final String DLG_SIF_LAW_0         = "DLG_SIF_LAW_0";
  public static final String DLG_SIF_LAW_1         = "DLG_SIF_LAW_1";
  public static final String DLG_SIF_LAW_2         = "DLG_SIF_LAW_2";
  public static final String DLG_SIF_LAW_3         = "DLG_SIF_LAW_3";
  public static final String DLG_SIF_LAW_4         = "DLG_SIF_LAW_4";
  public static final String DLG_SIF_LAW_5_SPEC    = "DLG_SIF_LAW_5_SPEC";
  public static final String DLG_SIF_LAW_5_SPEC_TOOLTIP = "DLG_SIF_LAW_5_SPEC_TOOLTIP";

  /**
   * These keys cover whether a component is available and the two outcomes of an identical-to
   * choice, plus a REPAIR_PSR label with its tooltip.
   */
  public static final String DLG_SIF_COMPONENT_AVAILABLE       = "DLG_SIF_COMPONENT_AVAILABLE";
  public static final String DLG_SIF_ALREADY_IDENTICAL_TO      = "DLG_SIF_ALREADY_IDENTICAL_TO";
  public static final String DLG_SIF_NO_IDENTICAL_TO_AVAILABLE = "DLG_SIF_NO_IDENTICAL_TO_AVAILABLE";
  public static final String DLG_SIF_REPAIR_PSR = "DLG_SIF_REPAIR_PSR";
  public static final String DLG_SIF_REPAIR_PSR_TOOLTIP = "DLG_SIF_REPAIR_PSR_TOOLTIP";

  public static final String DLG_SIF_IDENTICAL_TO_REF_ERROR_MF    = "DLG_SIF_IDENTICAL_TO_REF_ERROR_MF";

  /**
   * The identification and description title keys are separate from the DLG_SIF_IDENTIFICATION and
   * DLG_SIF_DESCRIPTION keys declared earlier.
   */
  public static final String DLG_SIF_IDENTIFICATION_TITLE = "DLG_SIF_IDENTIFICATION_TITLE";
  public static final String DLG_SIF_DESCRIPTION_TITLE = "DLG_SIF_DESCRIPTION_TITLE";

  public static final String DLG_REPORT_SIF_RESULT = "DLG_REPORT_SIF_RESULT";
  public static final String DLG_REPORT_CONTRIBUTION_TITLE = "DLG_REPORT_CONTRIBUTION_TITLE";

  public static final String DLG_SIF_SPURIOUS = "DLG_SIF_SPURIOUS";

  /**
   * The eleven fields from NUMBER to ACQUIRED_PST each have a _TOOLTIP key in the tooltip block
   * below, declared in the same order.
   */
  public static final String DLG_SIF_NUMBER    = "DLG_SIF_NUMBER";
  public static final String DLG_SIF_REV       = "DLG_SIF_REV";
  public static final String DLG_SIF_DATE      = "DLG_SIF_DATE";
  public static final String DLG_SIF_AUTH      = "DLG_SIF_AUTH";
  public static final String DLG_SIF_CHECKER   = "DLG_SIF_CHECKER";
  public static final String DLG_SIF_VALIDATOR = "DLG_SIF_VALIDATOR";
  public static final String DLG_SIF_LOC       = "DLG_SIF_LOC";
  public static final String DLG_SIF_UNIT      = "DLG_SIF_UNIT";
  public static final String DLG_SIF_FUNC      = "DLG_SIF_FUNC";
  public static final String DLG_SIF_REQUIRED_PST = "DLG_SIF_REQUIRED_PST";
  public static final String DLG_SIF_ACQUIRED_PST = "DLG_SIF_ACQUIRED_PST";

  /**
   * SENSORS, SOLVER, ACTU, PID, SOURCE and CMT have tooltip keys below; SOURCE_ with its trailing
   * underscore and CMT_FOR_RESULT do not, and SOURCE_ is a different key from SOURCE despite
   * differing only by that underscore.
   */
  public static final String DLG_SIF_SENSORS      = "DLG_SIF_SENSORS";
  public static final String DLG_SIF_SOLVER       = "DLG_SIF_SOLVER";
  public static final String DLG_SIF_ACTU         = "DLG_SIF_ACTU";
  public static final String DLG_SIF_PID          = "DLG_SIF_PID";
  public static final String DLG_SIF_SOURCE       = "DLG_SIF_SOURCE";
  public static final String DLG_SIF_SOURCE_      = "DLG_SIF_SOURCE_";
  public static final String DLG_SIF_CMT          = "DLG_SIF_CMT";
  public static final String DLG_SIF_CMT_FOR_RESULT = "DLG_SIF_CMT_FOR_RESULT";

  /**
   * Of the keys here, EXPVALUE and EXPVALUE_RRF have tooltip partners below, while
   * EXPVALUE_RRF_ERROR and the other labels do not.
   */
  public static final String DLG_SIF_ACTION       = "DLG_SIF_ACTION";
  public static final String DLG_SIF_SIL          = "DLG_SIF_SIL";
  public static final String DLG_SIF_FOR_SIF      = "DLG_SIF_FOR_SIF";
  public static final String DLG_SIF_EXPVALUE     = "DLG_SIF_EXPVALUE";
  public static final String DLG_SIF_EXPVALUE_RRF = "DLG_SIF_EXPVALUE_RRF";
  public static final String DLG_SIF_EXPVALUE_RRF_ERROR = "DLG_SIF_EXPVALUE_RRF_ERROR";

  /**
   * SIL_SENSORS and SIL_ACTUATORS have tooltip keys below; MAX_SIL_ARCHI_MF does not.
   */
  public static final String DLG_SIF_MAX_SIL_ARCHI_MF = "DLG_SIF_MAX_SIL_ARCHI_MF";
  public static final String DLG_SIF_SIL_SENSORS  = "DLG_SIF_SIL_SENSORS";
  public static final String DLG_SIF_SIL_ACTUATORS  = "DLG_SIF_SIL_ACTUATORS";

  /**
   * ACHIEVEDVALUE and CONCLUSION have tooltips below; the COMPUTED_VALUE keys and the results
   * titles do not.
   */
  public static final String DLG_SIF_RESULTS      = "DLG_SIF_RESULTS";
  public static final String DLG_SIF_RESULTS_SYNTHESIS = "DLG_SIF_RESULTS_SYNTHESIS";
  public static final String DLG_SIF_COMPUTED_VALUE_TITLE   = "DLG_SIF_COMPUTED_VALUE_TITLE";
  public static final String DLG_SIF_COMPUTED_VALUE_SIL     = "DLG_SIF_COMPUTED_VALUE_SIL";
  public static final String DLG_SIF_COMPUTED_VALUE_RRF_MF  = "DLG_SIF_COMPUTED_VALUE_RRF_MF";
  public static final String DLG_SIF_ACHIEVEDVALUE          = "DLG_SIF_ACHIEVEDVALUE";
  public static final String DLG_SIF_CONCLUSION   = "DLG_SIF_CONCLUSION";

  /**
   * The conclusion keys hold an OK and a KO outcome, three SIL4-specific messages and a set of
   * LIMITED_BY reasons that distinguish sensors, actuators, solver, and PFD or PFH of SIS versus
   * SYS, with one RRF reason for the SIS.
   */
  public static final String DLG_SIF_CONCLUSION_OK   = "DLG_SIF_CONCLUSION_OK";
  public static final String DLG_SIF_CONCLUSION_KO   = "DLG_SIF_CONCLUSION_KO";
  public static final String DLG_SIF_SIL4_NOT_REACHABLE_OLD_STANDARD         = "DLG_SIF_SIL4_NOT_REACHABLE_OLD_STANDARD";
  public static final String DLG_SIF_SIL4_OLD_STANDARD_CHANGED               = "DLG_SIF_SIL4_OLD_STANDARD_CHANGED";
  public static final String DLG_SIF_SIL4_NOT_REACHABLE                      = "DLG_SIF_SIL4_NOT_REACHABLE";
  public static final String DLG_SIF_SIL_NOT_REACHABLE                       = "DLG_SIF_SIL_NOT_REACHABLE";
  public static final String DLG_SIF_SIL_LIMITED_BY_SENSORS                  = "DLG_SIF_SIL_LIMITED_BY_SENSORS";
  /**
   * The key text spells ACTUACTORS exactly as the field name does; the constant must be used
   * rather than a retyped spelling.
   */
  public static final String DLG_SIF_SIL_LIMITED_BY_ACTUACTORS               = "DLG_SIF_SIL_LIMITED_BY_ACTUACTORS";
  public static final String DLG_SIF_SIL_LIMITED_BY_SOLVER                   = "DLG_SIF_SIL_LIMITED_BY_SOLVER";
  public static final String DLG_SIF_SIL_LIMITED_BY_PFD_OF_SIS               = "DLG_SIF_SIL_LIMITED_BY_PFD_OF_SIS";
  public static final String DLG_SIF_SIL_LIMITED_BY_PFH_OF_SIS               = "DLG_SIF_SIL_LIMITED_BY_PFH_OF_SIS";
  public static final String DLG_SIF_RRF_LIMITED_BY_PFD_OF_SIS               = "DLG_SIF_RRF_LIMITED_BY_PFD_OF_SIS";
  public static final String DLG_SIF_SIL_LIMITED_BY_PFD_OF_SYS               = "DLG_SIF_SIL_LIMITED_BY_PFD_OF_SYS";
  public static final String DLG_SIF_SIL_LIMITED_BY_PFH_OF_SYS               = "DLG_SIF_SIL_LIMITED_BY_PFH_OF_SYS";

  public static final String DLG_SIF_CONTINUE     = "DLG_SIF_CONTINUE";
  public static final String DLG_SIF_REMARK       = "DLG_SIF_REMARK";
  public static final String DLG_SIF_IMAGE       = "DLG_SIF_IMAGE";

  /**
   * The report HFT label and tooltip are separate from DLG_SIF_HFT above, so the two can show
   * different text.
   */
  public static final String DLG_REPORT_HFT       = "DLG_REPORT_HFT";
  public static final String DLG_REPORT_HFT_TOOLTIP = "DLG_REPORT_HFT_TOOLTIP";

  /**
   * The request mode label and tooltip are followed by three mode keys, one PFD variant and two
   * PFH variants, each a separate key.
   */
  public static final String DLG_SIF_REQUEST_MODE = "DLG_SIF_REQUEST_MODE";
  public static final String DLG_SIF_REQUEST_MODE_TOOLTIP = "DLG_SIF_REQUEST_MODE_TOOLTIP";
  public static final String DLG_SIF_REQUEST_MODE_PFD_LOW = "DLG_SIF_REQUEST_MODE_PFD_LOW";
  public static final String DLG_SIF_REQUEST_MODE_PFH_HIGH = "DLG_SIF_REQUEST_MODE_PFH_HIGH";
  public static final String DLG_SIF_REQUEST_MODE_PFH_CONT = "DLG_SIF_REQUEST_MODE_PFH_CONT";

  /**
   * The expected PFH value, PFH not reached and PST not respected keys sit apart from the
   * conclusion reasons above.
   */
  public static final String DLG_SIF_EXPVALUE_PFH = "DLG_SIF_EXPVALUE_PFH";
  public static final String DLG_SIF_PFH_NOT_REACHED = "DLG_SIF_PFH_NOT_REACHED";
  public static final String DLG_SIF_PST_NOT_RESPECTED = "DLG_SIF_PST_NOT_RESPECTED";

  /**
   * This tooltip block matches the identification fields above one for one and in the same order,
   * each key formed by appending _TOOLTIP.
   */
  public static final String DLG_SIF_NUMBER_TOOLTIP    = "DLG_SIF_NUMBER_TOOLTIP";
  public static final String DLG_SIF_REV_TOOLTIP       = "DLG_SIF_REV_TOOLTIP";
  public static final String DLG_SIF_DATE_TOOLTIP      = "DLG_SIF_DATE_TOOLTIP";
  public static final String DLG_SIF_AUTH_TOOLTIP      = "DLG_SIF_AUTH_TOOLTIP";
  public static final String DLG_SIF_CHECKER_TOOLTIP   = "DLG_SIF_CHECKER_TOOLTIP";
  public static final String DLG_SIF_VALIDATOR_TOOLTIP = "DLG_SIF_VALIDATOR_TOOLTIP";
  public static final String DLG_SIF_LOC_TOOLTIP       = "DLG_SIF_LOC_TOOLTIP";
  public static final String DLG_SIF_UNIT_TOOLTIP      = "DLG_SIF_UNIT_TOOLTIP";
  public static final String DLG_SIF_FUNC_TOOLTIP      = "DLG_SIF_FUNC_TOOLTIP";
  public static final String DLG_SIF_REQUIRED_PST_TOOLTIP = "DLG_SIF_REQUIRED_PST_TOOLTIP";
  public static final String DLG_SIF_ACQUIRED_PST_TOOLTIP = "DLG_SIF_ACQUIRED_PST_TOOLTIP";

  /**
   * These tooltips match the SENSORS to CMT labels above one for one.
   */
  public static final String DLG_SIF_SENSORS_TOOLTIP   = "DLG_SIF_SENSORS_TOOLTIP";
  public static final String DLG_SIF_SOLVER_TOOLTIP    = "DLG_SIF_SOLVER_TOOLTIP";
  public static final String DLG_SIF_ACTU_TOOLTIP      = "DLG_SIF_ACTU_TOOLTIP";
  public static final String DLG_SIF_PID_TOOLTIP       = "DLG_SIF_PID_TOOLTIP";
  public static final String DLG_SIF_SOURCE_TOOLTIP    = "DLG_SIF_SOURCE_TOOLTIP";
  public static final String DLG_SIF_CMT_TOOLTIP       = "DLG_SIF_CMT_TOOLTIP";

  /**
   * These tooltips cover the expected values, SIL limits, achieved value and conclusion labels
   * declared above.
   */
  public static final String DLG_SIF_EXPVALUE_TOOLTIP         = "DLG_SIF_EXPVALUE_TOOLTIP";
  public static final String DLG_SIF_EXPVALUE_RRF_TOOLTIP     = "DLG_SIF_EXPVALUE_RRF_TOOLTIP";
  public static final String DLG_SIF_SIL_SENSORS_TOOLTIP      = "DLG_SIF_SIL_SENSORS_TOOLTIP";
  public static final String DLG_SIF_SIL_ACTUATORS_TOOLTIP    = "DLG_SIF_SIL_ACTUATORS_TOOLTIP";
  public static final String DLG_SIF_ACHIEVEDVALUE_TOOLTIP    = "DLG_SIF_ACHIEVEDVALUE_TOOLTIP";
  public static final String DLG_SIF_CONCLUSION_TOOLTIP       = "DLG_SIF_CONCLUSION_TOOLTIP";

  /**
   * The DLG_MSG_ keys here are standalone message keys; only PARAM_WRONG_UNIT carries the _MF
   * suffix.
   */
  public static final String DLG_MSG_VALUE_NOT_POSITIVE_INTEGER = "DLG_MSG_VALUE_NOT_POSITIVE_INTEGER";
  public static final String DLG_MSG_PARAM_WRONG_UNIT_MF  = "DLG_MSG_PARAM_WRONG_UNIT_MF";
  public static final String DLG_MSG_INVALIDATE_SIFS      = "DLG_MSG_INVALIDATE_SIFS";
  public static final String DLG_MSG_DEPENDS_SIFS         = "DLG_MSG_DEPENDS_SIFS";

  /**
   * The simplify option has a title key and a DESCR key, using DESCR rather than the DESC suffix
   * seen elsewhere; the two suffixes are different text.
   */
  public static final String DLG_OPTION_SIMPLIFY_TITLE    = "DLG_OPTION_SIMPLIFY_TITLE";
  public static final String DLG_OPTION_SIMPLIFY_DESCR    = "DLG_OPTION_SIMPLIFY_DESCR";

  /**
   * The VERIFY_ keys each stand alone with no tooltip; several carry the _MF suffix, and
   * DLG_MSG_BOOL_REF_SONS_DELETED is declared among them despite its different prefix.
   */
  public static final String VERIFY_SONS_LIST_NOT_NULL    = "VERIFY_SONS_LIST_NOT_NULL";
  public static final String VERIFY_MIXED_LAW_TESTED_NOTTESTED_NO_DCC = "VERIFY_MIXED_LAW_TESTED_NOTTESTED_NO_DCC";
  public static final String VERIFY_PARTIAL_NEED_TEST     = "VERIFY_PARTIAL_NEED_TEST";
  public static final String VERIFY_COMPONENTS_ALREADY_IN_CHANEL = "VERIFY_COMPONENTS_ALREADY_IN_CHANEL";
  public static final String VERIFY_COMPONENTS_SAME_CHANNEL_MF = "VERIFY_COMPONENTS_SAME_CHANNEL_MF";
  public static final String VERIFY_COMPONENTS_REF_NOT_WITHREF = "VERIFY_COMPONENTS_REF_NOT_WITHREF";
  public static final String VERIFY_IMPOSSIBLE_REF_FOR_WITHSON_MF = "VERIFY_IMPOSSIBLE_REF_FOR_WITHSON_MF";
  public static final String VERIFY_EMPTY_SYS             = "VERIFY_EMPTY_SYS";
  public static final String VERIFY_LOCKED_MODEL_ERROR_MF    = "VERIFY_LOCKED_MODEL_ERROR_MF";
  public static final String VERIFY_LOCKED_MODEL_MODIFIED_MF = "VERIFY_LOCKED_MODEL_MODIFIED_MF";
  public static final String DLG_MSG_BOOL_REF_SONS_DELETED   = "DLG_MSG_BOOL_REF_SONS_DELETED";
  /**
   * Java identifiers cannot contain dots, so section numbers in these names are written with
   * underscores, and because each value repeats its field name, the key text carries the same
   * underscores.
   */
  public static final String VERIFY_IEC_61508_7_4_4_3_4_DC_MIN_60 = "VERIFY_IEC_61508_7_4_4_3_4_DC_MIN_60";
  public static final String VERIFY_IEC_61508_NON_A_B      = "VERIFY_IEC_61508_NON_A_B";
  public static final String VERIFY_IEC_61508_1H_MANUAL    = "VERIFY_IEC_61508_1H_MANUAL";
  public static final String VERIFY_PARALLEL_WITHOUT_BETA_MF = "VERIFY_PARALLEL_WITHOUT_BETA_MF";
  public static final String VERIFY_SERIAL_WITH_BETA_MF    = "VERIFY_SERIAL_WITH_BETA_MF";
  public static final String VERIFY_BDD_READ_INVALID_COLUMN = "VERIFY_BDD_READ_INVALID_COLUMN";
  public static final String VERIFY_DC_ALARMED_CONF_M     = "VERIFY_DC_ALARMED_CONF_M";
  public static final String VERIFY_BDD_READ_INVALID_ROW  = "VERIFY_BDD_READ_INVALID_ROW";
  public static final String VERIFY_EXISTING_COMP_NOT_CONF_M = "VERIFY_EXISTING_COMP_NOT_CONF_M";
  public static final String VERIFY_CHANEL_A_SENSORS_WITH_DETECTED_FAILURE = "VERIFY_CHANEL_A_SENSORS_WITH_DETECTED_FAILURE";
  public static final String VERIFY_CHANEL_S_SENSORS_WITH_BETA_DD = "VERIFY_CHANEL_S_SENSORS_WITH_BETA_DD";
  public static final String VERIFY_CCF_SHOCKMODEL_ONLY_ON_ONE_TYPE = "VERIFY_CCF_SHOCKMODEL_ONLY_ON_ONE_TYPE";
  public static final String VERIFY_CCF_SHOCKMODEL_WITH_SUM = "VERIFY_CCF_SHOCKMODEL_WITH_SUM";

  /**
   * The two LIFETIME keys close the VERIFY_ group.
   */
  public static final String VERIFY_LIFETIME_MULTIPLE_TAU = "VERIFY_LIFETIME_MULTIPLE_TAU";
  public static final String VERIFY_LIFETIME_PTC_NOT_PERFECT = "VERIFY_LIFETIME_PTC_NOT_PERFECT";


  /**
   * The MENU_ keys start here; EDIT_AUTO_LAYOUT and NET_MODEL_SIF are standalone menu labels.
   */
  public static final String MENU_EDIT_AUTO_LAYOUT         = "MENU_EDIT_AUTO_LAYOUT";
  public static final String MENU_NET_MODEL_SIF            = "MENU_NET_MODEL_SIF";

  /**
   * The MENU_DATA_AND_COMPUTE_ keys form the largest menu group; only some entries have a _TOOLTIP
   * partner, such as T0T1, SPURIOUS, UNCERTAINTY and SUM_BETA.
   */
  public static final String MENU_DATA_AND_COMPUTE_FAILURE_MODES = "MENU_DATA_AND_COMPUTE_FAILURE_MODES";
  public static final String MENU_DATA_AND_COMPUTE_CCFS         = "MENU_DATA_AND_COMPUTE_CCFS";
  public static final String MENU_DATA_AND_COMPUTE_SIF          = "MENU_DATA_AND_COMPUTE_SIF";
  public static final String MENU_DATA_AND_COMPUTE_DOC          = "MENU_DATA_AND_COMPUTE_DOC";
  public static final String MENU_DATA_AND_COMPUTE_ALL          = "MENU_DATA_AND_COMPUTE_ALL";

  public static final String MENU_DATA_AND_COMPUTE_T0T1         = "MENU_DATA_AND_COMPUTE_T0T1";
  public static final String MENU_DATA_AND_COMPUTE_T0T1_TOOLTIP = "MENU_DATA_AND_COMPUTE_T0T1_TOOLTIP";

  /**
   * TABLE_DATA, COMPONENTS, SENSORS, ACTUATORS, SOLVERS and SIFS_EDIT are plain labels with no
   * tooltips.
   */
  public static final String MENU_DATA_AND_COMPUTE_TABLE_DATA   = "MENU_DATA_AND_COMPUTE_TABLE_DATA";
  public static final String MENU_DATA_AND_COMPUTE_COMPONENTS   = "MENU_DATA_AND_COMPUTE_COMPONENTS";
  public static final String MENU_DATA_AND_COMPUTE_SENSORS      = "MENU_DATA_AND_COMPUTE_SENSORS";
  public static final String MENU_DATA_AND_COMPUTE_ACTUATORS    = "MENU_DATA_AND_COMPUTE_ACTUATORS";
  public static final String MENU_DATA_AND_COMPUTE_SOLVERS      = "MENU_DATA_AND_COMPUTE_SOLVERS";
  public static final String MENU_DATA_AND_COMPUTE_SIFS_EDIT    = "MENU_DATA_AND_COMPUTE_SIFS_EDIT";

  /**
   * Beside the plain STANDARD key, the six STANDARD_ keys here match the six EXPORT_PDF_STANDARD_
   * keys further down suffix for suffix, but the two sets are separate keys and resolve
   * independently.
   */
  public static final String MENU_DATA_AND_COMPUTE_STANDARD    = "MENU_DATA_AND_COMPUTE_STANDARD";
  public static final String MENU_DATA_AND_COMPUTE_STANDARD_IEC_61508    = "MENU_DATA_AND_COMPUTE_STANDARD_IEC_61508";
  public static final String MENU_DATA_AND_COMPUTE_STANDARD_IEC_61508_2H = "MENU_DATA_AND_COMPUTE_STANDARD_IEC_61508_2H";
  public static final String MENU_DATA_AND_COMPUTE_STANDARD_IEC_61508_2H_7_4_4_3_2 = "MENU_DATA_AND_COMPUTE_STANDARD_IEC_61508_2H_7_4_4_3_2";
  public static final String MENU_DATA_AND_COMPUTE_STANDARD_IEC_61511    = "MENU_DATA_AND_COMPUTE_STANDARD_IEC_61511";
  public static final String MENU_DATA_AND_COMPUTE_STANDARD_IEC_61511_2016 = "MENU_DATA_AND_COMPUTE_STANDARD_IEC_61511_2016";
  public static final String MENU_DATA_AND_COMPUTE_STANDARD_IEC_61511_2016_11_4_6 = "MENU_DATA_AND_COMPUTE_STANDARD_IEC_61511_2016_11_4_6";

  /**
   * SPURIOUS and UNCERTAINTY each come with a tooltip key.
   */
  public static final String MENU_DATA_AND_COMPUTE_SPURIOUS       = "MENU_DATA_AND_COMPUTE_SPURIOUS";
  public static final String MENU_DATA_AND_COMPUTE_SPURIOUS_TOOLTIP = "MENU_DATA_AND_COMPUTE_SPURIOUS_TOOLTIP";

  public static final String MENU_DATA_AND_COMPUTE_UNCERTAINTY    = "MENU_DATA_AND_COMPUTE_UNCERTAINTY";
  public static final String MENU_DATA_AND_COMPUTE_UNCERTAINTY_TOOLTIP = "MENU_DATA_AND_COMPUTE_UNCERTAINTY_TOOLTIP";

/**
 * SUM_BETA has a tooltip; MOCA_SDF, ACCEPTABILITY and MATRIX are plain labels.
 */
public static final String MENU_DATA_AND_COMPUTE_SUM_BETA     = "MENU_DATA_AND_COMPUTE_SUM_BETA";
  public static final String MENU_DATA_AND_COMPUTE_SUM_BETA_TOOLTIP = "MENU_DATA_AND_COMPUTE_SUM_BETA_TOOLTIP";
  public static final String MENU_DATA_AND_COMPUTE_MOCA_SDF = "MENU_DATA_AND_COMPUTE_MOCA_SDF";
  public static final String MENU_DATA_AND_COMPUTE_ACCEPTABILITY = "MENU_DATA_AND_COMPUTE_ACCEPTABILITY";
  public static final String MENU_DATA_AND_COMPUTE_MATRIX       = "MENU_DATA_AND_COMPUTE_MATRIX";

  /**
   * The XLSX export has a base key and two variants, REPORT and FULL.
   */
  public static final String MENU_FILE_EXPORT_XLSX       = "MENU_FILE_EXPORT_XLSX";
  public static final String MENU_FILE_EXPORT_XLSX_REPORT= "MENU_FILE_EXPORT_XLSX_REPORT";
  public static final String MENU_FILE_EXPORT_XLSX_FULL  = "MENU_FILE_EXPORT_XLSX_FULL";

  /**
   * GENERATE_REPORT_FROM_FILE and CHECKSUM each come with a tooltip key.
   */
  public static final String MENU_FILE_GENERATE_REPORT_FROM_FILE = "MENU_FILE_GENERATE_REPORT_FROM_FILE";
  public static final String MENU_FILE_GENERATE_REPORT_FROM_FILE_TOOLTIP = "MENU_FILE_GENERATE_REPORT_FROM_FILE_TOOLTIP";
  public static final String MENU_FILE_CHECKSUM = "MENU_FILE_CHECKSUM";
  public static final String MENU_FILE_CHECKSUM_TOOLTIP = "MENU_FILE_CHECKSUM_TOOLTIP";

  /**
   * The SHOW_ menus come as trios: a label, a tooltip and an ERR key, for EXISTING_ARCH,
   * SPECIFIC_ARCH and BETA_DD alike.
   */
  public static final String MENU_SHOW_EXISTING_ARCH     = "MENU_SHOW_EXISTING_ARCH";
  public static final String MENU_SHOW_EXISTING_ARCH_TOOLTIP = "MENU_SHOW_EXISTING_ARCH_TOOLTIP";
  public static final String MENU_SHOW_EXISTING_ARCH_ERR = "MENU_SHOW_EXISTING_ARCH_ERR";

  public static final String MENU_SHOW_SPECIFIC_ARCH     = "MENU_SHOW_SPECIFIC_ARCH";
  public static final String MENU_SHOW_SPECIFIC_ARCH_TOOLTIP = "MENU_SHOW_SPECIFIC_ARCH_TOOLTIP";
  public static final String MENU_SHOW_SPECIFIC_ARCH_ERR = "MENU_SHOW_SPECIFIC_ARCH_ERR";

  public static final String MENU_SHOW_BETA_DD     = "MENU_SHOW_BETA_DD";
  public static final String MENU_SHOW_BETA_DD_TOOLTIP = "MENU_SHOW_BETA_DD_TOOLTIP";
  public static final String MENU_SHOW_BETA_DD_ERR = "MENU_SHOW_BETA_DD_ERR";

  /**
   * There are exactly eight DLG_COMP_GROUP keys and twenty-four DLG_COMP_CHANEL keys; this class
   * has no key for a ninth group or a twenty-fifth channel, and nothing here builds these keys
   * from an index.
   */
  public static final String DLG_COMP_GROUP1            =  "DLG_COMP_GROUP1";
  public static final String DLG_COMP_GROUP2            =  "DLG_COMP_GROUP2";
  public static final String DLG_COMP_GROUP3            =  "DLG_COMP_GROUP3";
  public static final String DLG_COMP_GROUP4            =  "DLG_COMP_GROUP4";
  public static final String DLG_COMP_GROUP5            =  "DLG_COMP_GROUP5";
  public static final String DLG_COMP_GROUP6            =  "DLG_COMP_GROUP6";
  public static final String DLG_COMP_GROUP7            =  "DLG_COMP_GROUP7";
  public static final String DLG_COMP_GROUP8            =  "DLG_COMP_GROUP8";

  /**
   * The channel keys spell CHANEL with one N, like the other dialog keys, and run from 1 to 24
   * with no gaps.
   */
  public static final String DLG_COMP_CHANEL1            =  "DLG_COMP_CHANEL1";
  public static final String DLG_COMP_CHANEL2            =  "DLG_COMP_CHANEL2";
  public static final String DLG_COMP_CHANEL3            =  "DLG_COMP_CHANEL3";
  public static final String DLG_COMP_CHANEL4            =  "DLG_COMP_CHANEL4";
  public static final String DLG_COMP_CHANEL5            =  "DLG_COMP_CHANEL5";
  public static final String DLG_COMP_CHANEL6            =  "DLG_COMP_CHANEL6";
  public static final String DLG_COMP_CHANEL7            =  "DLG_COMP_CHANEL7";
  public static final String DLG_COMP_CHANEL8            =  "DLG_COMP_CHANEL8";
  public static final String DLG_COMP_CHANEL9            =  "DLG_COMP_CHANEL9";
  public static final String DLG_COMP_CHANEL10           =  "DLG_COMP_CHANEL10";
  public static final String DLG_COMP_CHANEL11           =  "DLG_COMP_CHANEL11";
  public static final String DLG_COMP_CHANEL12           =  "DLG_COMP_CHANEL12";
  public static final String DLG_COMP_CHANEL13           =  "DLG_COMP_CHANEL13";
  public static final String DLG_COMP_CHANEL14           =  "DLG_COMP_CHANEL14";
  public static final String DLG_COMP_CHANEL15           =  "DLG_COMP_CHANEL15";
  public static final String DLG_COMP_CHANEL16           =  "DLG_COMP_CHANEL16";
  public static final String DLG_COMP_CHANEL17            =  "DLG_COMP_CHANEL17";
  public static final String DLG_COMP_CHANEL18           =  "DLG_COMP_CHANEL18";
  public static final String DLG_COMP_CHANEL19           =  "DLG_COMP_CHANEL19";
  public static final String DLG_COMP_CHANEL20             =  "DLG_COMP_CHANEL20";
  public static final String DLG_COMP_CHANEL21            =  "DLG_COMP_CHANEL21";
  public static final String DLG_COMP_CHANEL22           =  "DLG_COMP_CHANEL22";
  public static final String DLG_COMP_CHANEL23           =  "DLG_COMP_CHANEL23";
  public static final String DLG_COMP_CHANEL24           =  "DLG_COMP_CHANEL24";

  /** Options Tab 040_export */
  public static final String OPTION_TAB_040_EXPORT                = "OPTION_TAB_040_EXPORT";
  /**
   * The options tab has a title key and a DESC key under the OPTION_ prefix.
   */
  public static final String OPTION_DESC_TAB_040_EXPORT           = "OPTION_DESC_TAB_040_EXPORT";
  /** Options Exports tab 040_export */
  public static final String OPTION_EXPORT_SYSTEMS_PDF            = "OPTION_EXPORT_SYSTEMS_PDF";
  /**
   * The export options come in two parallel sets, one with a _PDF suffix and one without, each
   * option followed by its _DESC key; SYSTEMS exists only in the PDF set, IMAGE_ON_SIF only in the
   * other, and IMAGE_PDF_ASK has no _DESC partner.
   */
  public static final String OPTION_EXPORT_SYSTEMS_PDF_DESC       = "OPTION_EXPORT_SYSTEMS_PDF_DESC";
  public static final String OPTION_EXPORT_SPURIOUS_PDF           = "OPTION_EXPORT_SPURIOUS_PDF";
  public static final String OPTION_EXPORT_SPURIOUS_PDF_DESC      = "OPTION_EXPORT_SPURIOUS_PDF_DESC";
  public static final String OPTION_EXPORT_SUMMARY_PDF            = "OPTION_EXPORT_SUMMARY_PDF";
  public static final String OPTION_EXPORT_SUMMARY_PDF_DESC       = "OPTION_EXPORT_SUMMARY_PDF_DESC";
  public static final String OPTION_EXPORT_TEST_PERIODS_PDF       = "OPTION_EXPORT_TEST_PERIODS_PDF";
  public static final String OPTION_EXPORT_TEST_PERIODS_PDF_DESC  = "OPTION_EXPORT_TEST_PERIODS_PDF_DESC";
  public static final String OPTION_EXPORT_SOJOURNTIME_PDF        = "OPTION_EXPORT_SOJOURNTIME_PDF";
  public static final String OPTION_EXPORT_SOJOURNTIME_PDF_DESC   = "OPTION_EXPORT_SOJOURNTIME_PDF_DESC";
  public static final String OPTION_EXPORT_ACTIONPLAN_PDF         = "OPTION_EXPORT_ACTIONPLAN_PDF";
  public static final String OPTION_EXPORT_ACTIONPLAN_PDF_DESC    = "OPTION_EXPORT_ACTIONPLAN_PDF_DESC";
  public static final String OPTION_EXPORT_NICKNAME_PDF           = "OPTION_EXPORT_NICKNAME_PDF";
  public static final String OPTION_EXPORT_NICKNAME_PDF_DESC      = "OPTION_EXPORT_NICKNAME_PDF_DESC";
  public static final String OPTION_EXPORT_IMAGE_PDF              = "OPTION_EXPORT_IMAGE_PDF";
  public static final String OPTION_EXPORT_IMAGE_PDF_DESC         = "OPTION_EXPORT_IMAGE_PDF_DESC";
  public static final String OPTION_EXPORT_IMAGE_PDF_ASK          = "OPTION_EXPORT_IMAGE_PDF_ASK";
  public static final String OPTION_EXPORT_ATTRS_PDF              = "OPTION_EXPORT_ATTRS_PDF";
  public static final String OPTION_EXPORT_ATTRS_PDF_DESC         = "OPTION_EXPORT_ATTRS_PDF_DESC";
  public static final String OPTION_EXPORT_FILES_PDF              = "OPTION_EXPORT_FILES_PDF";
  public static final String OPTION_EXPORT_FILES_PDF_DESC         = "OPTION_EXPORT_FILES_PDF_DESC";
  /**
   * This second export set drops the _PDF suffix; its keys are separate from the PDF ones even
   * where the option names match.
   */
  public static final String OPTION_EXPORT_SPURIOUS               = "OPTION_EXPORT_SPURIOUS";
  public static final String OPTION_EXPORT_SPURIOUS_DESC          = "OPTION_EXPORT_SPURIOUS_DESC";
  public static final String OPTION_EXPORT_SUMMARY                = "OPTION_EXPORT_SUMMARY";
  public static final String OPTION_EXPORT_SUMMARY_DESC           = "OPTION_EXPORT_SUMMARY_DESC";
  public static final String OPTION_EXPORT_TEST_PERIODS           = "OPTION_EXPORT_TEST_PERIODS";
  public static final String OPTION_EXPORT_TEST_PERIODS_DESC      = "OPTION_EXPORT_TEST_PERIODS_DESC";
  public static final String OPTION_EXPORT_SOJOURNTIME            = "OPTION_EXPORT_SOJOURNTIME";
  public static final String OPTION_EXPORT_SOJOURNTIME_DESC       = "OPTION_EXPORT_SOJOURNTIME_DESC";
  public static final String OPTION_EXPORT_ACTIONPLAN             = "OPTION_EXPORT_ACTIONPLAN";
  public static final String OPTION_EXPORT_ACTIONPLAN_DESC        = "OPTION_EXPORT_ACTIONPLAN_DESC";
  public static final String OPTION_EXPORT_NICKNAME               = "OPTION_EXPORT_NICKNAME";
  public static final String OPTION_EXPORT_NICKNAME_DESC          = "OPTION_EXPORT_NICKNAME_DESC";
  public static final String OPTION_EXPORT_IMAGE                  = "OPTION_EXPORT_IMAGE";
  public static final String OPTION_EXPORT_IMAGE_DESC             = "OPTION_EXPORT_IMAGE_DESC";
  public static final String OPTION_EXPORT_IMAGE_ON_SIF           = "OPTION_EXPORT_IMAGE_ON_SIF";
  public static final String OPTION_EXPORT_IMAGE_ON_SIF_DESC      = "OPTION_EXPORT_IMAGE_ON_SIF_DESC";
  public static final String OPTION_EXPORT_ATTRS                  = "OPTION_EXPORT_ATTRS";
  public static final String OPTION_EXPORT_ATTRS_DESC             = "OPTION_EXPORT_ATTRS_DESC";
  public static final String OPTION_EXPORT_FILES                  = "OPTION_EXPORT_FILES";
  public static final String OPTION_EXPORT_FILES_DESC             = "OPTION_EXPORT_FILES_DESC";

  /**
   * Each PATH option, for model, report and model BDD, is paired with a _DESC key.
   */
  public static final String OPTION_PATH_MODEL                    = "OPTION_PATH_MODEL";
  public static final String OPTION_PATH_MODEL_DESC               = "OPTION_PATH_MODEL_DESC";
  public static final String OPTION_PATH_REPORT                   = "OPTION_PATH_REPORT";
  public static final String OPTION_PATH_REPORT_DESC              = "OPTION_PATH_REPORT_DESC";
  public static final String OPTION_PATH_MODEL_BDD                = "OPTION_PATH_MODEL_BDD";
  public static final String OPTION_PATH_MODEL_BDD_DESC           = "OPTION_PATH_MODEL_BDD_DESC";

  /**
   * The CCF shock option is a label plus _DESC pair.
   */
  public static final String OPTION_RESULT_USE_CCF_WITH_SHOCK = "OPTION_RESULT_USE_CCF_WITH_SHOCK";
  public static final String OPTION_RESULT_USE_CCF_WITH_SHOCK_DESC = "OPTION_RESULT_USE_CCF_WITH_SHOCK_DESC";

  /**
   * The simplify partial test option has a label and _DESC, and a THRESHOLD key with no
   * description partner.
   */
  public static final String OPTION_SIMPLIFY_PARTIAL_TEST = "OPTION_SIMPLIFY_PARTIAL_TEST";
  public static final String OPTION_SIMPLIFY_PARTIAL_TEST_DESC = "OPTION_SIMPLIFY_PARTIAL_TEST_DESC";
  public static final String OPTION_SIMPLIFY_PARTIAL_TEST_THRESHOLD  = "OPTION_SIMPLIFY_PARTIAL_TEST_THRESHOLD";


  /**
   * The SSIL keys cover an already-exists message, two menu labels and an import parse result.
   */
  public static final String DLG_SSIL_ALREADY_EXIST = "DLG_SSIL_ALREADY_EXIST";

  public static final String  MENU_NEW_SSIL          = "MENU_NEW_SSIL";
  public static final String  MENU_ARBO_SSIF         = "MENU_ARBO_SSIF";

  public static final String DLG_SSIL_IMPORT_PARSERESULT  = "DLG_SSIL_IMPORT_PARSERESULT";

  /**
   * The confirm remove channel dialog key is separate from both MENU_REMOVE_CHANEL and
   * ACTION_REMOVE_CHANEL below.
   */
  public static final String DLG_CONFIRM_REMOVE_CHANEL = "DLG_CONFIRM_REMOVE_CHANEL";

  /**
   * The CONFIGURE menu keys split into PART and CHANEL forms for sensor and actuator, plus one
   * GROUP form for actuators only.
   */
  public static final String MENU_CONFIGURE_PART_SENSOR  = "MENU_CONFIGURE_PART_SENSOR";
  public static final String MENU_CONFIGURE_PART_ACTUATOR= "MENU_CONFIGURE_PART_ACTUATOR";

  public static final String MENU_CONFIGURE_CHANEL_SENSOR  = "MENU_CONFIGURE_CHANEL_SENSOR";
  public static final String MENU_CONFIGURE_CHANEL_ACTUATOR= "MENU_CONFIGURE_CHANEL_ACTUATOR";
  public static final String MENU_CONFIGURE_GROUP_ACTUATOR= "MENU_CONFIGURE_GROUP_ACTUATOR";

  /**
   * The ACTION_ keys come in add and remove pairs for channel, sensor, actuator and sub actuator;
   * MENU_REMOVE_CHANEL is declared among them and is a different key from ACTION_REMOVE_CHANEL.
   */
  public static final String ACTION_ADD_CHANEL = "ACTION_ADD_CHANEL";
  public static final String MENU_REMOVE_CHANEL = "MENU_REMOVE_CHANEL";
  public static final String ACTION_REMOVE_CHANEL = "ACTION_REMOVE_CHANEL";
  public static final String ACTION_ADD_SENSOR = "ACTION_ADD_SENSOR";
  public static final String ACTION_REMOVE_SENSOR = "ACTION_REMOVE_SENSOR";
  public static final String ACTION_ADD_ACTUATOR = "ACTION_ADD_ACTUATOR";
  public static final String ACTION_REMOVE_ACTUATOR = "ACTION_REMOVE_ACTUATOR";
  public static final String ACTION_ADD_SUB_ACTUATOR = "ACTION_ADD_SUB_ACTUATOR";
  public static final String ACTION_REMOVE_SUB_ACTUATOR = "ACTION_REMOVE_SUB_ACTUATOR";
  public static final String ACTION_DUPLICATE_SSIF = "ACTION_DUPLICATE_SSIF";
  public static final String ACTION_ADD_IMAGE_SSIF = "ACTION_ADD_IMAGE_SSIF";
  /**
   * The STOOLCOURBE action has a label, a tooltip and an EXIST key, the last as a separate
   * message.
   */
  public static final String ACTION_RECREATE_STOOLCOURBE = "ACTION_RECREATE_STOOLCOURBE";
  public static final String ACTION_RECREATE_STOOLCOURBE_TOOLTIP = "ACTION_RECREATE_STOOLCOURBE_TOOLTIP";
  public static final String ACTION_RECREATE_STOOLCOURBE_EXIST = "ACTION_RECREATE_STOOLCOURBE_EXIST";


  /**
   * Each CCF target has a heading key followed by variants named WITHOUT, TWO, FIVE and TEN; the
   * number words are only key text and nothing in this class maps them to numeric values.
   */
  public static final String MENU_CCF_PART                = "MENU_CCF_PART";

  public static final String MENU_CCF_PART_WITHOUT        = "MENU_CCF_PART_WITHOUT";
  public static final String MENU_CCF_PART_TWO            = "MENU_CCF_PART_TWO";
  public static final String MENU_CCF_PART_FIVE           = "MENU_CCF_PART_FIVE";
  public static final String MENU_CCF_PART_TEN            = "MENU_CCF_PART_TEN";

  public static final String MENU_CCF_CHANEL_SENSOR       = "MENU_CCF_CHANEL_SENSOR";

  public static final String MENU_CCF_CHANEL_SENSOR_WITHOUT  =  "MENU_CCF_CHANEL_SENSOR_WITHOUT";
  public static final String MENU_CCF_CHANEL_SENSOR_TWO   =  "MENU_CCF_CHANEL_SENSOR_TWO";
  public static final String MENU_CCF_CHANEL_SENSOR_FIVE  =  "MENU_CCF_CHANEL_SENSOR_FIVE";
  public static final String MENU_CCF_CHANEL_SENSOR_TEN   =  "MENU_CCF_CHANEL_SENSOR_TEN";

  public static final String MENU_CCF_ACTUATOR            = "MENU_CCF_ACTUATOR";

  public static final String MENU_CCF_CHANEL_ACTUATOR     = "MENU_CCF_CHANEL_ACTUATOR";

  public static final String MENU_CCF_CHANEL_ACTUATOR_WITHOUT =  "MENU_CCF_CHANEL_ACTUATOR_WITHOUT";
  public static final String MENU_CCF_CHANEL_ACTUATOR_TWO  =  "MENU_CCF_CHANEL_ACTUATOR_TWO";
  public static final String MENU_CCF_CHANEL_ACTUATOR_FIVE =  "MENU_CCF_CHANEL_ACTUATOR_FIVE";
  public static final String MENU_CCF_CHANEL_ACTUATOR_TEN  =  "MENU_CCF_CHANEL_ACTUATOR_TEN";

  /**
   * The sub actuator CCF variants are TWO, FIVE and TEN only, so this set has three variant keys
   * where the part, chanel and group sets have four.
   */
  public static final String MENU_CCF_SUB_ACTUATOR          = "MENU_CCF_SUB_ACTUATOR";

  public static final String MENU_CCF_CHANEL_SUB_ACTUATOR_TWO   =  "MENU_CCF_CHANEL_SUB_ACTUATOR_TWO";
  public static final String MENU_CCF_CHANEL_SUB_ACTUATOR_FIVE  =  "MENU_CCF_CHANEL_SUB_ACTUATOR_FIVE";
  public static final String MENU_CCF_CHANEL_SUB_ACTUATOR_TEN   =  "MENU_CCF_CHANEL_SUB_ACTUATOR_TEN";

  public static final String MENU_CCF_GROUP_ACTUATOR       =  "MENU_CCF_GROUP_ACTUATOR";

  public static final String MENU_CCF_GROUP_ACTUATOR_WITHOUT =  "MENU_CCF_GROUP_ACTUATOR_WITHOUT";
  public static final String MENU_CCF_GROUP_ACTUATOR_TWO  =  "MENU_CCF_GROUP_ACTUATOR_TWO";
  public static final String MENU_CCF_GROUP_ACTUATOR_FIVE  = "MENU_CCF_GROUP_ACTUATOR_FIVE";
  public static final String MENU_CCF_GROUP_ACTUATOR_TEN   = "MENU_CCF_GROUP_ACTUATOR_TEN";

  /**
   * This sub actuator configuration key belongs with the DLG_ARCH_CFG_ keys by prefix, though it
   * is declared here.
   */
  public static final String DLG_ARCH_CFG_CONFIG_OF_SUB_ACTUATORS = "DLG_ARCH_CFG_CONFIG_OF_SUB_ACTUATORS";

  /**
   * The manual configuration keys here are DLG_SIF_CONFIG_ keys, separate from DLG_CONF_MANUAL and
   * DLG_EDIT_SIFSYS_CONF_MANUAL further down; EMPTY has no tooltip.
   */
  public static final  String DLG_SIF_CONFIG_MANUAL_TOOLTIP = "DLG_SIF_CONFIG_MANUAL_TOOLTIP";
  public static final  String DLG_SIF_CONFIG_MANUAL = "DLG_SIF_CONFIG_MANUAL";
  public static final String DLG_SIF_CONFIG_MANUAL_EMPTY = "DLG_SIF_CONFIG_MANUAL_EMPTY";

  /**
   * These three keys cover reaching the son limit, an identical-to check on boolean references and
   * a loop among boolean references.
   */
  public static final String DLG_LIMIT_OF_SONS_IS_REACHED = "DLG_LIMIT_OF_SONS_IS_REACHED";
  public static final String VERIFY_IDENTICALTO_BOOLEANREF_MF = "VERIFY_IDENTICALTO_BOOLEANREF_MF";
  public static final String DLG_ALL_BOOLEANREF_LOOP           = "DLG_ALL_BOOLEANREF_LOOP";

  /**
   * The DLG_REPORT_ keys include an UNDEFINED label, three _MF value keys for PFD, PFH and RRF, a
   * SIL label and contribution labels.
   */
  public static final String DLG_REPORT_UNDEFINED  = "DLG_REPORT_UNDEFINED";
  public static final String DLG_REPORT_PFD_MF  = "DLG_REPORT_PFD_MF";
  public static final String DLG_REPORT_PFH_MF  = "DLG_REPORT_PFH_MF";
  public static final String DLG_REPORT_RRF_MF  = "DLG_REPORT_RRF_MF";
  public static final String DLG_REPORT_SIL  = "DLG_REPORT_SIL";
  public static final String DLG_REPORT_CONTRIBUTION  = "DLG_REPORT_CONTRIBUTION";
  public static final String DLG_REPORT_CONTRIBUTION_CHART_TITLE = "DLG_REPORT_CONTRIBUTION_CHART_TITLE";

  /**
   * The spurious report keys pair TOTAL and PER_YEAR with tooltips, then give one label each for
   * actuators, sensors, solvers and SIF.
   */
  public static final String DLG_REPORT_SPURIOUS_TOTAL = "DLG_REPORT_SPURIOUS_TOTAL";
  public static final String DLG_REPORT_SPURIOUS_TOTAL_TOOLTIP = "DLG_REPORT_SPURIOUS_TOTAL_TOOLTIP";
  public static final String DLG_REPORT_SPURIOUS_PER_YEAR = "DLG_REPORT_SPURIOUS_PER_YEAR";
  public static final String DLG_REPORT_SPURIOUS_PER_YEAR_TOOLTIP = "DLG_REPORT_SPURIOUS_PER_YEAR_TOOLTIP";
  public static final String DLG_REPORT_SPURIOUS_ACTUATORS = "DLG_REPORT_SPURIOUS_ACTUATORS";
  public static final String DLG_REPORT_SPURIOUS_SENSORS = "DLG_REPORT_SPURIOUS_SENSORS";
  public static final String DLG_REPORT_SPURIOUS_SOLVERS = "DLG_REPORT_SPURIOUS_SOLVERS";
  public static final String DLG_REPORT_SPURIOUS_SIF = "DLG_REPORT_SPURIOUS_SIF";

  /**
   * The T0T1 edit dialog has a title, a description, and two apply actions, each action with its
   * own tooltip.
   */
  public static final String DLG_EDIT_T0T1_TITLE = "DLG_EDIT_T0T1_TITLE";
  public static final String DLG_EDIT_T0T1_DESC = "DLG_EDIT_T0T1_DESC";
  public static final String DLG_EDIT_T0T1_APPLY = "DLG_EDIT_T0T1_APPLY";
  public static final String DLG_EDIT_T0T1_APPLY_TOOLTIP = "DLG_EDIT_T0T1_APPLY_TOOLTIP";
  public static final String DLG_EDIT_T0T1_APPLY_FOR_ALL = "DLG_EDIT_T0T1_APPLY_FOR_ALL";
  public static final String DLG_EDIT_T0T1_APPLY_FOR_ALL_TOOLTIP = "DLG_EDIT_T0T1_APPLY_FOR_ALL_TOOLTIP";


  /**
   * The EXPORT_FROM_FILE_ keys hold names, values and paths for the export-from-file feature; the
   * SIL_0 to SIL_4 percent keys are five separate keys numbered from zero.
   */
  public static final String EXPORT_FROM_FILE_NAME_FILE = "EXPORT_FROM_FILE_NAME_FILE";
  public static final String EXPORT_FROM_FILE_NAME_SIF = "EXPORT_FROM_FILE_NAME_SIF";
  public static final String EXPORT_FROM_FILE_YEARS = "EXPORT_FROM_FILE_YEARS";
  public static final String EXPORT_FROM_FILE_PFDAVG = "EXPORT_FROM_FILE_PFDAVG";
  public static final String EXPORT_FROM_FILE_PFHAVG = "EXPORT_FROM_FILE_PFHAVG";
  public static final String EXPORT_FROM_FILE_SIL_REQUIRED = "EXPORT_FROM_FILE_SIL_REQUIRED";
  public static final String EXPORT_FROM_FILE_SIL_COMPUTED = "EXPORT_FROM_FILE_SIL_COMPUTED";
  public static final String EXPORT_FROM_FILE_RRF_REQUIRED = "EXPORT_FROM_FILE_RRF_REQUIRED";
  public static final String EXPORT_FROM_FILE_RRF_COMPUTED = "EXPORT_FROM_FILE_RRF_COMPUTED";
  public static final String EXPORT_FROM_FILE_MAX_SIL_CAPTORS = "EXPORT_FROM_FILE_MAX_SIL_CAPTORS";
  public static final String EXPORT_FROM_FILE_MAX_SIL_ACTION = "EXPORT_FROM_FILE_MAX_SIL_ACTION";
  public static final String EXPORT_FROM_FILE_SIL_REALISED = "EXPORT_FROM_FILE_SIL_REALISED";
  public static final String EXPORT_FROM_FILE_SIL_0_PERCENT = "EXPORT_FROM_FILE_SIL_0_PERCENT";
  public static final String EXPORT_FROM_FILE_SIL_1_PERCENT = "EXPORT_FROM_FILE_SIL_1_PERCENT";
  public static final String EXPORT_FROM_FILE_SIL_2_PERCENT = "EXPORT_FROM_FILE_SIL_2_PERCENT";
  public static final String EXPORT_FROM_FILE_SIL_3_PERCENT = "EXPORT_FROM_FILE_SIL_3_PERCENT";
  public static final String EXPORT_FROM_FILE_SIL_4_PERCENT = "EXPORT_FROM_FILE_SIL_4_PERCENT";
  /**
   * Of the three path keys only SRC_PATH has a tooltip; each path has a matching ERROR_ key below,
   * plus one for no files found.
   */
  public static final String EXPORT_FROM_FILE_SRC_PATH = "EXPORT_FROM_FILE_SRC_PATH";
  public static final String EXPORT_FROM_FILE_SRC_PATH_TOOLTIP = "EXPORT_FROM_FILE_SRC_PATH_TOOLTIP";
  public static final String EXPORT_FROM_FILE_DEST_PATH = "EXPORT_FROM_FILE_DEST_PATH";
  public static final String EXPORT_FROM_FILE_COMPARE_PATH = "EXPORT_FROM_FILE_COMPARE_PATH";
  public static final String EXPORT_FROM_FILE_ERROR_NO_FILES_FOUND = "EXPORT_FROM_FILE_ERROR_NO_FILES_FOUND";
  public static final String EXPORT_FROM_FILE_ERROR_SRC = "EXPORT_FROM_FILE_ERROR_SRC";
  public static final String EXPORT_FROM_FILE_ERROR_DEST = "EXPORT_FROM_FILE_ERROR_DEST";
  public static final String EXPORT_FROM_FILE_ERROR_COMPARE = "EXPORT_FROM_FILE_ERROR_COMPARE";
  public static final String EXPORT_FROM_FILE_NO_ERROR_MSGS = "EXPORT_FROM_FILE_NO_ERROR_MSGS";


  /**
   * The XLS component keys have NA, Y and N forms, while the PDF set further down has only Y and
   * N.
   */
  public static final String EXPORT_XLS_COMP_NA = "EXPORT_XLS_COMP_NA";
  public static final String EXPORT_XLS_COMP_Y = "EXPORT_XLS_COMP_Y";
  public static final String EXPORT_XLS_COMP_N = "EXPORT_XLS_COMP_N";


  /**
   * These DESC_SIF keys parallel the DLG_SIF identification labels but with different word forms,
   * such as FUN rather than FUNC and COMMENT rather than CMT, so the two sets are not
   * interchangeable by name.
   */
  public static final String EXPORT_XLS_DESC_SIF_ID = "EXPORT_XLS_DESC_SIF_ID";
  public static final String EXPORT_XLS_DESC_SIF_REV = "EXPORT_XLS_DESC_SIF_REV";
  public static final String EXPORT_XLS_DESC_SIF_DATE = "EXPORT_XLS_DESC_SIF_DATE";
  public static final String EXPORT_XLS_DESC_SIF_REALISED = "EXPORT_XLS_DESC_SIF_REALISED";
  public static final String EXPORT_XLS_DESC_SIF_VERIFIED = "EXPORT_XLS_DESC_SIF_VERIFIED";
  public static final String EXPORT_XLS_DESC_SIF_VALIDATED = "EXPORT_XLS_DESC_SIF_VALIDATED";
  public static final String EXPORT_XLS_DESC_SIF_LOC = "EXPORT_XLS_DESC_SIF_LOC";
  public static final String EXPORT_XLS_DESC_SIF_UNIT = "EXPORT_XLS_DESC_SIF_UNIT";
  public static final String EXPORT_XLS_DESC_SIF_FUN = "EXPORT_XLS_DESC_SIF_FUN";
  public static final String EXPORT_XLS_DESC_SIF_DESC = "EXPORT_XLS_DESC_SIF_DESC";
  public static final String EXPORT_XLS_DESC_SIF_SENSORS = "EXPORT_XLS_DESC_SIF_SENSORS";
  public static final String EXPORT_XLS_DESC_SIF_SOLVER = "EXPORT_XLS_DESC_SIF_SOLVER";
  public static final String EXPORT_XLS_DESC_SIF_ACTUATORS = "EXPORT_XLS_DESC_SIF_ACTUATORS";
  public static final String EXPORT_XLS_DESC_SIF_PID = "EXPORT_XLS_DESC_SIF_PID";
  public static final String EXPORT_XLS_DESC_SIF_REQUIRED_PST = "EXPORT_XLS_DESC_SIF_REQUIRED_PST";
  public static final String EXPORT_XLS_DESC_SIF_ACQUIRED_PST = "EXPORT_XLS_DESC_SIF_ACQUIRED_PST";
  public static final String EXPORT_XLS_DESC_SIF_SOURCE = "EXPORT_XLS_DESC_SIF_SOURCE";
  public static final String EXPORT_XLS_DESC_SIF_COMMENT = "EXPORT_XLS_DESC_SIF_COMMENT";
  public static final String EXPORT_XLS_DESC_SIF_CHECKSUM = "EXPORT_XLS_DESC_SIF_CHECKSUM";

  /**
   * The TOOL_SIF keys give one key per mode, PFD, high PFH and continuous PFH, and the RES_SIF
   * keys pair REQUIRED and COMPUTED for SIL, RRF and both PFH modes.
   */
  public static final String EXPORT_XLS_TOOL_SIF_PFD = "EXPORT_XLS_TOOL_SIF_PFD";
  public static final String EXPORT_XLS_TOOL_SIF_PFH_HIGH = "EXPORT_XLS_TOOL_SIF_PFH_HIGH";
  public static final String EXPORT_XLS_TOOL_SIF_PFH_CONTINUOUS = "EXPORT_XLS_TOOL_SIF_PFH_CONTINUOUS";
  public static final String EXPORT_XLS_RES_SIF_SIL_REQUIRED = "EXPORT_XLS_RES_SIF_SIL_REQUIRED";
  public static final String EXPORT_XLS_RES_SIF_SIL_COMPUTED = "EXPORT_XLS_RES_SIF_SIL_COMPUTED";
  public static final String EXPORT_XLS_RES_SIF_RRF_REQUIRED = "EXPORT_XLS_RES_SIF_RRF_REQUIRED";
  public static final String EXPORT_XLS_RES_SIF_RRF_COMPUTED = "EXPORT_XLS_RES_SIF_RRF_COMPUTED";
  public static final String EXPORT_XLS_RES_SIF_PFH_HIGH_REQUIRED = "EXPORT_XLS_RES_SIF_PFH_HIGH_REQUIRED";
  public static final String EXPORT_XLS_RES_SIF_PFH_HIGH_COMPUTED = "EXPORT_XLS_RES_SIF_PFH_HIGH_COMPUTED";
  public static final String EXPORT_XLS_RES_SIF_PFH_CONTINUOUS_REQUIRED = "EXPORT_XLS_RES_SIF_PFH_CONTINUOUS_REQUIRED";
  public static final String EXPORT_XLS_RES_SIF_PFH_CONTINUOUS_COMPUTED = "EXPORT_XLS_RES_SIF_PFH_CONTINUOUS_COMPUTED";
  public static final String EXPORT_XLS_RES_SIF_MAX_SIL_SENSOR = "EXPORT_XLS_RES_SIF_MAX_SIL_SENSOR";
  public static final String EXPORT_XLS_RES_SIF_MAX_SIL_ACTUATOR = "EXPORT_XLS_RES_SIF_MAX_SIL_ACTUATOR";
  public static final String EXPORT_XLS_RES_SIF_SIL_REALISED = "EXPORT_XLS_RES_SIF_SIL_REALISED";
  public static final String EXPORT_XLS_RES_SIF_CONCLUSION = "EXPORT_XLS_RES_SIF_CONCLUSION";

  /**
   * The remaining RES_SIF keys label result columns and the parts contributing to a result:
   * actuators, sensors and solver.
   */
  public static final String EXPORT_XLS_RES_SIF_RES_RQ = "EXPORT_XLS_RES_SIF_RES_RQ";
  public static final String EXPORT_XLS_RES_SIF_RES_COMMENT = "EXPORT_XLS_RES_SIF_RES_COMMENT";
  public static final String EXPORT_XLS_RES_SIF_RES_ACTION = "EXPORT_XLS_RES_SIF_RES_ACTION";
  public static final String EXPORT_XLS_RES_SIF_PFD = "EXPORT_XLS_RES_SIF_PFD";
  public static final String EXPORT_XLS_RES_SIF_HIGH_PFH = "EXPORT_XLS_RES_SIF_HIGH_PFH";
  public static final String EXPORT_XLS_RES_SIF_CONTINUOUS_PFH = "EXPORT_XLS_RES_SIF_CONTINUOUS_PFH";
  public static final String EXPORT_XLS_RES_SIF_RRF = "EXPORT_XLS_RES_SIF_RRF";
  public static final String EXPORT_XLS_RES_SIF_CONTRIB = "EXPORT_XLS_RES_SIF_CONTRIB";
  public static final String EXPORT_XLS_RES_SIF_PART_ACTUATORS = "EXPORT_XLS_RES_SIF_PART_ACTUATORS";
  public static final String EXPORT_XLS_RES_SIF_PART_SENSORS = "EXPORT_XLS_RES_SIF_PART_SENSORS";
  public static final String EXPORT_XLS_RES_SIF_PART_SOLVER = "EXPORT_XLS_RES_SIF_PART_SOLVER";
  public static final String EXPORT_XLS_RES_SIF = "EXPORT_XLS_RES_SIF";


  /**
   * The XLS component keys cover parts, chanels and actuators, then NUMBER_OF and CONF_OF for
   * chanels, sensors, actuators and sub actuators.
   */
  public static final String EXPORT_XLS_COMP_PART_SENSORS = "EXPORT_XLS_COMP_PART_SENSORS";
  public static final String EXPORT_XLS_COMP_PART_ACTUATORS = "EXPORT_XLS_COMP_PART_ACTUATORS";
  public static final String EXPORT_XLS_COMP_CHANEL_SENSORS = "EXPORT_XLS_COMP_CHANEL_SENSORS";
  public static final String EXPORT_XLS_COMP_CHANEL_ACTUATORS = "EXPORT_XLS_COMP_CHANEL_ACTUATORS";
  public static final String EXPORT_XLS_COMP_ACTUATORS = "EXPORT_XLS_COMP_ACTUATORS";
  public static final String EXPORT_XLS_COMP_NUMBER_OF_CHANELS = "EXPORT_XLS_COMP_NUMBER_OF_CHANELS";

  public static final  String EXPORT_XLS_COMP_NUMBER_OF_SENSORS = "EXPORT_XLS_COMP_NUMBER_OF_SENSORS";
  public static final String EXPORT_XLS_COMP_NUMBER_OF_ACTUATORS = "EXPORT_XLS_COMP_NUMBER_OF_ACTUATORS";

  public static final String EXPORT_XLS_COMP_NUMBER_OF_SUBACTUATORS = "EXPORT_XLS_COMP_NUMBER_OF_SUBACTUATORS";

  public static final String EXPORT_XLS_COMP_CONF_OF_CHANELS = "EXPORT_XLS_COMP_CONF_OF_CHANELS";
  public static final String EXPORT_XLS_COMP_CONF_OF_SENSORS = "EXPORT_XLS_COMP_CONF_OF_SENSORS";
  public static final String EXPORT_XLS_COMP_CONF_OF_ACTUATORS = "EXPORT_XLS_COMP_CONF_OF_ACTUATORS";
  public static final String EXPORT_XLS_COMP_CONF_OF_SUBACTUATORS = "EXPORT_XLS_COMP_CONF_OF_SUBACTUATORS";

  /**
   * BETA and BETA_DD each come as a quartet over chanels, sensors, actuators and sub actuators,
   * declared in the same order in both.
   */
  public static final String EXPORT_XLS_COMP_BETA_CHANELS = "EXPORT_XLS_COMP_BETA_CHANELS";
  public static final String EXPORT_XLS_COMP_BETA_SENSORS = "EXPORT_XLS_COMP_BETA_SENSORS";
  public static final String EXPORT_XLS_COMP_BETA_ACTUATORS = "EXPORT_XLS_COMP_BETA_ACTUATORS";
  public static final String EXPORT_XLS_COMP_BETA_SUBACTUATORS = "EXPORT_XLS_COMP_BETA_SUBACTUATORS";

  public static final String EXPORT_XLS_COMP_BETA_DD_CHANELS = "EXPORT_XLS_COMP_BETA_DD_CHANELS";
  public static final String EXPORT_XLS_COMP_BETA_DD_SENSORS = "EXPORT_XLS_COMP_BETA_DD_SENSORS";
  public static final String EXPORT_XLS_COMP_BETA_DD_ACTUATORS = "EXPORT_XLS_COMP_BETA_DD_ACTUATORS";
  public static final String EXPORT_XLS_COMP_BETA_DD_SUBACTUATORS = "EXPORT_XLS_COMP_BETA_DD_SUBACTUATORS";

  /**
   * DCC and the three SPURIOUS keys close the component section before the identification keys.
   */
  public static final String EXPORT_XLS_COMP_DCC = "EXPORT_XLS_COMP_DCC";
  public static final String EXPORT_XLS_SPURIOUS = "EXPORT_XLS_SPURIOUS";
  public static final String EXPORT_XLS_SPURIOUS_TOTAL = "EXPORT_XLS_SPURIOUS_TOTAL";
  public static final String EXPORT_XLS_SPURIOUS_BY_YEAR = "EXPORT_XLS_SPURIOUS_BY_YEAR";

  /**
   * The IDT keys give one identification label per component kind (sensor, actuator, solver) plus
   * label, type and manufacturer headings.
   */
  public static final String EXPORT_XLS_COMP_IDT = "EXPORT_XLS_COMP_IDT";
  public static final String EXPORT_XLS_COMP_IDT_SENSOR = "EXPORT_XLS_COMP_IDT_SENSOR";
  public static final String EXPORT_XLS_COMP_IDT_ACTUATOR = "EXPORT_XLS_COMP_IDT_ACTUATOR";
  public static final String EXPORT_XLS_COMP_IDT_SOLVER = "EXPORT_XLS_COMP_IDT_SOLVER";
  public static final String EXPORT_XLS_COMP_IDT_LBL = "EXPORT_XLS_COMP_IDT_LBL";
  public static final String EXPORT_XLS_COMP_IDT_TYPE = "EXPORT_XLS_COMP_IDT_TYPE";
  public static final String EXPORT_XLS_COMP_IDT_MANUFACTURER = "EXPORT_XLS_COMP_IDT_MANUFACTURER";

  /**
   * The PARAM_INSTR keys repeat the instrument parameter names used in the dialog keys, but under
   * this prefix, so the XLS export and the dialog resolve their text separately.
   */
  public static final String EXPORT_XLS_COMP_PARAM_INSTR                = "EXPORT_XLS_COMP_PARAM_INSTR";
  public static final String EXPORT_XLS_COMP_PARAM_INSTR_LAMBDA         = "EXPORT_XLS_COMP_PARAM_INSTR_LAMBDA";
  public static final String EXPORT_XLS_COMP_PARAM_INSTR_DFF            = "EXPORT_XLS_COMP_PARAM_INSTR_DFF";
  public static final String EXPORT_XLS_COMP_PARAM_INSTR_DC_D           = "EXPORT_XLS_COMP_PARAM_INSTR_DC_D";
  public static final String EXPORT_XLS_COMP_PARAM_INSTR_DC_S           = "EXPORT_XLS_COMP_PARAM_INSTR_DC_S";
  public static final String EXPORT_XLS_COMP_PARAM_INSTR_LAMBDA_DU      = "EXPORT_XLS_COMP_PARAM_INSTR_LAMBDA_DU";
  public static final String EXPORT_XLS_COMP_PARAM_INSTR_LAMBDA_DD      = "EXPORT_XLS_COMP_PARAM_INSTR_LAMBDA_DD";
  public static final String EXPORT_XLS_COMP_PARAM_INSTR_LAMBDA_SU      = "EXPORT_XLS_COMP_PARAM_INSTR_LAMBDA_SU";
  public static final String EXPORT_XLS_COMP_PARAM_INSTR_LAMBDA_SD      = "EXPORT_XLS_COMP_PARAM_INSTR_LAMBDA_SD";
  public static final String EXPORT_XLS_COMP_PARAM_INSTR_SFF            = "EXPORT_XLS_COMP_PARAM_INSTR_SFF";
  public static final String EXPORT_XLS_COMP_PARAM_INSTR_MTTR           = "EXPORT_XLS_COMP_PARAM_INSTR_MTTR";
  public static final String EXPORT_XLS_COMP_PARAM_INSTR_MTTR2          = "EXPORT_XLS_COMP_PARAM_INSTR_MTTR2";
  public static final String EXPORT_XLS_COMP_PARAM_INSTR_GAMMA          = "EXPORT_XLS_COMP_PARAM_INSTR_GAMMA";
  /**
   * CONF has three variant keys, SIMPLE, AV and LAWSPEC, declared before the LAW key.
   */
  public static final String EXPORT_XLS_COMP_PARAM_INSTR_CONF           = "EXPORT_XLS_COMP_PARAM_INSTR_CONF";
  public static final String EXPORT_XLS_COMP_PARAM_INSTR_CONF_SIMPLE    = "EXPORT_XLS_COMP_PARAM_INSTR_CONF_SIMPLE";
  public static final String EXPORT_XLS_COMP_PARAM_INSTR_CONF_AV        = "EXPORT_XLS_COMP_PARAM_INSTR_CONF_AV";
  public static final String EXPORT_XLS_COMP_PARAM_INSTR_CONF_LAWSPEC   = "EXPORT_XLS_COMP_PARAM_INSTR_CONF_LAWSPEC";
  public static final String EXPORT_XLS_COMP_PARAM_INSTR_LAW            = "EXPORT_XLS_COMP_PARAM_INSTR_LAW";
  public static final String EXPORT_XLS_COMP_PARAM_INSTR_PFD      = "EXPORT_XLS_COMP_PARAM_INSTR_PFD";
  public static final String EXPORT_XLS_COMP_PARAM_INSTR_PFH      = "EXPORT_XLS_COMP_PARAM_INSTR_PFH";

  /**
   * The test law keys here run LAW_0 to LAW_2, three keys, unlike the dialog LAW_0 to LAW_4 above;
   * the two ranges are separate key sets.
   */
  public static final String EXPORT_XLS_COMP_TEST               = "EXPORT_XLS_COMP_TEST";
  public static final String EXPORT_XLS_COMP_TEST_LAW           = "EXPORT_XLS_COMP_TEST_LAW";
  public static final String EXPORT_XLS_COMP_TEST_LAW_0         = "EXPORT_XLS_COMP_TEST_LAW_0";
  public static final String EXPORT_XLS_COMP_TEST_LAW_1         = "EXPORT_XLS_COMP_TEST_LAW_1";
  public static final String EXPORT_XLS_COMP_TEST_LAW_2         = "EXPORT_XLS_COMP_TEST_LAW_2";
  public static final String EXPORT_XLS_COMP_TEST_T0            = "EXPORT_XLS_COMP_TEST_T0";
  public static final String EXPORT_XLS_COMP_TEST_T1            = "EXPORT_XLS_COMP_TEST_T1";

  /**
   * The PARAM_AV keys list the advanced parameters; PROOF_COVERAGE sits among them without the AV_
   * part in its name.
   */
  public static final String EXPORT_XLS_COMP_PARAM_AV            = "EXPORT_XLS_COMP_PARAM_AV";
  public static final String EXPORT_XLS_COMP_PARAM_AV_X          = "EXPORT_XLS_COMP_PARAM_AV_X";
  public static final String EXPORT_XLS_COMP_PARAM_AV_REPAIR_PRS = "EXPORT_XLS_COMP_PARAM_AV_REPAIR_PRS";
  public static final String EXPORT_XLS_COMP_PARAM_AV_LAMBDASTAR = "EXPORT_XLS_COMP_PARAM_AV_LAMBDASTAR";
  public static final String EXPORT_XLS_COMP_PARAM_AV_PI         = "EXPORT_XLS_COMP_PARAM_AV_PI";
  public static final String EXPORT_XLS_COMP_PARAM_AV_SIGMA      = "EXPORT_XLS_COMP_PARAM_AV_SIGMA";
  public static final String EXPORT_XLS_COMP_PARAM_AV_OMEGA      = "EXPORT_XLS_COMP_PARAM_AV_OMEGA";
  public static final String EXPORT_XLS_COMP_PARAM_PROOF_COVERAGE = "EXPORT_XLS_COMP_PARAM_PROOF_COVERAGE";
  public static final String EXPORT_XLS_COMP_PARAM_AV_OMEGA_TEST = "EXPORT_XLS_COMP_PARAM_AV_OMEGA_TEST";
  public static final String EXPORT_XLS_COMP_PARAM_AV_DC_ALARMED = "EXPORT_XLS_COMP_PARAM_AV_DC_ALARMED";

  /**
   * The COURSEPARTIELLE keys cover the base label, efficiency, failures and test count for the XLS
   * export.
   */
  public static final String EXPORT_XLS_COMP_COURSEPARTIELLE = "EXPORT_XLS_COMP_COURSEPARTIELLE";
  public static final String EXPORT_XLS_COMP_COURSEPARTIELLE_EFF = "EXPORT_XLS_COMP_COURSEPARTIELLE_EFF";
  public static final String EXPORT_XLS_COMP_COURSEPARTIELLE_PANNES = "EXPORT_XLS_COMP_COURSEPARTIELLE_PANNES";
  public static final String EXPORT_XLS_COMP_COURSEPARTIELLE_TESTS = "EXPORT_XLS_COMP_COURSEPARTIELLE_TESTS";

  /**
   * The PDF component keys offer Y and N only.
   */
  public static final String EXPORT_PDF_COMP_Y = "EXPORT_PDF_COMP_Y";
  public static final String EXPORT_PDF_COMP_N = "EXPORT_PDF_COMP_N";

  /**
   * The PDF configuration keys name the layout parts: identical, existing, sensors, solver,
   * actuators with singular and plural forms, chanel and component.
   */
  public static final String EXPORT_PDF_CONF_TITLE = "EXPORT_PDF_CONF_TITLE";
  public static final String EXPORT_PDF_CONF_IDENTICAL = "EXPORT_PDF_CONF_IDENTICAL";
  public static final String EXPORT_PDF_CONF_IDENTICAL_SIF = "EXPORT_PDF_CONF_IDENTICAL_SIF";
  public static final String EXPORT_PDF_CONF_EXISTING = "EXPORT_PDF_CONF_EXISTING";
  public static final String EXPORT_PDF_CONF_SENSORS = "EXPORT_PDF_CONF_SENSORS";
  public static final String EXPORT_PDF_CONF_SOLVER = "EXPORT_PDF_CONF_SOLVER";
  public static final String EXPORT_PDF_CONF_ACTUATORS = "EXPORT_PDF_CONF_ACTUATORS";
  public static final String EXPORT_PDF_CONF_ACTUATOR = "EXPORT_PDF_CONF_ACTUATOR";
  public static final String EXPORT_PDF_CONF_SUBACTUATORS = "EXPORT_PDF_CONF_SUBACTUATORS";
  public static final String EXPORT_PDF_CONF_SUBACTUATOR = "EXPORT_PDF_CONF_SUBACTUATOR";
  public static final String EXPORT_PDF_CONF_CHANEL = "EXPORT_PDF_CONF_CHANEL";
  public static final String EXPORT_PDF_CONF_COMPONENT = "EXPORT_PDF_CONF_COMPONENT";

  /**
   * The four BETA keys combine BETA or BETA_SUB with an optional _DETECT, giving one key for each
   * of the four combinations.
   */
  public static final String EXPORT_PDF_CONF_BETA = "EXPORT_PDF_CONF_BETA";
  public static final String EXPORT_PDF_CONF_BETA_DETECT = "EXPORT_PDF_CONF_BETA_DETECT";
  public static final String EXPORT_PDF_CONF_BETA_SUB = "EXPORT_PDF_CONF_BETA_SUB";
  public static final String EXPORT_PDF_CONF_BETA_SUB_DETECT = "EXPORT_PDF_CONF_BETA_SUB_DETECT";

  /**
   * CONF and CONFIGURATION are two separate keys despite similar names, followed by parameter and
   * test law keys; TEST_LAW_0 to TEST_LAW_2 match the XLS range of three.
   */
  public static final String EXPORT_PDF_CONF_CONF = "EXPORT_PDF_CONF_CONF";
  public static final String EXPORT_PDF_CONF_CONFIGURATION = "EXPORT_PDF_CONF_CONFIGURATION";
  public static final String EXPORT_PDF_CONF_PARAMETERS = "EXPORT_PDF_CONF_PARAMETERS";
  public static final String EXPORT_PDF_CONF_OTHER_PARAMETERS = "EXPORT_PDF_CONF_OTHER_PARAMETERS";
  public static final String EXPORT_PDF_CONF_PARTIALSTROKING = "EXPORT_PDF_CONF_PARTIALSTROKING";
  public static final String EXPORT_PDF_CONF_TEST_LAW = "EXPORT_PDF_CONF_TEST_LAW";
  public static final String EXPORT_PDF_CONF_TEST_LAW_0 = "EXPORT_PDF_CONF_TEST_LAW_0";
  public static final String EXPORT_PDF_CONF_TEST_LAW_1 = "EXPORT_PDF_CONF_TEST_LAW_1";
  public static final String EXPORT_PDF_CONF_TEST_LAW_2 = "EXPORT_PDF_CONF_TEST_LAW_2";
  public static final String EXPORT_PDF_CONF_LAMBDA = "EXPORT_PDF_CONF_LAMBDA";
  public static final String EXPORT_PDF_CONF_DFF = "EXPORT_PDF_CONF_DFF";
  public static final String EXPORT_PDF_CONF_DC_D = "EXPORT_PDF_CONF_DC_D";
  public static final String EXPORT_PDF_CONF_DC_S = "EXPORT_PDF_CONF_DC_S";
  public static final String EXPORT_PDF_CONF_LAMBDA_DU = "EXPORT_PDF_CONF_LAMBDA_DU";
  public static final String EXPORT_PDF_CONF_LAMBDA_DD = "EXPORT_PDF_CONF_LAMBDA_DD";
  public static final String EXPORT_PDF_CONF_LAMBDA_SU = "EXPORT_PDF_CONF_LAMBDA_SU";
  public static final String EXPORT_PDF_CONF_LAMBDA_SD = "EXPORT_PDF_CONF_LAMBDA_SD";
  public static final String EXPORT_PDF_CONF_SFF = "EXPORT_PDF_CONF_SFF";

  /**
   * These PDF configuration keys mirror the advanced parameter list of the XLS export under the
   * PDF prefix.
   */
  public static final String EXPORT_PDF_CONF_MTTR = "EXPORT_PDF_CONF_MTTR";
  public static final String EXPORT_PDF_CONF_MTTR2 = "EXPORT_PDF_CONF_MTTR2";
  public static final String EXPORT_PDF_CONF_T0 = "EXPORT_PDF_CONF_T0";
  public static final String EXPORT_PDF_CONF_T1 = "EXPORT_PDF_CONF_T1";
  public static final String EXPORT_PDF_CONF_GAMMA = "EXPORT_PDF_CONF_GAMMA";
  public static final String EXPORT_PDF_CONF_X = "EXPORT_PDF_CONF_X";
  public static final String EXPORT_PDF_CONF_REPAIR_PRS = "EXPORT_PDF_CONF_REPAIR_PRS";
  public static final String EXPORT_PDF_CONF_LAMBDASTAR = "EXPORT_PDF_CONF_LAMBDASTAR";
  public static final String EXPORT_PDF_CONF_PI = "EXPORT_PDF_CONF_PI";
  public static final String EXPORT_PDF_CONF_SIGMA = "EXPORT_PDF_CONF_SIGMA";
  public static final String EXPORT_PDF_CONF_OMEGA = "EXPORT_PDF_CONF_OMEGA";
  public static final String EXPORT_PDF_CONF_OMEGA_TEST = "EXPORT_PDF_CONF_OMEGA_TEST";
  public static final String EXPORT_PDF_CONF_PROOF_TEST_COVERAGE = "EXPORT_PDF_CONF_PROOF_TEST_COVERAGE";
  public static final String EXPORT_PDF_CONF_DC_ALARMED = "EXPORT_PDF_CONF_DC_ALARMED";
  public static final String EXPORT_PDF_CONF_PARTIALSTROKING_EFF = "EXPORT_PDF_CONF_PARTIALSTROKING_EFF";
  public static final String EXPORT_PDF_CONF_PARTIALSTROKING_NBTESTS = "EXPORT_PDF_CONF_PARTIALSTROKING_NBTESTS";


  /**
   * The two LAW keys, CST and TPC, are followed by four solver PFD and PFH keys in DANGEROUS and
   * SAFE forms, and one solver SIL key.
   */
  public static final String EXPORT_PDF_CONF_LAW_CST = "EXPORT_PDF_CONF_LAW_CST";
  public static final String EXPORT_PDF_CONF_LAW_TPC = "EXPORT_PDF_CONF_LAW_TPC";
  public static final String EXPORT_PDF_CONF_SOLVER_PFD_DANGEROUS = "EXPORT_PDF_CONF_SOLVER_PFD_DANGEROUS";
  public static final String EXPORT_PDF_CONF_SOLVER_PFH_DANGEROUS = "EXPORT_PDF_CONF_SOLVER_PFH_DANGEROUS";
  public static final String EXPORT_PDF_CONF_SOLVER_PFD_SAFE = "EXPORT_PDF_CONF_SOLVER_PFD_SAFE";
  public static final String EXPORT_PDF_CONF_SOLVER_PFH_SAFE = "EXPORT_PDF_CONF_SOLVER_PFH_SAFE";
  public static final String EXPORT_PDF_CONF_SOLVER_SIL = "EXPORT_PDF_CONF_SOLVER_SIL";

  /**
   * The LGD keys form a separate parameter list for the PDF legend; they differ from the PDF
   * configuration keys even where the parameter names match.
   */
  public static final String EXPORT_PDF_LGD_LAMBDA = "EXPORT_PDF_LGD_LAMBDA";
  public static final String EXPORT_PDF_LGD_LAMBDAD = "EXPORT_PDF_LGD_LAMBDAD";
  public static final String EXPORT_PDF_LGD_BETA = "EXPORT_PDF_LGD_BETA";
  public static final String EXPORT_PDF_LGD_GAMMA = "EXPORT_PDF_LGD_GAMMA";
  public static final String EXPORT_PDF_LGD_T1 = "EXPORT_PDF_LGD_T1";
  public static final String EXPORT_PDF_LGD_T0 = "EXPORT_PDF_LGD_T0";
  public static final String EXPORT_PDF_LGD_X = "EXPORT_PDF_LGD_X";
  public static final String EXPORT_PDF_LGD_LAMBDASTAR = "EXPORT_PDF_LGD_LAMBDASTAR";
  public static final String EXPORT_PDF_LGD_PI = "EXPORT_PDF_LGD_PI";
  public static final String EXPORT_PDF_LGD_SIGMA = "EXPORT_PDF_LGD_SIGMA";
  public static final String EXPORT_PDF_LGD_OMEGA = "EXPORT_PDF_LGD_OMEGA";
  public static final String EXPORT_PDF_LGD_DC = "EXPORT_PDF_LGD_DC";
  public static final String EXPORT_PDF_LGD_MTTR = "EXPORT_PDF_LGD_MTTR";
  public static final String EXPORT_PDF_LGD_RRF = "EXPORT_PDF_LGD_RRF";

  public static final String EXPORT_PDF_LGD_PFD = "EXPORT_PDF_LGD_PFD";
  public static final String EXPORT_PDF_LGD_PFH = "EXPORT_PDF_LGD_PFH";

  /**
   * The TOC keys cover the table of contents columns plus PAGE and PAGE_OF.
   */
  public static final String EXPORT_PDF_IN_UNIT = "EXPORT_PDF_IN_UNIT";
  public static final String EXPORT_PDF_TOC_TITLE = "EXPORT_PDF_TOC_TITLE";
  public static final String EXPORT_PDF_TOC_SIF_ID = "EXPORT_PDF_TOC_SIF_ID";
  public static final String EXPORT_PDF_TOC_DATE = "EXPORT_PDF_TOC_DATE";
  public static final String EXPORT_PDF_TOC_REV = "EXPORT_PDF_TOC_REV";
  public static final String EXPORT_PDF_TOC_REQUIRED = "EXPORT_PDF_TOC_REQUIRED";
  public static final String EXPORT_PDF_TOC_CONCLUSION = "EXPORT_PDF_TOC_CONCLUSION";
  public static final String EXPORT_PDF_TOC_PAGE = "EXPORT_PDF_TOC_PAGE";
  public static final String EXPORT_PDF_TOC_PAGE_OF = "EXPORT_PDF_TOC_PAGE_OF";

  /**
   * The sojourn time and percentage keys stand alone among the PDF keys.
   */
  public static final String EXPORT_PDF_SOJOURN_TIME = "EXPORT_PDF_SOJOURN_TIME";
  public static final String EXPORT_PDF_PERCENTAGE = "EXPORT_PDF_PERCENTAGE";

  /**
   * The PDF test keys cover a title, a REPERE column, a type column and a SIF column; the action
   * keys that follow cover a title, a SIF id and the action.
   */
  public static final String EXPORT_PDF_TEST_TITLE = "EXPORT_PDF_TEST_TITLE";
  public static final String EXPORT_PDF_TEST_REPERE = "EXPORT_PDF_TEST_REPERE";
  public static final String EXPORT_PDF_TEST_TYPE = "EXPORT_PDF_TEST_TYPE";
  public static final String EXPORT_PDF_TEST_SIF = "EXPORT_PDF_TEST_SIF";

  public static final String EXPORT_PDF_ACTION_TITLE = "EXPORT_PDF_ACTION_TITLE";
  public static final String EXPORT_PDF_ACTION_SIF_ID = "EXPORT_PDF_ACTION_SIF_ID";
  public static final String EXPORT_PDF_ACTION_ACTION = "EXPORT_PDF_ACTION_ACTION";

  /**
   * These six PDF standard keys match the six MENU_DATA_AND_COMPUTE_STANDARD_ keys suffix for
   * suffix, but they are separate keys.
   */
  public static final String EXPORT_PDF_STANDARD_IEC_61508               = "EXPORT_PDF_STANDARD_IEC_61508";
  public static final String EXPORT_PDF_STANDARD_IEC_61508_2H            = "EXPORT_PDF_STANDARD_IEC_61508_2H";
  public static final String EXPORT_PDF_STANDARD_IEC_61508_2H_7_4_4_3_2  = "EXPORT_PDF_STANDARD_IEC_61508_2H_7_4_4_3_2";
  public static final String EXPORT_PDF_STANDARD_IEC_61511               = "EXPORT_PDF_STANDARD_IEC_61511";
  public static final String EXPORT_PDF_STANDARD_IEC_61511_2016          = "EXPORT_PDF_STANDARD_IEC_61511_2016";
  public static final String EXPORT_PDF_STANDARD_IEC_61511_2016_11_4_6   = "EXPORT_PDF_STANDARD_IEC_61511_2016_11_4_6";


  /**
   * FOOT_1 is the only footer key in this class despite the number in its name.
   */
  public static final String EXPORT_PDF_FOOT_1 = "EXPORT_PDF_FOOT_1";

  /**
   * The ARBO_SIFSYS keys give a label, a tooltip and a results label for the SIF system tree.
   */
  public static final String DLG_ARBO_SIFSYS = "DLG_ARBO_SIFSYS";
  public static final String DLG_ARBO_SIFSYS_TOOLTIP = "DLG_ARBO_SIFSYS_TOOLTIP";
  public static final String DLG_ARBO_SIFSYS_RESULTS = "DLG_ARBO_SIFSYS_RESULTS";

  /**
   * Serial, parallel and manual configuration each come with a tooltip; DLG_CONF_MANUAL is a
   * different key from DLG_SIF_CONFIG_MANUAL above.
   */
  public static final String DLG_CONF_SERIAL = "DLG_CONF_SERIAL";
  public static final String DLG_CONF_SERIAL_TOOLTIP = "DLG_CONF_SERIAL_TOOLTIP";
  public static final String DLG_CONF_PARALLEL = "DLG_CONF_PARALLEL";
  public static final String DLG_CONF_PARALLEL_TOOLTIP = "DLG_CONF_PARALLEL_TOOLTIP";
  public static final String DLG_CONF_MANUAL = "DLG_CONF_MANUAL";
  public static final String DLG_CONF_MANUAL_TOOLTIP = "DLG_CONF_MANUAL_TOOLTIP";

  /**
   * SIFS has a tooltip; CONF and CONF_MANUAL do not.
   */
  public static final String DLG_EDIT_SIFSYS_SIFS = "DLG_EDIT_SIFSYS_SIFS";
  public static final String DLG_EDIT_SIFSYS_SIFS_TOOLTIP = "DLG_EDIT_SIFSYS_SIFS_TOOLTIP";
  public static final String DLG_EDIT_SIFSYS_CONF = "DLG_EDIT_SIFSYS_CONF";
  public static final String DLG_EDIT_SIFSYS_CONF_MANUAL = "DLG_EDIT_SIFSYS_CONF_MANUAL";

  public static final String DLG_SIFSYS_RESULTS_TITLE = "DLG_SIFSYS_RESULTS_TITLE";
  public static final String DLG_SIFSYS_RESULTS_SIF_FOR_SYSTEM = "DLG_SIFSYS_RESULTS_SIF_FOR_SYSTEM";

  /**
   * The EXPORT_DESC_SYS keys give id, SIFs, config and comment labels for systems, separate from
   * the SIF description keys.
   */
  public static final String EXPORT_DESC_SYS_ID = "EXPORT_DESC_SYS_ID";
  public static final String EXPORT_DESC_SYS_SIFS = "EXPORT_DESC_SYS_SIFS";
  public static final String EXPORT_DESC_SYS_CONFIG = "EXPORT_DESC_SYS_CONFIG";
  public static final String EXPORT_DESC_SYS_COMMENT = "EXPORT_DESC_SYS_COMMENT";


  /**
   * The TABLEMODEL_ keys begin with the identification columns, unit through SIFs.
   */
  public static final String TABLEMODEL_UNIT = "TABLEMODEL_UNIT";
  public static final String TABLEMODEL_REPERE = "TABLEMODEL_REPERE";
  public static final String TABLEMODEL_CODE = "TABLEMODEL_CODE";
  public static final String TABLEMODEL_IDENTICALTO = "TABLEMODEL_IDENTICALTO";
  public static final String TABLEMODEL_INSTRUMENT_TYPE = "TABLEMODEL_INSTRUMENT_TYPE";
  public static final String TABLEMODEL_MANUFACTURER = "TABLEMODEL_MANUFACTURER";
  public static final String TABLEMODEL_NICKNAME = "TABLEMODEL_NICKNAME";
  public static final String TABLEMODEL_SOURCE = "TABLEMODEL_SOURCE";
  public static final String TABLEMODEL_SIFS = "TABLEMODEL_SIFS";

  /**
   * These keys cover the detection, test type, dangerous and safe columns, and the T0 and T1 test
   * columns.
   */
  public static final String TABLEMODEL_DETCAR             = "TABLEMODEL_DETCAR";
  public static final String TABLEMODEL_TEST_TYPE          = "TABLEMODEL_TEST_TYPE";
  public static final String TABLEMODEL_DANGEROUS          = "TABLEMODEL_DANGEROUS";
  public static final String TABLEMODEL_SAFE               = "TABLEMODEL_SAFE";
  public static final String TABLEMODEL_TEST_T0            = "TABLEMODEL_TEST_T0";
  public static final String TABLEMODEL_TEST_T1            = "TABLEMODEL_TEST_T1";

  /**
   * The PARAM column keys repeat the instrument parameter names under this prefix, then give four
   * PFD and PFH columns and a LAWSPEC column.
   */
  public static final String TABLEMODEL_PARAM_MODE         = "TABLEMODEL_PARAM_MODE";
  public static final String TABLEMODEL_PARAM_LAMBDA       = "TABLEMODEL_PARAM_LAMBDA";
  public static final String TABLEMODEL_PARAM_DFF          = "TABLEMODEL_PARAM_DFF";
  public static final String TABLEMODEL_PARAM_DC_D         = "TABLEMODEL_PARAM_DC_D";
  public static final String TABLEMODEL_PARAM_DC_S         = "TABLEMODEL_PARAM_DC_S";
  public static final String TABLEMODEL_PARAM_LAMBDA_DU    = "TABLEMODEL_PARAM_LAMBDA_DU";
  public static final String TABLEMODEL_PARAM_LAMBDA_DD    = "TABLEMODEL_PARAM_LAMBDA_DD";
  public static final String TABLEMODEL_PARAM_LAMBDA_SU    = "TABLEMODEL_PARAM_LAMBDA_SU";
  public static final String TABLEMODEL_PARAM_LAMBDA_SD    = "TABLEMODEL_PARAM_LAMBDA_SD";
  public static final String TABLEMODEL_PARAM_SFF          = "TABLEMODEL_PARAM_SFF";
  public static final String TABLEMODEL_PARAM_MTTR         = "TABLEMODEL_PARAM_MTTR";
  public static final String TABLEMODEL_PARAM_GAMMA        = "TABLEMODEL_PARAM_GAMMA";


  public static final String TABLEMODEL_PARAM_PFD_DANGEROUS= "TABLEMODEL_PARAM_PFD_DANGEROUS";
  public static final String TABLEMODEL_PARAM_PFH_DANGEROUS= "TABLEMODEL_PARAM_PFH_DANGEROUS";
  public static final String TABLEMODEL_PARAM_PFD_SAFE     = "TABLEMODEL_PARAM_PFD_SAFE";
  public static final String TABLEMODEL_PARAM_PFH_SAFE     = "TABLEMODEL_PARAM_PFH_SAFE";
  public static final String TABLEMODEL_PARAM_LAWSPEC      = "TABLEMODEL_PARAM_LAWSPEC";

  /**
   * The PARAM2 keys number the two omega columns OMEGA1 and OMEGA2, whereas the dialog keys call
   * them OMEGA and OMEGA_TEST; the names differ, so they are not interchangeable.
   */
  public static final String TABLEMODEL_PARAM2_X           = "TABLEMODEL_PARAM2_X";
  public static final String TABLEMODEL_PARAM2_REP         = "TABLEMODEL_PARAM2_REP";
  public static final String TABLEMODEL_PARAM2_LAMBDASTAR  = "TABLEMODEL_PARAM2_LAMBDASTAR";
  public static final String TABLEMODEL_PARAM2_LAMBDASTAR_EQUALTO_LAMBDA = "TABLEMODEL_PARAM2_LAMBDASTAR_EQUALTO_LAMBDA";
  public static final String TABLEMODEL_PARAM2_PI          = "TABLEMODEL_PARAM2_PI";
  public static final String TABLEMODEL_PARAM2_SIGMA       = "TABLEMODEL_PARAM2_SIGMA";
  public static final String TABLEMODEL_PARAM2_OMEGA1      = "TABLEMODEL_PARAM2_OMEGA1";
  public static final String TABLEMODEL_PARAM2_OMEGA2      = "TABLEMODEL_PARAM2_OMEGA2";
  public static final String TABLEMODEL_PARAM2_PROOF_COV   = "TABLEMODEL_PARAM2_PROOF_COV";
  public static final String TABLEMODEL_PARAM2_LIFETIME    = "TABLEMODEL_PARAM2_LIFETIME";
  public static final String TABLEMODEL_PARAM2_LIFETIME_UNIT = "TABLEMODEL_PARAM2_LIFETIME_UNIT";

  public static final String TABLEMODEL_PARAM2_DC_ALARMED  = "TABLEMODEL_PARAM2_DC_ALARMED";

  /**
   * The partial stroking column keys cover a WITH flag, X, PI, EFF and NBTESTS.
   */
  public static final String TABLEMODEL_PARTIALSTROKING_WITH =      "TABLEMODEL_PARTIALSTROKING_WITH";
  public static final String TABLEMODEL_PARTIALSTROKING_X =         "TABLEMODEL_PARTIALSTROKING_X";
  public static final String TABLEMODEL_PARTIALSTROKING_PI =        "TABLEMODEL_PARTIALSTROKING_PI";
  public static final String TABLEMODEL_PARTIALSTROKING_EFF =       "TABLEMODEL_PARTIALSTROKING_EFF";
  public static final String TABLEMODEL_PARTIALSTROKING_NBTESTS =   "TABLEMODEL_PARTIALSTROKING_NBTESTS";


  /**
   * The KEY_ names are declared in alphabetical order; order has no effect on their values.
   */
  public static final String TABLEMODEL_KEY_ADV_PARAM      = "TABLEMODEL_KEY_ADV_PARAM";
  public static final String TABLEMODEL_KEY_DEV_LAMBDA     = "TABLEMODEL_KEY_DEV_LAMBDA";
  public static final String TABLEMODEL_KEY_IDENTIFICATION = "TABLEMODEL_KEY_IDENTIFICATION";
  public static final String TABLEMODEL_KEY_MTTR           = "TABLEMODEL_KEY_MTTR";
  public static final String TABLEMODEL_KEY_PARTIAL_TEST   = "TABLEMODEL_KEY_PARTIAL_TEST";
  public static final String TABLEMODEL_KEY_SIMPLE_LAMBDA  = "TABLEMODEL_KEY_SIMPLE_LAMBDA";
  public static final String TABLEMODEL_KEY_SIMPLE_SOLVER = "TABLEMODEL_KEY_SIMPLE_SOLVER";
  public static final String TABLEMODEL_KEY_TEST           = "TABLEMODEL_KEY_TEST";

  /**
   * The BDD dialog keys give one label for components and one for each of sensors, actuators and
   * solvers.
   */
  public static final String DLG_BDD_COMPONENTS  = "DLG_BDD_COMPONENTS";
  public static final String DLG_BDD_SENSORS  = "DLG_BDD_SENSORS";
  public static final String DLG_BDD_ACTUATORS  = "DLG_BDD_ACTUATORS";
  public static final String DLG_BDD_SOLVERS  = "DLG_BDD_SOLVERS";

  /**
   * Most DLG_MSG_BDD_ keys end in _MF; SELECT_ATTRS_IMPORT and ERR_ATTR_NAME do not.
   */
  public static final String DLG_MSG_BDD_INVALID_XLSX_MF = "DLG_MSG_BDD_INVALID_XLSX_MF";
  public static final String DLG_MSG_BDD_ERROR_IMPORT_MF = "DLG_MSG_BDD_ERROR_IMPORT_MF";
  public static final String DLG_MSG_BDD_SELECT_ATTRS_IMPORT_TITLE_MF = "DLG_MSG_BDD_SELECT_ATTRS_IMPORT_TITLE_MF";
  public static final String DLG_MSG_BDD_SELECT_ATTRS_IMPORT = "DLG_MSG_BDD_SELECT_ATTRS_IMPORT";
  public static final String DLG_MSG_BDD_ERR_ATTR_NAME = "DLG_MSG_BDD_ERR_ATTR_NAME";
  public static final String DLG_MSG_BDD_SAME_COLUMNS_MF = "DLG_MSG_BDD_SAME_COLUMNS_MF";
  public static final String DLG_MSG_BDD_CONFLICTING_ATTRS_MF = "DLG_MSG_BDD_CONFLICTING_ATTRS_MF";

/**
 * The BDD component menu keys cover connection and disconnection, XLSX export, update and
 * components, where the last three have tooltips and UPDATE also has an INFO key.
 */
public static final String MENU_DATA_AND_COMPUTE_BDD_COMP_CONNEXION = "MENU_DATA_AND_COMPUTE_BDD_COMP_CONNEXION";
  public static final String MENU_DATA_AND_COMPUTE_BDD_COMP_DECONNEXION = "MENU_DATA_AND_COMPUTE_BDD_COMP_DECONNEXION";
  public static final String MENU_DATA_AND_COMPUTE_BDD_COMP_EXPORT_XLSX = "MENU_DATA_AND_COMPUTE_BDD_COMP_EXPORT_XLSX";
  public static final String MENU_DATA_AND_COMPUTE_BDD_COMP_EXPORT_XLSX_TOOLTIP = "MENU_DATA_AND_COMPUTE_BDD_COMP_EXPORT_XLSX_TOOLTIP";
  public static final String MENU_DATA_AND_COMPUTE_BDD_COMP_UPDATE = "MENU_DATA_AND_COMPUTE_BDD_COMP_UPDATE";
  public static final String MENU_DATA_AND_COMPUTE_BDD_COMP_UPDATE_TOOLTIP = "MENU_DATA_AND_COMPUTE_BDD_COMP_UPDATE_TOOLTIP";
  public static final String MENU_DATA_AND_COMPUTE_BDD_COMP_UPDATE_INFO = "MENU_DATA_AND_COMPUTE_BDD_COMP_UPDATE_INFO";
  public static final String MENU_DATA_AND_COMPUTE_BDD_COMP_COMPONENTS = "MENU_DATA_AND_COMPUTE_BDD_COMP_COMPONENTS";
  public static final String MENU_DATA_AND_COMPUTE_BDD_COMP_COMPONENTS_TOOLTIP = "MENU_DATA_AND_COMPUTE_BDD_COMP_COMPONENTS_TOOLTIP";

  /**
   * The UPDATEALL keys cover the label, tooltip, no-change and change messages (two of them), an
   * end message and two IDBDD errors.
   */
  public static final String MENU_DATA_AND_COMPUTE_BDD_COMP_UPDATEALL = "MENU_DATA_AND_COMPUTE_BDD_COMP_UPDATEALL";
  public static final String MENU_DATA_AND_COMPUTE_BDD_COMP_UPDATEALL_TOOLTIP = "MENU_DATA_AND_COMPUTE_BDD_COMP_UPDATEALL_TOOLTIP";
  public static final String MENU_DATA_AND_COMPUTE_BDD_COMP_UPDATEALL_NO_MODIF = "MENU_DATA_AND_COMPUTE_BDD_COMP_UPDATEALL_NO_MODIF";
  public static final String MENU_DATA_AND_COMPUTE_BDD_COMP_UPDATEALL_MODIF = "MENU_DATA_AND_COMPUTE_BDD_COMP_UPDATEALL_MODIF";
  public static final String MENU_DATA_AND_COMPUTE_BDD_COMP_UPDATEALL_MODIF2 = "MENU_DATA_AND_COMPUTE_BDD_COMP_UPDATEALL_MODIF2";
  public static final String MENU_DATA_AND_COMPUTE_BDD_COMP_UPDATEALL_END = "MENU_DATA_AND_COMPUTE_BDD_COMP_UPDATEALL_END";
  public static final String MENU_DATA_AND_COMPUTE_BDD_COMP_IDBDD_INVALID = "MENU_DATA_AND_COMPUTE_BDD_COMP_IDBDD_INVALID";
  public static final String MENU_DATA_AND_COMPUTE_BDD_COMP_IDBDD_NOTFOUND = "MENU_DATA_AND_COMPUTE_BDD_COMP_IDBDD_NOTFOUND";

  /**
   * The three behavior keys are DEFAULT, DD and DU; the three keys after them label the same
   * setting in the table, the PDF export and the XLS export.
   */
  public static final String DLG_SIFCOMP_BEHAVIOR_DEFAULT = "DLG_SIFCOMP_BEHAVIOR_DEFAULT";
  public static final String DLG_SIFCOMP_BEHAVIOR_DD = "DLG_SIFCOMP_BEHAVIOR_DD";
  public static final String DLG_SIFCOMP_BEHAVIOR_DU = "DLG_SIFCOMP_BEHAVIOR_DU";

  public static final String TABLEMODEL_PARAM2_BEHAVIOR        = "TABLEMODEL_PARAM2_BEHAVIOR";
  public static final String EXPORT_PDF_CONF_BEHAVIOR          = "EXPORT_PDF_CONF_BEHAVIOR";
  public static final String EXPORT_XLS_COMP_BEHAVIOR          = "EXPORT_XLS_COMP_BEHAVIOR";

  /**
   * The corrupted-model error key stands alone.
   */
  public static final String ERROR_CORRUPTED_MODEL   = "ERROR_CORRUPTED_MODEL";

  /**
   * The RESULT keys come in SIF and SYS trios, each a title plus PFD and PFH forms, followed by
   * two shared PFD and PFH column keys.
   */
  public static final String DLG_RESULT_SIF = "DLG_RESULT_SIF";
  public static final String DLG_RESULT_SIF_PFD = "DLG_RESULT_SIF_PFD";
  public static final String DLG_RESULT_SIF_PFH = "DLG_RESULT_SIF_PFH";

  public static final String DLG_RESULT_SYS = "DLG_RESULT_SYS";
  public static final String DLG_RESULT_SYS_PFD = "DLG_RESULT_SYS_PFD";
  public static final String DLG_RESULT_SYS_PFH = "DLG_RESULT_SYS_PFH";

  public static final String DLG_RESULT_COL_PFD = "DLG_RESULT_COL_PFD";
  public static final String DLG_RESULT_COL_PFH = "DLG_RESULT_COL_PFH";

  /**
   * The system result columns cover id, loops and config.
   */
  public static final String DLG_RESULT_COL_SYS_ID = "DLG_RESULT_COL_SYS_ID";
  public static final String DLG_RESULT_COL_SYS_LOOPS = "DLG_RESULT_COL_SYS_LOOPS";
  public static final String DLG_RESULT_COL_SYS_CONFIG = "DLG_RESULT_COL_SYS_CONFIG";

  /**
   * The SIF result columns pair REQUIRED and COMPUTED values, then give maximum SIL per sensor and
   * actuator with tooltips, realised SIL and conclusion.
   */
  public static final String  DLG_RESULT_COL_SIF_ID = "DLG_RESULT_COL_SIF_ID";
  public static final String  DLG_RESULT_COL_SIL_REQUIRED = "DLG_RESULT_COL_SIL_REQUIRED";
  public static final String  DLG_RESULT_COL_RRF_REQUIRED = "DLG_RESULT_COL_RRF_REQUIRED";
  public static final String  DLG_RESULT_COL_PFH_REQUIRED = "DLG_RESULT_COL_PFH_REQUIRED";

  public static final String DLG_RESULT_COL_PFD_COMPUTED = "DLG_RESULT_COL_PFD_COMPUTED";
  public static final String DLG_RESULT_COL_PFH_COMPUTED = "DLG_RESULT_COL_PFH_COMPUTED";
  public static final String DLG_RESULT_COL_RRF_COMPUTED = "DLG_RESULT_COL_RRF_COMPUTED";
  public static final String  DLG_RESULT_COL_SIL_COMPUTED = "DLG_RESULT_COL_SIL_COMPUTED";
  public static final String  DLG_RESULT_COL_MAX_SIL_SENSOR = "DLG_RESULT_COL_MAX_SIL_SENSOR";
  public static final String  DLG_RESULT_COL_MAX_SIL_SENSOR_TOOLTIP= "DLG_RESULT_COL_MAX_SIL_SENSOR_TOOLTIP";
  public static final String  DLG_RESULT_COL_MAX_SIL_ACTUATOR = "DLG_RESULT_COL_MAX_SIL_ACTUATOR";
  public static final String  DLG_RESULT_COL_MAX_SIL_ACTUATOR_TOOLTIP= "DLG_RESULT_COL_MAX_SIL_ACTUATOR_TOOLTIP";
  public static final String  DLG_RESULT_COL_SIL_REALISED = "DLG_RESULT_COL_SIL_REALISED";
  public static final String  DLG_RESULT_COL_CONCLUSION = "DLG_RESULT_COL_CONCLUSION";

  /**
   * This key carries the _MF suffix like other keys whose names end that way.
   */
  public static final String DLG_SIF_MODEL_PART_DESCR_MF = "DLG_SIF_MODEL_PART_DESCR_MF";

  public static final String DLG_EXPORT_FULL_PART_TYPE = "DLG_EXPORT_FULL_PART_TYPE";

  public static final String DLG_NOT_COMPUTED_RESULT = "DLG_NOT_COMPUTED_RESULT";

  /**
   * The SILSIMPLE keys cover a limitation message, a reset to default and two not-locked component
   * messages, followed by a title and text pair for INS_600_ANNEXE8.
   */
  public static final String DLG_MODE_SILSIMPLE_LIMITATION = "DLG_MODE_SILSIMPLE_LIMITATION";
  public static final String DLG_MODE_SILSIMPLE_TO_DEFAULT = "DLG_MODE_SILSIMPLE_TO_DEFAULT";
  public static final String DLG_MODE_SILSIMPLE_COMP_NOTLOCKED = "DLG_MODE_SILSIMPLE_COMP_NOTLOCKED";
  public static final String DLG_MODE_SILSIMPLE_COMP_NOTLOCKED_TO_INS600 = "DLG_MODE_SILSIMPLE_COMP_NOTLOCKED_TO_INS600";
  public static final String INS_600_ANNEXE8_TITLE = "INS_600_ANNEXE8_TITLE";
  public static final String INS_600_ANNEXE8 = "INS_600_ANNEXE8";

  /**
   * The nine COMP_CAT keys name component categories; the key text is OUPUT exactly as the field
   * name spells it.
   */
  public static final String DLG_SIFCOMP_COMP_CAT_SENSOR = "DLG_SIFCOMP_COMP_CAT_SENSOR";
  public static final String DLG_SIFCOMP_COMP_CAT_SWITCH = "DLG_SIFCOMP_COMP_CAT_SWITCH";
  public static final String DLG_SIFCOMP_COMP_CAT_DETECTOR = "DLG_SIFCOMP_COMP_CAT_DETECTOR";
  public static final String DLG_SIFCOMP_COMP_CAT_MISC = "DLG_SIFCOMP_COMP_CAT_MISC";
  public static final String DLG_SIFCOMP_COMP_CAT_INPUT = "DLG_SIFCOMP_COMP_CAT_INPUT";
  public static final String DLG_SIFCOMP_COMP_CAT_RELAY = "DLG_SIFCOMP_COMP_CAT_RELAY";
  public static final String DLG_SIFCOMP_COMP_CAT_TRANSMITTER = "DLG_SIFCOMP_COMP_CAT_TRANSMITTER";
  public static final String DLG_SIFCOMP_COMP_CAT_OUPUT = "DLG_SIFCOMP_COMP_CAT_OUPUT";
  public static final String DLG_SIFCOMP_COMP_CAT_VALVE = "DLG_SIFCOMP_COMP_CAT_VALVE";

  /**
   * This standalone key sits apart from the other groups and has no tooltip or description
   * partner.
   */
  public static final String ADJUST_MODEL_BETA_ON_DD = "ADJUST_MODEL_BETA_ON_DD";


  /**
   * Returns whatever ResCvt.getString gives for the key, passing id through unchanged. This method
   * adds no caching, fallback or null check of its own, so what happens for an unknown or null id
   * depends entirely on ResCvt.
   */
  public static String getString(String id)
  {
     return ResCvt.getString(id);
  }

  /**
   * Forwards the key and the argument array to ResCvt.msgFormat and returns its result unchanged.
   * Java builds o from the trailing arguments, so msgFormat(id) passes an empty array, while a
   * lone explicit null argument is taken as the array itself, leaving o null.
   */
  public static String msgFormat(String id, Object ...o)
  {
     return ResCvt.msgFormat(id, o);
  }
}
