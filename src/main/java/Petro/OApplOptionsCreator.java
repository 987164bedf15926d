/*
 * Registers the application's option items and document-level default properties.
 * createApplOptions is the only public entry: it adds its own items, then calls the private
 * helpers in a fixed order, each adding items to the OptionManager with a default value or
 * defining a default under a category and key on the document OptionsTools. The public string
 * constants are the category and key names these registrations use, so other code can read the
 * same values back. Two pieces of behaviour go beyond plain registration: a listener shows or
 * hides the export-priority tab as the "DebugMode" property in the "Options" category changes, and
 * the cost-activation checkbox enables or disables its panel's parent.
 */
package Petro;

import Cvt.Appl;
import Cvt.Option.OptionItem;
import Cvt.Option.OptionItemCheckBool;
import Cvt.Option.OptionItemComboEnumToString;
import Cvt.Option.OptionItemFieldDouble;
import Cvt.Option.OptionItemFieldLong2Cols;
import Cvt.Option.OptionItemFieldString;
import Cvt.Option.OptionItemLimitedCharacters;
import Cvt.Option.OptionItemRectPaintCfg;
import Cvt.Option.OptionItemRestrictedPath;
import Cvt.Option.OptionItemViewOrToolTip;
import Cvt.Option.OptionManager;
import Cvt.Option.OptionsTools;
import Cvt.Option.Profilers.PathProfiler;
import Cvt.Option.PropertyUtilityString2Table;
import Cvt.Option.ViewOrToolTipOption;
import Cvt.Util.Draw.ShapePaintConfiguration;
import Cvt.Util.File.GrifDirectories;

import Petro.Planning.Impl.Cost.OPeriodCost;
import Petro.Planning.Impl.PM.OPeriodMaintenance;
import Petro.Planning.Layout.CvtPlanningGraphics;
import Petro.Res.ResPetro;

import Util.Appl.Option.OptionToolsInterface;
import Util.Appl.Option.OptionsToolsListener;
import Util.EnumWithDesc;
import Util.File.DocFileFilter;
import Util.Math.Interval;
import Util.Swing.WithToolTip;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;

import javax.swing.JCheckBox;
import javax.swing.filechooser.FileFilter;

/**
 * Holds no instance state: every member is a static constant, the nested enum, or a static
 * registration method, and all work happens through the OptionManager and OptionsTools passed into
 * createApplOptions.
 */
public class OApplOptionsCreator {

    /**
     * Category "Options" and its currency key; CURRENCY_DEFAULT is the value optCost registers
     * under this category and key. The same category also holds the "DebugMode" flag that
     * optSupervisorPrios listens to.
     */
    public static final String OPTION_OPTIONS = "Options";
    public static final String OPTION_OPTIONS_CURRENCY = "Currency";
    public static final String CURRENCY_DEFAULT="$";

    /**
     * Category and key for the link-name display option, registered in createApplOptions with a
     * ViewOrToolTipOption default.
     */
    public static final String OPTION_LINK = "olink";
    public static final String OPTION_LINK_NAME = "Name";
    
    /**
     * Category "Bloc" with its keys; SimopsDisplay is an OptionManager item, while Flows is only
     * defined as a document property in optBlocs.
     */
    public static final String OPTION_BLOC = "Bloc";
    public static final String OPTION_BLOC_SIMOPS = "SimopsDisplay";
    public static final String OPTION_BLOC_FLOWS = "Flows";

    /**
     * Limited-characters keys. The first names the item holding a three-value table; the other
     * three name separate document properties that optBlocs defines with the same defaults as that
     * table, so the two stores must be kept in step.
     */
    public static final String OPTION_BLOC_LIMITED_CHARACTERS = "LimitedCharacters";
    public static final String OPTION_BLOC_LIMITED_CHARACTERS_ACTIVATE = "LimitedCharactersActivate";
    public static final String OPTION_BLOC_LIMITED_CHARACTERS_NBFIRST = "LimitedCharactersNbFirst";
    public static final String OPTION_BLOC_LIMITED_CHARACTERS_NBLAST = "LimitedCharactersNbLast";

    /**
     * Planning keys. optPlanning joins OPTION_PLANNING with ".PM", ".Cost" or ".Team" to form the
     * category, so these keys are stored as, for example, category "Planning.PM" key "Zoom".
     * FilterTypes is a key prefix that gets "." plus a maintenance-type name appended.
     */
    public static final String OPTION_PLANNING = "Planning";
    public static final String OPTION_PLANNING_FILTER_TYPES = "FilterTypes";
    public static final String OPTION_PLANNING_FILTER_MAINTENANCE = "FilterMaintenance";
    public static final String OPTION_PLANNING_LAYOUT = "Layout";
    public static final String OPTION_PLANNING_DATE_SIMPLIFIED = "DateSimplified";
    public static final String OPTION_PLANNING_ZOOM = "Zoom";

    /**
     * Category "Path" and one key per prototype file option set up in optProtoPaths. Key values
     * differ from some constant names; OPTION_PATH_FLARE stores under "Torch", so code reading it
     * must use the constant rather than a guessed string.
     */
    public static final String OPTION_PATH = "Path";
    public static final String OPTION_PATH_EMPTY = "Generic";
    public static final String OPTION_PATH_ROTATING = "RotatingMachine";
    public static final String OPTION_PATH_TEAM = "Team";
    public static final String OPTION_PATH_SPARE = "Spare";
    public static final String OPTION_PATH_CCF = "CCF";
    public static final String OPTION_PATH_FLARE = "Torch";
    public static final String OPTION_PATH_RAMPUP = "Rampup";
    public static final String OPTION_PATH_STAT = "Stat";
    public static final String OPTION_PATH_TANK = "Tank";
    public static final String OPTION_PATH_TIMER = "Timer";

    /**
     * Category "Export" and its keys. Items on both the export tab and the export-priority tab
     * store under this category, so the tab an item sits on does not tell where its value lives.
     */
    public static final String OPTION_EXPORT = "Export";
    public static final String OPTION_EXPORT_INPUTS = "inputs";
    public static final String OPTION_EXPORT_OUTPUTS = "outputs";
    public static final String OPTION_EXPORT_BLOCS = "blocs";
    public static final String OPTION_EXPORT_CONNECTORS = "connectors";
    public static final String OPTION_EXPORT_DYNA_K = "dynaK";
    public static final String OPTION_EXPORT_DYNA_P = "dynaP";
    public static final String OPTION_EXPORT_DYNA_N = "dynaN";
    public static final String OPTION_EXPORT_DYNA_DR = "dynaDr";
    public static final String OPTION_EXPORT_DYNA_DP = "dynaDp";
    public static final String OPTION_EXPORT_DYNA_AK = "dynaAk";
    public static final String OPTION_EXPORT_DYNA_STATE = "dynaState";
    public static final String OPTION_EXPORT_SERIALIZATION = "serialization";
    public static final String OPTION_EXPORT_BSTOCK = "bstock";
    public static final String OPTION_EXPORT_FLEX = "process";
    
    
    /**
     * Dotted keys in the "Export" category. The dots belong to the key string itself and form no
     * further category; the two sep-stack keys appear on the export-priority tab while still
     * living under "Export".
     */
    public static final String OPTION_EXPORT_CONNECTORFLARE_DELTA = "ConnectorFlare.Delta";
    public static final String OPTION_EXPORT_CONNECTORFLARE_SUPERVISOR = "ConnectorFlare.Supervisor";
    public static final String OPTION_EXPORT_PRECISION_CRC = "crc.precision";
    public static final String OPTION_EXPORT_USERCOND_ESPILON = "usercond.espilon";
    public static final String OPTION_EXPORT_CONNECTOR_SEP_STACK = "ConnectorSep.Stack";
    public static final String OPTION_EXPORT_CONNECTOR_SEP_STACK_MAX = "ConnectorSep.Stack.Max";

    /**
     * Key for the production-level epsilon, registered in optExportPetri with a default of 1e-4.
     */
    public static final String OPTION_EXPORT_PRODUCTION_LEVEL_DELTA = "prodLevel.precision";


    /**
     * Category for the export-priority tab. The two prefix constants have the same text as the
     * resource keys given as column labels to the two-column long items, though those items
     * receive literal strings, not these constants.
     */
    public static final String OPTION_EXPORT_PRIORITY = "Export.Priority";
    public static final String OPTION_EXPORT_PRIORITY_PROCESS_PREFIX = "Process.";
    public static final String OPTION_EXPORT_PRIORITY_UTILITY_PREFIX = "Utility.";

    /**
     * Keys under the "Export.Priority" category; each names one checkbox, double field or
     * two-column long field in optSupervisorPrios.
     */
    public static final String OPTION_EXPORT_PRIORITY_TANK_CONDTOSTART = "Tank.CondToStart";
    public static final String OPTION_EXPORT_PRIORITY_RM_CONDTOSTART = "Blocs.CondToStart";
    public static final String OPTION_EXPORT_PRIORITY_RM_CONDTOSTOP = "Blocs.CondToStop";
    public static final String OPTION_EXPORT_PRIORITY_BLOCS_COEFCALIBRATE = "Blocs.CoeffCalibrate";
    public static final String OPTION_EXPORT_PRIORITY_BLOCS_NK = "Blocs.Nk";
    public static final String OPTION_EXPORT_PRIORITY_SUPERVISORS_OPTIM = "Supervisor.Optim";
    public static final String OPTION_EXPORT_PRIORITY_SUPERVISORS_SPLIT_CONV_PN = "Supervisor.Split.ConvPN";
    public static final String OPTION_EXPORT_PRIORITY_SUPERVISORS_SPLIT_DIV_KPN = "Supervisor.Split.DivKP";
    public static final String OPTION_EXPORT_PRIORITY_SUPERVISORS_CRC_WITH_ERR_REL = "Supervisor.CRC.WithErrRel";
    public static final String OPTION_EXPORT_PRIORITY_SUPERVISORS_CRC_ERR_REL = "Supervisor.CRC.ErrRel";
    public static final String OPTION_EXPORT_PRIORITY_SUPERVISORS_DIV_PRIO_PN_V2 = "Supervisor.DivPrio.PN.v2";
    /**
     * A boolean constant rather than a key, sitting beside the DivPrio key above it; this file
     * does not read it.
     */
    public static final boolean OPTION_EXPORT_PRIORITY_SUPERVISORS_DIV_PRIO_PN_V2_NIN = true;

    /**
     * More "Export.Priority" keys, each backing a two-column long field that optSupervisorPrios
     * creates with equal defaults in both columns.
     */
    public static final String OPTION_EXPORT_PRIORITY_CONNECTORFLARE_COEFS = "ConnectorFlare.CoefS";
    public static final String OPTION_EXPORT_PRIORITY_SEP_DP = "Sep.Dp";
    public static final String OPTION_EXPORT_PRIORITY_CONV_DR = "Conv.Dr";
    public static final String OPTION_EXPORT_PRIORITY_CONV_K = "Conv.K";
    public static final String OPTION_EXPORT_PRIORITY_CONV_PN = "Conv.PN";
    public static final String OPTION_EXPORT_PRIORITY_DIV_DR = "Div.Dr";
    public static final String OPTION_EXPORT_PRIORITY_DIV_DP = "Div.Dp";
    public static final String OPTION_EXPORT_PRIORITY_DIV_KP = "Div.KP";
    public static final String OPTION_EXPORT_PRIORITY_CONTRIBCOUNT_PREVFAILURES = "ContribCount.prevFailure";


