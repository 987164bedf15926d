/*
 * Serves the plugin's texts. A single instance is created when the class loads, and it reads from
 * one resource bundle named after this package. The string constants are the lookup keys for that
 * bundle. The static helpers look up or format a text through the singleton, using lookup methods
 * inherited from ResPlugin.
 */
package Plugins.Beta61508.Res;

import Cvt.Plugin.Res.ResPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Ressources du plugin
 *
 */
public class ResBetaPlugin extends ResPlugin {

    /** Fichier de ressources */
    public static final String RESOURCES = ResBetaPlugin.class.getPackage().getName()+".BetaPluginStringResources";

    /** Instance unique */
    private static ResBetaPlugin __instance = new ResBetaPlugin();

    /** Ressources */
    public static final String BETA_PLUGIN_NAME = "BETA_PLUGIN_NAME";
    /**
     * Each key's value is the same as its constant name, so the bundle needs an entry under
     * exactly that text. Changing a value breaks its lookup unless the bundle changes too, while
     * renaming only the Java constant does not.
     */
    public static final String BETA_PLUGIN_ACTION_ABOUT = "BETA_PLUGIN_ACTION_ABOUT";
    public static final String BETA_PLUGIN_ACTION_ABOUT_TOOLTIP = "BETA_PLUGIN_ACTION_ABOUT_TOOLTIP";
    public static final String BETA_PLUGIN_ACTION_DEFINE = "BETA_PLUGIN_ACTION_DEFINE";
    public static final String BETA_PLUGIN_ACTION_DEFINE_TOOLTIP= "BETA_PLUGIN_ACTION_DEFINE_TOOLTIP";
    /**
     * Label keys in this block come with a _TOOLTIP key of the same stem, except BETA_PLUGIN_OO,
     * which has no tooltip key.
     */
    public static final String BETA_PLUGIN_KOON = "BETA_PLUGIN_KOON";
    public static final String BETA_PLUGIN_KOON_TOOLTIP = "BETA_PLUGIN_KOON_TOOLTIP";
    public static final String BETA_PLUGIN_OO = "BETA_PLUGIN_OO";
    public static final String BETA_COMPONENT_NATURE = "BETA_COMPONENT_NATURE";
    public static final String BETA_COMPONENT_NATURE_TOOLTIP = "BETA_COMPONENT_NATURE_TOOLTIP";
    /**
     * The SF and LS suffixes come back in the D1 keys below, including separate Z value interval
     * sets for each.
     */
    public static final String BETA_COMPONENT_NATURE_SF = "BETA_COMPONENT_NATURE_SF";
    public static final String BETA_COMPONENT_NATURE_LS = "BETA_COMPONENT_NATURE_LS";
    public static final String BETA_BETA_FAILURE_TYPE = "BETA_BETA_FAILURE_TYPE";
    public static final String BETA_BETA_FAILURE_TYPE_TOOLTIP = "BETA_BETA_FAILURE_TYPE_TOOLTIP";
    /**
     * The same two failure types also have BETA_EXPORT_ keys further down, used as separate
     * entries for the export.
     */
    public static final String BETA_BETA_FAILURE_TYPE_DD = "BETA_BETA_FAILURE_TYPE_DD";
    public static final String BETA_BETA_FAILURE_TYPE_DU = "BETA_BETA_FAILURE_TYPE_DU";
    public static final String BETA_COMPONENT_NOTE4 = "BETA_COMPONENT_NOTE4";
    public static final String BETA_COMPONENT_NOTE4_TOOLTIP = "BETA_COMPONENT_NOTE4_TOOLTIP";
    public static final String VERIFY_DEFINE_INCORRECT = "VERIFY_DEFINE_INCORRECT";
    public static final String VERIFY_DEFINE_UNIFORMITY = "VERIFY_DEFINE_UNIFORMITY";
    public static final String ERR_DEFINE_VALUE = "ERR_DEFINE_VALUE";

