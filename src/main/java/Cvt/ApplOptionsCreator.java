/*
 * Registers the application's configurable settings and their defaults, and keeps the list of
 * template directories in step with the disk. createApplOptions is the main entry point. It builds
 * OptionItem objects for each settings tab and hands each one to the OptionManager with a default
 * value and a boolean flag. It also writes settings that have no editor straight into the
 * application and document OptionsTools through defineProperty, and it calls the smaller create*
 * helpers along the way. getOptionTemplatePaths and updateOptionTemplatePaths read and rewrite one
 * of those stored properties, a ";"-joined string of directories.
 */
package Cvt;

import Cvt.Option.OptionItem;
import Cvt.Option.OptionItemCheckBool;
import Cvt.Option.OptionItemCombo;
import Cvt.Option.OptionItemComboDouble;
import Cvt.Option.OptionItemComboEnumToString;
import Cvt.Option.OptionItemComboLong;
import Cvt.Option.OptionItemComboString;
import Cvt.Option.OptionItemDigitsFormat;
import Cvt.Option.OptionItemFieldDouble;
import Cvt.Option.OptionItemFieldLong;
import Cvt.Option.OptionItemLang;
import Cvt.Option.OptionItemPath;
import Cvt.Option.OptionItemRectPaintCfg;
import Cvt.Option.OptionItemTextPaintCfg;
import Cvt.Option.OptionItemViewOrToolTip;
import Cvt.Option.OptionManager;
import Cvt.Option.OptionsTools;
import Cvt.Option.ViewOrToolTipOption;
import Cvt.Res.Icon.TxtIcon;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.TableLog.PanelEditLog;
import Cvt.Util.Draw.ShapePaintConfiguration;

import Util.Appl.Option.OptionsToolsInterface;
import Util.CvtDesktop;
import Util.DigitsFormater;
import Util.Graphics.TextPaintConfiguration;
import Util.Logging.GRIFMessages;
import Util.Math.RateUnit;
import Util.Math.TimeUnit;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;

/**
 * Holds only static methods and constants and keeps no state of its own, so every call works only
 * on the managers and option stores passed in.
 */
public class ApplOptionsCreator {

    /**
     * Each OPTION_* string is one half of a section/key pair, as passed to defineProperty,
     * getProperty and the OptionItem constructors. The same key text can appear under different
     * sections: OPTION_BDD_NAME and OPTION_SHOW_NAME are both "Name", and only the section they
     * are paired with tells them apart.
     */
    public static final String OPTION_APPL = "Appl";
    public static final String OPTION_OPTIONS = "Options";
    public static final String OPTION_OPTIONS_DEBUG = "DebugMode";
    public static final String OPTION_USEMODE = "UseMode";
    public static final String OPTION_USEMODE_CHOICE = "UseModeChoice";

    public static final String OPTION_DISPLAY = "Display";
    public static final String OPTION_DISPLAY_ANTI_ALIASING_TXT = "Aatext";
    public static final String OPTION_DISPLAY_ANTI_ALIASING_PICTURE = "Aagraph";
    public static final String OPTION_DISPLAY_SYSTEM_LAF = "Windowslaf";

    public static final String OPTION_COMPUTE_RESULTS = "ComputeResults";
    public static final String OPTION_BDD = "Bdd";
    public static final String OPTION_BDD_USE = "Use";
    public static final String OPTION_BDD_NAME = "Name";
    public static final String OPTION_BDD_DRIVER = "Driver";
    public static final String OPTION_BDD_URL = "Url";
    public static final String OPTION_BDD_PROPS = "Props";
    public static final String OPTION_BDD_LOGIN = "Login";
    public static final String OPTION_BDD_PASS = "Pass";
    public static final String OPTION_BDD_REQUEST = "Request";
    public static final String OPTION_BDD_IDFIELD = "Idfield";
    public static final String OPTION_BDD_IDTYPE = "Idtype";
    public static final String OPTION_BDD_NAMEFIELD = "Namefield";
    public static final String OPTION_BDD_VALUEFIELD = "Valuefield";
    public static final String OPTION_BDD_DESCFIELD = "Descfield";
    public static final String OPTION_BDD_DIMFIELD = "Dimfield";
    public static final String OPTION_BDD_UNITFIELD = "Unitfield";

    public static final String OPTION_COURBE = "Courbe";
    public static final String OPTION_COURBE_TITLE_SIZE = "Titlesize";
    public static final String OPTION_COURBE_LEGEND_SIZE = "Stylelegendsize";

    public static final String OPTION_SETUP_LANGUAGE = "Language";
    public static final String OPTION_PRINT = "Print";

    public static final String OPTION_TXT_PAINT_CFG = "TxtPaintCfg";

    public static final String OPTION_RECT_PAINT_CFG = "RectPaintCfg";

    public static final String OPTION_RECT_PAINT_CFG_ALLOC = "RectPaintCfgAlloc";
    public static final String OPTION_PAINT_CFG_ALLOC_ISACTIVE = "RectPaintCfgAllocIsActive";

    public static final String OPTION_ELLIPSE_PAINT_CFG = "EllipsePaintCfg";
    public static final String OPTION_TRACK_MODIF = "TrackModif";
    public static final String OPTION_LIGH_BATCH = "LightBatch";
    public static final String OPTION_LIGHT_RESULT_EXPORT = "LightResultExport";
    public static final String OPTION_TABLE_OF_CONTENT = "TOC";
    public static final String OPTION_INDEX_PAGES = "PageIndex";
    public static final String OPTION_PRINT_RISK_RESULTS = "PrintRiskResults";
    public static final String OPTION_PRINT_RISK_MATRIX = "PrintRiskMatrix";
    /**
     * The value "AskClosingCongirm" is also typed as a literal for the closing-confirmation check
     * box under section "Appl" in createApplOptions, so a change to one spelling must be made in
     * both places.
     */
    public static final String OPTION_ASK_CLOSING_CONFIRMATION = "AskClosingCongirm";
    public static final String OPTION_PRINT_SRS = "PrintSRS";
    public static final String OPTION_WHITE_BACKGROUND = "WhiteBgImage";

    public static final String OPTION_VIEW = "View";
    public static final String OPTION_VIEW_SYNCH_TABLES = "Synchrotables";
    public static final String OPTION_VIEW_SYNCH_ARBO = "Synchroarbo";
    public static final String OPTION_TEMPLATE = "Template";
    /**
     * Under section OPTION_TEMPLATE this key holds one string of directory paths joined by ";".
     * updateOptionTemplatePaths writes it and getOptionTemplatePaths splits it.
     */
    public static final String OPTION_TEMPLATE_PATHS = "Paths";
    public static final String OPTION_DEFAULT_TEMPLATE = "Default";

    public static final String OPTION_COMPUTE = "Compute";
    public static final String OPTION_COMPUTE_ALWAIS_VISIBLE = "AlwaisVisible";
    public static final String OPTION_COMPUTE_HIDE_ON_FINISH = "HideOnFinish";
    public static final String OPTION_COMPUTE_USE_DEFAULT_CA = "UseDefaultCA";
    public static final String OPTION_COMPUTE_AUTOOPENRESULTS = "AutoOpenResults";
    public static final String OPTION_COMPUTE_CPUALLOWED = "CPUAllowed";
    /**
     * Equals the literal key of the hidden check box that createApplOptions registers under
     * "Appl", not under OPTION_COMPUTE.
     */
    public static final String OPTION_COMPUTE_WRITE_DEFAULT_OPTIONS = "WriteOptionsDefaultValue";
    /**
     * createComputeManageOptions defines this key with a Long default of -1.
     */
    public static final String OPTION_COMPUTE_NB_CPU_DETECTED = "CPUDetected";