    /**
     * Key for the flow-table conversion checkbox in the "Export" category, registered with a
     * default of true.
     */
    public static final String OPTION_EXPORT_CONVERT_FLOWTABS_TO_VARS = "ConvertFlowTabsToVars";

    /**
     * Category "SimuDisplay" and one key per checkbox that optSimuluationDisplay registers on the
     * simulation-display tab.
     */
    public static final String OPTION_SIMULATION_DISPLAY = "SimuDisplay";
    public static final String OPTION_SIMULATION_DISPLAY_K = "simK";
    public static final String OPTION_SIMULATION_DISPLAY_P = "simP";
    public static final String OPTION_SIMULATION_DISPLAY_N = "simN";
    public static final String OPTION_SIMULATION_DISPLAY_DR = "simDr";
    public static final String OPTION_SIMULATION_DISPLAY_DP = "simDp";
    public static final String OPTION_SIMULATION_DISPLAY_AK = "simAk";
    public static final String OPTION_SIMULATION_DISPLAY_PK = "simPk";
    public static final String OPTION_SIMULATION_DISPLAY_NK = "simNk";
    public static final String OPTION_SIMULATION_DISPLAY_STATE = "simState";
    public static final String OPTION_SIMULATION_DISPLAY_COND_TOSTART = "simCondToStart";
    public static final String OPTION_SIMULATION_DISPLAY_COND_TOSTOP = "simCondToStop";
    public static final String OPTION_SIMULATION_DISPLAY_COND_UTILS = "simCondUtils";
    public static final String OPTION_SIMULATION_DISPLAY_COND_REPEAR = "simCondToRepear";
    public static final String OPTION_SIMULATION_DISPLAY_REFS = "simRefs";
    public static final String OPTION_SIMULATION_DISPLAY_OUTPUTS_INFO = "simOutInf";
    public static final String OPTION_SIMULATION_DISPLAY_PIQUAGE_INFO = "simPiquageInf";

    /**
     * Category "Simul" and the key of the checkbox for simulating a computed document, registered
     * at the end of createApplOptions with default false; optSimul also defines "AutoFireTransSup"
     * in this category.
     */
    public static final String OPTION_SIMUL = "Simul";
    public static final String OPTION_SIMUL_ON_COMPUED_DOC = "Simul.Doc.Compute";

    /**
     * Verification keys; createApplOptions registers both in category "Verif" with a default of
     * 1.0.
     */
    public static final String OPTION_VERIF_LAMBDA_MAX = "lambdaMax";
    public static final String OPTION_VERIF_MTTR_MIN = "mttrMin";

    /**
     * Category "Display" and keys whose values createApplOptions defines as comma-separated
     * strings of integers, for example "0,1,4,5,6,7,8" for the additional-failures columns of the
     * RM table.
     */
    public static final String OPTION_DISPLAY = "Display";
    public static final String OPTION_DISPLAY_RM_ADDITIONAL_FAILURES_COLS = "AdditionalFailures.RM.Cols";
    public static final String OPTION_DISPLAY_FAILURES_ADDITIONAL_FAILURES_COLS = "AdditionalFailures.Failures.Cols";
    public static final String OPTION_DISPLAY_CONTRIB_TO_LOSS_COLS = "ContributionToLoss.Cols";
    public static final String OPTION_DISPLAY_CONTRIB_GROUPS_GLOBAL_COLS = "ContributionGroups.Global.Cols";
    public static final String OPTION_DISPLAY_CONTRIB_GROUPS_DETAIL_COLS = "ContributionGroups.Detail.Cols";
    public static final String OPTION_DISPLAY_RM_PM_DETAILS_COLS = "PM.RM.Cols";
    public static final String OPTION_DISPLAY_RM_PM_PERIODICS_COLS = "PM.RM.Periodics.Cols";

    public static final String OPTION_DISPLAY_COST_PERIODS_COLS = "Cost.Periods.Cols";

    /**
     * Further "Display" keys. The PM.Type and Planning.Team keys carry the same text as the
     * literal strings createApplOptions passes when defining their ShapePaintConfiguration
     * defaults, so changing a constant here does not change those definitions.
     */
    public static final String OPTION_DISPLAY_RESULTS_COSTS = "Costs.Cols";
    public static final String OPTION_DISPLAY_TEAM_PERIODS_DETAILS_COLS = "Team.Periods.Cols";
    public static final String OPTION_DISPLAY_TEAM_PERIODS_PERIODICS_COLS = "Team.Periods.Periodics.Cols";

    public static final String OPTION_DISPLAY_PM_TYPE1 = "PM.Type1";
    public static final String OPTION_DISPLAY_PM_TYPE2 = "PM.Type2";
    public static final String OPTION_DISPLAY_PM_TYPE3 = "PM.Type3";
    public static final String OPTION_DISPLAY_PM_TYPE4 = "PM.Type4";
    public static final String OPTION_DISPLAY_PM_TYPE5 = "PM.Type5";
    public static final String OPTION_DISPLAY_PLANNING_TEAM = "Planning.Team";

    /**
     * Result keys that this file declares but does not register.
     */
    public static final String OPTION_RESULTS = "Results";
    public static final String OPTION_RESULTS_COMPARED = "ComparedResults";

    public static final String OPTION_RESULTS_COMPARED_DISPLAY_DIF = "ComparedResults.DisplayDif";

    public static final String OPTION_RESULTS_DISPO_MEAN_20815 = "DispoMean20815";
    
    public static final String OPTION_RESULTS_CONTRIB_GROUPS_TOP_N = "ContributionGroups.TopN";

    /**
     * Two distinct int codes meant for the value stored under OPTION_RESULTS_POSTPROCESS_TYPE;
     * this file only declares them.
     */
    public static final int OPTION_RESULTS_POSTPROCESS_TYPE_GLOBAL = 0;
    public static final int OPTION_RESULTS_POSTPROCESS_TYPE_MDD = 1;
    public static final String OPTION_RESULTS_POSTPROCESS_TYPE = "ContributionGroups.Type";

    public static final String OPTION_RESULTS_TIMELINE_MODE = "Timeline.Mode";

    /**
     * Category "Cost" and the ten keys optCost registers as combo boxes, each storing a CostType
     * constant name such as "OPEX".
     */
    public static final String OPTION_COST = "Cost";
    public static final String OPTION_COST_TYPE_RM = "Type.RM";
    public static final String OPTION_COST_TYPE_TEAM_MOB = "Type.Team.Mob";
    public static final String OPTION_COST_TYPE_TEAM_HOURS = "Type.Team.Hours";
    public static final String OPTION_COST_TYPE_SPARE_STOCK = "Type.Spare.Stock";
    public static final String OPTION_COST_TYPE_SPARE_SUPPLY = "Type.Spare.Supply";
    public static final String OPTION_COST_TYPE_PM_1 = "Type.PM.1";
    public static final String OPTION_COST_TYPE_PM_2 = "Type.PM.2";
    public static final String OPTION_COST_TYPE_PM_3 = "Type.PM.3";
    public static final String OPTION_COST_TYPE_PM_4 = "Type.PM.4";
    public static final String OPTION_COST_TYPE_PM_5 = "Type.PM.5";


    /**
     * Key of the rectangle paint configuration for utility groups, registered in category "Group"
     * by createApplOptions.
     */
    public static final String OPTION_GROUP_UTILITY_OUTLINE_CFG = "RectPaintCfgUtilityGrp";

    /**
     * Three choices, each carrying two resource keys, one for its label and one for its tooltip.
     */
    public enum TimelineVal implements EnumWithDesc, WithToolTip {

        RELATIF("DLG_CONTRIB_TO_LOSS_EVOLUTION_RELATIVE","DLG_CONTRIB_TO_LOSS_EVOLUTION_RELATIVE_TOOLTIP"),
        HARMONIZED("DLG_CONTRIB_TO_LOSS_EVOLUTION_HARMONIZED","DLG_CONTRIB_TO_LOSS_EVOLUTION_HARMONIZED_TOOLTIP"),
        ABSOLUTE("DLG_CONTRIB_TO_LOSS_EVOLUTION_ABSOLUTE","DLG_CONTRIB_TO_LOSS_EVOLUTION_ABSOLUTE_TOOLTIP");

        /**
         * Resource keys, not display text; the getters resolve them through ResPetro each time
         * they are called.
         */
        private String _desc;
        private String _tooltip;


        /**
         * Stores the key pair as given; any string is accepted here and is only checked when a
         * getter looks it up.
         */
        TimelineVal(String desc, String tooltip){
            _desc=desc;
            _tooltip=tooltip;
        }

        /**
         * Looks up the label text for the stored key on each call, so the result follows whatever
         * ResPetro returns at that moment.
         */
        @Override
        public String getDesc() {
            return ResPetro.getString(_desc);
        }

        /**
         * Returns every constant of this enum in declaration order: RELATIF, HARMONIZED, ABSOLUTE.
         */
        @Override
        public EnumWithDesc[] getValues() {
            return TimelineVal.values();
        }

        /**
         * Resolves the tooltip key through ResPetro on each call, the same way getDesc resolves
         * the label.
         */
        @Override
        public String getToolTip() {
            return ResPetro.getString(_tooltip);
        }

    }