    /**
     * D1 keys are grouped by category, each a _CAT key followed by numbered items: 5 separation, 9
     * diversity, 6 complexity, 3 assessment, 6 procedure, 2 competence, 3 environment control and
     * 1 environment test.
     */
    public static final String D1_TITLE = "D1_TITLE";
    public static final String D1_TITLE_SF = "D1_TITLE_SF";
    public static final String D1_ITEM = "D1_ITEM";
    public static final String D1_LS = "D1_LS";
    public static final String D1_SF = "D1_SF";

    public static final String D1_NOTE_1 = "D1_NOTE_1";
    public static final String D1_NOTE_2 = "D1_NOTE_2";

    public static final String D1_SEPARATION_CAT = "D1_SEPARATION_CAT";
    public static final String D1_SEPARATION_1 = "D1_SEPARATION_1";
    public static final String D1_SEPARATION_2 = "D1_SEPARATION_2";
    public static final String D1_SEPARATION_3 = "D1_SEPARATION_3";
    public static final String D1_SEPARATION_4 = "D1_SEPARATION_4";
    public static final String D1_SEPARATION_5 = "D1_SEPARATION_5";

    public static final String D1_DIVERSITY_CAT = "D1_DIVERSITY_CAT";
    public static final String D1_DIVERSITY_1 = "D1_DIVERSITY_1";
    public static final String D1_DIVERSITY_2 = "D1_DIVERSITY_2";
    public static final String D1_DIVERSITY_3 = "D1_DIVERSITY_3";
    public static final String D1_DIVERSITY_4 = "D1_DIVERSITY_4";
    public static final String D1_DIVERSITY_5 = "D1_DIVERSITY_5";
    public static final String D1_DIVERSITY_6 = "D1_DIVERSITY_6";
    public static final String D1_DIVERSITY_7 = "D1_DIVERSITY_7";
    public static final String D1_DIVERSITY_8 = "D1_DIVERSITY_8";
    public static final String D1_DIVERSITY_9 = "D1_DIVERSITY_9";

    public static final String D1_COMPLEXITY_CAT = "D1_COMPLEXITY_CAT";
    public static final String D1_COMPLEXITY_1 = "D1_COMPLEXITY_1";
    public static final String D1_COMPLEXITY_2 = "D1_COMPLEXITY_2";
    public static final String D1_COMPLEXITY_3 = "D1_COMPLEXITY_3";
    public static final String D1_COMPLEXITY_4 = "D1_COMPLEXITY_4";
    public static final String D1_COMPLEXITY_5 = "D1_COMPLEXITY_5";
    public static final String D1_COMPLEXITY_6 = "D1_COMPLEXITY_6";

    public static final String D1_ASSESSMENT_CAT = "D1_ASSESSMENT_CAT";
    public static final String D1_ASSESSMENT_1 = "D1_ASSESSMENT_1";
    public static final String D1_ASSESSMENT_2 = "D1_ASSESSMENT_2";
    public static final String D1_ASSESSMENT_3 = "D1_ASSESSMENT_3";

    public static final String D1_PROCEDURE_CAT = "D1_PROCEDURE_CAT";
    public static final String D1_PROCEDURE_1 = "D1_PROCEDURE_1";
    public static final String D1_PROCEDURE_2 = "D1_PROCEDURE_2";
    public static final String D1_PROCEDURE_3 = "D1_PROCEDURE_3";
    public static final String D1_PROCEDURE_4 = "D1_PROCEDURE_4";
    public static final String D1_PROCEDURE_5 = "D1_PROCEDURE_5";
    public static final String D1_PROCEDURE_6 = "D1_PROCEDURE_6";

    public static final String D1_COMPETENCE_CAT = "D1_COMPETENCE_CAT";
    public static final String D1_COMPETENCE_1 = "D1_COMPETENCE_1";
    public static final String D1_COMPETENCE_2 = "D1_COMPETENCE_2";

    public static final String D1_ENVIRONMENT_CTRL_CAT = "D1_ENVIRONMENT_CTRL_CAT";
    public static final String D1_ENVIRONMENT_CTRL_1 = "D1_ENVIRONMENT_CTRL_1";
    public static final String D1_ENVIRONMENT_CTRL_2 = "D1_ENVIRONMENT_CTRL_2";
    public static final String D1_ENVIRONMENT_CTRL_3 = "D1_ENVIRONMENT_CTRL_3";

