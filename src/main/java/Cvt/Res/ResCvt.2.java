package Cvt.Res;

import Bool.Res.ResAralia;

import Cvt.Appl;
import Cvt.Plugin.PluginManager;

import Util.Logging.Loggeur;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;

public class ResCvt {

    public static final String RESOURCES = ResCvt.class.getPackage().getName() + ".CvtStringResources";

    protected static ArrayList<ResourceBundle> __resBundle = null;
    protected static Locale __lgg = null;

    private static final String NOT_FOUND_IN_RES = "NOT_FOUND_IN_RES";

    private ResCvt() {
    }

    public static Locale getLocale() {
        if (__lgg == null) {
            updateLocale(null);
        }
        return __lgg;
    }

    private static Map<String, String> __cache = new HashMap<>();

    public static void updateLocale(Locale lgg) {

        // Surcharge du réglage de la langue par la propriété système "lang"
        if (lgg == null) {
            String sysLgg = System.getProperty("lang");
            if (sysLgg != null) {
                lgg = new Locale(sysLgg);
            }
            if (lgg == null) {
                lgg = Locale.getDefault();
            }
        }

        // Réinit du cache
        if ((__lgg == null) || (!__lgg.equals(lgg))) {
            // Mise à jour de la locale par défaut
            Locale.setDefault(lgg);

            // Réinit du resource bundle
            __resBundle = new ArrayList<>();
            __lgg = lgg;

            // Reset du cache
            __cache.clear();

            // ajout des bundles de chaque module
            ArrayList<String> ressourcesPaths = Appl.getResourceBundles();
            if (ressourcesPaths == null || ressourcesPaths.isEmpty()) {
                initWithAllString(lgg);
            } else {
                for (int i = 0; i < ressourcesPaths.size(); i++) {
                    __resBundle.add(ResourceBundle.getBundle(ressourcesPaths.get(i), __lgg));
                }
            }
        }
    }

    private static void initWithAllString(Locale lgg) {
        // ajout des bundles généraux et du module bool
        ArrayList<String> resBundlesStringPaths = new ArrayList<>();
        resBundlesStringPaths.add(RESOURCES);
        resBundlesStringPaths.add(ResGreek.RESOURCES);
        resBundlesStringPaths.add(ResLatin.RESOURCES);
        resBundlesStringPaths.add(ResAralia.RESOURCES);
        try {
            for (int i = 0; i < resBundlesStringPaths.size(); i++) {
                __resBundle.add(ResourceBundle.getBundle(resBundlesStringPaths.get(i), lgg));
            }
        } catch (Exception e) {
            Loggeur.log(e);
        }
    }

    public static void addBundle(ResourceBundle bundle) {
        __resBundle.add(bundle);
    }

    public static void addBundles(List<String> ressourcesPaths, ClassLoader classLoader) {
        for (int i = 0; i < ressourcesPaths.size(); i++) {
            __resBundle.add(ResourceBundle.getBundle(ressourcesPaths.get(i), __lgg, classLoader));
        }
    }

    /**
     * Retourne la chaine du fichier de ressources correspondant à la clef
     * donnée en paramètre. Dans le cas où la clef n'est pas définie, une
     * chaine de remplacement est retournée.
     */
    public static String getString(String resCvt) {
        String result = findString(resCvt);
        if (result == null) {
            // Chaine d'insertion si l'identificateur est manquant
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            sb.append(resCvt);
            sb.append("]");
            return sb.toString();
        }
        return result;
    }