    /**
     * Fills the OptionManager and document OptionsTools with every application option. Its own
     * items and the helper calls run in a fixed order: general and graph items, then planning,
     * blocs, prototype paths, export, export priorities, export fields, simulation display,
     * simulation defaults, verifications, costs, display column lists and finally the
     * computed-document simulation checkbox. Tab descriptions are set by the helpers before their
     * items are added. The _otherFrames argument is not read here.
     */
    public static void createApplOptions(
            OptionManager _optionManager,
            HashMap<String, Appl.ExternalPane> _otherFrames,
            OptionsTools _docOptTools) {
        // Checkbox in category "Var", key "AskCoonfigIfObserved", with default true; the key
        // string is used exactly as written.
        OptionItem optAskVarObserved=new OptionItemCheckBool("OPTION_TAB_001_OPTIONS", 1, "OPTION_OPTION_ASK_VAR_CONFIG", "Var", "AskCoonfigIfObserved");
        optAskVarObserved.setDocDescription("OPTION_DESC_OPTION_ASK_VAR_CONFIG");
        _optionManager.addOption(optAskVarObserved, new Boolean(true), true);

        // Default paint for utility group outlines: a black stroke over OView.UTILITY_BACKGROUND
        // as a rectangle, with the remaining numeric and boolean settings passed straight to
        // setDatas.
        ShapePaintConfiguration rectConfig4group = new ShapePaintConfiguration();
        rectConfig4group.setDatas(Color.BLACK, OView.UTILITY_BACKGROUND, 0, 1, false, ShapePaintConfiguration.ShapeEnum.RECTANGLE);
        // Unlike most items, this one is added with a fourth argument, "RectPaintCfg", after the
        // visibility flag.
        OptionItemRectPaintCfg groupRectPaintCfg = new OptionItemRectPaintCfg("OPTION_TAB_010_GRAPH", 2, "OPTION_GROUP_UTILITY_OUTLINE_CONFIG", "Group", OPTION_GROUP_UTILITY_OUTLINE_CFG);
        groupRectPaintCfg.setDocDescription("OPTION_DESC_NODES_RECT_CONFIG");
        _optionManager.addOption(groupRectPaintCfg, rectConfig4group, true, "RectPaintCfg");
        // Five per-type PM rectangles and one planning-team rectangle, all black-outlined and
        // differing only in fill: green, yellow, pink, cyan, magenta, then green again for
        // Planning.Team. They are document properties under "Display", not OptionManager items, so
        // the option tabs do not list them.
        ShapePaintConfiguration pmType1 = new ShapePaintConfiguration();
        pmType1.setDatas(Color.BLACK, Color.GREEN, 0, 1, false, ShapePaintConfiguration.ShapeEnum.RECTANGLE);
        _docOptTools.defineProperty("Display", "PM.Type1", pmType1);
        ShapePaintConfiguration pmType2 = new ShapePaintConfiguration();
        pmType2.setDatas(Color.BLACK, Color.YELLOW, 0, 1, false, ShapePaintConfiguration.ShapeEnum.RECTANGLE);
        _docOptTools.defineProperty("Display", "PM.Type2", pmType2);
        ShapePaintConfiguration pmType3 = new ShapePaintConfiguration();
        pmType3.setDatas(Color.BLACK, Color.PINK, 0, 1, false, ShapePaintConfiguration.ShapeEnum.RECTANGLE);
        _docOptTools.defineProperty("Display", "PM.Type3", pmType3);
        ShapePaintConfiguration pmType4 = new ShapePaintConfiguration();
        pmType4.setDatas(Color.BLACK, Color.CYAN, 0, 1, false, ShapePaintConfiguration.ShapeEnum.RECTANGLE);
        _docOptTools.defineProperty("Display", "PM.Type4", pmType4);
        ShapePaintConfiguration pmType5 = new ShapePaintConfiguration();
        pmType5.setDatas(Color.BLACK, Color.MAGENTA, 0, 1, false, ShapePaintConfiguration.ShapeEnum.RECTANGLE);
        _docOptTools.defineProperty("Display", "PM.Type5", pmType5);
        ShapePaintConfiguration pmType11 = new ShapePaintConfiguration();
        pmType11.setDatas(Color.BLACK, Color.GREEN, 0, 1, false, ShapePaintConfiguration.ShapeEnum.RECTANGLE);
        _docOptTools.defineProperty("Display", "Planning.Team", pmType11);
        // The link-name option stores a ViewOrToolTipOption built from a single true, while the
        // bloc SIMOPS option in optBlocs uses the two-argument form.
        OptionItemViewOrToolTip optLinkName=new OptionItemViewOrToolTip("OPTION_TAB_010_GRAPH", 2, "OPTION_DISPLAY_LINK_NAME", OPTION_LINK, OPTION_LINK_NAME);
        optLinkName.setDocDescription("OPTION_DESC_DIPLAY_NAME");
        _optionManager.addOption(optLinkName, new ViewOrToolTipOption(true), true);

        // Helper order: optBlocs first clears tab OPTION_TAB_021_BLOCID, and optExportPetri sets
        // the description of the export tab that optExportDynaFields fills later.
        optPlanning(_optionManager, _docOptTools);
        optBlocs(_optionManager, _docOptTools);
        optProtoPaths(_optionManager, _docOptTools);
        optExportPetri(_optionManager);
        optSupervisorPrios(_optionManager);
        optExportDynaFields(_optionManager);
        optSimuluationDisplay(_optionManager);
        optSimul(_docOptTools);
        // The verification tab gets its description before its three items are added, matching
        // what the helpers do for their tabs.
        _optionManager.setTabDescription("OPTION_TAB_119_VERIFICATIONS", "OPTION_DESC_TAB_119_VERIFICATIONS");
        // Maximum failure-rate threshold for verification, a double with default 1.0 in category
        // "Verif".
        OptionItem optLambdaMax = new OptionItemFieldDouble("OPTION_TAB_119_VERIFICATIONS", 2, "OPTION_VERIF_LAMBDA_MAX", "Verif", OPTION_VERIF_LAMBDA_MAX);
        optLambdaMax.setDocDescription("OPTION_DESC_VERIF_LAMBDA_MAX");
        _optionManager.addOption(optLambdaMax, new Double(1.0), true);
        // Checkbox, default true, in the same "Verif" category; its key "lambda0Warning" has no
        // constant in this class.
        OptionItem optLambdaNulWarning = new OptionItemCheckBool("OPTION_TAB_119_VERIFICATIONS", 2, "OPTION_VERIF_LAMBDA_0_WARNING", "Verif", "lambda0Warning");
        optLambdaNulWarning.setDocDescription("OPTION_DESC_VERIF_LAMBDA_0_WARNING");
        _optionManager.addOption(optLambdaNulWarning, new Boolean(true), true);
        // Minimum repair-time threshold for verification, a double with default 1.0; the same
        // category and key constants are public above for readers.
        OptionItem optMttrMin = new OptionItemFieldDouble("OPTION_TAB_119_VERIFICATIONS", 2, "OPTION_VERIF_MTTR_MIN", "Verif", OPTION_VERIF_MTTR_MIN);
        optMttrMin.setDocDescription("OPTION_DESC_VERIF_MTTR_MIN");
        _optionManager.addOption(optMttrMin, new Double(1.0), true);
        // Registers the whole costs tab, including the anonymous checkbox that enables or disables
        // the rest of its panel.
        optCost(_optionManager);
        // Visible-column lists for tables, stored as comma-separated integer strings. The order in
        // a list is kept as written, for instance "2,3,4,0" for cost periods. Three keys get an
        // empty string.
        _docOptTools.defineProperty(OPTION_DISPLAY, OPTION_DISPLAY_RM_ADDITIONAL_FAILURES_COLS, "0,1,4,5,6,7,8");
        _docOptTools.defineProperty(OPTION_DISPLAY, OPTION_DISPLAY_FAILURES_ADDITIONAL_FAILURES_COLS, "0,1,2,5,6,7,8");
        _docOptTools.defineProperty(OPTION_DISPLAY, OPTION_DISPLAY_CONTRIB_TO_LOSS_COLS, "");
        _docOptTools.defineProperty(OPTION_DISPLAY, OPTION_DISPLAY_CONTRIB_GROUPS_GLOBAL_COLS, "");
        _docOptTools.defineProperty(OPTION_DISPLAY, OPTION_DISPLAY_CONTRIB_GROUPS_DETAIL_COLS, "");
        _docOptTools.defineProperty(OPTION_DISPLAY, OPTION_DISPLAY_RM_PM_DETAILS_COLS, "2,3,4,0,5,6,7");
        _docOptTools.defineProperty(OPTION_DISPLAY, OPTION_DISPLAY_RM_PM_PERIODICS_COLS, "0,2,3,4,5,6,7,8,9,10");
        _docOptTools.defineProperty(OPTION_DISPLAY, OPTION_DISPLAY_COST_PERIODS_COLS, "2,3,4,0");
        _docOptTools.defineProperty(OPTION_DISPLAY, OPTION_DISPLAY_TEAM_PERIODS_DETAILS_COLS, "2,3,0,1");
        _docOptTools.defineProperty(OPTION_DISPLAY, OPTION_DISPLAY_TEAM_PERIODS_PERIODICS_COLS, "0,2,3,4,5,6");
        // Sits on tab OPTION_TAB_040_SIMUL, which is not the simulation-display tab; default
        // false.
        OptionItem optSimulChoiceDelay=new OptionItemCheckBool("OPTION_TAB_040_SIMUL", 2, "OPTION_SIMUL_ON_COMPUTED_DOC", OPTION_SIMUL, OPTION_SIMUL_ON_COMPUED_DOC);
        optSimulChoiceDelay.setDocDescription("OPTION_DESC_SIMUL_ON_COMPUTED_DOC");
        _optionManager.addOption(optSimulChoiceDelay, new Boolean(false), true);
    }

    /**
     * Defines planning view defaults as document properties only; the OptionManager argument is
     * not used. Each of the three views, "Planning.PM", "Planning.Cost" and "Planning.Team", gets
     * a zoom of 1.0, the FIXED layout and an unsimplified date display.
     */
    private static void optPlanning(OptionManager optionManager, OptionsTools docOptTools) {
        docOptTools.defineProperty(OPTION_PLANNING + ".PM", OPTION_PLANNING_ZOOM, new Double(1.0));
        // The layout is stored as the enum constant's name, "FIXED", so a reader must turn it back
        // with LayoutTypes.valueOf and gets an exception for a string that names no constant.
        docOptTools.defineProperty(OPTION_PLANNING + ".PM", OPTION_PLANNING_LAYOUT, CvtPlanningGraphics.LayoutTypes.FIXED.name());
        docOptTools.defineProperty(OPTION_PLANNING + ".PM", OPTION_PLANNING_DATE_SIMPLIFIED, new Boolean(false));
        // The maintenance filter and the per-type filters exist only for the PM view; the Cost and
        // Team views get no filter keys.
        docOptTools.defineProperty(OPTION_PLANNING + ".PM", OPTION_PLANNING_FILTER_MAINTENANCE, new Boolean(true));
        // One filter key per maintenance type, named "FilterTypes." plus the constant name, all
        // defaulting to true; a type named X gives category "Planning.PM", key "FilterTypes.X".
        // Adding a type to the enum adds its key here without further changes.
        OPeriodMaintenance.MaintenanceType[] pmTypes = OPeriodMaintenance.MaintenanceType.values();
        for (OPeriodMaintenance.MaintenanceType pm : pmTypes) {
            docOptTools.defineProperty(OPTION_PLANNING + ".PM", OPTION_PLANNING_FILTER_TYPES + "." + pm.name(), new Boolean(true));
        }
        docOptTools.defineProperty(OPTION_PLANNING + ".Cost", OPTION_PLANNING_ZOOM, new Double(1.0));
        docOptTools.defineProperty(OPTION_PLANNING + ".Cost", OPTION_PLANNING_LAYOUT, CvtPlanningGraphics.LayoutTypes.FIXED.name());
        docOptTools.defineProperty(OPTION_PLANNING + ".Cost", OPTION_PLANNING_DATE_SIMPLIFIED, new Boolean(false));
        docOptTools.defineProperty(OPTION_PLANNING + ".Team", OPTION_PLANNING_ZOOM, new Double(1.0));
        docOptTools.defineProperty(OPTION_PLANNING + ".Team", OPTION_PLANNING_LAYOUT, CvtPlanningGraphics.LayoutTypes.FIXED.name());
        docOptTools.defineProperty(OPTION_PLANNING + ".Team", OPTION_PLANNING_DATE_SIMPLIFIED, new Boolean(false));
    }