    public static final String D1_ENVIRONMENT_TEST_CAT = "D1_ENVIRONMENT_TEST_CAT";
    public static final String D1_ENVIRONMENT_TEST_1 = "D1_ENVIRONMENT_TEST_1";

    /**
     * The interval keys differ by nature: three for LS and four for SF.
     */
    public static final String D1_Z_VALUE = "D1_Z_VALUE";
    public static final String D1_Z_VALUE_INTERVAL = "D1_Z_VALUE_INTERVAL";

    /**
     * Four coverage keys named after the fifth procedure item, D1_PROCEDURE_5.
     */
    public static final String D1_PROCEDURE5_COVERAGE_1 = "D1_PROCEDURE5_COVERAGE_1";
    public static final String D1_PROCEDURE5_COVERAGE_2 = "D1_PROCEDURE5_COVERAGE_2";
    public static final String D1_PROCEDURE5_COVERAGE_3 = "D1_PROCEDURE5_COVERAGE_3";
    public static final String D1_PROCEDURE5_COVERAGE_4 = "D1_PROCEDURE5_COVERAGE_4";

    public static final String D1_Z_VALUE_LS_INTERVAL1 = "D1_Z_VALUE_LS_INTERVAL1";
    public static final String D1_Z_VALUE_LS_INTERVAL2 = "D1_Z_VALUE_LS_INTERVAL2";
    public static final String D1_Z_VALUE_LS_INTERVAL3 = "D1_Z_VALUE_LS_INTERVAL3";

    public static final String D1_Z_VALUE_SF_INTERVAL1 = "D1_Z_VALUE_SF_INTERVAL1";
    public static final String D1_Z_VALUE_SF_INTERVAL2 = "D1_Z_VALUE_SF_INTERVAL2";
    public static final String D1_Z_VALUE_SF_INTERVAL3 = "D1_Z_VALUE_SF_INTERVAL3";
    public static final String D1_Z_VALUE_SF_INTERVAL4 = "D1_Z_VALUE_SF_INTERVAL4";

    public static final String D2_TITLE = "D2_TITLE";
    public static final String D3_TITLE = "D3_TITLE";
    /**
     * One coverage key shared by the D2 and D3 titles.
     */
    public static final String D2_D3_COVERAGE_DIAGNOSTIC = "D2_D3_COVERAGE_DIAGNOSTIC";

    /**
     * ExportBeta uses this as the heading written once before the PDF tables.
     */
    public static final String BETA_EXPORT_CONFIGURATIONS = "BETA_EXPORT_CONFIGURATIONS";
    /**
     * A pattern, not plain text: ExportBeta formats it with the variable's display name as the
     * only argument, for both the PDF table titles and the XLSX map keys.
     */
    public static final String BETA_EXPORT_CONFIGURATION_MF = "BETA_EXPORT_CONFIGURATION_MF";
    public static final String BETA_EXPORT_BETA_FAILURE_TYPE_DD = "BETA_EXPORT_BETA_FAILURE_TYPE_DD";
    public static final String BETA_EXPORT_BETA_FAILURE_TYPE_DU = "BETA_EXPORT_BETA_FAILURE_TYPE_DU";


    /** Chaines ressources */
    @Override
    protected List<String> getResourceBundles() {
        // A fresh list holding the one bundle name is built on each call.
        List<String> ress = new ArrayList<>();
        ress.add(RESOURCES);
        return ress;
    }

    /** Instance */
    public static final ResPlugin getInstance() {
        // Always the same object, created at class initialisation; BetaPlugin.getResources hands
        // this instance to the plugin framework.
        return __instance;
    }

    /** @return le texte correspondant à la clé */
    public static String getString(String key) {
        return __instance.getStringRes(key);
    }

    /** @return le texte correspondant à la clé formaté avec arguments */
    public static String msgFormat(String idPattern, Object... arguments) {
        // The arguments fill the pattern stored under idPattern, e.g.
        // msgFormat(BETA_EXPORT_CONFIGURATION_MF, name) inserts the variable's name into that
        // pattern.
        return __instance.msgFormatRes(idPattern, arguments);
    }

}