    /**
     * Retourne la chaine du fichier de ressources correspondant à la clef
     * donnée en paramètre. Dans le cas où la clef n'est pas définie, null est
     * retourné.
     */
    public static String findString(String resCvt) {
        if ((resCvt == null) || (resCvt.isEmpty())) {
            throw new IllegalArgumentException();
        }

        if (__resBundle == null) {
            updateLocale(null);
        }

        String str = __cache.get(resCvt);
        if (str != null) {
            // Identifiant déjà connu comme absent
            if (NOT_FOUND_IN_RES.equals(str)) {
                return null;
            }
            // Succès de récupération dans la cache
            return str;
        }

        // Recherche de la chaine
        for (int i = 0; i < __resBundle.size(); i++) {
            try {
                str = __resBundle.get(i).getString(resCvt);
            } catch (MissingResourceException expt) {
                continue;
            }
            // Mise en cache
            __cache.put(resCvt, str);
            // Chaine trouvée
            return str;
        }

        // Chaine non trouvée dans les fichiers de ressources
        // Recherche dans les fichiers de ressources de plugins
        String pluginRes = PluginManager.getInstance().findString(resCvt);
        if (pluginRes != null) {
            // Mise en cache
            __cache.put(resCvt, pluginRes);
        } else {
            // Mise en cache de l'absence de l'identifiant
            __cache.put(resCvt, NOT_FOUND_IN_RES);
        }
        return pluginRes;
    }

    public static String msgFormat(String idPattern, Object... arguments) {
        String msgPattern = getString(idPattern);
        try {
            return MessageFormat.format(msgPattern, arguments);
        } catch (Exception thrown) {
            StringBuilder sb = new StringBuilder(256);
            sb.append("Error during MessageFormat.format(");
            sb.append("\"").append(msgPattern).append("\"");
            for (int i = 0; i < arguments.length; i++) {
                sb.append(", ").append(arguments[i]);
            }
            sb.append(") <= ").append(idPattern);
            Loggeur.log(Level.WARNING, sb.toString());
        }
        return msgPattern;
    }

    public static final String DLG_FILE_TYPE_XML = "DLG_FILE_TYPE_XML";
    public static final String DLG_FILE_TYPE_XML_TOOLTIP = "DLG_FILE_TYPE_XML_TOOLTIP";
    public static final String DLG_FILE_TYPE_TXT = "DLG_FILE_TYPE_TXT";
    public static final String DLG_FILE_TYPE_TXT_TOOLTIP = "DLG_FILE_TYPE_TXT_TOOLTIP";

    public static final String GLOBAL_ASSUMPTION = "GLOBAL_ASSUMPTION";
    public static final String GLOBAL_ASSUMPTIONS = "GLOBAL_ASSUMPTIONS";
    public static final String DLG_ASSUMPTION_INFO = "DLG_ASSUMPTION_INFO";
    public static final String DLG_ASSUMPTION_INFO_TOOLTIP = "DLG_ASSUMPTION_INFO_TOOLTIP";
    public static final String DLG_ASSUMPTION_PROCESSED = "DLG_ASSUMPTION_PROCESSED";
    public static final String DLG_ASSUMPTION_PROCESSED_TOOLTIP = "DLG_ASSUMPTION_PROCESSED_TOOLTIP";
    public static final String DLG_ASSUMPTION_PROCESSED_DATE = "DLG_ASSUMPTION_PROCESSED_DATE";
    public static final String DLG_ASSUMPTION_PROCESSED_DATE_TOOLTIP = "DLG_ASSUMPTION_PROCESSED_DATE_TOOLTIP";
    public static final String DLG_ASSUMPTION_FILE = "DLG_ASSUMPTION_FILE";
    public static final String DLG_ASSUMPTION_FILE_TOOLTIP = "DLG_ASSUMPTION_FILE_TOOLTIP";

    public static final String GLOBAL_1ST = "GLOBAL_1ST";
    public static final String GLOBAL_1STE = "GLOBAL_1STE";
    public static final String GLOBAL_2ND = "GLOBAL_2ND";
    public static final String GLOBAL_3RD = "GLOBAL_3RD";
    public static final String GLOBAL_NTH = "GLOBAL_NTH";

    public static final String OPTION_RMK_FONT_CONFIG = "OPTION_RMK_FONT_CONFIG";
    public static final String OPTION_DESC_RMK_FONT_CONFIG = "OPTION_DESC_RMK_FONT_CONFIG";