    /**
     * Sets up bloc display options on tab OPTION_TAB_020_BLOC after first dropping every option of
     * tab OPTION_TAB_021_BLOCID.
     */
    private static void optBlocs(OptionManager optionManager, OptionsTools docOptTools) {
        // Runs before the new items are added, so it cannot remove the items this method adds on
        // tab OPTION_TAB_020_BLOC.
        optionManager.removeOptions("OPTION_TAB_021_BLOCID");
        
        // SIMOPS display item with a ViewOrToolTipOption built from false and true.
        OptionItemViewOrToolTip optBlocDisplaySIMOPS=new OptionItemViewOrToolTip("OPTION_TAB_020_BLOC", 2, "OPTION_BLOCS_SIMOPS_DISPLAY", OPTION_BLOC, OPTION_BLOC_SIMOPS);
        optBlocDisplaySIMOPS.setDocDescription("OPTION_DESC_BLOCS_SIMOPS_DISPLAY");
        optionManager.addOption(optBlocDisplaySIMOPS, new ViewOrToolTipOption(false,true), true);        
        // The limited-characters item stores a table built from three strings, a boolean and two
        // counts, created by PropertyUtilityString2Table.createObject.
        OptionItemLimitedCharacters optBlocDisplayNames=new OptionItemLimitedCharacters("OPTION_TAB_020_BLOC", 2, "OPTION_LIMITED_CHARACTERS_OF_NAMES", OPTION_BLOC, OPTION_BLOC_LIMITED_CHARACTERS);
        String [] defValues={"false","4","8"};
        optBlocDisplayNames.setDocDescription("OPTION_LIMITED_CHARACTERS_OF_NAMES");
        optionManager.addOption(optBlocDisplayNames, PropertyUtilityString2Table.createObject(defValues), true);     
        // The same three defaults, false, 4 and 8, are defined again as separate typed properties,
        // a Boolean and two Longs, under their own keys. Changing one default means changing both
        // the string table above and these lines.
        docOptTools.defineProperty(OPTION_BLOC,OPTION_BLOC_LIMITED_CHARACTERS_ACTIVATE, new Boolean(false));
        docOptTools.defineProperty(OPTION_BLOC,OPTION_BLOC_LIMITED_CHARACTERS_NBFIRST, new Long(4));
        docOptTools.defineProperty(OPTION_BLOC,OPTION_BLOC_LIMITED_CHARACTERS_NBLAST, new Long(8));                
        // Defined only as a document property, so the option tabs get no control for it from this
        // file.
        docOptTools.defineProperty(OPTION_BLOC, OPTION_BLOC_FLOWS, new Boolean(false));
    }

    /**
     * Registers ten prototype-file options on tab OPTION_TAB_116_PROTOTYPES. Each follows the same
     * three steps: attach a new PathProfiler to its "Path" key, create a restricted path item
     * bound to the same root directory and file filter, then add it with a default file name under
     * the models folder.
     */
    private static void optProtoPaths(OptionManager optionManager, OptionsTools docOptTools) {
        optionManager.setTabDescription("OPTION_TAB_116_PROTOTYPES", "OPTION_DESC_TAB_116_PROTOTYPES");
        // Root directory for every path option: the user's module home for the running
        // application's ID, as an absolute path. It is computed once and shared by all ten items.
        String rootPath = GrifDirectories.getModuleHomeForUser(Appl.getAppl().getID()).getAbsolutePath();
        // The default values start with a separator, for example "/.models/EmptyBloc.jpp" where
        // the separator is "/"; the separator is the platform's, so the text differs on Windows.
        final String modelsDirectoryPerfix = File.separator + ".models" + File.separator;
        // One filter object, accepting "*.jpp", is shared by all ten items.
        FileFilter filter = new DocFileFilter("*.jpp");
        // Each key gets its own PathProfiler instance, always registered before its option item is
        // added.
        docOptTools.addOptionToolsProfiler(OPTION_PATH, OPTION_PATH_EMPTY, new PathProfiler());
        OptionItem optPathEmptyBloc = new OptionItemRestrictedPath("OPTION_TAB_116_PROTOTYPES", 2, "OPTION_PATH_GENERIC", OPTION_PATH, OPTION_PATH_EMPTY, rootPath, filter);
        optPathEmptyBloc.setDocDescription("OPTION_PATH_GENERIC");
        optionManager.addOption(optPathEmptyBloc, modelsDirectoryPerfix + "EmptyBloc.jpp", true);
        docOptTools.addOptionToolsProfiler(OPTION_PATH, OPTION_PATH_ROTATING, new PathProfiler());
        OptionItem optPathRotatingMachine = new OptionItemRestrictedPath("OPTION_TAB_116_PROTOTYPES", 2, "OPTION_PATH_ROTATING_MACHINE", OPTION_PATH, OPTION_PATH_ROTATING, rootPath, filter);
        optPathRotatingMachine.setDocDescription("OPTION_PATH_ROTATING_MACHINE");
        optionManager.addOption(optPathRotatingMachine, modelsDirectoryPerfix + "Proto_Rotating_Machines_SIMOPS_20121108_03.jpp", true);
        docOptTools.addOptionToolsProfiler(OPTION_PATH, OPTION_PATH_TEAM, new PathProfiler());
        OptionItem optPathTeam = new OptionItemRestrictedPath("OPTION_TAB_116_PROTOTYPES", 2, "OPTION_PATH_TEAM", OPTION_PATH, OPTION_PATH_TEAM, rootPath, filter);
        optPathTeam.setDocDescription("OPTION_PATH_TEAM");
        optionManager.addOption(optPathTeam, modelsDirectoryPerfix + "Proto_Team_20120808_1.jpp", true);
        docOptTools.addOptionToolsProfiler(OPTION_PATH, OPTION_PATH_SPARE, new PathProfiler());
        OptionItem optPathSpare = new OptionItemRestrictedPath("OPTION_TAB_116_PROTOTYPES", 2, "OPTION_PATH_SPARE", OPTION_PATH, OPTION_PATH_SPARE, rootPath, filter);
        optPathSpare.setDocDescription("OPTION_PATH_SPARE");
        optionManager.addOption(optPathSpare, modelsDirectoryPerfix + "Proto_Resources_Spare_20120725_1.jpp", true);
        docOptTools.addOptionToolsProfiler(OPTION_PATH, OPTION_PATH_CCF, new PathProfiler());
        OptionItem optPathCCF = new OptionItemRestrictedPath("OPTION_TAB_116_PROTOTYPES", 2, "OPTION_PATH_CCF", OPTION_PATH, OPTION_PATH_CCF, rootPath, filter);
        optPathCCF.setDocDescription("OPTION_PATH_CCF");
        optionManager.addOption(optPathCCF, modelsDirectoryPerfix + "Proto_Resources_CCF_20121012.jpp", true);
        // The constant is named for a flare but the key stored is "Torch", and the item label and
        // description both use OPTION_PATH_TORCH.
        docOptTools.addOptionToolsProfiler(OPTION_PATH, OPTION_PATH_FLARE, new PathProfiler());
        OptionItem optPathTorch = new OptionItemRestrictedPath("OPTION_TAB_116_PROTOTYPES", 2, "OPTION_PATH_TORCH", OPTION_PATH, OPTION_PATH_FLARE, rootPath, filter);
        optPathTorch.setDocDescription("OPTION_PATH_TORCH");
        optionManager.addOption(optPathTorch, modelsDirectoryPerfix + "Proto_Flaring_20121112.jpp", true);
        docOptTools.addOptionToolsProfiler(OPTION_PATH, OPTION_PATH_RAMPUP, new PathProfiler());
        OptionItem optPathRampup = new OptionItemRestrictedPath("OPTION_TAB_116_PROTOTYPES", 2, "OPTION_PATH_RAMPUP", OPTION_PATH, OPTION_PATH_RAMPUP, rootPath, filter);
        optPathRampup.setDocDescription("OPTION_PATH_RAMPUP");
        optionManager.addOption(optPathRampup, modelsDirectoryPerfix + "Proto_RampUp_20121109_02.jpp", true);
        docOptTools.addOptionToolsProfiler(OPTION_PATH, OPTION_PATH_STAT, new PathProfiler());
        OptionItem optPathStat = new OptionItemRestrictedPath("OPTION_TAB_116_PROTOTYPES", 2, "OPTION_PATH_STAT", OPTION_PATH, OPTION_PATH_STAT, rootPath, filter);
        optPathStat.setDocDescription("OPTION_PATH_STAT");
        optionManager.addOption(optPathStat, modelsDirectoryPerfix + "Proto_Statistic_20121108.jpp", true);
        docOptTools.addOptionToolsProfiler(OPTION_PATH, OPTION_PATH_TANK, new PathProfiler());
        OptionItem optPathTank = new OptionItemRestrictedPath("OPTION_TAB_116_PROTOTYPES", 2, "OPTION_PATH_TANK", OPTION_PATH, OPTION_PATH_TANK, rootPath, filter);
        optPathTank.setDocDescription("OPTION_PATH_TANK");
        optionManager.addOption(optPathTank, modelsDirectoryPerfix + "Proto_Tank_20121128.jpp", true);
        docOptTools.addOptionToolsProfiler(OPTION_PATH, OPTION_PATH_TIMER, new PathProfiler());
        OptionItem optPathTimer = new OptionItemRestrictedPath("OPTION_TAB_116_PROTOTYPES", 2, "OPTION_PATH_TIMER", OPTION_PATH, OPTION_PATH_TIMER, rootPath, filter);
        optPathTimer.setDocDescription("OPTION_PATH_TIMER");
        optionManager.addOption(optPathTimer, modelsDirectoryPerfix + "Proto_Resources_Timer_20171009.jpp", true);
    }