    public static final String OPTION_FORCE_RESULTS_LOADING = "ForceResultLoading";

    public static final String OPTION_SHOW_NAME = "Name";
    public static final String OPTION_SHOW_ID = "Id";
    public static final String OPTION_SHOW_LAW = "Law";
    public static final String OPTION_SHOW_DESC = "Desc";
    public static final String OPTION_SHOW_ATTS = "Attributs";
    /**
     * The concatenation gives "Attributs.Default.Val", the same literal key that
     * createAttributesOptions gives its default-value item.
     */
    public static final String OPTION_SHOW_ATTS_DEFAULT_VAL = OPTION_SHOW_ATTS + "." + "Default" + "." + "Val";
    public static final String OPTION_SHOW_NODES_SHORTCUT_LOCATIONS = "ReportLoc";

    public static final String OPTION_LAW_USE_DEFAULT = "Law.Default.Used";
    public static final String OPTION_LAW_DEFAULT = "Law.Default";
    public static final String OPTION_LAW_LIST = "Law.List";
    public static final String OPTION_LAWS = "Laws";
    public static final String OPTION_LAW_SHOW_PARAM_UNIT = "Law.ShowParamUnit";

    public static final String OPTION_IMPORT = "Import";

    /**
     * These values match the "Display" keys that createApplOptions defines on the document
     * defaults with 1200 and 850.
     */
    public static final String OPTION_DEFAULT_PAGE_WIDTH = "DefaultPgW";
    public static final String OPTION_DEFAULT_PAGE_HEIGHT = "DefaultPgH";

    public static final String OPTION_VERIF = "Verif";
    public static final String OPTION_VERIF_LAMBDA_0_WARNING = "lambda0Warning";

    public static final String OPTION_RMK_PAINT_CFG = "RemarkRectTxtPaintCvt";
    public static final String OPTION_RMK_PAINT_CFG_ALLOC = "RemarkRectTxtPaintCvtAlloc";
    public static final String OPTION_RMK_HEIGHT = "RmkHeight";
    public static final String OPTION_RMK_WIDTH = "RmkWidth";

    public static final String OPTION_RMK2_PAINT_CFG = "Rmk2RectTxtPaintCvt";
    public static final String OPTION_RMK2_PAINT_CFG_ALLOC = "Rmk2RectTxtPaintCvtAlloc";
    public static final String OPTION_RECT_RMK2_PAINT_CFG = "RectRmk2PaintCfg";

    public static final String OPTION_RMK2_HEIGHT = "Rmk2cHeight";
    public static final String OPTION_RMK2_WIDTH = "Rmk2cWidth";

    public static final String OPTION_BARR_FIX_CONTENT_SIZE = "Bar.Fix.Size";
    public static final String OPTION_BARR_CONTENT_SIZE = "Bar.Content.Size";
    public static final String OPTION_BARR_CONTENT_STYLE = "Bar.Content.Style";

    public static final String OPTION_PREFERRED_UNIT_RATE = "PreferredUnitRate";
    public static final String OPTION_PREFERRED_UNIT_TIME = "PreferredUnitTime";

    public static final String OPTION_MAX_LENGTH_TXT = "MaxLenght";