    public static final String MENU_EDIT_RMK_DIMENSION = "MENU_EDIT_RMK_DIMENSION";
    public static final String MENU_EDIT_RMK_DIMENSION_EDIT = "MENU_EDIT_RMK_DIMENSION_EDIT";
    public static final String MENU_EDIT_RMK_DIMENSION_EDIT_TOOLTIP = "MENU_EDIT_RMK_DIMENSION_EDIT_TOOLTIP";
    public static final String MENU_EDIT_RMK_DIMENSION_RESET = "MENU_EDIT_RMK_DIMENSION_RESET";
    public static final String MENU_EDIT_RMK_DIMENSION_RESET_TOOLTIP = "MENU_EDIT_RMK_DIMENSION_RESET_TOOLTIP";
    public static final String MENU_EDIT_RMK_DIMENSION_ADJUST = "MENU_EDIT_RMK_DIMENSION_ADJUST";
    public static final String MENU_EDIT_RMK_DIMENSION_ADJUST_TOOLTIP = "MENU_EDIT_RMK_DIMENSION_ADJUST_TOOLTIP";
    public static final String MENU_EDIT_RMK_DIMENSION_ADJUST_MAX = "MENU_EDIT_RMK_DIMENSION_ADJUST_MAX";
    public static final String MENU_EDIT_RMK_DIMENSION_ADJUST_MAX_TOOLTIP = "MENU_EDIT_RMK_DIMENSION_ADJUST_MAX_TOOLTIP";
    public static final String MENU_EDIT_RMK_DIMENSION_RESET_WHOLE_DOC = "MENU_EDIT_RMK_DIMENSION_RESET_WHOLE_DOC";
    public static final String MENU_EDIT_RMK_DIMENSION_RESET_WHOLE_DOC_TOOLTIP = "MENU_EDIT_RMK_DIMENSION_RESET_WHOLE_DOC_TOOLTIP";
    public static final String MENU_EDIT_RMK_DIMENSION_ADJUST_WHOLE_DOC = "MENU_EDIT_RMK_DIMENSION_ADJUST_WHOLE_DOC";
    public static final String MENU_EDIT_RMK_DIMENSION_ADJUST_WHOLE_DOC_TOOLTIP = "MENU_EDIT_RMK_DIMENSION_ADJUST_WHOLE_DOC_TOOLTIP";
    public static final String MENU_EDIT_RMK_DIMENSION_ADJUST_MAX_WHOLE_DOC = "MENU_EDIT_RMK_DIMENSION_ADJUST_MAX_WHOLE_DOC";
    public static final String MENU_EDIT_RMK_DIMENSION_ADJUST_MAX_WHOLE_DOC_TOOLTIP = "MENU_EDIT_RMK_DIMENSION_ADJUST_MAX_WHOLE_DOC_TOOLTIP";
    public static final String MENU_EDIT_RMK_DIMENSION_HIDE = "MENU_EDIT_RMK_DIMENSION_HIDE";
    public static final String MENU_EDIT_RMK_DIMENSION_HIDE_TOOLTIP = "MENU_EDIT_RMK_DIMENSION_HIDE_TOOLTIP";
    public static final String MENU_EDIT_RMK_DIMENSION_SHOW = "MENU_EDIT_RMK_DIMENSION_SHOW";
    public static final String MENU_EDIT_RMK_DIMENSION_SHOW_TOOLTIP = "MENU_EDIT_RMK_DIMENSION_SHOW_TOOLTIP";

    public static final String JCHART_ORDO_COMPARED_VALUE = "JCHART_ORDO_COMPARED_VALUE";
    public static final String JCHART_ORDO_COMPARED_VALUE_IN_PERCENT = "JCHART_ORDO_COMPARED_VALUE_IN_PERCENT";
    public static final String JCHART_ORDO_COMPARED_RESULT = "JCHART_ORDO_COMPARED_RESULT";