    /**
     * Adds export settings on tab OPTION_TAB_117_EXPORT and sets that tab's description, which
     * optExportDynaFields relies on because it adds to the same tab without setting one.
     */
    private static void optExportPetri(OptionManager optionManager) {
        optionManager.setTabDescription("OPTION_TAB_117_EXPORT", "OPTION_DESC_TAB_117_EXPORT");
        OptionItem optEpsCtSep = new OptionItemFieldDouble("OPTION_TAB_117_EXPORT", 2, "OPTION_PRECISION_CRC", OPTION_EXPORT, OPTION_EXPORT_PRECISION_CRC);
        optEpsCtSep.setDocDescription("OPTION_PRECISION_CRC");
        // Precision for CRC export, a double with default 10.0; unlike the epsilons below it is
        // not a small fraction.
        optionManager.addOption(optEpsCtSep, new Double(10.0), true);
        OptionItem optCondUserEpsilon = new OptionItemFieldDouble("OPTION_TAB_117_EXPORT", 2, "OPTION_USERCOND_ESPILON", OPTION_EXPORT, OPTION_EXPORT_USERCOND_ESPILON);
        optCondUserEpsilon.setDocDescription("OPTION_USERCOND_ESPILON_DESC");
        // Epsilon for user conditions, default 1e-12. The key text "usercond.espilon" is used
        // exactly as spelled, so readers must use the constant.
        optionManager.addOption(optCondUserEpsilon, new Double(1e-12), true);
        OptionItem optEpsProdLevel = new OptionItemFieldDouble("OPTION_TAB_117_EXPORT", 2, "OPTION_EPSILON_PROD_LEVEL", OPTION_EXPORT, OPTION_EXPORT_PRODUCTION_LEVEL_DELTA);
        optEpsProdLevel.setDocDescription("OPTION_DESC_EPSILON_PROD_LEVEL");
        optionManager.addOption(optEpsProdLevel, new Double(1e-4), true);
        OptionItem optEpsCtFlare = new OptionItemFieldDouble("OPTION_TAB_117_EXPORT", 2, "OPTION_EPSILON_CONNECTOR_FLARE", OPTION_EXPORT, OPTION_EXPORT_CONNECTORFLARE_DELTA);
        optEpsCtFlare.setDocDescription("OPTION_DESC_EPSILON_CONNECTOR_FLARE");
        optionManager.addOption(optEpsCtFlare, new Double(1e-4), true);
        // Supervisor flag for the flare connector, default true. Like most export checkboxes it is
        // built with an extra true argument that the verification and general checkboxes omit.
        OptionItem supervCtFlare = new OptionItemCheckBool("OPTION_TAB_117_EXPORT", 2, "OPTION_SUPERVISOR_CONNECTOR_FLARE", OPTION_EXPORT, OPTION_EXPORT_CONNECTORFLARE_SUPERVISOR,true);
        supervCtFlare.setDocDescription("OPTION_SUPERVISOR_CONNECTOR_FLARE");
        optionManager.addOption(supervCtFlare, new Boolean(true), true);
        OptionItem optSerialisation = new OptionItemCheckBool("OPTION_TAB_117_EXPORT", 2, "OPTION_EXPORT_SERIALISATION", OPTION_EXPORT, OPTION_EXPORT_SERIALIZATION,true);
        optSerialisation.setDocDescription("OPTION_EXPORT_SERIALISATION");
        optionManager.addOption(optSerialisation, new Boolean(false), true);

        // The BSTOCK checkbox has no doc description and is the only item in this method added
        // with false as its visibility flag.
        OptionItem optBStock = new OptionItemCheckBool("OPTION_TAB_117_EXPORT", 2, "MENU_COMPUTE_TOGGLE_BSTOCK", OPTION_EXPORT, OPTION_EXPORT_BSTOCK,true);
        optionManager.addOption(optBStock, new Boolean(false), false);

        // The constants are written with the full Petro.OApplOptionsCreator prefix here, which
        // names the same fields as the short form used elsewhere in the class.
        OptionItem opt=new OptionItemCheckBool("OPTION_TAB_117_EXPORT", 2, "OPTION_EXPORT_CONVERT_FLOWTABS_TO_VARS", Petro.OApplOptionsCreator.OPTION_EXPORT, Petro.OApplOptionsCreator.OPTION_EXPORT_CONVERT_FLOWTABS_TO_VARS,true);
        opt.setDocDescription("OPTION_DESC_EXPORT_CONVERT_FLOWTABS_TO_VARS");
        optionManager.addOption(opt, new Boolean(true), true);
    }