    /**
     * Registers three kinds of settings. Editable OptionItems go to _optionManager, each with a
     * default and a flag. Raw properties go to applOptions and docDefaultOptions through
     * defineProperty and get no editor; Import/ForceResultLoading is one of these, defined on
     * applOptions as false. The _otherFrames map is captured by the column-resize item and read
     * again on each of its saves, so it may still change after this call, and it may be null.
     * createComputeManageOptions and createComputeResultOptions run inside this pass, so their
     * properties and tab exist once it returns.
     */
    public static void createApplOptions(final OptionManager _optionManager,
            final OptionsTools applOptions, final OptionsTools docDefaultOptions, final HashMap<String, Appl.ExternalPane> _otherFrames) {
        //Option Menu
        OptionItem optLang = new OptionItemLang("OPTION_TAB_001_OPTIONS");
        // The language item is added with an empty-string default and false as its addOption flag,
        // unlike most items on the options tab.
        optLang.setDocDescription("OPTION_DESC_LANG_LANG");
        _optionManager.addOption(optLang, "", false);

        // The digits item's default is a newly built DigitsFormater object rather than a boxed
        // number or string.
        _optionManager.setTabDescription("OPTION_TAB_011_DIGITS", "OPTION_DESC_DIGITSFORMAT");
        OptionItem digits = new OptionItemDigitsFormat("OPTION_TAB_011_DIGITS", "OPTION_DIGITSFORMAT_CST", "Digits", "Format");
        digits.setDocDescription("OPTION_DESC_DIGITSFORMAT_CST");
        _optionManager.addOption(digits, new DigitsFormater(), true);

        _optionManager.setTabDescription("OPTION_TAB_010_GRAPH", "OPTION_DESC_GRAPH");

        _optionManager.setTabIcon("OPTION_TAB_010_GRAPH", new TxtIcon("Aa"));
      //Windows look and feel
        OptionItem windowsLAF = new OptionItemCheckBool("OPTION_TAB_010_GRAPH", 1, "OPTION_GRAPH_WINDOWS_LAF", OPTION_DISPLAY,
                OPTION_DISPLAY_SYSTEM_LAF);
        // Stores under Display/Windowslaf, the values of OPTION_DISPLAY and
        // OPTION_DISPLAY_SYSTEM_LAF, with a default of false.
        windowsLAF.setDocDescription("OPTION_DESC_GRAPH_WINDOWS_LAF");
        _optionManager.addOption(windowsLAF, new Boolean(false), true);

        //Display preferences        
        docDefaultOptions.defineProperty("Document", "Zoom", new Double(1.0));
        // Zoom and ZoomGlobal are defined on the document defaults and get no editor. The
        // Element/Zoom item below is registered separately on the manager with the same 1.0
        // default.
        docDefaultOptions.defineProperty("Document", "ZoomGlobal", new Boolean(false));
        OptionItem optZoomElt = new OptionItemFieldDouble("OPTION_TAB_010_GRAPH", 2, "OPTION_GRAPH_ZOOM_ELT", "Element", "Zoom");
        optZoomElt.setDocDescription("OPTION_DESC_GRAPH_ZOOM_ELT");
        _optionManager.addOption(optZoomElt, new Double(1.0), true);

        //constantes
        Object[] list = {"10", "12", "14", "16", "18", "20"};

        //Red rectangles for dynafield
        ShapePaintConfiguration rectConfig4dynField = new ShapePaintConfiguration();
        // Dynamic-field outline: red as the first colour, no second colour, the RECTANGLE shape,
        // and true as the fifth argument. The configuration object itself becomes the item's
        // default value.
        rectConfig4dynField.setDatas(Color.RED, null, 0, 1, true, ShapePaintConfiguration.ShapeEnum.RECTANGLE);
        OptionItemRectPaintCfg dynFieldRectPaintCfg = new OptionItemRectPaintCfg("OPTION_TAB_010_GRAPH", 2, "OPTION_DYNAFIELD_OUTLINE_CONFIG",
                "CommentDyn", "RectPaintCfg");
        dynFieldRectPaintCfg.setDocDescription("OPTION_DESC_NODES_RECT_CONFIG");
        _optionManager.addOption(dynFieldRectPaintCfg, rectConfig4dynField, true);

        //Info on dynafield
        TextPaintConfiguration config4dynField = new TextPaintConfiguration();
        // The text style for the same "CommentDyn" section: red, SansSerif size 10. The rectangle
        // and text items share that section and differ only by the keys RectPaintCfg and
        // TxtPaintCfg, the values of OPTION_RECT_PAINT_CFG and OPTION_TXT_PAINT_CFG.
        config4dynField.setColor(Color.RED);
        config4dynField.setXAlignment(2);
        config4dynField.setYAlignment(2);
        config4dynField.setFont("SansSerif", 10, false, true);
        OptionItemTextPaintCfg dynaFieldFontCfg = new OptionItemTextPaintCfg("OPTION_TAB_010_GRAPH", 2, "OPTION_DYNAFIELD_INFO_FONT_CONFIG",
                "CommentDyn", "TxtPaintCfg");
        dynaFieldFontCfg.setDocDescription("OPTION_DESC_NODES_INFO_FONT_CONFIG");
        _optionManager.addOption(dynaFieldFontCfg, config4dynField, true);

        //Rectangles for comments
        ShapePaintConfiguration rectConfig4comment = new ShapePaintConfiguration();
        // Comment outline: both colours null and false as the fifth argument, where the
        // dynamic-field outline passes true.
        rectConfig4comment.setDatas(null, null, 0, 1, false, ShapePaintConfiguration.ShapeEnum.RECTANGLE);
        OptionItemRectPaintCfg commentRectPaintCfg = new OptionItemRectPaintCfg("OPTION_TAB_010_GRAPH", 2, "OPTION_COMMENT_OUTLINE_CONFIG",
                "Comment", "RectPaintCfg");
        commentRectPaintCfg.setDocDescription("OPTION_DESC_NODES_RECT_CONFIG");
        _optionManager.addOption(commentRectPaintCfg, rectConfig4comment, true);

        //Info on comments
        TextPaintConfiguration config4comment = new TextPaintConfiguration();
        // The comment text style differs from the dynamic-field one only in colour (blue) and font
        // size (12). The remaining arguments are identical.
        config4comment.setColor(Color.BLUE);
        config4comment.setXAlignment(2);
        config4comment.setYAlignment(2);
        config4comment.setFont("SansSerif", 12, false, true);
        OptionItemTextPaintCfg commentFontCfg = new OptionItemTextPaintCfg("OPTION_TAB_010_GRAPH", 2, "OPTION_COMMENT_INFO_FONT_CONFIG",
                "Comment", "TxtPaintCfg");
        commentFontCfg.setDocDescription("OPTION_DESC_NODES_INFO_FONT_CONFIG");
        _optionManager.addOption(commentFontCfg, config4comment, true);

        //Black rectangles for group
        ShapePaintConfiguration rectConfig4group = new ShapePaintConfiguration();
        // Group outline: black first colour and white second colour, with the same remaining
        // arguments as the comment outline.
        rectConfig4group.setDatas(Color.BLACK, Color.WHITE, 0, 1, false, ShapePaintConfiguration.ShapeEnum.RECTANGLE);
        OptionItemRectPaintCfg groupRectPaintCfg = new OptionItemRectPaintCfg("OPTION_TAB_010_GRAPH", 2, "OPTION_GROUP_OUTLINE_CONFIG",
                "Group", "RectPaintCfg");
        groupRectPaintCfg.setDocDescription("OPTION_DESC_NODES_RECT_CONFIG");
        _optionManager.addOption(groupRectPaintCfg, rectConfig4group, true);

        //Info on groups
        TextPaintConfiguration config4groups = new TextPaintConfiguration();        
        // setColor is never called for the group text style, so its colour stays whatever the
        // TextPaintConfiguration constructor sets. Its font call also passes false as the last
        // flag, where the other text styles pass true.
        config4groups.setXAlignment(2);
        config4groups.setYAlignment(2);
        config4groups.setFont("SansSerif", 12, false, false);
        OptionItemTextPaintCfg grpFontCfg = new OptionItemTextPaintCfg("OPTION_TAB_010_GRAPH", 2, "OPTION_GROUP_INFO_FONT_CONFIG",
                "Group", "TxtPaintCfg");
        grpFontCfg.setDocDescription("OPTION_DESC_NODES_INFO_FONT_CONFIG");
        _optionManager.addOption(grpFontCfg, config4groups, true);
        

        //Reticule
        OptionItem optReticule = new OptionItemCheckBool("OPTION_TAB_010_GRAPH", 2, "OPTION_GRAPH_RETICULE", OPTION_DISPLAY, "Reticule");
        // Reticule display under Display/Reticule, on by default.
        optReticule.setDocDescription("OPTION_DESC_GRAPH_DISPLAY_RETICULE");
        _optionManager.addOption(optReticule, new Boolean(true), true);

        //AA Text
        OptionItem antiAliasingText = new OptionItemCheckBool("OPTION_TAB_010_GRAPH", 1, "OPTION_GRAPH_AA_TEXT",
                OPTION_DISPLAY, OPTION_DISPLAY_ANTI_ALIASING_TXT);
        // The keys resolve to "Display"/"Aatext". The graph variant below uses
        // "Display"/"Aagraph". Both default to true.
        antiAliasingText.setDocDescription("OPTION_DESC_GRAPH_AA_TEXT");
        _optionManager.addOption(antiAliasingText, new Boolean(true), true);

        //AA Graph
        OptionItem antiAliasingGRaph = new OptionItemCheckBool("OPTION_TAB_010_GRAPH", 1, "OPTION_GRAPH_AA_GRAPH",
                OPTION_DISPLAY, ApplOptionsCreator.OPTION_DISPLAY_ANTI_ALIASING_PICTURE);
        antiAliasingGRaph.setDocDescription("OPTION_DESC_GRAPH_AA_GRAPH");
        _optionManager.addOption(antiAliasingGRaph, new Boolean(
                true), true);

        // Tooltip display under Display/Tooltip, on by default.
        OptionItem tooltip = new OptionItemCheckBool("OPTION_TAB_010_GRAPH", 1, "OPTION_GRAPH_TOOLTIP",
                OPTION_DISPLAY, "Tooltip");
        tooltip.setDocDescription("OPTION_DESC_GRAPH_TOOLTIP");
        _optionManager.addOption(tooltip, new Boolean(
                true), true);


        //Node
        _optionManager.setTabDescription("OPTION_TAB_020_NODE", "OPTION_DESC_NODE");

        //Link
        _optionManager.setTabDescription("OPTION_TAB_030_LINK", "OPTION_DESC_LINK");
        //suppression automatique des points des segments
        OptionItem optPolyAdjExcl = new OptionItemComboLong("OPTION_TAB_030_LINK", 2, "OPTION_HIDE", list, true, "PolyLink", "Adjust.Exclude");
        // The string array list ("10" to "20" in steps of 2) is shared by this block, the grid
        // size and several curve sizes. Editing it changes all of those choices at once. The
        // default's wrapper type follows the item class: the ComboLong items get Long defaults
        // (10, 30, 10) and the ComboDouble Alpha item gets a Double (15). All four PolyLink items
        // carry the OPTION_HIDE label and false as the flag.
        _optionManager.addOption(optPolyAdjExcl, new Long(10), false);
        OptionItem optPolyAdjDelt = new OptionItemComboLong("OPTION_TAB_030_LINK", 2, "OPTION_HIDE", list, true, "PolyLink", "Adjust.Delta");
        _optionManager.addOption(optPolyAdjDelt, new Long(30), false);
        OptionItem optPolyAdjAlpha = new OptionItemComboDouble("OPTION_TAB_030_LINK", 2, "OPTION_HIDE", list, true, "PolyLink", "Adjust.Alpha");
        _optionManager.addOption(optPolyAdjAlpha, new Double(15), false);
        //suppression des extrémités de segments
        OptionItem optPolyHidedist = new OptionItemComboLong("OPTION_TAB_030_LINK", 2, "OPTION_HIDE", list, true, "PolyLink", "Hide.Distance");
        _optionManager.addOption(optPolyHidedist, new Long(10), false);

        //Draw label on tools
        OptionItem optToolDrawLbl = new OptionItemCheckBool("OPTION_TAB_010_GRAPH", 2, "OPTION_HIDE", "Tool", "DrawLabel");
        // Tool drawing switches are placed on the graph tab, labelled OPTION_HIDE and flagged
        // false, and both default to true.
        _optionManager.addOption(optToolDrawLbl, new Boolean(true), false);
        OptionItem optToolDrawDesc = new OptionItemCheckBool("OPTION_TAB_010_GRAPH", 2, "OPTION_HIDE", "Tool", "DrawDesc");
        _optionManager.addOption(optToolDrawDesc, new Boolean(true), false);

        //Grid
        OptionItem optGridActiv = new OptionItemCheckBool("OPTION_TAB_010_GRAPH", 2, "OPTION_HIDE", "Display", "Grid.Actived");
        // Grid settings under Display: activation and drawing default to false, size to 40. All
        // three are labelled OPTION_HIDE and flagged false.
        _optionManager.addOption(optGridActiv, new Boolean(false), false);
        OptionItem optGridDraw = new OptionItemCheckBool("OPTION_TAB_010_GRAPH", 2, "OPTION_HIDE", "Display", "Grid.Draw");
        _optionManager.addOption(optGridDraw, new Boolean(false), false);
        OptionItem optGridSize = new OptionItemComboLong("OPTION_TAB_010_GRAPH", 2, "OPTION_HIDE", list, true, "Display", "Grid.Size");
        _optionManager.addOption(optGridSize, new Long(40), false);

        //Exécutable
        _optionManager.setTabDescription("OPTION_TAB_002_EXECUTABLES", "OPTION_DESC_EXECUTABLES");

        OptionItem optMailClientPath = new OptionItemComboEnumToString("OPTION_TAB_002_EXECUTABLES", 1, "OPTION_EXECUTABLE_MAILCLIENT", "MailClient", "Name",
                CvtDesktop.MailClient.values());
        optMailClientPath.setDocDescription("OPTION_DESC_EXECUTABLE_MAILCLIENT");
        // The mail-client item gets the whole MailClient values() array as its choices. Its
        // default is the name() string of one constant, so the stored value is text and not the
        // enum itself.
        _optionManager.addOption(optMailClientPath, CvtDesktop.MailClient.OUTLOOK.name(), true);

        OptionItem optOpenReportAfter = new OptionItemCheckBool("OPTION_TAB_002_EXECUTABLES", 1, "OPTION_EXECUTABLE_OPEN_PDF", "Editor", "Autopdf");
        optOpenReportAfter.setDocDescription("OPTION_DESC_EXECUTABLES_OPENPDF");
        _optionManager.addOption(optOpenReportAfter, new Boolean(true), true);

        OptionItem optResultPostTreatment = new OptionItemPath("OPTION_TAB_002_EXECUTABLES", 1, "OPTION_EXECUTABLE_OPEN_RESULT", "Editor", "ResultsPT");
        optResultPostTreatment.setDocDescription("OPTION_DESC_EXECUTABLES_OPEN_RESULT");
        // The default editor command is picked once, at registration, from CvtDesktop.isLinux().
        // Later platform checks do not change an already stored value.
        _optionManager.addOption(optResultPostTreatment, CvtDesktop.isLinux() ? "gedit" : "notepad", true);
        
        

        //courbes
        _optionManager.setTabDescription("OPTION_TAB_115_COURBE", "OPTION_DESC_COURBE");
        // The curve tab's icon comes from ResIcon by file name, while the graph tab above uses a
        // TxtIcon built from text.
        _optionManager.setTabIcon("OPTION_TAB_115_COURBE", ResIcon.getIcon("icon-charts.gif"));
        

        //Encadrés
        OptionItem optCourbeEncadre = new OptionItemCheckBool("OPTION_TAB_115_COURBE", 2, "OPTION_COURBE_ENCADRE", "Courbe", "Encadre");
        // Frame around curves under Courbe/Encadre, on by default. The generic-curve frame below
        // defaults to off.
        optCourbeEncadre.setDocDescription("OPTION_DESC_COURBE_ENCADRE");
        _optionManager.addOption(optCourbeEncadre, new Boolean(true), true);
        //Encadré courbes génériques
        OptionItem optGenericEncadre = new OptionItemCheckBool("OPTION_TAB_115_COURBE", 2, "OPTION_COURBE_GENERIC_ENCADRE", "Courbe", "Geneencadre");
        optGenericEncadre.setDocDescription("OPTION_DESC_COURBE_GENEENCADRE");
        _optionManager.addOption(optGenericEncadre, new Boolean(false), true);

        
        //Axes nommés
        OptionItem optAxesNames = new OptionItemCheckBool("OPTION_TAB_115_COURBE", 2, "OPTION_COURBE_STYLE_AXESNAMES", "Courbe", "Styleaxesnames");
        // Axis-name and grid style items get no doc description and are flagged false, unlike the
        // grid-graph and legend items that follow.
        _optionManager.addOption(optAxesNames, new Boolean(true), false);
        //Grille
        OptionItem optStyleGrid = new OptionItemCheckBool("OPTION_TAB_115_COURBE", 2, "OPTION_COURBE_STYLE_GRID", "Courbe", "Stylegrid");
        _optionManager.addOption(optStyleGrid, new Boolean(true), false);
        //grille des graphiques
        OptionItem optStyleGridGraph = new OptionItemCheckBool("OPTION_TAB_115_COURBE", 2, "OPTION_COURBE_STYLE_GRID_GRAPH", "Courbe", "Stylegridgraph");
        optStyleGridGraph.setDocDescription("OPTION_DESC_COURBE_GRIDGRAPH");
        _optionManager.addOption(optStyleGridGraph, new Boolean(true), true);
        //Legende
        OptionItem optStyleLegende = new OptionItemCheckBool("OPTION_TAB_115_COURBE", 2, "OPTION_COURBE_STYLE_LEGENDE", "Courbe", "Stylelegende");
        optStyleLegende.setDocDescription("OPTION_DESC_COURBE_STYLELEGEND");
        _optionManager.addOption(optStyleLegende, new Boolean(true), true);
        //Style transparence
        OptionItem optStyleTransparency = new OptionItemCheckBool("OPTION_TAB_115_COURBE", 2, "OPTION_COURBE_STYLE_TRANSPARENCY", "Courbe", "Styletransparency");
        optStyleTransparency.setDocDescription("OPTION_DESC_COURBE_STYLETRANSPARENCY");
        _optionManager.addOption(optStyleTransparency, new Boolean(false), true);


        //Transparence
        OptionItem optCourbeTransparency = new OptionItemCheckBool("OPTION_TAB_115_COURBE", 2, "OPTION_COURBE_TRANSPARENCY", "Courbe", "Transparency");
        optCourbeTransparency.setDocDescription("OPTION_DESC_COURBE_TRANSPARENCY");
        _optionManager.addOption(optCourbeTransparency, new Boolean(true), true);
        //Taille du titre
        OptionItem optCourbeTitleSize = new OptionItemComboDouble("OPTION_TAB_115_COURBE", 2, "OPTION_COURBE_TITLE_SIZE", list, true, "Courbe", "Titlesize");
        // Title size is a Double picked from the shared list, default 20. The generic size below
        // uses the same list with a default of 12.
        optCourbeTitleSize.setDocDescription("OPTION_DESC_COURBE_TITLESIZE");
        _optionManager.addOption(optCourbeTitleSize, new Double(20), true);
        //Taille des courbes générque
        OptionItem optCourbeGenericSize = new OptionItemComboDouble("OPTION_TAB_115_COURBE", 2, "OPTION_COURBE_GENERIC_SIZE", list, true, "Courbe", "Genesize");
        optCourbeGenericSize.setDocDescription("OPTION_DESC_COURBE_GENESIZE");
        _optionManager.addOption(optCourbeGenericSize, new Double(12), true);
        //Taille des points
        Long[] pointsSizes = new Long[]{new Long(3), new Long(5), new Long(7), new Long(9)};
        // pointsSizes holds Long 3, 5, 7 and 9, with a default of 5. The same array is reused
        // later as the choice list for the undo and recent-file counts.
        OptionItem optPointsSize = new OptionItemComboLong("OPTION_TAB_115_COURBE", 2, "OPTION_COURBE_STYLE_POINTSSIZE", pointsSizes, true, "Courbe", "Stylepointssize");
        optPointsSize.setDocDescription("OPTION_DESC_COURBE_STYLEPOINTSIZE");
        _optionManager.addOption(optPointsSize, new Long(5), true);
        //Taille des coordonnées
        OptionItem optCoordSize = new OptionItemComboLong("OPTION_TAB_115_COURBE", 2, "OPTION_COURBE_STYLE_COORDSIZE", list, true, "Courbe", "Stylecoordsize");
        optCoordSize.setDocDescription("OPTION_DESC_COURBE_STYLECOORDSIZE");
        // Coordinate and legend sizes are Long items over the shared list, with defaults 9 and 12.
        // The legend key "Stylelegendsize" equals OPTION_COURBE_LEGEND_SIZE.
        _optionManager.addOption(optCoordSize, new Long(9), true);
        //Taille de la légende
        OptionItem optLegendSize = new OptionItemComboLong("OPTION_TAB_115_COURBE", 2, "OPTION_COURBE_STYLE_LEGENDSIZE", list, true, "Courbe", "Stylelegendsize");
        optLegendSize.setDocDescription("OPTION_DESC_COURBE_STYLELEGENDSIZE");
        _optionManager.addOption(optLegendSize, new Long(12), true);
        //Alignement du titre
        String[] align = new String[]{"LEFT", "RIGHT", "CENTER"};
        String[] alignRes = new String[]{"GLOBAL_LEFT", "GLOBAL_RIGHT", "GLOBAL_CENTERED"};
        // align holds the values that are stored and alignRes the message keys shown for them,
        // paired by position. The default "CENTER" is the third entry and maps to GLOBAL_CENTERED.
        OptionItem optCourbeTitleAlign = new OptionItemComboString("OPTION_TAB_115_COURBE", 2, "OPTION_COURBE_TITLE_ALIGN", align, alignRes, "Courbe", "Titlealign");
        _optionManager.addOption(optCourbeTitleAlign, "CENTER", false);

        //Options
        _optionManager.setTabDescription("OPTION_TAB_001_OPTIONS", "OPTION_DESC_OPTIONS");
        //Synchroniser les options
        OptionItem optOptSynchroAppl = new OptionItemCheckBool("OPTION_TAB_001_OPTIONS", 1, "OPTION_OPTION_SYNCHRO_APPL", "Options", "Synchroappl");
        // The two synchronisation check boxes, Options/Synchroappl and Options/Synchrodoc, both
        // default to false.
        optOptSynchroAppl.setDocDescription("OPTION_DESC_OPTION_SYNCHRO_APPL");
        _optionManager.addOption(optOptSynchroAppl, new Boolean(false), true);
        OptionItem optOptSynchroDoc = new OptionItemCheckBool("OPTION_TAB_001_OPTIONS", 1, "OPTION_OPTION_SYNCHRO_DOC", "Options", "Synchrodoc");
        optOptSynchroDoc.setDocDescription("OPTION_DESC_OPTION_SYNCHRO_DOC");
        _optionManager.addOption(optOptSynchroDoc, new Boolean(false), true);

        //autosave timer
        OptionItem optOptAutoSaveTimer = new OptionItemFieldLong("OPTION_TAB_001_OPTIONS", 1, "OPTION_OPTION_AUTOSAVE_TIMER", "Options", "autosavetimer") {

            @Override
            public boolean saveProperty() {
                // Once the base save reports success, the field text is read as a number of
                // minutes and turned into milliseconds for every open document's autosave manager.
                // For example, 10 gives 10 × 1000 × 60 = 600000. Text that Long.valueOf cannot
                // parse throws NumberFormatException here.
                if (super.saveProperty()) {
                    long timeinMin = Long.valueOf(getComponentValue().toString());
                    // The open-document list is fetched on each save and walked by index up to
                    // getSize(), so documents opened after a save receive the value only on the
                    // next save.
                    CurrentDocs docs = getAppl().getCurrentDocs();
                    for (int i = 0; i < docs.getSize(); i++) {
                        docs.get(i).getAutoSaveManager().setAutoSaveScheduleTime(timeinMin * 1000 * 60);
                    }
                }
                return false;
            }
        };
        optOptAutoSaveTimer.setDocDescription("OPTION_DESC_OPTION_AUTOSAVE_TIMER");
        // The autosave period defaults to 10, read as minutes by the conversion above.
        _optionManager.addOption(optOptAutoSaveTimer, new Long(10), true);


        //Nombre d'opérations annulables
        OptionItem optUndoNumber = new OptionItemComboLong("OPTION_TAB_001_OPTIONS", 1, "OPTION_OPTION_UNDO_MAX", pointsSizes, true, "Options", "Undomax");
        // The undo count is offered from pointsSizes, the same array as the curve point sizes.
        optUndoNumber.setDocDescription("OPTION_DESC_OPTION_UNDO_MAX");
        _optionManager.addOption(optUndoNumber, new Long(20), true);

        //Nombre de fichiers récemment ouverts à afficher
        OptionItem optRecentNumber = new OptionItemComboLong("OPTION_TAB_001_OPTIONS", 1, "OPTION_OPTION_RECENT_MAX", pointsSizes, true, "Options",
                "Recentmax");
        optRecentNumber.setDocDescription("OPTION_DESC_OPTION_RECENT_MAX");
        _optionManager.addOption(optRecentNumber, new Long(8), true);

        //Mode d'ouverture d'une fenêtre        
        Long[] displayValue = new Long[]{new Long(0), new Long(1)};
        // displayValue and displayMsg are paired by index: stored value 0 shows the _0 key and 1
        // shows the _1 key. The default is Long 1.
        String[] displayMsg = new String[]{"OPTION_OPTION_WINDOW_DISPLAY_0", "OPTION_OPTION_WINDOW_DISPLAY_1"};
        OptionItem optDisplayWindow = new OptionItemCombo("OPTION_TAB_001_OPTIONS", 1, "OPTION_OPTION_WINDOW_DISPLAY", displayValue, displayMsg,
                "Options", "Display.Window");
        optDisplayWindow.setDocDescription("OPTION_DESC_OPTION_WINDOW_DISPLAY");
        _optionManager.addOption(optDisplayWindow, new Long
                (1), true);

        //Redimentionner les colonnes
        Long[] resizePolicy = new Long[]{new Long(0), new Long(1), new Long(2), new Long(3), new Long(4)};
        // The policies 0 to 4 equal their own array indexes, so the combo's selected index is also
        // the stored value. The default of 2 selects the "SUBSEQS" entry.
        String[] resizeMsg = new String[]{
            "OPTION_OPTION_COLUMNS_RESIZE_0_OFF",
            "OPTION_OPTION_COLUMNS_RESIZE_1_NEXT",
            "OPTION_OPTION_COLUMNS_RESIZE_2_SUBSEQS",
            "OPTION_OPTION_COLUMNS_RESIZE_3_LAST",
            "OPTION_OPTION_COLUMNS_RESIZE_4_ALL"};
        OptionItem optColumnsREsize = new OptionItemCombo("OPTION_TAB_001_OPTIONS", 1, "OPTION_OPTION_COLUMNS_RESIZE", resizePolicy, resizeMsg, "Options",
                "Columns.Resize") {

            @Override
            public boolean saveProperty() {
                // On a successful base save, the chosen policy is pushed to the external panes,
                // and true is returned. When the base save fails, no pane is touched and false is
                // returned.
                if (super.saveProperty()) {
                    // When the map passed to createApplOptions is null, the pane update is skipped
                    // but the save still reports true.
                    if (_otherFrames != null) {
                        Iterator i = _otherFrames.values().iterator();
                        while (i.hasNext()) {
                            Appl.ExternalPane xPane = (Appl.ExternalPane) i.next();
                            // Only panes whose _content is a PanelEditLog are updated. Any other
                            // external pane in the map is left alone.
                            if (xPane._content instanceof PanelEditLog) {
                                PanelEditLog panelLog = (PanelEditLog) xPane._content;
                                // Uses the combo's selected index, not the stored Long. Because
                                // the indexes equal the values, choosing
                                // "OPTION_OPTION_COLUMNS_RESIZE_3_LAST" gives setColsPolicy(3).
                                // The cast requires _optionComponent to be a JComboBox.
                                panelLog.setColsPolicy(((JComboBox) _optionComponent).getSelectedIndex());
                            }
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }
        };                        

        optColumnsREsize.setDocDescription("OPTION_DESC_OPTION_COLUMNS_RESIZE");
        _optionManager.addOption(optColumnsREsize, new Long(2), true);

        //confirmer lors de la suppression d'un élément
        OptionItem optConfirmOnDelete = new OptionItemCheckBool("OPTION_TAB_001_OPTIONS", 1, "OPTION_OPTION_CONFIRM_DELETE", "Options",
                "ConfirmDelete");
        // Deletion confirmation under Options/ConfirmDelete, on by default.
        optConfirmOnDelete.setDocDescription("OPTION_DESC_OPTION_CONFIRM_DELETE");
        _optionManager.addOption(optConfirmOnDelete, new Boolean(true), true);

        //Premier lancement de l'application        
        OptionItem optFisrtStart = new OptionItemCheckBool("OPTION_TAB_001_OPTIONS", 1, "OPTION_HIDE", "Appl", "First");
        // The hidden "Appl" items First, Maintenance and Maximised keep application state rather
        // than user choices. Each uses OPTION_HIDE as both label and description and false as the
        // flag, with defaults true, 0 and false.
        optFisrtStart.setDocDescription("OPTION_HIDE");
        _optionManager.addOption(optFisrtStart, new Boolean(true), false);

        //Dernière maintenance
        OptionItem optLastMaintenanceMonth = new OptionItemFieldLong("OPTION_TAB_001_OPTIONS", 1, "OPTION_HIDE", "Appl", "Maintenance");
        optLastMaintenanceMonth.setDocDescription("OPTION_HIDE");
        _optionManager.addOption(optLastMaintenanceMonth, new Long(0), false);

        //Plein écran
        OptionItem fullScreen = new OptionItemCheckBool("OPTION_TAB_001_OPTIONS", 1, "OPTION_HIDE", "Appl", "Maximised");
        fullScreen.setDocDescription("OPTION_HIDE");
        _optionManager.addOption(fullScreen, new Boolean(false), false);

        //gestion du nom de copie des arbres choisies
        OptionItem optDoubleName = new OptionItemCheckBool("OPTION_TAB_001_OPTIONS", 1, "OPTION_OPTION_NO_NAME_CONFLICT", "Paste", "Nonameconflict");
        // The Paste/Nonameconflict check box defaults to true.
        optDoubleName.setDocDescription("OPTION_DESC_OPTION_NO_NAME_CONFLICT");
        _optionManager.addOption(optDoubleName, new Boolean(true), true);

        //Synchroniser la vue avec les tableaux
        OptionItem synchroTables = new OptionItemCheckBool("OPTION_TAB_001_OPTIONS", 1, "OPTION_OPTION_SYNCHRONYSE_VIEW_WITH_TABLES", OPTION_VIEW,
                OPTION_VIEW_SYNCH_TABLES);
        // Keys come from OPTION_VIEW with OPTION_VIEW_SYNCH_TABLES and OPTION_VIEW_SYNCH_ARBO.
        // Table synchronisation defaults to false and tree synchronisation to true.
        synchroTables.setDocDescription("OPTION_DESC_OPTION_SYNCHRONYSE_VIEW_WITH_TABLES");
        _optionManager.addOption(synchroTables, new Boolean(false), true);
        //Synchroniser l'arborescence avec les tableaux
        OptionItem synchroArbo = new OptionItemCheckBool("OPTION_TAB_001_OPTIONS", 1, "OPTION_OPTION_SYNCHRONYSE_VIEW_WITH_ARBO", OPTION_VIEW, OPTION_VIEW_SYNCH_ARBO);
        synchroArbo.setDocDescription("OPTION_DESC_OPTION_SYNCHRONYSE_VIEW_WITH_ARBO");
        _optionManager.addOption(synchroArbo, new Boolean(true), true);

        //Confirmation avant de fermer les dialogues
        OptionItem confirmClosing = new OptionItemCheckBool("OPTION_TAB_001_OPTIONS", 1, "OPTION_OPTION_WARNING_BEFORE_CLOSING_DIALOG", "Appl",
                "AskClosingCongirm");
        // The literal key "AskClosingCongirm" equals OPTION_ASK_CLOSING_CONFIRMATION. The setting
        // defaults to false.
        confirmClosing.setDocDescription("OPTION_DESC_OPTION_WARNING_BEFORE_CLOSING_DIALOG");
        _optionManager.addOption(confirmClosing, new Boolean(false), true);
        //Suivi des modifications
        OptionItem trackmodif = new OptionItemCheckBool("OPTION_TAB_001_OPTIONS", 2, "OPTION_OPTION_MODIFICATION_TRACK", "Appl", "TrackModif");
        // The keys "Appl"/"TrackModif" equal OPTION_APPL and OPTION_TRACK_MODIF. This is the only
        // item on the options tab built with 2 instead of 1 as its second argument.
        trackmodif.setDocDescription("OPTION_DESC_OPTION_MODIFICATION_TRACK");
        _optionManager.addOption(trackmodif, new Boolean(false), true);
        //Mode JUnit
        OptionItem optJunit = new OptionItemCheckBool("OPTION_TAB_001_OPTIONS", 1, "OPTION_HIDE", "Appl", "JUnit");
        // JUnit mode is a hidden "Appl" flag, default false.
        optJunit.setDocDescription("OPTION_HIDE");
        _optionManager.addOption(optJunit, new Boolean(false), false);



        // Both template properties start as empty strings, so getOptionTemplatePaths returns an
        // empty list and emits no warning until paths are stored.
        applOptions.defineProperty(OPTION_TEMPLATE, OPTION_TEMPLATE_PATHS, ""); //sauvegarde des path des templates(chemin séparé des ;)
        applOptions.defineProperty(OPTION_TEMPLATE, OPTION_DEFAULT_TEMPLATE, ""); //template par défaut

        //Options de calculs en lignes
        createComputeManageOptions(applOptions);

        // A hidden flag with the same key text as OPTION_COMPUTE_WRITE_DEFAULT_OPTIONS, but stored
        // under "Appl" and defaulting to true.
        OptionItem optWriteDefault = new OptionItemCheckBool("OPTION_TAB_001_OPTIONS", 1, "OPTION_HIDE", "Appl", "WriteOptionsDefaultValue");
        optWriteDefault.setDocDescription("OPTION_HIDE");
        _optionManager.addOption(optWriteDefault, new Boolean(true), false);

        //Taille de page par défaut
        docDefaultOptions.defineProperty("Display", "DefaultPgW", new Integer(1200));
        // Page width and height go on the document defaults as Integer 1200 and 850, under the
        // values of OPTION_DEFAULT_PAGE_WIDTH and OPTION_DEFAULT_PAGE_HEIGHT.
        docDefaultOptions.defineProperty("Display", "DefaultPgH", new Integer(850));

        //Options non définies mais utilisées pour sauvegarder des informations
        applOptions.defineProperty(OPTION_IMPORT, OPTION_FORCE_RESULTS_LOADING, new Boolean(false));

        //Résultats de calculs
        createComputeResultOptions(_optionManager);
        
        // The keys "Options"/"DebugMode" equal OPTION_OPTIONS and OPTION_OPTIONS_DEBUG. The item
        // is registered last, after the compute-result tab.
        OptionItem optDebugMode = new OptionItemCheckBool("OPTION_TAB_001_OPTIONS", 1, "OPTION_OPTION_DEBUG_MODE", "Options", "DebugMode");
        optDebugMode.setDocDescription("OPTION_OPTION_DEBUG_MODE_DESC");
        _optionManager.addOption(optDebugMode, new Boolean(false), true);
    }

    /**
     * Defines six Compute properties with no editor on any OptionsToolsInterface;
     * createApplOptions passes its applOptions here. The four booleans are autoboxed to true.
     * CPUAllowed is read from Appl.getAppl().getMaxCPUNb() at call time, so the application object
     * must already be reachable. CPUDetected starts as Long -1.
     */
    public static void createComputeManageOptions(final OptionsToolsInterface applOptions) {
        applOptions.defineProperty(OPTION_COMPUTE, OPTION_COMPUTE_ALWAIS_VISIBLE, true);
        applOptions.defineProperty(OPTION_COMPUTE, OPTION_COMPUTE_HIDE_ON_FINISH, true);
        applOptions.defineProperty(OPTION_COMPUTE, OPTION_COMPUTE_AUTOOPENRESULTS, true); //ouverture automatique des résultats
        applOptions.defineProperty(OPTION_COMPUTE, OPTION_COMPUTE_USE_DEFAULT_CA, true);
        applOptions.defineProperty(OPTION_COMPUTE, OPTION_COMPUTE_CPUALLOWED, Appl.getAppl().getMaxCPUNb());
        applOptions.defineProperty(OPTION_COMPUTE, OPTION_COMPUTE_NB_CPU_DETECTED, new Long(-1));
    }

    /**
     * 
     * @param msgs
     * @param options
     * @param autoUpdate 
     * @return Retourne la liste des path des templates. Si autoUpdate = true, supprime les path n'existant plus dans l'option
     */
    public static List<File> getOptionTemplatePaths(final GRIFMessages msgs, final OptionsTools options, final boolean autoUpdate) {
        // Reads the ";"-joined property and keeps, in the stored order, only entries that are
        // existing directories. Each other entry adds a warning to msgs that names the path. A
        // null or empty property returns an empty list with no warnings and no rewrite.
        final String optionPath = (String) options.getProperty(OPTION_TEMPLATE, OPTION_TEMPLATE_PATHS);
        final List<File> files = new ArrayList<File>();
        boolean needUpdate = false;
        if (optionPath != null && !optionPath.isEmpty()) {
            // String.split drops trailing empty pieces, so "A;B;" yields just A and B.
            final String[] paths = optionPath.split(";");
            for (int i = 0; i < paths.length; i++) {
                final File f = new File(paths[i]);
                // A path that exists but is a plain file is rejected just like a missing one: it
                // gets a warning and marks the property for rewriting.
                if (f.exists() && f.isDirectory()) {
                    files.add(f);
                } else {
                    msgs.addWarning(ResCvt.msgFormat("DLG_MSG_FILE_OPEN_ERROR_NOTFOUND_MF", paths[i]));
                    needUpdate = true;
                }
            }
        }
        // Only rewrites when the caller asked for it and something was dropped. For example, with
        // "A;Gone" where only A is a directory, the list holds A, one warning names Gone, and with
        // autoUpdate the property becomes A's absolute path.
        if (autoUpdate && needUpdate) {
            updateOptionTemplatePaths(options, files);
        }
        return files;
    }

    /**
     * Rebuilds the template-path property from the given directories, replacing the whole previous
     * value. changeIndice is called after setProperty.
     */
    public static void updateOptionTemplatePaths(final OptionsTools options, final List<File> files) {
        final StringBuffer newOptionPathSb = new StringBuffer();
        for (final File f : files) {
            // The separator is added only before the second and later entries, so A and B give
            // "A;B" and an empty list stores "".
            if (newOptionPathSb.length() > 0) {
                newOptionPathSb.append(";");
            }
            // Absolute paths are stored, so relative File entries are saved in expanded form and
            // read back that way by getOptionTemplatePaths.
            newOptionPathSb.append(f.getAbsolutePath());
        }
        final String newOptionPath = newOptionPathSb.toString();
        options.setProperty(OPTION_TEMPLATE, OPTION_TEMPLATE_PATHS, newOptionPath);
        options.changeIndice();
    }

    /**
     * Adds three arrow settings under optionKey on tabKey. The visible argument is passed as the
     * addOption flag for all three.
     */
    public static void createLinkArrowOption(final OptionManager _optionManager, final String tabKey, final String optionKey, final boolean visible) {
        //Liens
        Object[] list = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "12", "14", "16", "18", "20"};
        // The choices run "1" to "10" and then even values up to "20". Width and height are Double
        // items with defaults 4 and 8, and the relief check box defaults to true.
        OptionItem optArrowW = new OptionItemComboDouble(tabKey, 2, "OPTION_LINK_ARROW_WIDTH", list, true, optionKey, "Arrow.Width");
        optArrowW.setDocDescription("OPTION_DESC_LINK_ARROW_WIDTH");
        _optionManager.addOption(optArrowW, new Double(4), visible);
        OptionItem optArrowH = new OptionItemComboDouble(tabKey, 2, "OPTION_LINK_ARROW_HEIGHT", list, true, optionKey, "Arrow.Height");
        optArrowH.setDocDescription("OPTION_DESC_LINK_ARROW_HEIGHT");
        _optionManager.addOption(optArrowH, new Double(8), visible);
        //relief
        OptionItem optArrowRaised = new OptionItemCheckBool(tabKey, 2, "OPTION_LINK_ARROW_RAISED", optionKey, "Arrow.Raised");
        optArrowRaised.setDocDescription("OPTION_DESC_LINK_ARROW_RAISED");
        _optionManager.addOption(optArrowRaised, new Boolean(true), visible);
    }

    public static void createAttributesOptions(final OptionManager optionManager, final String optionKey, final String tabName, final String afterOption) {
        //choix des attributs à afficher
        final int insertionIdx = (afterOption == null) ? -1 : optionManager.getIndexOfOptionItem(optionKey, afterOption) + 1;
        // insertionIdx is -1 when afterOption is null; otherwise it is one past the position of
        // optionKey/afterOption. For example, an item found at 5 gives 6. Both attribute items are
        // passed that same index.
        OptionItemViewOrToolTip optDisplayAttributs = new OptionItemViewOrToolTip(tabName, 2, "OPTION_DIPLAY_ATTRIBUTS", optionKey, "Attributs");
        optDisplayAttributs.setDocDescription("OPTION_DESC_DIPLAY_ATTRIBUTS");
        // The attribute item defaults to ViewOrToolTipOption(false, true). The default-value item
        // that follows uses (true, true).
        optionManager.addOption(optDisplayAttributs, new ViewOrToolTipOption(false, true), true, insertionIdx);
        OptionItemViewOrToolTip optDisplayAttributsDefaultVal = new OptionItemViewOrToolTip(tabName, 2, "OPTION_DIPLAY_ATTRIBUTS_DEFAULT_VAL",
                optionKey, "Attributs.Default.Val");
        optDisplayAttributsDefaultVal.setDocDescription("OPTION_DIPLAY_ATTRIBUTS_DEFAULT_VAL_DESC");
        optionManager.addOption(optDisplayAttributsDefaultVal, new ViewOrToolTipOption(true, true), true, insertionIdx);
    }

    /**
     * Registers the Name and Desc view-or-tooltip items under optionKey on tabName, and an Id item
     * between them only when withIDOption is true.
     */
    public static void createBasicLogOptions(final OptionManager optionManager, final String optionKey, final String tabName,
            final boolean withIDOption, final boolean defautIdViewDisplay) {
        //nom        
        OptionItemViewOrToolTip optNodeName = new OptionItemViewOrToolTip(tabName, 2, "OPTION_DIPLAY_NAME", optionKey, "Name");
        optNodeName.setDocDescription("OPTION_DESC_DIPLAY_NAME");
        // Name and Desc use the one-argument ViewOrToolTipOption(true) constructor. The Id default
        // instead takes defautIdViewDisplay as its first argument and false as its second.
        optionManager.addOption(optNodeName, new ViewOrToolTipOption(true), true);
        //numéro 
        if (withIDOption) {
            OptionItemViewOrToolTip optNodeID = new OptionItemViewOrToolTip(tabName, 2, "OPTION_DIPLAY_NUMBER", optionKey, "Id");
            optNodeID.setDocDescription("OPTION_DESC_DIPLAY_NUMBER");
            optionManager.addOption(optNodeID, new ViewOrToolTipOption(defautIdViewDisplay, false), true);
        }
        //description
        OptionItemViewOrToolTip optNodeDesc = new OptionItemViewOrToolTip(tabName, 2, "OPTION_DIPLAY_DESC", optionKey, "Desc");
        optNodeDesc.setDocDescription("OPTION_DESC_DIPLAY_DESC");
        optionManager.addOption(optNodeDesc, new ViewOrToolTipOption(true), true);
    }
    
    /**
     * Fills the compute-result tab, which uses the same key for its name and its description.
     * Every item here is flagged true, and the light-batch and light-export check boxes use
     * Boolean.FALSE as the default.
     */
    public static void createComputeResultOptions(final OptionManager optionManager) {
        //Résultats de calculs
        optionManager.setTabDescription("OPTION_TAB_013_COMPUTE_RESULT", "OPTION_TAB_013_COMPUTE_RESULT");
        OptionItem lightBatch = new OptionItemCheckBool("OPTION_TAB_013_COMPUTE_RESULT", 2, "OPTION_OPTION_BATCH_LIGHT", "Appl", OPTION_LIGH_BATCH);
        lightBatch.setDocDescription("OPTION_DESC_OPTION_BATCH_LIGHT");
        optionManager.addOption(lightBatch, Boolean.FALSE, true);

        //Rate unit
        OptionItem optPreferedRateUnit = new OptionItemComboEnumToString("OPTION_TAB_013_COMPUTE_RESULT", 2, "OPTION_OPTION_PREFERRED_RATE_UNIT", OPTION_DISPLAY, OPTION_PREFERRED_UNIT_RATE, RateUnit.getUsualUnits());
        optPreferedRateUnit.setDocDescription("OPTION_DESC_OPTION_PREFERRED_RATE_UNIT");
        // Choices come from RateUnit.getUsualUnits(). The stored default is the text
        // RateUnit.HOUR_1.name(), and the time-unit item below stores TimeUnit.HOUR.name() the
        // same way.
        optionManager.addOption(optPreferedRateUnit, RateUnit.HOUR_1.name(), true);

        //time unit
        OptionItem optPreferedTimeUnit = new OptionItemComboEnumToString("OPTION_TAB_013_COMPUTE_RESULT", 2, "OPTION_OPTION_PREFERRED_TIME_UNIT", OPTION_DISPLAY, OPTION_PREFERRED_UNIT_TIME, TimeUnit.getUsualUnits());
        optPreferedTimeUnit.setDocDescription("OPTION_DESC_OPTION_PREFERRED_TIME_UNIT");
        optionManager.addOption(optPreferedTimeUnit, TimeUnit.HOUR.name(), true);
        
        // The keys resolve to "Appl"/"LightResultExport". The light-batch item above uses "Appl"
        // with OPTION_LIGH_BATCH ("LightBatch").
        OptionItem lightExport = new OptionItemCheckBool("OPTION_TAB_013_COMPUTE_RESULT", 2, "OPTION_RESULT_EXPORT_LIGHT", OPTION_APPL, OPTION_LIGHT_RESULT_EXPORT);
        lightExport.setDocDescription("OPTION_DESC_RESULT_EXPORT_LIGHT");
        optionManager.addOption(lightExport, Boolean.FALSE, true);
    }
}
