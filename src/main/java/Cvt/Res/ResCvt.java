/*
 * Looks up user-visible text by key for the current locale. Callers pass one of the key constants
 * declared below and get back the translated string. updateLocale picks the locale, empties the
 * cache and rebuilds an ordered list of ResourceBundle objects. That list comes from
 * Appl.getResourceBundles or, when that yields nothing, from four fixed base names; addBundle and
 * addBundles append to it afterwards. findString searches the cache, then each bundle in list
 * order, then the PluginManager, and caches either the text found or a miss marker. getString and
 * msgFormat build on findString: the first turns a missing key into bracketed text, the second
 * fills MessageFormat placeholders.
 */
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

/**
 * Holds only static members. The private constructor keeps it from being instantiated, and the
 * public String constants further down are the resource keys passed to getString, findString and
 * msgFormat.
 */
public class ResCvt {

    /**
     * Base name of this package's own bundle, built from the package name when the class loads.
     * For package Cvt.Res it is "Cvt.Res.CvtStringResources", which ResourceBundle.getBundle
     * resolves to the locale-specific properties files or classes of that name.
     */
    public static final String RESOURCES = ResCvt.class.getPackage().getName() + ".CvtStringResources";

    /**
     * Ordered search list for findString. A key is taken from the first bundle that defines it, so
     * earlier entries override later ones. It stays null until updateLocale first runs, and
     * updateLocale replaces it with a new list whenever the locale changes, which drops any bundle
     * added by addBundle or addBundles.
     */
    protected static ArrayList<ResourceBundle> __resBundle = null;
    /**
     * Locale the bundles were loaded for. It is null until getLocale, findString or updateLocale
     * first resolves it, and updateLocale compares against it to skip reloading when the requested
     * locale is unchanged.
     */
    protected static Locale __lgg = null;

    /**
     * Marker stored in __cache for keys found nowhere, so a repeated miss returns null without
     * searching the bundles and the PluginManager again. findString compares cached values to it
     * with equals, so a resource whose actual text were exactly this word would also be reported
     * as missing.
     */
    private static final String NOT_FOUND_IN_RES = "NOT_FOUND_IN_RES";

    /**
     * Never called; every member is static.
     */
    private ResCvt() {
    }

    /**
     * Returns the active locale. On the first call it resolves it through updateLocale(null),
     * which applies the "lang" system property or the JVM default and loads the bundles as a side
     * effect.
     */
    public static Locale getLocale() {
        if (__lgg == null) {
            updateLocale(null);
        }
        return __lgg;
    }

    /**
     * Key-to-text memo filled by findString, holding either the resolved string or
     * NOT_FOUND_IN_RES. Only updateLocale clears it, and only on a locale change; addBundle and
     * addBundles leave it untouched. A key cached before a bundle is appended therefore keeps its
     * earlier result, including a recorded miss.
     */
    private static Map<String, String> __cache = new HashMap<>();

    /**
     * Switches the lookup to lgg; with null it uses the locale named by the "lang" system
     * property, else the JVM default. Nothing happens when the resolved locale equals the current
     * one, so repeated calls with the same locale keep the loaded bundles and the cache. On a
     * change it also sets the JVM-wide default locale, which affects every other locale-sensitive
     * call in the process.
     */
    public static void updateLocale(Locale lgg) {

        // Surcharge du réglage de la langue par la propriété système "lang"
        if (lgg == null) {
            // The property value is used as a bare language code: running with -Dlang=en gives new
            // Locale("en") with no country part.
            String sysLgg = System.getProperty("lang");
            if (sysLgg != null) {
                lgg = new Locale(sysLgg);
            }
            // Reached when the property is absent. Locale.getDefault() does not return null, so
            // lgg is non-null from here on.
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
            // The locale is recorded before any bundle loads. If a getBundle call below throws,
            // __lgg already holds the new locale, and a later call with that same locale returns
            // without reloading.
            __lgg = lgg;

            // Reset du cache
            __cache.clear();

            // ajout des bundles de chaque module
            ArrayList<String> ressourcesPaths = Appl.getResourceBundles();
            // With no module bundle names from Appl, falls back to the fixed set in
            // initWithAllString. With names, only those are loaded and the fixed set is not added
            // here.
            if (ressourcesPaths == null || ressourcesPaths.isEmpty()) {
                initWithAllString(lgg);
            } else {
                for (int i = 0; i < ressourcesPaths.size(); i++) {
                    // Loads each module bundle in list order, so the first module named wins on a
                    // shared key. A MissingResourceException from getBundle is not caught in this
                    // loop; it leaves the method, and the bundles loaded so far stay in
                    // __resBundle.
                    __resBundle.add(ResourceBundle.getBundle(ressourcesPaths.get(i), __lgg));
                }
            }
        }
    }