    /**
     * Fills the export-priority tab and hooks its visibility to the DebugMode property. All items
     * here are added with the local show value, false, instead of the true used on other tabs. Two
     * of the items store under the "Export" category, not "Export.Priority".
     */
    private static void optSupervisorPrios(OptionManager optionManager) {
        optionManager.setTabDescription("OPTION_TAB_118_EXPORT_PRIORITY", "OPTION_DESC_TAB_118_EXPORT_PRIORITY");
        
        // The export priority tab is only visible in debug mode
        optionManager.getOptionProvider().getApplOptions().addOptionsToolsListener(new OptionsToolsListener() {
            
            // Called for a bulk change to the application options; it refreshes unconditionally
            // because the debug flag may be among the changes.
            @Override
            public void optionsChanged() {
               refresh(); 
            }

            // Reacts to a single option change only when it concerns category "Options", key
            // "DebugMode"; other changes return early, so unrelated settings do not hide or show
            // tabs.
            @Override
            public void optionChanged(OptionToolsInterface oldOpt, OptionToolsInterface newOpt) {
                boolean optionDebug=OptionToolsInterface.concernProperty(oldOpt, newOpt, OPTION_OPTIONS,"DebugMode");
                if (!optionDebug)
                    return;
                refresh();
            }
            
            // Reads the current DebugMode value from the application options rather than from the
            // changed option objects, so the tab always matches the stored value. In this code
            // refresh runs only from the two callbacks above.
            private void refresh(){
              boolean show=optionManager.getOptionProvider().getApplOptions().isProperty(OPTION_OPTIONS,"DebugMode");
              
              if (!show)
                  optionManager.hideTab("OPTION_TAB_118_EXPORT_PRIORITY");
              else
                  optionManager.showTab("OPTION_TAB_118_EXPORT_PRIORITY");
            }
            
        });
        
        // False here for every item on the priority tab, in contrast with the true passed for
        // visible items elsewhere.
        boolean show=false;
        OptionItem opt=new OptionItemCheckBool("OPTION_TAB_118_EXPORT_PRIORITY", 2, "OPTION_EXPORT_PRIORITY_OPTIM_SUPERVISORS", OPTION_EXPORT_PRIORITY, OPTION_EXPORT_PRIORITY_SUPERVISORS_OPTIM,true);
        opt.setDocDescription("OPTION_EXPORT_PRIORITY_OPTIM_SUPERVISORS_DESC");
        optionManager.addOption(opt, new Boolean(false), show);
        
        // The key is the V2 constant while the label and description resource keys end in V1.
        opt=new OptionItemCheckBool("OPTION_TAB_118_EXPORT_PRIORITY", 2, "OPTION_EXPORT_PRIORITY_SUPERVISORS_DIV_PRIO_PN_V1", OPTION_EXPORT_PRIORITY, OPTION_EXPORT_PRIORITY_SUPERVISORS_DIV_PRIO_PN_V2,true);
        opt.setDocDescription("OPTION_EXPORT_PRIORITY_SUPERVISORS_DIV_PRIO_PN_V1_DESC");
        optionManager.addOption(opt, new Boolean(false), show);

        opt=new OptionItemCheckBool("OPTION_TAB_118_EXPORT_PRIORITY", 2, "OPTION_EXPORT_PRIORITY_SUPERVISORS_SPLIT_DIV_KP", OPTION_EXPORT_PRIORITY, OPTION_EXPORT_PRIORITY_SUPERVISORS_SPLIT_DIV_KPN,true);
        opt.setDocDescription("OPTION_EXPORT_PRIORITY_SUPERVISORS_SPLIT_DIV_KP");
        optionManager.addOption(opt, new Boolean(false), show);

        opt=new OptionItemCheckBool("OPTION_TAB_118_EXPORT_PRIORITY", 2, "OPTION_EXPORT_PRIORITY_SUPERVISORS_SPLIT_CONV_PN", OPTION_EXPORT_PRIORITY, OPTION_EXPORT_PRIORITY_SUPERVISORS_SPLIT_CONV_PN,true);
        opt.setDocDescription("OPTION_EXPORT_PRIORITY_SUPERVISORS_SPLIT_CONV_PN");
        optionManager.addOption(opt, new Boolean(false), show);

        opt=new OptionItemCheckBool("OPTION_TAB_118_EXPORT_PRIORITY", 2, "OPTION_EXPORT_PRIORITY_SUPERVISORS_CRC_WITH_ERR_REL", OPTION_EXPORT_PRIORITY, OPTION_EXPORT_PRIORITY_SUPERVISORS_CRC_WITH_ERR_REL,true);
        opt.setDocDescription("OPTION_EXPORT_PRIORITY_SUPERVISORS_CRC_WITH_ERR_REL");
        optionManager.addOption(opt, new Boolean(false), show);

        // The relative-error value reuses the label and description keys of the checkbox just
        // before it; only the type and the key ErrRel differ. Default 1e-4.
        opt=new OptionItemFieldDouble("OPTION_TAB_118_EXPORT_PRIORITY", 2, "OPTION_EXPORT_PRIORITY_SUPERVISORS_CRC_WITH_ERR_REL", OPTION_EXPORT_PRIORITY, OPTION_EXPORT_PRIORITY_SUPERVISORS_CRC_ERR_REL,true);
        opt.setDocDescription("OPTION_EXPORT_PRIORITY_SUPERVISORS_CRC_WITH_ERR_REL");
        optionManager.addOption(opt, new Double(1e-4), show);

        // Stored under "Export", not "Export.Priority", although the item sits on the priority
        // tab; readers must pair OPTION_EXPORT with this key.
        OptionItem optSepStack = new OptionItemCheckBool("OPTION_TAB_118_EXPORT_PRIORITY", 2, "OPTION_EXPORT_CONNECTOR_SEP_STACK", OPTION_EXPORT, OPTION_EXPORT_CONNECTOR_SEP_STACK,true);
        optSepStack.setDocDescription("OPTION_DESC_EXPORT_CONNECTOR_SEP_STACK");
        optionManager.addOption(optSepStack, new Boolean(false), show);
        
        // Maximum for the separator stack, a double with default 100, also stored under "Export".
        OptionItem optEpsCtSep = new OptionItemFieldDouble("OPTION_TAB_118_EXPORT_PRIORITY", 2, "OPTION_EXPORT_CONNECTOR_SEP_STACK_MAX", OPTION_EXPORT, OPTION_EXPORT_CONNECTOR_SEP_STACK_MAX,true);
        optEpsCtSep.setDocDescription("OPTION_EXPORT_CONNECTOR_SEP_STACK_MAX");
        optionManager.addOption(optEpsCtSep, new Double(100), show);

        // Each two-column long field stores a table of two strings built by
        // PropertyUtilityString2Table.createObject; the two column labels are the process and
        // utility prefix resource keys. Every entry here sets both columns to the same default,
        // and all of them reuse the tab's resource key as their doc description.
        OptionItem longOpt=new OptionItemFieldLong2Cols("OPTION_TAB_118_EXPORT_PRIORITY", 2, "OPTION_EXPORT_PRIORITY_TANK_CONDTOSTART", OPTION_EXPORT_PRIORITY, OPTION_EXPORT_PRIORITY_TANK_CONDTOSTART, "OPTION_EXPORT_PRIORITY_PROCESS_PREFIX","OPTION_EXPORT_PRIORITY_UTILITY_PREFIX");
        longOpt.setDocDescription("OPTION_TAB_118_EXPORT_PRIORITY");
        optionManager.addOption(longOpt, PropertyUtilityString2Table.createObject(new String[]{"1020","1020"}),show);
        longOpt=new OptionItemFieldLong2Cols("OPTION_TAB_118_EXPORT_PRIORITY", 2, "OPTION_EXPORT_PRIORITY_RM_CONDTOSTART", OPTION_EXPORT_PRIORITY, OPTION_EXPORT_PRIORITY_RM_CONDTOSTART, "OPTION_EXPORT_PRIORITY_PROCESS_PREFIX","OPTION_EXPORT_PRIORITY_UTILITY_PREFIX");
        longOpt.setDocDescription("OPTION_TAB_118_EXPORT_PRIORITY");
        optionManager.addOption(longOpt, PropertyUtilityString2Table.createObject(new String[]{"1020","1020"}),show);
        longOpt=new OptionItemFieldLong2Cols("OPTION_TAB_118_EXPORT_PRIORITY", 2, "OPTION_EXPORT_PRIORITY_RM_CONDTOSTOP", OPTION_EXPORT_PRIORITY, OPTION_EXPORT_PRIORITY_RM_CONDTOSTOP, "OPTION_EXPORT_PRIORITY_PROCESS_PREFIX","OPTION_EXPORT_PRIORITY_UTILITY_PREFIX");
        longOpt.setDocDescription("OPTION_TAB_118_EXPORT_PRIORITY");
        optionManager.addOption(longOpt, PropertyUtilityString2Table.createObject(new String[]{"1020","1020"}),show);
        longOpt=new OptionItemFieldLong2Cols("OPTION_TAB_118_EXPORT_PRIORITY", 2, "OPTION_EXPORT_PRIORITY_BLOCS_COEFCALIBRATE", OPTION_EXPORT_PRIORITY, OPTION_EXPORT_PRIORITY_BLOCS_COEFCALIBRATE, "OPTION_EXPORT_PRIORITY_PROCESS_PREFIX","OPTION_EXPORT_PRIORITY_UTILITY_PREFIX");
        longOpt.setDocDescription("OPTION_TAB_118_EXPORT_PRIORITY");
        optionManager.addOption(longOpt, PropertyUtilityString2Table.createObject(new String[]{"1004","1004"}),show);
        longOpt=new OptionItemFieldLong2Cols("OPTION_TAB_118_EXPORT_PRIORITY", 2, "OPTION_EXPORT_PRIORITY_BLOCS_NK", OPTION_EXPORT_PRIORITY, OPTION_EXPORT_PRIORITY_BLOCS_NK, "OPTION_EXPORT_PRIORITY_PROCESS_PREFIX","OPTION_EXPORT_PRIORITY_UTILITY_PREFIX");
        longOpt.setDocDescription("OPTION_TAB_118_EXPORT_PRIORITY");
        optionManager.addOption(longOpt, PropertyUtilityString2Table.createObject(new String[]{"1100","1100"}),show);
        longOpt=new OptionItemFieldLong2Cols("OPTION_TAB_118_EXPORT_PRIORITY", 2, "OPTION_EXPORT_PRIORITY_CONNECTORFLARE_COEFS", OPTION_EXPORT_PRIORITY, OPTION_EXPORT_PRIORITY_CONNECTORFLARE_COEFS, "OPTION_EXPORT_PRIORITY_PROCESS_PREFIX","OPTION_EXPORT_PRIORITY_UTILITY_PREFIX");
        longOpt.setDocDescription("OPTION_TAB_118_EXPORT_PRIORITY");
        optionManager.addOption(longOpt, PropertyUtilityString2Table.createObject(new String[]{"1001","1001"}),show);
        longOpt=new OptionItemFieldLong2Cols("OPTION_TAB_118_EXPORT_PRIORITY", 2, "OPTION_EXPORT_PRIORITY_SEP_DP", OPTION_EXPORT_PRIORITY, OPTION_EXPORT_PRIORITY_SEP_DP, "OPTION_EXPORT_PRIORITY_PROCESS_PREFIX","OPTION_EXPORT_PRIORITY_UTILITY_PREFIX");
        longOpt.setDocDescription("OPTION_TAB_118_EXPORT_PRIORITY");
        optionManager.addOption(longOpt, PropertyUtilityString2Table.createObject(new String[]{"1004","1004"}),show);
        longOpt=new OptionItemFieldLong2Cols("OPTION_TAB_118_EXPORT_PRIORITY", 2, "OPTION_EXPORT_PRIORITY_CONV_DR", OPTION_EXPORT_PRIORITY, OPTION_EXPORT_PRIORITY_CONV_DR, "OPTION_EXPORT_PRIORITY_PROCESS_PREFIX","OPTION_EXPORT_PRIORITY_UTILITY_PREFIX");
        longOpt.setDocDescription("OPTION_TAB_118_EXPORT_PRIORITY");
        optionManager.addOption(longOpt, PropertyUtilityString2Table.createObject(new String[]{"1000","1000"}),show);
        longOpt=new OptionItemFieldLong2Cols("OPTION_TAB_118_EXPORT_PRIORITY", 2, "OPTION_EXPORT_PRIORITY_CONV_K", OPTION_EXPORT_PRIORITY, OPTION_EXPORT_PRIORITY_CONV_K, "OPTION_EXPORT_PRIORITY_PROCESS_PREFIX","OPTION_EXPORT_PRIORITY_UTILITY_PREFIX");
        longOpt.setDocDescription("OPTION_TAB_118_EXPORT_PRIORITY");
        optionManager.addOption(longOpt, PropertyUtilityString2Table.createObject(new String[]{"1000","1000"}),show);
        longOpt=new OptionItemFieldLong2Cols("OPTION_TAB_118_EXPORT_PRIORITY", 2, "OPTION_EXPORT_PRIORITY_CONV_PN", OPTION_EXPORT_PRIORITY, OPTION_EXPORT_PRIORITY_CONV_PN, "OPTION_EXPORT_PRIORITY_PROCESS_PREFIX","OPTION_EXPORT_PRIORITY_UTILITY_PREFIX");
        longOpt.setDocDescription("OPTION_TAB_118_EXPORT_PRIORITY");
        optionManager.addOption(longOpt, PropertyUtilityString2Table.createObject(new String[]{"1002","1002"}),show);
        longOpt=new OptionItemFieldLong2Cols("OPTION_TAB_118_EXPORT_PRIORITY", 2, "OPTION_EXPORT_PRIORITY_DIV_DR", OPTION_EXPORT_PRIORITY, OPTION_EXPORT_PRIORITY_DIV_DR, "OPTION_EXPORT_PRIORITY_PROCESS_PREFIX","OPTION_EXPORT_PRIORITY_UTILITY_PREFIX");
        longOpt.setDocDescription("OPTION_TAB_118_EXPORT_PRIORITY");
        optionManager.addOption(longOpt, PropertyUtilityString2Table.createObject(new String[]{"1000","1000"}),show);
        longOpt=new OptionItemFieldLong2Cols("OPTION_TAB_118_EXPORT_PRIORITY", 2, "OPTION_EXPORT_PRIORITY_DIV_DP", OPTION_EXPORT_PRIORITY, OPTION_EXPORT_PRIORITY_DIV_DP, "OPTION_EXPORT_PRIORITY_PROCESS_PREFIX","OPTION_EXPORT_PRIORITY_UTILITY_PREFIX");
        longOpt.setDocDescription("OPTION_TAB_118_EXPORT_PRIORITY");
        optionManager.addOption(longOpt, PropertyUtilityString2Table.createObject(new String[]{"1002","1002"}),show);
        longOpt=new OptionItemFieldLong2Cols("OPTION_TAB_118_EXPORT_PRIORITY", 2, "OPTION_EXPORT_PRIORITY_DIV_KP", OPTION_EXPORT_PRIORITY, OPTION_EXPORT_PRIORITY_DIV_KP, "OPTION_EXPORT_PRIORITY_PROCESS_PREFIX","OPTION_EXPORT_PRIORITY_UTILITY_PREFIX");
        longOpt.setDocDescription("OPTION_TAB_118_EXPORT_PRIORITY");
        optionManager.addOption(longOpt, PropertyUtilityString2Table.createObject(new String[]{"1002","1002"}),show);
        // The last entry's default is negative in both columns, unlike the positive values of the
        // entries before it.
        longOpt=new OptionItemFieldLong2Cols("OPTION_TAB_118_EXPORT_PRIORITY", 2, "OPTION_EXPORT_PRIORITY_CONTRIBCOUNT_PREVFAILURES", OPTION_EXPORT_PRIORITY, OPTION_EXPORT_PRIORITY_CONTRIBCOUNT_PREVFAILURES, "OPTION_EXPORT_PRIORITY_PROCESS_PREFIX","OPTION_EXPORT_PRIORITY_UTILITY_PREFIX");
        longOpt.setDocDescription("OPTION_TAB_118_EXPORT_PRIORITY");
        optionManager.addOption(longOpt, PropertyUtilityString2Table.createObject(new String[]{"-7777","-7777"}),show);

    }

    /**
     * Adds eleven export-content checkboxes to OPTION_TAB_117_EXPORT, all visible and in category
     * "Export". K, Dr, Ak and State default to true, P, N and Dp to false, and the four inputs,
     * outputs, blocs and connectors flags to true.
     */
    private static void optExportDynaFields(OptionManager optionManager) {
        OptionItem exportK = new OptionItemCheckBool("OPTION_TAB_117_EXPORT", 2, "OPTION_EXPORT_DYNA_K", OPTION_EXPORT, OPTION_EXPORT_DYNA_K,true);
        exportK.setDocDescription("OPTION_EXPORT_DYNA_K");
        optionManager.addOption(exportK, new Boolean(true), true);
        OptionItem exportP = new OptionItemCheckBool("OPTION_TAB_117_EXPORT", 2, "OPTION_EXPORT_DYNA_P", OPTION_EXPORT, OPTION_EXPORT_DYNA_P,true);
        exportP.setDocDescription("OPTION_EXPORT_DYNA_P");
        optionManager.addOption(exportP, new Boolean(false), true);
        OptionItem exportN = new OptionItemCheckBool("OPTION_TAB_117_EXPORT", 2, "OPTION_EXPORT_DYNA_N", OPTION_EXPORT, OPTION_EXPORT_DYNA_N,true);
        exportN.setDocDescription("OPTION_EXPORT_DYNA_N");
        optionManager.addOption(exportN, new Boolean(false), true);
        OptionItem exportDr = new OptionItemCheckBool("OPTION_TAB_117_EXPORT", 2, "OPTION_EXPORT_DYNA_DR", OPTION_EXPORT, OPTION_EXPORT_DYNA_DR,true);
        exportDr.setDocDescription("OPTION_EXPORT_DYNA_DR");
        optionManager.addOption(exportDr, new Boolean(true), true);
        OptionItem exportDp = new OptionItemCheckBool("OPTION_TAB_117_EXPORT", 2, "OPTION_EXPORT_DYNA_DP", OPTION_EXPORT, OPTION_EXPORT_DYNA_DP,true);
        exportDp.setDocDescription("OPTION_EXPORT_DYNA_DP");
        optionManager.addOption(exportDp, new Boolean(false), true);
        OptionItem exportAk = new OptionItemCheckBool("OPTION_TAB_117_EXPORT", 2, "OPTION_EXPORT_DYNA_AK", OPTION_EXPORT, OPTION_EXPORT_DYNA_AK,true);
        exportAk.setDocDescription("OPTION_EXPORT_DYNA_AK");
        optionManager.addOption(exportAk, new Boolean(true), true);
        OptionItem exportState = new OptionItemCheckBool("OPTION_TAB_117_EXPORT", 2, "OPTION_EXPORT_DYNA_STATE", OPTION_EXPORT, OPTION_EXPORT_DYNA_STATE,true);
        exportState.setDocDescription("OPTION_EXPORT_DYNA_STATE");
        optionManager.addOption(exportState, new Boolean(true), true);

        // These four use separate OPTION_DESC_ keys for their descriptions, while the seven above
        // reuse their label keys.
        OptionItem exportInputs = new OptionItemCheckBool("OPTION_TAB_117_EXPORT", 2, "OPTION_EXPORT_DYNA_INPUTS", OPTION_EXPORT, OPTION_EXPORT_INPUTS,true);
        exportInputs.setDocDescription("OPTION_DESC_EXPORT_DYNA_INPUTS");
        optionManager.addOption(exportInputs, new Boolean(true), true);
        OptionItem exportOutputs = new OptionItemCheckBool("OPTION_TAB_117_EXPORT", 2, "OPTION_EXPORT_DYNA_OUTPUTS", OPTION_EXPORT, OPTION_EXPORT_OUTPUTS,true);
        exportOutputs.setDocDescription("OPTION_DESC_EXPORT_DYNA_OUTPUTS");
        optionManager.addOption(exportOutputs, new Boolean(true), true);
        OptionItem exportBlocs = new OptionItemCheckBool("OPTION_TAB_117_EXPORT", 2, "OPTION_EXPORT_DYNA_BLOCS", OPTION_EXPORT, OPTION_EXPORT_BLOCS,true);
        exportBlocs.setDocDescription("OPTION_DESC_EXPORT_DYNA_BLOCS");
        optionManager.addOption(exportBlocs, new Boolean(true), true);
        OptionItem exportConn = new OptionItemCheckBool("OPTION_TAB_117_EXPORT", 2, "OPTION_EXPORT_DYNA_CONN", OPTION_EXPORT, OPTION_EXPORT_CONNECTORS,true);
        exportConn.setDocDescription("OPTION_DESC_EXPORT_DYNA_CONN");
        optionManager.addOption(exportConn, new Boolean(true), true);

    }