    public static final String CONTRACT_CONDITION_USES = "CONTRACT_CONDITION_USES";
    public static final String CONTRACT_ACCEPT_CONDITIONS_LBL = "CONTRACT_ACCEPT_CONDITIONS_LBL";
    public static final String CONTRACT_ERROR_ACCEPT_OBLIG = "CONTRACT_ERROR_ACCEPT_OBLIG";

    public static final String DLG_CHECKSUM_GENERATION_TITLE = "DLG_CHECKSUM_GENERATION_TITLE";
    public static final String DLG_CHECKSUM_VERIFICATION_TITLE = "DLG_CHECKSUM_VERIFICATION_TITLE";
    public static final String DLG_CHECKSUM_LBL_MF = "DLG_CHECKSUM_LBL_MF";
    public static final String DLG_CHECKSUM_VERIFY_LBL = "DLG_CHECKSUM_VERIFY_LBL";
    public static final String DLG_CHECKSUM_VERIFY_SAME_CHECKSUM = "DLG_CHECKSUM_VERIFY_SAME_CHECKSUM";
    public static final String DLG_CHECKSUM_VERIFY_DIFFERENT_CHECKSUM = "DLG_CHECKSUM_VERIFY_DIFFERENT_CHECKSUM";
    public static final String DLG_CHECKSUM_VERIFY_BTN_TOOLTIP = "DLG_CHECKSUM_VERIFY_BTN_TOOLTIP";
    public static final String DLG_CHECKSUM_GENERATE_EXCEPTION = "DLG_CHECKSUM_GENERATE_EXCEPTION";
    public static final String DLG_CHECKSUM_COPIED = "DLG_CHECKSUM_COPIED";
    public static final String DLG_CHECKSUM_COPIED_TOOLTIP = "DLG_CHECKSUM_COPIED_TOOLTIP";

    public static final String GLOBAL_ACTIONS = "GLOBAL_ACTIONS";
    public static final String DLG_LOGACTION_CATEGORY = "DLG_LOGACTION_CATEGORY";
    public static final String DLG_LOGACTION_STARTDATE = "DLG_LOGACTION_STARTDATE";
    public static final String DLG_LOGACTION_REALDATE = "DLG_LOGACTION_REALDATE";
    public static final String DLG_LOGACTION_VERIFDATE = "DLG_LOGACTION_VERIFDATE";
    public static final String DLG_LOGACTION_CREATOR = "DLG_LOGACTION_CREATOR";
    public static final String DLG_LOGACTION_VERIFIER = "DLG_LOGACTION_VERIFIER";
    public static final String DLG_LOGACTION_LOGSIMPACTED = "DLG_LOGACTION_LOGSIMPACTED";

    public static final String EXPORT_PDF_TEST_PERIODS = "EXPORT_PDF_TEST_PERIODS";
    public static final String EXPORT_PDF_TEST_PARTIAL = "EXPORT_PDF_TEST_PARTIAL";

    public static final String OPTION_OPTION_USEMODE = "OPTION_OPTION_USEMODE";
    public static final String OPTION_OPTION_USEMODE_DESC = "OPTION_OPTION_USEMODE_DESC";

    public static final String USEMODE_SYSTEM = "USEMODE_SYSTEM";
    public static final String USEMODE_SYSTEM_TIP = "USEMODE_SYSTEM_TIP";
    public static final String USEMODE_DEFAULT = "USEMODE_DEFAULT";
    public static final String USEMODE_DEFAULT_TIP = "USEMODE_DEFAULT_TIP";
    public static final String USEMODE_SILSIMPLE = "USEMODE_SILSIMPLE";
    public static final String USEMODE_SILSIMPLE_TIP = "USEMODE_SILSIMPLE_TIP";
    public static final String USEMODE_DEFINE_OPTIONS = "USEMODE_DEFINE_OPTIONS";
    public static final String USEMODE_DEFINE_LOGPROPS = "USEMODE_DEFINE_LOGPROPS";
    public static final String USEMODE_LOG_MODIF_TITLE = "USEMODE_LOG_MODIF_TITLE";
    public static final String USEMODE_LOG_MODIF_INTRO = "USEMODE_LOG_MODIF_INTRO";
    public static final String USEMODE_LOG_MODIF_MSG = "USEMODE_LOG_MODIF_MSG";