    /**
     * Fallback loading of four fixed bundles, appended after updateLocale reset the list. It
     * relies on __resBundle being non-null on entry.
     */
    private static void initWithAllString(Locale lgg) {
        // ajout des bundles généraux et du module bool
        ArrayList<String> resBundlesStringPaths = new ArrayList<>();
        // Insertion order is search order: keys in this package's own bundle take precedence over
        // the same keys in the ResGreek, ResLatin and ResAralia bundles.
        resBundlesStringPaths.add(RESOURCES);
        resBundlesStringPaths.add(ResGreek.RESOURCES);
        resBundlesStringPaths.add(ResLatin.RESOURCES);
        resBundlesStringPaths.add(ResAralia.RESOURCES);
        // One try surrounds the whole loop. If, say, the second base name cannot be loaded, the
        // first bundle stays in the list and the third and fourth are skipped. The exception is
        // only logged, so later lookups of the skipped bundles' keys fall through to the plugins.
        try {
            for (int i = 0; i < resBundlesStringPaths.size(); i++) {
                __resBundle.add(ResourceBundle.getBundle(resBundlesStringPaths.get(i), lgg));
            }
        } catch (Exception e) {
            Loggeur.log(e);
        }
    }

    /**
     * Appends a bundle with the lowest priority, consulted only when every earlier bundle lacks a
     * key. It needs updateLocale to have run first, since __resBundle is null before then and add
     * would throw NullPointerException. The bundle is lost on the next locale change.
     */
    public static void addBundle(ResourceBundle bundle) {
        __resBundle.add(bundle);
    }