    /**
     * Adds fifteen visible checkboxes to tab OPTION_TAB_040_SIMUL_DISPLAY in category
     * "SimuDisplay", after setting that tab's description. Every default is true except Nk, which
     * is false.
     */
    private static void optSimuluationDisplay(OptionManager optionManager) {
        optionManager.setTabDescription("OPTION_TAB_040_SIMUL_DISPLAY", "OPTION_DESC_TAB_040_SIMUL_DISPLAY");
        OptionItem exportK = new OptionItemCheckBool("OPTION_TAB_040_SIMUL_DISPLAY", 2, "OPTION_SIMULATION_DISPLAY_K", OPTION_SIMULATION_DISPLAY, OPTION_SIMULATION_DISPLAY_K,true);
        exportK.setDocDescription("OPTION_SIMULATION_DISPLAY_K");
        optionManager.addOption(exportK, new Boolean(true), true);
        OptionItem exportP = new OptionItemCheckBool("OPTION_TAB_040_SIMUL_DISPLAY",2, "OPTION_SIMULATION_DISPLAY_P", OPTION_SIMULATION_DISPLAY, OPTION_SIMULATION_DISPLAY_P,true);
        exportP.setDocDescription("OPTION_SIMULATION_DISPLAY_P");
        optionManager.addOption(exportP, new Boolean(true), true);
        OptionItem exportN = new OptionItemCheckBool("OPTION_TAB_040_SIMUL_DISPLAY",2, "OPTION_SIMULATION_DISPLAY_N", OPTION_SIMULATION_DISPLAY, OPTION_SIMULATION_DISPLAY_N,true);
        exportN.setDocDescription("OPTION_SIMULATION_DISPLAY_N");
        optionManager.addOption(exportN, new Boolean(true), true);
        OptionItem exportDr = new OptionItemCheckBool("OPTION_TAB_040_SIMUL_DISPLAY",2, "OPTION_SIMULATION_DISPLAY_DR", OPTION_SIMULATION_DISPLAY, OPTION_SIMULATION_DISPLAY_DR,true);
        exportDr.setDocDescription("OPTION_SIMULATION_DISPLAY_DR");
        optionManager.addOption(exportDr, new Boolean(true), true);
        OptionItem exportDp = new OptionItemCheckBool("OPTION_TAB_040_SIMUL_DISPLAY",2, "OPTION_SIMULATION_DISPLAY_DP", OPTION_SIMULATION_DISPLAY, OPTION_SIMULATION_DISPLAY_DP,true);
        exportDp.setDocDescription("OPTION_SIMULATION_DISPLAY_DP");
        optionManager.addOption(exportDp, new Boolean(true), true);
        OptionItem exportAk = new OptionItemCheckBool("OPTION_TAB_040_SIMUL_DISPLAY",2, "OPTION_SIMULATION_DISPLAY_AK", OPTION_SIMULATION_DISPLAY, OPTION_SIMULATION_DISPLAY_AK,true);
        exportAk.setDocDescription("OPTION_SIMULATION_DISPLAY_AK");
        optionManager.addOption(exportAk, new Boolean(true), true);
        OptionItem exportPk = new OptionItemCheckBool("OPTION_TAB_040_SIMUL_DISPLAY",2, "OPTION_SIMULATION_DISPLAY_PK", OPTION_SIMULATION_DISPLAY, OPTION_SIMULATION_DISPLAY_PK,true);
        exportPk.setDocDescription("OPTION_SIMULATION_DISPLAY_PK");
        optionManager.addOption(exportPk, new Boolean(true), true);
        OptionItem exportNk = new OptionItemCheckBool("OPTION_TAB_040_SIMUL_DISPLAY",2, "OPTION_SIMULATION_DISPLAY_NK", OPTION_SIMULATION_DISPLAY, OPTION_SIMULATION_DISPLAY_NK,true);
        exportNk.setDocDescription("OPTION_SIMULATION_DISPLAY_NK");
        // Nk is the only display flag that starts off.
        optionManager.addOption(exportNk, new Boolean(false), true);
        OptionItem exportState = new OptionItemCheckBool("OPTION_TAB_040_SIMUL_DISPLAY",2, "OPTION_SIMULATION_DISPLAY_STATE", OPTION_SIMULATION_DISPLAY, OPTION_SIMULATION_DISPLAY_STATE,true);
        exportState.setDocDescription("OPTION_SIMULATION_DISPLAY_STATE");
        optionManager.addOption(exportState, new Boolean(true), true);
        OptionItem exportCondToStart = new OptionItemCheckBool("OPTION_TAB_040_SIMUL_DISPLAY",2, "OPTION_SIMULATION_DISPLAY_COND_TOSTART", OPTION_SIMULATION_DISPLAY, OPTION_SIMULATION_DISPLAY_COND_TOSTART,true);
        exportCondToStart.setDocDescription("OPTION_SIMULATION_DISPLAY_COND_TOSTART");
        optionManager.addOption(exportCondToStart, new Boolean(true), true);
        OptionItem exportCondToStop = new OptionItemCheckBool("OPTION_TAB_040_SIMUL_DISPLAY",2, "OPTION_SIMULATION_DISPLAY_COND_TOSTOP", OPTION_SIMULATION_DISPLAY, OPTION_SIMULATION_DISPLAY_COND_TOSTOP,true);
        exportCondToStop.setDocDescription("OPTION_SIMULATION_DISPLAY_COND_TOSTOP");
        optionManager.addOption(exportCondToStop, new Boolean(true), true);
        OptionItem exportCondUtils = new OptionItemCheckBool("OPTION_TAB_040_SIMUL_DISPLAY",2, "OPTION_SIMULATION_DISPLAY_COND_UTILS", OPTION_SIMULATION_DISPLAY, OPTION_SIMULATION_DISPLAY_COND_UTILS,true);
        exportCondUtils.setDocDescription("OPTION_SIMULATION_DISPLAY_COND_UTILS");
        optionManager.addOption(exportCondUtils, new Boolean(true), true);
        OptionItem exportCondRepear = new OptionItemCheckBool("OPTION_TAB_040_SIMUL_DISPLAY",2, "OPTION_SIMULATION_DISPLAY_COND_REPEAR", OPTION_SIMULATION_DISPLAY, OPTION_SIMULATION_DISPLAY_COND_REPEAR,true);
        exportCondRepear.setDocDescription("OPTION_SIMULATION_DISPLAY_COND_REPEAR");
        optionManager.addOption(exportCondRepear, new Boolean(true), true);

        // The last three flags, for references, output info and piquage info, follow the same
        // pattern and default to true.
        OptionItem exportRefs= new OptionItemCheckBool("OPTION_TAB_040_SIMUL_DISPLAY",2, "OPTION_SIMULATION_DISPLAY_REFS", OPTION_SIMULATION_DISPLAY, OPTION_SIMULATION_DISPLAY_REFS,true);        
        exportRefs.setDocDescription("OPTION_SIMULATION_DISPLAY_REFS");
        optionManager.addOption(exportRefs, new Boolean(true), true);
        OptionItem exportOutInfs= new OptionItemCheckBool("OPTION_TAB_040_SIMUL_DISPLAY",2, "OPTION_SIMULATION_DISPLAY_OUTPUTS_INFO", OPTION_SIMULATION_DISPLAY, OPTION_SIMULATION_DISPLAY_OUTPUTS_INFO,true);        
        exportOutInfs.setDocDescription("OPTION_SIMULATION_DISPLAY_OUTPUTS_INFO");
        optionManager.addOption(exportOutInfs, new Boolean(true), true);
        
        OptionItem exportPiquageInfs= new OptionItemCheckBool("OPTION_TAB_040_SIMUL_DISPLAY",2, "OPTION_SIMULATION_DISPLAY_PIQUAGE_INFO", OPTION_SIMULATION_DISPLAY, OPTION_SIMULATION_DISPLAY_PIQUAGE_INFO,true);        
        exportPiquageInfs.setDocDescription("OPTION_SIMULATION_DISPLAY_PIQUAGE_INFO");
        optionManager.addOption(exportPiquageInfs, new Boolean(true), true);

    }

    /**
     * Defines one simulation default as a document property, without adding any OptionManager
     * item.
     */
    private static void optSimul(OptionsTools docOptTools) {
        // The primitive true is autoboxed to a Boolean, the same type the other boolean properties
        // are given explicitly.
        docOptTools.defineProperty(OPTION_SIMUL,"AutoFireTransSup" , true);
    }