    public static final String DLG_UPDATE_TITLE = "DLG_UPDATE_TITLE";
    public static final String DLG_UPDATE_NEW_UPDATE_AVAILABLE = "DLG_UPDATE_NEW_UPDATE_AVAILABLE";
    public static final String DLG_UPDATE_CURRENT_VERSION_MF = "DLG_UPDATE_CURRENT_VERSION_MF";
    public static final String DLG_UPDATE_AVAILABLE_VERSION_MF = "DLG_UPDATE_AVAILABLE_VERSION_MF";
    public static final String DLG_UPDATE_LIST_OF_UPDATES = "DLG_UPDATE_LIST_OF_UPDATES";
    public static final String DLG_UPDATE_ERROR_OPENED_MODULES = "DLG_UPDATE_ERROR_OPENED_MODULES";
    public static final String DLG_UPDATE_ASK_FOR_UPDATE = "DLG_UPDATE_ASK_FOR_UPDATE";

    public static final String DLG_TOAST_UPDATE = "DLG_TOAST_UPDATE";
    public static final String DLG_TOAST_UPDATES_AVAILABLE = "DLG_TOAST_UPDATES_AVAILABLE";
    public static final String DLG_TOAST_LAUNCH_UPDATE = "DLG_TOAST_LAUNCH_UPDATE";

    public static final String BREADCRUMB_NULL_ITEM = "BREADCRUMB_NULL_ITEM";
    public static final String BREADCRUMB_ERR_MF = "BREADCRUMB_ERR_MF";

    public static final String VERIFY_CREATEPARAM_NO_DOCUMENT = "VERIFY_CREATEPARAM_NO_DOCUMENT";
    public static final String VERIFY_CREATEPARAM_CAN_NOT_BE_VARIABLE = "VERIFY_CREATEPARAM_CAN_NOT_BE_VARIABLE";
    public static final String VERIFY_CREATEPARAM_VAR_NOT_EVALUATED_MF = "VERIFY_CREATEPARAM_VAR_NOT_EVALUATED_MF";

    public static final String DLG_VAR_CIRCULAR_DEF = "DLG_VAR_CIRCULAR_DEF";

    public static final String DLG_HELP_UNSUPPORTED_HELP_FOR_OS_MF = "DLG_HELP_UNSUPPORTED_HELP_FOR_OS_MF";
    public static final String DLG_HELP_DOC_NOT_FOUND_MF = "DLG_HELP_DOC_NOT_FOUND_MF";

    public static final String MENU_ADD_FOOTER = "MENU_ADD_FOOTER";
    public static final String MENU_APPLY_FOOTER = "MENU_APPLY_FOOTER";
    public static final String OPTION_FOOTER_INFO_FONT_CONFIG_DESC = "OPTION_FOOTER_INFO_FONT_CONFIG_DESC";
    public static final String OPTION_FOOTER_INFO_FONT_CONFIG_SRC = "OPTION_FOOTER_INFO_FONT_CONFIG_SRC";
    public static final String OPTION_FOOTER_INFO_FONT_CONFIG_RMK = "OPTION_FOOTER_INFO_FONT_CONFIG_RMK";
    public static final String DLG_FOOTER_TITLE = "DLG_FOOTER_TITLE";
    public static final String DLG_FOOTER_FROM_A_DATA_TOOLTIP = "DLG_FOOTER_FROM_A_DATA_TOOLTIP";
    public static final String DLG_FOOTER_ERROR_READ_IMG_MF = "DLG_FOOTER_ERROR_READ_IMG_MF";
    public static final String DLG_FOOTER_GLOBAL_LOGO_CB = "DLG_FOOTER_GLOBAL_LOGO_CB";
    public static final String DLG_FOOTER_GLOBAL_LOGO_CB_TOOLTIP = "DLG_FOOTER_GLOBAL_LOGO_CB_TOOLTIP";
    public static final String DLG_FOOTER_KEEP_PROPORTIONS_BTN_TOOLTIP = "DLG_FOOTER_KEEP_PROPORTIONS_BTN_TOOLTIP";
    public static final String DLG_FOOTER_IGNORE_PROPORTIONS_BTN_TOOLTIP = "DLG_FOOTER_IGNORE_PROPORTIONS_BTN_TOOLTIP";
    public static final String ASK_FOOTER_CHANGE_ON_ALL_FOOTERS = "ASK_FOOTER_CHANGE_ON_ALL_FOOTERS";