    /**
     * Same as addBundle for several base names, each loaded for the current __lgg through the
     * given class loader, so bundles outside the application's own class path can be found.
     * Entries are appended in list order. A base name that cannot be found stops the loop with a
     * MissingResourceException, after the earlier ones were added.
     */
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
        // Delegates the whole lookup, cache and plugin search included, to findString, so a null
        // or empty key throws IllegalArgumentException here too.
        String result = findString(resCvt);
        if (result == null) {
            // Chaine d'insertion si l'identificateur est manquant
            StringBuilder sb = new StringBuilder();
            // A missing key is shown as its own name in brackets: if "DLG_FILE_PATH" is undefined
            // everywhere, the result is "[DLG_FILE_PATH]", so the gap shows in the interface
            // instead of failing. This bracketed text is not cached; only the miss itself is, by
            // findString.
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
        // Rejects null and "" before touching the cache, which also keeps null out of the HashMap
        // keys.
        if ((resCvt == null) || (resCvt.isEmpty())) {
            throw new IllegalArgumentException();
        }

        // Lazy start: if nothing has set the locale yet, the first lookup loads the bundles for
        // the "lang" property or the default locale.
        if (__resBundle == null) {
            updateLocale(null);
        }

        // A hit returns without searching. Null here means the key was not looked up since the
        // last locale change.
        String str = __cache.get(resCvt);
        if (str != null) {
            // Identifiant déjà connu comme absent
            if (NOT_FOUND_IN_RES.equals(str)) {
                // Cached miss: returns null as the first search did, without asking the bundles or
                // plugins again.
                return null;
            }
            // Succès de récupération dans la cache
            return str;
        }

        // Recherche de la chaine
        for (int i = 0; i < __resBundle.size(); i++) {
            try {
                // ResourceBundle.getString throws MissingResourceException when neither this
                // bundle nor its parent chain has the key. The catch moves on to the next bundle,
                // so the first bundle that defines the key decides the result.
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
        // Plugins are asked only after every bundle missed, so a bundle entry hides a plugin entry
        // with the same key. Either the plugin text or the miss marker is cached, so a key reaches
        // the PluginManager at most once between locale changes.
        if (pluginRes != null) {
            // Mise en cache
            __cache.put(resCvt, pluginRes);
        } else {
            // Mise en cache de l'absence de l'identifiant
            __cache.put(resCvt, NOT_FOUND_IN_RES);
        }
        // Null means no bundle and no plugin defines the key.
        return pluginRes;
    }

    /**
     * Looks up a pattern by key and fills its placeholders with MessageFormat, which uses the JVM
     * default locale that updateLocale keeps in step. For a pattern "{0} of {1}" with arguments 3
     * and 10, the result is "3 of 10". A missing key yields the bracketed key from getString,
     * which passes through unchanged. Apostrophes follow MessageFormat quoting, so "don't" comes
     * out as "dont" unless written "don''t".
     */
    public static String msgFormat(String idPattern, Object... arguments) {
        String msgPattern = getString(idPattern);
        try {
            return MessageFormat.format(msgPattern, arguments);
        } catch (Exception thrown) {
            // On a formatting failure, such as the unmatched brace in a translated pattern "{0", a
            // warning is logged. It lists the pattern, each argument and the key, e.g. Error
            // during MessageFormat.format("{0", 5) <= DLG_FILE_SIZE.
            StringBuilder sb = new StringBuilder(256);
            sb.append("Error during MessageFormat.format(");
            sb.append("\"").append(msgPattern).append("\"");
            // Arguments go through StringBuilder.append(Object), so each uses its toString and a
            // null argument appears as "null".
            for (int i = 0; i < arguments.length; i++) {
                sb.append(", ").append(arguments[i]);
            }
            // The key comes last, after "<=", so the bad pattern can be traced back to the bundle
            // entry it came from.
            sb.append(") <= ").append(idPattern);
            Loggeur.log(Level.WARNING, sb.toString());
        }
        // Reached only after a failure. The raw, unformatted pattern is returned so the caller
        // still gets displayable text.
        return msgPattern;
    }

    /**
     * Each value from here to the end of the class is spelled exactly like its constant name, and
     * that value is the key looked up in every bundle and plugin. Changing a value without
     * renaming the entry in every locale's bundle makes getString return the bracketed key
     * instead.
     */
    public static final String DLG_FILE_TYPE_XML = "DLG_FILE_TYPE_XML";
    public static final String DLG_FILE_TYPE_XML_TOOLTIP = "DLG_FILE_TYPE_XML_TOOLTIP";
    public static final String DLG_FILE_TYPE_TXT = "DLG_FILE_TYPE_TXT";
    public static final String DLG_FILE_TYPE_TXT_TOOLTIP = "DLG_FILE_TYPE_TXT_TOOLTIP";

    /**
     * A constant ending in _TOOLTIP is a key separate from its base constant, and each needs its
     * own bundle entry.
     */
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

    /**
     * Each of these keys resolves independently. A bundle defining GLOBAL_1ST but not GLOBAL_1STE
     * gives text for the first and "[GLOBAL_1STE]" for the second.
     */
    public static final String GLOBAL_1ST = "GLOBAL_1ST";
    public static final String GLOBAL_1STE = "GLOBAL_1STE";
    public static final String GLOBAL_2ND = "GLOBAL_2ND";
    public static final String GLOBAL_3RD = "GLOBAL_3RD";
    public static final String GLOBAL_NTH = "GLOBAL_NTH";

    public static final String OPTION_RMK_FONT_CONFIG = "OPTION_RMK_FONT_CONFIG";
    public static final String OPTION_DESC_RMK_FONT_CONFIG = "OPTION_DESC_RMK_FONT_CONFIG";

    /**
     * Keys are looked up at call time, not when the class loads, so a locale change through
     * updateLocale affects every later getString on these constants.
     */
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

    /**
     * Because findString also consults the PluginManager, a plugin can supply text for any of
     * these keys that the loaded bundles leave undefined.
     */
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

    /**
     * Lookups search by value, not by Java name, so two constants with the same value would share
     * one text. Here every value equals its unique constant name, so no two keys collide.
     */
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


	/**
	 * From here on the constants are declared final static instead of static final; Java treats
	 * the two modifier orders the same.
	 */
	public final static String OPTION_NETWORK_PROXY_PORT = "OPTION_NETWORK_PROXY_PORT";
	public final static String OPTION_NETWORK_PROXY_PORT_TOOLTIP = "OPTION_NETWORK_PROXY_PORT_TOOLTIP";
	public final static String OPTION_NETWORK_PROXY_LOGIN = "OPTION_NETWORK_PROXY_LOGIN";
	public final static String OPTION_NETWORK_PROXY_LOGIN_TOOLTIP = "OPTION_NETWORK_PROXY_LOGIN_TOOLTIP";
	public final static String OPTION_NETWORK_PROXY_PASSWORD = "OPTION_NETWORK_PROXY_PASSWORD";
	public final static String OPTION_NETWORK_PROXY_PASSWORD_TOOLTIP = "OPTION_NETWORK_PROXY_PASSWORD_TOOLTIP";
	public final static String OPTION_NETWORK_UPDATE_WEBSITE = "OPTION_NETWORK_UPDATE_WEBSITE";
	public final static String OPTION_NETWORK_UPDATE_WEBSITE_TOOLTIP = "OPTION_NETWORK_UPDATE_WEBSITE_TOOLTIP";
	public final static String OPTION_NETWORK_SEARCHING_PROXY = "OPTION_NETWORK_SEARCHING_PROXY";
	public final static String OPTION_NETWORK_SEARCHING_PROXY_TOOLTIP = "OPTION_NETWORK_SEARCHING_PROXY_TOOLTIP";

	public final static String DLG_IMAGE_DESCRIPTION = "DLG_IMAGE_DESCRIPTION";
	public final static String DLG_IMAGE_FILE = "DLG_IMAGE_FILE";

	public final static String MENU_NEW_GRAPH_WINDOW = "MENU_NEW_GRAPH_WINDOW";
	public final static String DLG_COURBE_WINDOW = "DLG_COURBE_WINDOW";
	public final static String DLG_COURBE_STYLE_PIE_DISPLAY_VALUE = "DLG_COURBE_STYLE_PIE_DISPLAY_VALUE";
	public final static String DLG_COURBE_STYLE_PIE_DISPLAY_PERCENT = "DLG_COURBE_STYLE_PIE_DISPLAY_PERCENT";
	public final static String DLG_COURBE_STYLE_SCATTER = "DLG_COURBE_STYLE_SCATTER";
	public final static String DLG_COURBE_STYLE_RISKMATRIX = "DLG_COURBE_STYLE_RISKMATRIX";

	public final static String OPTION_EXECUTABLE_MAILCLIENT = "OPTION_EXECUTABLE_MAILCLIENT";
	public final static String OPTION_DESC_EXECUTABLE_MAILCLIENT = "OPTION_DESC_EXECUTABLE_MAILCLIENT";
	public final static String OPTION_MAILCLIENT_THUNDERBIRD = "OPTION_MAILCLIENT_THUNDERBIRD";
	public final static String OPTION_MAILCLIENT_OUTLOOK = "OPTION_MAILCLIENT_OUTLOOK";
	public final static String OPTION_MAILCLIENT_OUTLOOK_365 = "OPTION_MAILCLIENT_OUTLOOK_365";
	public final static String OPTION_MAILCLIENT_OTHER = "OPTION_MAILCLIENT_OTHER";
	public final static String DLG_MSG_FILE_MAILCLIENT_UNSUPPORTED = "DLG_MSG_FILE_MAILCLIENT_UNSUPPORTED";	
	public final static String DLG_MSG_FILE_MAILCLIENT_SUBJECT = "DLG_MSG_FILE_MAILCLIENT_SUBJECT";
	public final static String DLG_MSG_FILE_MAILCLIENT_BODY = "DLG_MSG_FILE_MAILCLIENT_BODY";
	public final static String DLG_MSG_FILE_MAILCLIENT_WITH_RESULTS = "DLG_MSG_FILE_MAILCLIENT_WITH_RESULTS";

	public final static String DLG_MSG_LOGS_NOT_FOUND = "DLG_MSG_LOGS_NOT_FOUND";
	public final static String MENU_NET_LOGSET = "MENU_NET_LOGSET";
	public final static String DLG_LOGSET_ENABLE = "DLG_LOGSET_ENABLE";
	public final static String DLG_LOGSET_LOGICALS = "DLG_LOGSET_LOGICALS";

	public final static String DLG_OPEN_TYPE_HIERARCHY = "DLG_OPEN_TYPE_HIERARCHY";
	public final static String DLG_OPEN_TYPE_HIERARCHY_TOOLTIP = "DLG_OPEN_TYPE_HIERARCHY_TOOLTIP";
	
	public final static String DLG_LAUNCHER_ERR_WINDOW_MODAL = "DLG_LAUNCHER_ERR_WINDOW_MODAL";

	public final static String DLG_NAVIGATE_USERS_FILTERED = "DLG_NAVIGATE_USERS_FILTERED";

	/* Dimension d'une page */
	public final static String DLG_EDIT_PAGE_SIZE_TITLE = "DLG_EDIT_PAGE_SIZE_TITLE";
	/**
	 * Whichever bundle comes first in __resBundle supplies the text for these keys. A module
	 * bundle listed earlier by Appl therefore overrides the same key in a later bundle.
	 */
	public final static String DLG_EDIT_PAGE_SIZE_WIDTH = "DLG_EDIT_PAGE_SIZE_WIDTH";
	public final static String DLG_EDIT_PAGE_SIZE_HEIGHT = "DLG_EDIT_PAGE_SIZE_HEIGHT";
	public final static String DLG_EDIT_PAGE_SIZE_DIM = "DLG_EDIT_PAGE_SIZE_DIM";
	public final static String DLG_EDIT_PAGE_SIZE_DEFAULTVALUES = "DLG_EDIT_PAGE_SIZE_DEFAULTVALUES";
	public final static String DLG_EDIT_PAGE_SIZE_APPLY_ALL = "DLG_EDIT_PAGE_SIZE_APPLY_ALL";
	public final static String DLG_EDIT_PAGE_SIZE_ZOOM = "DLG_EDIT_PAGE_SIZE_ZOOM";

	/* Model */
	public final static String DLG_MODEL_COMPONENT = "DLG_MODEL_COMPONENT";
	/**
	 * getString never returns null, so these keys can go straight into labels. findString is the
	 * call to use when a caller must detect a missing entry.
	 */
	public final static String DLG_MODEL_SAVE_AS_DEFAULT_OK_MF = "DLG_MODEL_SAVE_AS_DEFAULT_OK_MF";
	public final static String DLG_MODEL_USE_SPECIF_MODEL = "DLG_MODEL_USE_SPECIF_MODEL";
	public final static String DLG_MODEL_SAVE_SPECIF_MODEL = "DLG_MODEL_SAVE_SPECIF_MODEL";
	public final static String DLG_MODEL_USE_BAD_MODEL_MF = "DLG_MODEL_USE_BAD_MODEL_MF";
	public final static String DLG_MODEL_TITLE = "DLG_MODEL_TITLE";
	public final static String DLG_MODEL_WITH_DATA = "DLG_MODEL_WITH_DATA";
	public final static String DLG_MODEL_USE_DOCUMENT_DATAS = "DLG_MODEL_USE_DOCUMENT_DATAS";
	public final static String DLG_MODEL_USE_DOCUMENT_DATAS_TOOLTIP = "DLG_MODEL_USE_DOCUMENT_DATAS_TOOLTIP";
	public final static String DLG_MODEL_USE_MODEL_DATAS = "DLG_MODEL_USE_MODEL_DATAS";
	public final static String DLG_MODEL_USE_MODEL_DATAS_TOOLTIP = "DLG_MODEL_USE_MODEL_DATAS_TOOLTIP";
	public final static String DLG_MODEL_USE_CHOICE = "DLG_MODEL_USE_CHOICE";	
	public final static String DLG_MODEL_COL_TYPE = "DLG_MODEL_COL_TYPE";
	public final static String DLG_MODEL_COL_NAME = "DLG_MODEL_COL_NAME";
	public final static String DLG_MODEL_COL_NEW = "DLG_MODEL_COL_NEW";
	public final static String DLG_MODEL_COL_NEWNAME = "DLG_MODEL_COL_NEWNAME";
	public final static String DLG_MODEL_COL_EXISTING = "DLG_MODEL_COL_EXISTING";
	public final static String DLG_MODEL_COL_SELECT = "DLG_MODEL_COL_SELECT";

	/* Zoom */
	public final static String DLG_EDIT_PANEL_ZOOM_IMG = "DLG_EDIT_PANEL_ZOOM_IMG";
	public final static String DLG_EDIT_PANEL_ZOOM_IMG_UNIT = "DLG_EDIT_PANEL_ZOOM_IMG_UNIT";
	
	/* CST_* */
	public final static String DLG_CST_CREATION = "DLG_CST_CREATION";
	public final static String DLG_VAR_CST_CREATION = "DLG_VAR_CST_CREATION";
	public final static String DLG_ERROR_WRONG_DOMAIN_MF = "DLG_ERROR_WRONG_DOMAIN_MF";
	
	/* Attributs */
	public final static String DLG_ATTRIBUT_NEW_NAME = "DLG_ATTRIBUT_NEW_NAME";
	/**
	 * ResourceBundle keys are matched exactly and case-sensitively, with no trimming, so the
	 * bundle entry must match each value character for character.
	 */
	public final static String DLG_ATTRIBUT_DEFAULT_VALUE = "DLG_ATTRIBUT_DEFAULT_VALUE";
	public final static String DLG_ATTRIBUT_CONSTRAINT = "DLG_ATTRIBUT_CONSTRAINT";
	public final static String DLG_ATTRIBUT_CONSTRAINT_VERIFY = "DLG_ATTRIBUT_CONSTRAINT_VERIFY";
	public final static String DLG_ATTRIBUT_CONSTRAINT_VERIFY_ENUM = "DLG_ATTRIBUT_CONSTRAINT_VERIFY_ENUM";
	public final static String DLG_ATTRIBUT_CONSTRAINT_VERIFY_INTERVAL = "DLG_ATTRIBUT_CONSTRAINT_VERIFY_INTERVAL";
	public final static String DLG_ATTRIBUT_CONSTRAINT_VERIFY_COHERENCE = "DLG_ATTRIBUT_CONSTRAINT_VERIFY_COHERENCE";
	public final static String DLG_ATTRIBUT_CONSTRAINT_TITLE = "DLG_ATTRIBUT_CONSTRAINT_TITLE";
	public final static String DLG_ATTRIBUT_CONSTRAINT_DESC = "DLG_ATTRIBUT_CONSTRAINT_DESC";
	public final static String DLG_ATTRIBUT_CONSTRAINT_TYPE = "DLG_ATTRIBUT_CONSTRAINT_TYPE";
	public final static String DLG_ATTRIBUT_CONSTRAINT_ENUM = "DLG_ATTRIBUT_CONSTRAINT_ENUM";
	public final static String DLG_ATTRIBUT_CONSTRAINT_ENUM_VALUE = "DLG_ATTRIBUT_CONSTRAINT_ENUM_VALUE";
	public final static String DLG_ATTRIBUT_CONSTRAINT_INTERVAL = "DLG_ATTRIBUT_CONSTRAINT_INTERVAL";
	public final static String DLG_ATTRIBUT_CONSTRAINT_INTERVAL_MIN = "DLG_ATTRIBUT_CONSTRAINT_INTERVAL_MIN";
	public final static String DLG_ATTRIBUT_CONSTRAINT_INTERVAL_MAX = "DLG_ATTRIBUT_CONSTRAINT_INTERVAL_MAX";
	public final static String DLG_ATTRIBUT_CONSTRAINT_INTERVAL_INCLUDE = "DLG_ATTRIBUT_CONSTRAINT_INTERVAL_INCLUDE";
	public final static String DLG_ATTRIBUT_CONSTRAINT_DOMAIN_INCOMPATIBLE = "DLG_ATTRIBUT_CONSTRAINT_DOMAIN_INCOMPATIBLE";
	public final static String DLG_ATTRIBUT_VALUE_DOMAIN_INCOMPATIBLE = "DLG_ATTRIBUT_VALUE_DOMAIN_INCOMPATIBLE";
	public final static String DLG_ATTRIBUT_DATATYPE = "DLG_ATTRIBUT_DATATYPE";
	public final static String DLG_ATTRIBUT_DATATYPES = "DLG_ATTRIBUT_DATATYPES";
	public final static String DLG_ATTRIBUT_DATATYPES_TOOLTIP = "DLG_ATTRIBUT_DATATYPES_TOOLTIP";
	public final static String DLG_ATTRIBUT_DATATYPES_VERIFY = "DLG_ATTRIBUT_DATATYPES_VERIFY";
	public final static String DLG_ATTRIBUT_REMOVE_DEFINED = "DLG_ATTRIBUT_REMOVE_DEFINED";
	public final static String DLG_ATTRIBUT_REMOVE_DEFINED_CONTINUE = "DLG_ATTRIBUT_REMOVE_DEFINED_CONTINUE";
	public final static String DLG_ATTRIBUT_EDIT_DATATYPES = "DLG_ATTRIBUT_EDIT_DATATYPES";
	public final static String DLG_ATTRIBUT_ADD_DATATYPES = "DLG_ATTRIBUT_ADD_DATATYPES";
	public final static String DLG_ATTRIBUT_DATATYPES_DESC = "DLG_ATTRIBUT_DATATYPES_DESC";
	public final static String DLG_ATTRIBUT_MULTIPLES_LINES = "DLG_ATTRIBUT_MULTIPLES_LINES";
	public final static String DLG_ATTRIBUT_MULTIPLES_LINES_DESC = "DLG_ATTRIBUT_MULTIPLES_LINES_DESC";

	/* Model Unique Name */
	public final static String DLG_MSG_UNIQUE_NAME_RENAMED_MF = "DLG_MSG_UNIQUE_NAME_RENAMED_MF";
	public final static String DLG_MSG_UNIQUE_NAME_NEW_ID = "DLG_MSG_UNIQUE_NAME_NEW_ID";
	public final static String DLG_MSG_UNIQUE_NAME_NO_CONFLICT = "DLG_MSG_UNIQUE_NAME_NO_CONFLICT";


	public final static String DLG_TABLE_TOOLTIP_FOCUSABLE = "DLG_TABLE_TOOLTIP_FOCUSABLE";
	
	/****************/
	/* PanelStatus */
	/****************/

	public final static String STATUS_EQUAL = "STATUS_EQUAL";
	/**
	 * After the first use of a key, a lookup costs a single HashMap get, because findString caches
	 * each resolved value.
	 */
	public final static String STATUS_MODIFIED = "STATUS_MODIFIED";
	public final static String STATUS_ADDED = "STATUS_ADDED";
	public final static String STATUS_REMOVED = "STATUS_REMOVED";
	public final static String PANEL_STATUS_LEGEND = "PANEL_STATUS_LEGEND";
	
	/***************/
	/* CompareDoc */
	/***************/
	
	public final static String MENU_TOOLS_COMPARE_DOCS = "MENU_TOOLS_COMPARE_DOCS";
	/**
	 * A miss for any of these keys is cached as well, so a missing translation costs only one
	 * search of the bundles and the PluginManager until the locale changes.
	 */
	public final static String DLG_COMPARE_DOC_1 = "DLG_COMPARE_DOC_1";
	public final static String DLG_COMPARE_DOC_2 = "DLG_COMPARE_DOC_2";
	public final static String DLG_COMPARE = "DLG_COMPARE";
	public final static String DLG_COMPARE_DOCUMENT_RESULTS = "DLG_COMPARE_DOCUMENT_RESULTS";
	public final static String DLG_COMPARE_DOCUMENT = "DLG_COMPARE_DOCUMENT";
	public final static String DLG_COMPARE_SELECT_RESULT_TOOLTIP = "DLG_COMPARE_SELECT_RESULT_TOOLTIP";
	public final static String DLG_COMPARE_SELECT_RESULT_ERROR_TITLE = "DLG_COMPARE_SELECT_RESULT_ERROR_TITLE";
	public final static String DLG_COMPARE_SELECT_RESULT_ERROR_MESSAGE = "DLG_COMPARE_SELECT_RESULT_ERROR_MESSAGE";
	public final static String DLG_COMPARE_RESULT_NOT_VALID_ERROR_MESSAGE = "DLG_COMPARE_RESULT_NOT_VALID_ERROR_MESSAGE";
	public final static String DLG_COMPARE_RESULT_NOT_VALID_ERROR_TITLE = "DLG_COMPARE_RESULT_NOT_VALID_ERROR_TITLE";
	public final static String DLG_COMPARE_INFORMATIONS = "DLG_COMPARE_INFORMATIONS";
	public final static String DLG_COMPARE_LOGICALS = "DLG_COMPARE_LOGICALS";
	public final static String DLG_COMPARE_TYPE_DATA = "DLG_COMPARE_TYPE_DATA";
	public final static String DLG_COMPARE_STATUS = "DLG_COMPARE_STATUS";
	public final static String DLG_COMPARE_DIFFERENCES = "DLG_COMPARE_DIFFERENCES";
	public final static String DLG_COMPARE_INTERNAL_KEY = "DLG_COMPARE_INTERNAL_KEY";
	public final static String DLG_COMPARE_INTERNAL_KEY_TOOLTIP = "DLG_COMPARE_INTERNAL_KEY_TOOLTIP";
	public final static String DLG_COMPARE_EXTERNAL_KEY = "DLG_COMPARE_EXTERNAL_KEY";
	public final static String DLG_COMPARE_EXTERNAL_KEY_TOOLTIP = "DLG_COMPARE_EXTERNAL_KEY_TOOLTIP";
	public final static String DLG_COMPARE_BY_NAME = "DLG_COMPARE_BY_NAME";
	public final static String DLG_COMPARE_BY_NAME_TOOLTIP = "DLG_COMPARE_BY_NAME_TOOLTIP";
	public final static String DLG_COMPARE_LOGICALS_FOUND = "DLG_COMPARE_LOGICALS_FOUND";
	public final static String DLG_COMPARE_LOGICALS_MATCHED_MF = "DLG_COMPARE_LOGICALS_MATCHED_MF";
	public final static String DLG_COMPARE_CHANNEL = "DLG_COMPARE_CHANNEL";
	public final static String DLG_COMPARE_ACTUATOR_GROUP = "DLG_COMPARE_ACTUATOR_GROUP";
	
	public final static String MENU_TOOLS_COMPARE_RESULTS_FROM_DIF_DOCS = "MENU_TOOLS_COMPARE_RESULTS_FROM_DIF_DOCS";
	
	/**************/
	/* tools/Misc */
	/**************/
	
	public final static String MENU_TOOLS_YEAR_DURATION_SETUP = "MENU_TOOLS_YEAR_DURATION_SETUP";
	
	/**************/
	/* FileDialog */
	/**************/
	public final static String DLG_EDIT_FILE = "DLG_EDIT_FILE";
	/**
	 * These keys resolve against the bundle list as it stood at their first lookup. A bundle
	 * appended later by addBundle does not change an answer that is already cached.
	 */
	public final static String ACTION_OPEN_FILE = "ACTION_OPEN_FILE";
	public final static String ACTION_OPEN_DIR = "ACTION_OPEN_DIR";
	public final static String ACTION_RELOAD = "ACTION_RELOAD";
	public final static String ACTION_RELOAD_TOOLTIP = "ACTION_RELOAD_TOOLTIP";
	public final static String ACTION_CHANGE_FILE = "ACTION_CHANGE_FILE";
	public final static String ACTION_CHANGE_FILE_TOOLTIP = "ACTION_CHANGE_FILE_TOOLTIP";
	public final static String CONFIRM_FILE_RELOAD_ALL = "CONFIRM_FILE_RELOAD_ALL";
	public final static String CONFIRM_FILE_RELOAD_SELECTION = "CONFIRM_FILE_RELOAD_SELECTION";
	public final static String CONFIRM_FILE_RELOAD = "CONFIRM_FILE_RELOAD";
	public final static String DLG_FILE_INFO_BAD_FILE = "DLG_FILE_INFO_BAD_FILE";
	public final static String DLG_FILE_RELOAD_NONE = "DLG_FILE_RELOAD_NONE";
	public final static String DLG_FILE_OPEN_CHOICE = "DLG_FILE_OPEN_CHOICE";
	public final static String DLG_FILE_OPEN_CHOICE_GRIF = "DLG_FILE_OPEN_CHOICE_GRIF";
	public final static String DLG_FILE_OPEN_CHOICE_ORIGIN = "DLG_FILE_OPEN_CHOICE_ORIGIN";
	public final static String DLG_FILE_ADD_FROM_DOC = "DLG_FILE_ADD_FROM_DOC";
	public final static String DLG_FILE_ADD_FROM_REP = "DLG_FILE_ADD_FROM_REP";
	public final static String VERIFY_FILE_INVALID = "VERIFY_FILE_INVALID";
	public final static String VERIFY_FILE_OBSOLETE = "VERIFY_FILE_OBSOLETE";
	public final static String DLG_FILE_PATH = "DLG_FILE_PATH";
	public final static String DLG_FILE_TYPE = "DLG_FILE_TYPE";
	public final static String DLG_FILE_SIZE = "DLG_FILE_SIZE";
	public final static String DLG_FILE_LASTMOD = "DLG_FILE_LASTMOD";
	public final static String DLG_FILE_STATUS = "DLG_FILE_STATUS";
	/**
	 * The class offers no grouping or enumeration of these status and type keys, so code that
	 * lists them must name each constant.
	 */
	public final static String DLG_FILE_STATUS_UPTODATE = "DLG_FILE_STATUS_UPTODATE";
	public final static String DLG_FILE_STATUS_UPTODATE_TOOLTIP = "DLG_FILE_STATUS_UPTODATE_TOOLTIP";
	public final static String DLG_FILE_STATUS_OBSOLETE = "DLG_FILE_STATUS_OBSOLETE";
	public final static String DLG_FILE_STATUS_OBSOLETE_TOOLTIP = "DLG_FILE_STATUS_OBSOLETE_TOOLTIP";
	public final static String DLG_FILE_STATUS_NOTFOUND = "DLG_FILE_STATUS_NOTFOUND";	
	public final static String DLG_FILE_STATUS_NOTFOUND_TOOLTIP = "DLG_FILE_STATUS_NOTFOUND_TOOLTIP";
	public final static String DLG_FILE_TYPE_OTHER = "DLG_FILE_TYPE_OTHER";
	public final static String DLG_FILE_TYPE_OTHER_TOOLTIP = "DLG_FILE_TYPE_OTHER_TOOLTIP";
	public final static String DLG_FILE_TYPE_IMG = "DLG_FILE_TYPE_IMG";
	public final static String DLG_FILE_TYPE_IMG_TOOLTIP = "DLG_FILE_TYPE_IMG_TOOLTIP";
	public final static String DLG_FILE_TYPE_PDF = "DLG_FILE_TYPE_PDF";
	public final static String DLG_FILE_TYPE_PDF_TOOLTIP = "DLG_FILE_TYPE_PDF_TOOLTIP";
	public final static String DLG_FILE_TYPE_ZIP = "DLG_FILE_TYPE_ZIP";
	public final static String DLG_FILE_TYPE_ZIP_TOOLTIP = "DLG_FILE_TYPE_ZIP_TOOLTIP";
	public final static String DLG_FILE_TYPE_DOC = "DLG_FILE_TYPE_DOC";
	public final static String DLG_FILE_TYPE_DOC_TOOLTIP = "DLG_FILE_TYPE_DOC_TOOLTIP";
	public final static String DLG_FILE_TYPE_XLS = "DLG_FILE_TYPE_XLS";
	public final static String DLG_FILE_TYPE_XLS_TOOLTIP = "DLG_FILE_TYPE_XLS_TOOLTIP";
	public final static String DLG_FILE_TYPE_PPT = "DLG_FILE_TYPE_PPT";
	/**
	 * Last key of the class; a new key is another constant whose value matches its bundle entry
	 * name.
	 */
	public final static String DLG_FILE_TYPE_PPT_TOOLTIP = "DLG_FILE_TYPE_PPT_TOOLTIP";
}