    /**
     * Builds the costs tab: an enabling checkbox, a detailed-costs checkbox, the currency field,
     * then three described groups of combo and rate items. Group positions come from counters that
     * increase by one per item, so each group's items are numbered 0, 1, 2 and so on in the order
     * they appear here.
     */
    private static void optCost(OptionManager optionManager) {
        optionManager.setTabDescription("OPTION_TAB_120_COSTS", "OPTION_TAB_120_COSTS_DESC");
        // Anonymous subclass so the created checkbox can also drive whether the rest of the costs
        // panel is enabled.
        OptionItem exportCostActivate = new OptionItemCheckBool("OPTION_TAB_120_COSTS",2, "OPTION_COST_ACTIVATE", "Moca", "CostsEnable",true){
            // Overrides component creation to attach an action listener once the base class has
            // built the control.
            @Override
            protected void createComponent() {
               // Must run first: the cast below reads _optionComponent, which is only used after
               // the base method has created the component; the cast also assumes that component
               // is a JCheckBox.
               super.createComponent(); 
               // Final so the anonymous listener can capture it.
               final JCheckBox costActivateCtrl=(JCheckBox)_optionComponent;
                costActivateCtrl.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Reads the state after the click. The listener runs on action events,
                        // which Swing fires for user clicks and doClick but not for setSelected,
                        // so setting the value in code does not change the panel.
                        boolean active=costActivateCtrl.isSelected();
                        // Enables or disables the parent container as a whole, which takes in the
                        // other cost controls around this panel.
                        getPanel().getParent().setEnabled(active);
                        // Re-enables this item's own panel right afterwards so the checkbox
                        // remains clickable to turn costs back on.
                        getPanel().setEnabled(true);
                    }
                });
            }
        };
        // The enabling checkbox defaults to false, stored in category "Moca" under "CostsEnable",
        // which has no constant in this class.
        exportCostActivate.setDocDescription("OPTION_COST_ACTIVATE_DESC");
        optionManager.addOption(exportCostActivate, new Boolean(false), true);
        // The detailed-costs checkbox is a plain item with no listener, also in "Moca" and
        // defaulting to false.
        OptionItem exportCostDetailedActivate = new OptionItemCheckBool("OPTION_TAB_120_COSTS",2, "OPTION_COST_DETAILED_ACTIVATE", "Moca", "CostsDetailedEnable",true);
        exportCostDetailedActivate.setDocDescription("OPTION_COST_DETAILED_ACTIVATE_DESC");
        optionManager.addOption(exportCostDetailedActivate, new Boolean(false), true);
        // Currency text field in category "Options", key "Currency", defaulting to
        // CURRENCY_DEFAULT.
        OptionItem optDevise = new OptionItemFieldString("OPTION_TAB_120_COSTS", 2, "OPTION_OPTION_CURRENCY", OPTION_OPTIONS, OPTION_OPTIONS_CURRENCY);
        optDevise.setDocDescription("OPTION_DESC_OPTION_CURRENCY");
        optionManager.addOption(optDevise, CURRENCY_DEFAULT, true);

        // The group description is set before any member item names the group.
        optionManager.setGroupDescription("OPTION_COST_TYPE", "OPTION_COST_TYPE_DESC");
        // Positions within OPTION_COST_TYPE: RM is 0, team mobilisation 1, team hours 2, spare
        // stock 3, spare supply 4. The post-increment hands out the current value and then moves
        // the counter on.
        int costTypeIndex = 0;
        OptionItem costItem = new OptionItemComboEnumToString("OPTION_TAB_120_COSTS",2, "OPTION_COST_TYPE_RM", "Cost", OPTION_COST_TYPE_RM, OPeriodCost.CostType.values(),true);
        costItem.setDocDescription("OPTION_COST_TYPE_RM_DESC");
        costItem.setGroupName("OPTION_COST_TYPE", costTypeIndex++);
        // Defaults are stored as constant names of OPeriodCost.CostType, here "CAPEX"; RM and
        // spare stock default to CAPEX and the other three to OPEX. Each combo is offered every
        // CostType value.
        optionManager.addOption(costItem, OPeriodCost.CostType.CAPEX.name(), true);
        costItem = new OptionItemComboEnumToString("OPTION_TAB_120_COSTS",2, "OPTION_COST_TYPE_TEAM_MOB", "Cost", OPTION_COST_TYPE_TEAM_MOB, OPeriodCost.CostType.values(),true);
        costItem.setDocDescription("OPTION_COST_TYPE_TEAM_MOB_DESC");
        costItem.setGroupName("OPTION_COST_TYPE", costTypeIndex++);
        optionManager.addOption(costItem, OPeriodCost.CostType.OPEX.name(), true);
        costItem = new OptionItemComboEnumToString("OPTION_TAB_120_COSTS",2, "OPTION_COST_TYPE_TEAM_HOURS", "Cost", OPTION_COST_TYPE_TEAM_HOURS, OPeriodCost.CostType.values(),true);
        costItem.setDocDescription("OPTION_COST_TYPE_TEAM_HOURS_DESC");
        costItem.setGroupName("OPTION_COST_TYPE", costTypeIndex++);
        optionManager.addOption(costItem, OPeriodCost.CostType.OPEX.name(), true);
        costItem = new OptionItemComboEnumToString("OPTION_TAB_120_COSTS",2, "OPTION_COST_TYPE_SPARE_STOCK", "Cost", OPTION_COST_TYPE_SPARE_STOCK, OPeriodCost.CostType.values(),true);
        costItem.setDocDescription("OPTION_COST_TYPE_SPARE_STOCK_DESC");
        costItem.setGroupName("OPTION_COST_TYPE", costTypeIndex++);
        optionManager.addOption(costItem, OPeriodCost.CostType.CAPEX.name(), true);
        costItem = new OptionItemComboEnumToString("OPTION_TAB_120_COSTS",2, "OPTION_COST_TYPE_SPARE_SUPPLY", "Cost", OPTION_COST_TYPE_SPARE_SUPPLY, OPeriodCost.CostType.values(),true);
        costItem.setDocDescription("OPTION_COST_TYPE_SPARE_SUPPLY_DESC");
        costItem.setGroupName("OPTION_COST_TYPE", costTypeIndex++);
        optionManager.addOption(costItem, OPeriodCost.CostType.OPEX.name(), true);

        // Second group with its own counter starting at 0, so the five PM items take positions 0
        // to 4 and all default to OPEX.
        optionManager.setGroupDescription("OPTION_MAINT_TYPE", "OPTION_MAINT_TYPE_DESC");
        int maintTypeIndex = 0;
        OptionItem maintItem = new OptionItemComboEnumToString("OPTION_TAB_120_COSTS", 2, "OPTION_COST_TYPE_PM_1", "Cost", OPTION_COST_TYPE_PM_1, OPeriodCost.CostType.values(),true);
        maintItem.setDocDescription("OPTION_COST_TYPE_PM_1_DESC");
        maintItem.setGroupName("OPTION_MAINT_TYPE", maintTypeIndex++);
        optionManager.addOption(maintItem, OPeriodCost.CostType.OPEX.name(), true);
        maintItem = new OptionItemComboEnumToString("OPTION_TAB_120_COSTS", 2, "OPTION_COST_TYPE_PM_2", "Cost", OPTION_COST_TYPE_PM_2, OPeriodCost.CostType.values(),true);
        maintItem.setDocDescription("OPTION_COST_TYPE_PM_2_DESC");
        maintItem.setGroupName("OPTION_MAINT_TYPE", maintTypeIndex++);
        optionManager.addOption(maintItem, OPeriodCost.CostType.OPEX.name(), true);
        maintItem = new OptionItemComboEnumToString("OPTION_TAB_120_COSTS", 2, "OPTION_COST_TYPE_PM_3", "Cost", OPTION_COST_TYPE_PM_3, OPeriodCost.CostType.values(),true);
        maintItem.setDocDescription("OPTION_COST_TYPE_PM_3_DESC");
        maintItem.setGroupName("OPTION_MAINT_TYPE", maintTypeIndex++);
        optionManager.addOption(maintItem, OPeriodCost.CostType.OPEX.name(), true);
        maintItem = new OptionItemComboEnumToString("OPTION_TAB_120_COSTS", 2, "OPTION_COST_TYPE_PM_4", "Cost", OPTION_COST_TYPE_PM_4, OPeriodCost.CostType.values(),true);
        maintItem.setDocDescription("OPTION_COST_TYPE_PM_4_DESC");
        maintItem.setGroupName("OPTION_MAINT_TYPE", maintTypeIndex++);
        optionManager.addOption(maintItem, OPeriodCost.CostType.OPEX.name(), true);
        maintItem = new OptionItemComboEnumToString("OPTION_TAB_120_COSTS", 2, "OPTION_COST_TYPE_PM_5", "Cost", OPTION_COST_TYPE_PM_5, OPeriodCost.CostType.values(),true);
        maintItem.setDocDescription("OPTION_COST_TYPE_PM_5_DESC");
        maintItem.setGroupName("OPTION_MAINT_TYPE", maintTypeIndex++);
        optionManager.addOption(maintItem, OPeriodCost.CostType.OPEX.name(), true);

        // Rate group, positions 0 to 3, in category "Moca" with keys "Rate.Actual", "Rate.Inflat",
        // "Rate.Taxe" and "Rate.Repayment", none of which have constants here.
        optionManager.setGroupDescription("OPTION_COST_RATE", "OPTION_COST_RATE_DESC");
        int rateIndex = 0;
        // Declared as OptionItemFieldDouble rather than OptionItem so setInterval can be called on
        // it.
        OptionItemFieldDouble rateItem = new OptionItemFieldDouble("OPTION_TAB_120_COSTS", 2, "OPTION_COST_RATE_ACTUAL", "Moca", "Rate.Actual",true);
        // Each rate is restricted with Interval.PROBABILITY; all four defaults, 0.06, 0.06, 0.4
        // and 0.4, lie between 0 and 1.
        rateItem.setInterval(Interval.PROBABILITY);
        rateItem.setDocDescription("OPTION_COST_RATE_ACTUAL_DESC");
        rateItem.setGroupName("OPTION_COST_RATE", rateIndex++);
        // The actual and inflation rates share 0.06, and the tax and repayment rates below share
        // 0.4.
        optionManager.addOption(rateItem, new Double(0.06), true);
        rateItem = new OptionItemFieldDouble("OPTION_TAB_120_COSTS", 2, "OPTION_COST_RATE_INFLAT", "Moca", "Rate.Inflat",true);
        rateItem.setInterval(Interval.PROBABILITY);
        rateItem.setDocDescription("OPTION_COST_RATE_INFLAT_DESC");
        rateItem.setGroupName("OPTION_COST_RATE", rateIndex++);
        optionManager.addOption(rateItem, new Double(0.06), true);
        rateItem = new OptionItemFieldDouble("OPTION_TAB_120_COSTS", 2, "OPTION_COST_RATE_TAXE", "Moca", "Rate.Taxe",true);
        rateItem.setInterval(Interval.PROBABILITY);
        rateItem.setDocDescription("OPTION_COST_RATE_TAXE_DESC");
        rateItem.setGroupName("OPTION_COST_RATE", rateIndex++);
        optionManager.addOption(rateItem, new Double(0.4), true);
        rateItem = new OptionItemFieldDouble("OPTION_TAB_120_COSTS", 2, "OPTION_COST_RATE_REPAYMENT", "Moca", "Rate.Repayment",true);
        rateItem.setInterval(Interval.PROBABILITY);
        rateItem.setDocDescription("OPTION_COST_RATE_REPAYMENT_DESC");
        rateItem.setGroupName("OPTION_COST_RATE", rateIndex++);
        optionManager.addOption(rateItem, new Double(0.4), true);

    }
}