    public static final String DLG_REMOVE_DETAILS_COL_TOREMOVE = "DLG_REMOVE_DETAILS_COL_TOREMOVE";
    public static final String DLG_REMOVE_DETAILS_COL_USEDBY = "DLG_REMOVE_DETAILS_COL_USEDBY";
    public static final String DLG_REMOVE_DETAILS_COL_TYPE = "DLG_REMOVE_DETAILS_COL_TYPE";
    public static final String DLG_REMOVE_DETAILS_COL_PROP = "DLG_REMOVE_DETAILS_COL_PROP";
    public static final String DLG_REMOVE_DETAILS_COL_VALUE = "DLG_REMOVE_DETAILS_COL_VALUE";
    public static final String DLG_REMOVE_DETAILS_LBL_MSG = "DLG_REMOVE_DETAILS_LBL_MSG";
    public static final String DLG_REMOVE_DETAILS_LBL_MULTI = "DLG_REMOVE_DETAILS_LBL_MULTI";

    public static final String DLG_DYNAFIELD_SCRIPT_LIST = "DLG_DYNAFIELD_SCRIPT_LIST";
    public static final String DLG_DYNAFIELD_POSSIBLE_FIELDS = "DLG_DYNAFIELD_POSSIBLE_FIELDS";
    public static final String DLG_DYNAFIELD_CONFIG_FIELDS = "DLG_DYNAFIELD_CONFIG_FIELDS";

    public static final String SCRIPT_MODE_DEFAULT = "SCRIPT_MODE_DEFAULT";
    public static final String SCRIPT_MODE_DEFAULT_TOOLTIP = "SCRIPT_MODE_DEFAULT_TOOLTIP";

    public static final String DLG_SETUP_LICENCE_TYPE = "DLG_SETUP_LICENCE_TYPE";

    public static final String OPTION_NODE_TXT_LENGTH = "OPTION_NODE_TXT_LENGTH";
    public static final String OPTION_NODE_TXT_LENGTH_DESC = "OPTION_NODE_TXT_LENGTH_DESC";

    public static final String DLG_EXTERNAL_CONNEXION = "DLG_EXTERNAL_CONNEXION";
    public static final String DLG_EXTERNAL_CONNEXION_TOOLTIP = "DLG_EXTERNAL_CONNEXION_TOOLTIP";

    public static final String DLG_BOXPASTEVALIDATION_TITLE = "DLG_BOXPASTEVALIDATION_TITLE";
    public static final String DLG_BOXPASTEVALIDATION_DEPENDENCY_MANAGEMENT = "DLG_BOXPASTEVALIDATION_DEPENDENCY_MANAGEMENT";
    public static final String DLG_BOXPASTEVALIDATION_PASTE_ALL = "DLG_BOXPASTEVALIDATION_PASTE_ALL";
    public static final String DLG_BOXPASTEVALIDATION_PASTE_ON_GRPS = "DLG_BOXPASTEVALIDATION_PASTE_ON_GRPS";
    public static final String DLG_BOXPASTEVALIDATION_ADD_SELECTION = "DLG_BOXPASTEVALIDATION_ADD_SELECTION";
    public static final String DLG_BOXIMAGESELECTOR_TITLE = "DLG_BOXIMAGESELECTOR_TITLE";

    public static final String MSG_ROWFILTER_LIMIT = "MSG_ROWFILTER_LIMIT";
}
