/*
 * Builds the Petro application on the shared Appl framework. The framework calls the protected
 * hooks during startup to register resource bundles, law and engine managers, options with their
 * defaults, creation and simulation tool modes, actions, info panels and script resolvers. The
 * constructor fills the Petri12 export strategy factory before any of these hooks run. At runtime
 * the class sends opened files either to the native open or to a TalveVel or BStoK import, and it
 * seeds each new document with three flows and three zones. It also keeps the tool mode, the
 * document's stored mode and the simulation actions in step, and builds the edit panels that
 * frames request by key.
 */
package Petro;

import TalveVel.BAppl;
import TalveVel.Res.ResTalveVel;

import Bool.AraliaOptions;
import Bool.Law.ArlLawManager;

import Computation.Bank.BankTreeModel;
import Computation.Bank.BankTreeWithSynthesis;
import Computation.Bank.ResultBankPanel;

import Cvt.Action.ContextualActionsManager;
import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.ArgumentReader;
import Cvt.Bloc.BlocApplOptionsCreator;
import Cvt.Box.SelectionInfo.CvtLogInfoPanelFactory;
import Cvt.CentralizedMode;
import Cvt.Document;
import Cvt.Export.Pdf.TableProviderExportPDF;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Law.LawManager;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogZoneGeo;
import Cvt.Logical.Logical;
import Cvt.Plugin.PluginManager;
import Cvt.Plugin.Plugins.ActionPlugin;
import Cvt.Res.ResCvt;
import Cvt.Script.ScriptItemDataResolverMng;
import Cvt.Script.ScriptItemLogProp;
import Cvt.TableLog.PanelEditLog;
import Cvt.ToolsMode.ToolsMode;
import Cvt.Util.File.GrifDirectories;
import Cvt.Util.Swing.JTabbedPanelEdits;
import Cvt.Util.Templates.DefaultTemplateTreeFactory;
import Cvt.View;

import Flex.Res.ResFlex;

import Moca.Computation.MocaArgumentReader;
import Moca.MoK12DelayManager;
import Moca.MoK12FireManager;
import Moca.Moca12ComputeUtility;
import Moca.MocaOptions;

import Petri.ApplSimul;
import Petri.Doc.PLogTab;
import Petri.PApplActionCreator;
import Petri.Res.ResPetri;
import Petri.Simul.CentralizedSimul;
import Petri.Simul.PSimulAbstractAction;

import Petri12.Box.Eval.QJTextComponentToolTipEvaluator;
import Petri12.Doc.QLogTab;
import Petri12.QAppl;
import Petri12.QDoc;
import Petri12.Res.ResPetri12;
import Petri12.Simul.MocaSimulationHelper;
import Petri12.SimulLog.Actions.BreakSimulAction;
import Petri12.SimulLog.Actions.RunChangeSimulOptionAction;
import Petri12.SimulLog.Actions.RunInstantaneousSimulAction;
import Petri12.SimulLog.Actions.RunMoreTimeSimulAction;
import Petri12.SimulLog.Actions.RunUntilSimulAction;
import Petri12.SimulLog.Actions.StopSimulAction;
import Petri12.SimulLog.SimulActionsRegister;
import Petri12.SimulLog.UI.PanelEditLogSimulTestCase;

import Petro.Box.InfoSelect.OSpareInfoPanel;
import Petro.Box.InfoSelect.OTeamInfoPanel;
import Petro.Computation.Ihm.OResultDisplayer;
import Petro.Computation.OMocaEngineManager;
import Petro.Computation.OMocaOptions;
import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Doc.OLogFlow;
import Petro.Doc.PetroDoc;
import Petro.Doc.PetroManager;
import Petro.Export.Blocs.OExpLogBlocGeneric;
import Petro.Export.Blocs.OExpLogBlocInput;
import Petro.Export.Blocs.OExpLogBlocOutput;
import Petro.Export.Blocs.OExpLogBlocRampUp;
import Petro.Export.Blocs.OExpLogRotatingMachine;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExportPetri12;
import Petro.Export.Strategy.BStock.OExpLogBlocBStock;
import Petro.Export.Strategy.BStock.OExpLogBlocBStockProcessInput;
import Petro.Export.Strategy.BStock.OExpLogBlocBStockProcessOutput;
import Petro.Export.Strategy.BStock.OExpLogBlocBStockUtilityInput;
import Petro.Export.Strategy.BStock.OExpLogBlocBStockUtilityOutput;
import Petro.Export.Strategy.Mono.OExpLogBlocMono;
import Petro.Export.Strategy.Mono.OExpLogBlocMonoInput;
import Petro.Export.Strategy.Mono.OExpLogBlocMonoOutput;
import Petro.Export.Strategy.Process.OExpLogBlocProcess;
import Petro.Export.Strategy.Process.OExpLogBlocProcessInput;
import Petro.Export.Strategy.Process.OExpLogBlocProcessOutput;
import Petro.Export.Strategy.StrategyFactory;
import Petro.Export.Strategy.Utility.OExpLogBlocUtility;
import Petro.Export.Strategy.Utility.OExpLogBlocUtilityInput;
import Petro.Export.Strategy.Utility.OExpLogBlocUtilityOutput;
import Petro.Planning.Impl.Cost.OPanelEditPlanningCost;
import Petro.Planning.Impl.PM.OPanelEditPlanningMaintenance;
import Petro.Planning.Impl.Team.OPanelEditPlanningTeam;
import Petro.Res.ResPetro;
import Petro.Res.ResTransName;
import Petro.Script.OScriptItemDataAk;
import Petro.Script.OScriptItemDataDrIn;
import Petro.Script.OScriptItemDataDrOut;
import Petro.Script.OScriptItemDataDrState;
import Petro.Script.OScriptItemDataKIn;
import Petro.Script.OScriptItemDataKOut;
import Petro.Script.OScriptItemDataNk;
import Petro.Script.OScriptItemDataPk;
import Petro.Simul.OAssertAction;
import Petro.Simul.ORunNextSimulAction;
import Petro.Simul.ORunTrAction;
import Petro.Simul.OSimulator;
import Petro.Simul.OViewSimulation;
import Petro.Simul.SimulView;
import Petro.Tables.OPanelEditBloc;
import Petro.Tables.OPanelEditBlocCCF;
import Petro.Tables.OPanelEditBlocFlares;
import Petro.Tables.OPanelEditBlocProcessInput;
import Petro.Tables.OPanelEditBlocProcessOutput;
import Petro.Tables.OPanelEditBlocRampUp;
import Petro.Tables.OPanelEditBlocResource;
import Petro.Tables.OPanelEditBlocSpare;
import Petro.Tables.OPanelEditBlocStat;
import Petro.Tables.OPanelEditBlocTank;
import Petro.Tables.OPanelEditBlocTeam;
import Petro.Tables.OPanelEditBlocTimer;
import Petro.Tables.OPanelEditBlocUtilityInput;
import Petro.Tables.OPanelEditBlocUtilityOutput;
import Petro.Tables.OPanelEditConnectorConv;
import Petro.Tables.OPanelEditConnectorDiv;
import Petro.Tables.OPanelEditConnectorFlare;
import Petro.Tables.OPanelEditConnectorSep;
import Petro.Tables.OPanelEditConnectorsAll;
import Petro.Tables.OPanelEditCst;
import Petro.Tables.OPanelEditRotatingMachine;
import Petro.Tables.OPanelEditTab;
import Petro.Tables.OPanelEditTabProfil;
import Petro.Tables.OPanelEditVar;
import Petro.Tables.OPanelEditZoneGeo;
import Petro.Tables.OPanelSimulationField;
import Petro.Templates.OTemplateTreeFactory;

import Util.Bean.CvtBool;
import Util.Bean.CvtColor;
import Util.Bean.CvtLong;
import Util.CvtDesktop;
import Util.Exception.GrifException;
import Util.File.FileCopyUtility;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Math.TimeUnit;
import Util.Time.ComputationTimeUtil;
import Util.ZipUtility;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Application class for Petro; extends Appl for the document, view and frame life cycle and
 * implements ApplSimul. Simulation state is reached through getSimul, getSimulView and
 * getMocaSimulationHelper, each of which keeps one instance per application object.
 */
public class OAppl extends Appl implements ApplSimul {

    /**
     * Name of the folder under the user's module home that holds the model library;
     * doAfterVersionUpdate creates it, archives it and then copies the installed defaults into it.
     */
    public final static String OAPPL_MODELS_DIRECTORY = ".models";

    /**
     * Boolean.getBoolean reads JVM system properties, so launching with -DFlex=true or -DMono=true
     * sets this flag; it is read once when the class loads, and defineRessources then adds the
     * Flex bundles.
     */
    public static boolean OAPPL_CONNECTOR_GEN = Boolean.getBoolean("Flex")
            || Boolean.getBoolean("Mono");
    /**
     * True only with -DMono=true and gates the PETRO_MONO strategies in defineExporter; because
     * Mono also sets the connector flag above, mono mode always brings in the Flex resources too.
     */
    public static boolean OAPPL_MONO_FLUX = Boolean.getBoolean("Mono");

    public OAppl() {
        super();
        // Runs right after the base constructor, so the export strategy factory is filled as soon
        // as the application object exists, before run starts the framework startup.
        defineExporter();
    }

    public static void main(String args[]) {
        // Hands a fresh instance and the raw command line to the inherited run, which drives the
        // whole startup sequence through the hooks below.
        run(new OAppl(), args);
    }

    protected ArgumentReader createArgsReader(String[] args) {
        // Replaces the default argument reader so the command line is parsed by
        // MocaArgumentReader, which gets a back reference to this application.
        return new MocaArgumentReader(this, args);
    }

    /**
     * Adds Petro resolvers after the base ones: eight item-data resolvers keyed on the rotating
     * machine class, plus property resolvers for two table classes; scripts then look up item data
     * through the singleton manager by the logical's class.
     */
    protected void createScriptItemDataResolvers() {
        super.createScriptItemDataResolvers();
        ScriptItemDataResolverMng scriptMng = ScriptItemDataResolverMng.getInstance();
        scriptMng.addResolveur(OLogRotatingMachine.class, new OScriptItemDataDrOut());
        scriptMng.addResolveur(OLogRotatingMachine.class, new OScriptItemDataDrIn());
        scriptMng.addResolveur(OLogRotatingMachine.class, new OScriptItemDataKOut());
        scriptMng.addResolveur(OLogRotatingMachine.class, new OScriptItemDataKIn());
        scriptMng.addResolveur(OLogRotatingMachine.class, new OScriptItemDataDrState());
        scriptMng.addResolveur(OLogRotatingMachine.class, new OScriptItemDataAk());
        scriptMng.addResolveur(OLogRotatingMachine.class, new OScriptItemDataPk());
        scriptMng.addResolveur(OLogRotatingMachine.class, new OScriptItemDataNk());

        // The QLogTab resolver is built with "values" and "ArgsSimul", and the PLogTab resolver
        // with "definedvalues" and "Args", so the two table kinds expose different properties to
        // scripts.
        scriptMng.addResolveur(QLogTab.class, new ScriptItemLogProp("values", "ArgsSimul"));
        scriptMng.addResolveur(PLogTab.class, new ScriptItemLogProp("definedvalues", "Args"));
    }

    protected void defineRessources() {

        // Each of the four path lists (strings, icons, property tooltips, docbook help) is filled
        // in the same order: Petro first, then the Petri12/Petri entries, then TalveVel, with Flex
        // appended last when enabled.
        _resBundlesStringPaths.add(ResPetro.RESOURCES);
        _resBundlesStringPaths.add(ResPetri12.RESOURCES);
        _resBundlesStringPaths.add(ResPetri.RESOURCES);
        _resBundlesStringPaths.add(ResTalveVel.RESOURCES);

        // ------------------ resources for the icons -----------------

        _resBundlesIconsPaths.add("Petro.Res.OIconResources");
        _resBundlesIconsPaths.add("Petri.Res.PIconRes");
        _resBundlesIconsPaths.add("TalveVel.Res.BlocIconResources");
        // ---------------- resources for the tooltip of the properties ---------------

        _resBundlesLogPropsPaths.add("Petro.Res.OLogPropResources");
        _resBundlesLogPropsPaths.add("Petri12.Res.Petri12LogPropResources");
        _resBundlesLogPropsPaths.add("TalveVel.Res.TalveVelLogPropResources");

        // ---------------- resources for the docbook help ----------------

        _resDocBookPaths.add("Petro.Res.ODocbookResources");
        _resDocBookPaths.add("Petri12.Res.Petri12DocbookResources");
        _resDocBookPaths.add("TalveVel.Res.TalveVelDocbookResources");

        // Flex bundles are added only when the connector flag was set from the system properties
        // at class load, and they go to all four lists together.
        if (OAPPL_CONNECTOR_GEN) {
            _resBundlesStringPaths.add(ResFlex.RESOURCES);
            _resBundlesIconsPaths.add("Flex.Res.UIconResources");
            _resBundlesLogPropsPaths.add("Flex.Res.ULogPropResources");
            _resDocBookPaths.add("Flex.Res.UDocbookResources");
        }

        // The base call comes after every addition, so the base implementation works on lists that
        // already hold the module's paths.
        super.defineRessources();
    }

    public void refreshLanguageRessources() {
        // After the base refresh has switched language, ResTransName is pointed at the same locale
        // so its translated names follow the rest of the interface.
        super.refreshLanguageRessources();
        ResTransName.getInstance().updateLocale(this.getLocale());
    }

    /**
     * After the base update work, makes sure the user's .models folder exists and holds the
     * installed default models; an existing folder is first archived to a zip beside it.
     */
    protected void doAfterVersionUpdate() {
        super.doAfterVersionUpdate();
        String dirName;
        File biblioDefaultInUserDir = new File(
                GrifDirectories.getModuleHomeForUser(this.getID())
                        + File.separator + OAppl.OAPPL_MODELS_DIRECTORY);

        // First run for this user: the folder and any missing parents are created, and nothing
        // needs archiving.
        if (!biblioDefaultInUserDir.exists()) {
            biblioDefaultInUserDir.mkdirs();
        } else {

            // The archive name is the folder name, an underscore and a timestamp in the pattern
            // yyyyMMdd-HHmmss, so for .models it is ".models_", then eight date digits, a dash and
            // six time digits, followed by ".zip".
            dirName = biblioDefaultInUserDir.getName();
            StringBuffer desFileNameSvg = new StringBuffer();

            desFileNameSvg.append(dirName);
            desFileNameSvg.append("_");
            Calendar calendar = Calendar.getInstance();

            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss");
            String time = format.format(calendar.getTime());
            desFileNameSvg.append(time);

            File zippedFile = new File(GrifDirectories
                    .getModuleHomeForUser(this.getID())
                    + File.separator
                    + desFileNameSvg + ".zip");

            // The existing folder is compressed into the zip, written in the user's module home
            // next to the folder itself.
            ZipUtility.compress(biblioDefaultInUserDir, zippedFile
                    .getAbsolutePath());

            // The path is rebuilt and mkdirs called again so the folder is guaranteed to exist
            // before the default models are copied into it.
            biblioDefaultInUserDir = new File(GrifDirectories
                    .getModuleHomeForUser(this.getID())
                    + File.separator + OAppl.OAPPL_MODELS_DIRECTORY);
            biblioDefaultInUserDir.mkdirs();
        }

        // Both branches reach this copy, so the installed models are copied on every version
        // update, not only the first.
        copyDefaultModels(biblioDefaultInUserDir);

    }

    protected void copyDefaultModels(File biblioDefaultInUserDir) {
        // The source is the "Models" folder under the module execution path; the two false flags
        // are passed through to FileCopyUtility as given.
        File biblioInInstall = new File(GrifDirectories
                .getModuleExecutionPath()
                + File.separator + "Models");

        try {
            FileCopyUtility.copyFile(biblioInInstall, biblioDefaultInUserDir,
                    false, false);
        } catch (IOException e) {
            // An IOException is only logged, so a failed copy does not stop the version update
            // step or application startup.
            Loggeur.log(e);
        }

    }

    protected View createApplView() {
        // The view is an OView; modeChanged, changeDocument and displayLogical's callers rely on
        // getView returning this type, since modeChanged and changeDocument cast to it.
        return (new OView(this));
    }

    /**
     * Set only by addSimulView; getSimulView returns null until that method has run.
     */
    private SimulView _simulView = null;

    /**
     * Page type values stamped onto the two creation modes in createModes and compared with
     * Page.getPageType in refreshToolBar.
     */
    public final static int MODE_PROCESS = 1000;
    public final static int MODE_UTILITY = 1001;

    /**
     * The view is made focusable and registered as a key listener on the frame, so key presses on
     * the frame reach the simulation view; the field keeps the last view created.
     */
    private SimulView addSimulView() {
        _simulView = new SimulView(this);
        _simulView.setFocusable(true);
        getFrame().addKeyListener(_simulView);
        return _simulView;
    }

    public SimulView getSimulView() {
        return _simulView;
    }

    protected void initApplTheme() {
        super.initApplTheme();
        // Registered after the base theme so the Petri12 tooltip evaluator class is what the
        // UIManager key holds once theme setup is done.
        UIManager.put("JTextComponentToolTipEvaluator",
                QJTextComponentToolTipEvaluator.class);
    }

    protected void initApplFrame(ApplFrame frame) {
        super.initApplFrame(frame);
        // The template tree is added only after the base frame setup, so it goes into a frame that
        // is already initialised.
        addArboTemplate();
    }

    protected void defineManager() {
        super.defineManager();

        // Two Moca law managers and the Aralia one are registered with the global LawManager in
        // addition to whatever the base registered.
        LawManager.addManager(new MoK12DelayManager());
        LawManager.addManager(new MoK12FireManager());
        LawManager.addManager(new ArlLawManager());
    }

    public String getID() {
        // Also names the per-user module home used by doAfterVersionUpdate, so changing it moves
        // where the model library is looked for.
        return "Petro";
    }

    public int getPackageHaspID() {
        return 2;
    }

    public int getModuleHaspID() {
        return 29;
    }

    public String getApplIconKey() {
        return "Petro.svg";
    }

    protected String defineDocClassName() {
        // Fully qualified document class name; it must stay in step with the PetroDoc casts in
        // changeDocument and displayLogical.
        return "Petro.Doc.PetroDoc";
    }

    public String getOpenSuffix() {
        // Semicolon-separated filter for the open dialog: native jog files and jbk2 files are both
        // offered.
        return "*.jog;*.jbk2";
    }

    public String getExtNameDoc() {
        return "jog";
    }

    public String getBaseNameDoc() {
        return "Petro";
    }

    protected void createOptionsTools() {
        // Options are created in a fixed sequence: base, bloc module, Moca paths, computation and
        // simulation, Petro, Petro Moca computation, Aralia, and only then the default values.
        super.createOptionsTools();
        // options
        BlocApplOptionsCreator.createApplOptions(_optionManager);
        // other options specific for MoCa
        MocaOptions.addMocaPathOptions(_optionManager, _optTools);
        MocaOptions.addComputationOptions(_optTools);
        MocaOptions.addSimulOptions(_optionManager, _optTools);

        // other options specific for Petro
        OApplOptionsCreator.createApplOptions(_optionManager, _otherFrames, _optTools);
        OMocaOptions.addComputationOptions(_optTools);

        AraliaOptions.addOptions(_optionManager, _optTools);

        // defaults options
        _optTools.defineProperty("Moca", "ComputeTimes", ComputationTimeUtil.createFromToStepOpt("1", "10", "1"));
        _optTools.defineProperty("Moca", "ComputeTimesUnit", TimeUnit.YEAR
                .name());
        // Simulation defaults: automatic fire preparation, graphic animation off, histogram on;
        // the Moca section also gets a default compute delay and plateau/transition statistics
        // disabled.
        _optTools.defineProperty("Simul", "PrepareFire", MocaOptions.PrepareFireSol.AUTO.name());
        _optTools.defineProperty("Simul", "Graphic", new Boolean(false));
        _optTools.defineProperty("Simul", "Histo", new Boolean(true));
        _optTools.defineProperty("Moca", "DelayCompute", new Double(
                604800.0));
        _optTools.defineProperty("Moca", "DisablePlTrStat", new Boolean(true));
    }

    protected void createComputeManager() {
        super.createComputeManager();
        // Adds the Petro Moca engine manager to the compute manager the base class has just
        // created.
        _computeManager.addEngineManager(new OMocaEngineManager());
    }

    /**
     * Mode IDs are built once at class initialisation from "create", 11 and the page type;
     * createModes registers modes under these IDs and refreshToolBar looks them up by the same
     * strings.
     */
    public static final String MODE_PROCESS_ID = CentralizedMode
            .getModeName("create", 11, MODE_PROCESS);
    public static final String MODE_UTILITY_ID = CentralizedMode
            .getModeName("create", 11, MODE_UTILITY);

    /**
     * Panel keys: createPanelInfo matches the requested type against these strings, and the two
     * key arrays below decide which ones open as external frames or tabs.
     */
    public static final String PanelInfoTabProfile = "DLG_EDIT_TAB_PROFILE";

    public static final String PanelInfoTab = "DLG_EDIT_TAB";

    public static final String PanelInfoBloc = "MENU_NET_GLOBALS";

    public static final String PanelInfoBlocsCCF = "MENU_NET_CCF";

    public static final String PanelInfoBlocsTeam = "MENU_NET_TEAM";

    public static final String PanelInfoBlocsSpare = "MENU_NET_SPARE";

    public static final String PanelInfoBlocStat = "MENU_NET_STAT";

    public static final String PanelInfoPlanningMaintenance = "MENU_NET_PLANNING_MAINTENANCE";

    public static final String PanelInfoRotatingMachine = "MENU_NET_EQUIPMENTS";

    public static final String PanelInfoConnectorConv = "MENU_NET_CONNECTOR_CONV";

    public static final String PanelInfoConnectorDiv = "MENU_NET_CONNECTOR_DIV";

    public static final String PanelInfoConnectorSep = "MENU_NET_CONNECTOR_SEP";

    public static final String PanelInfoConnectorFlare = "MENU_NET_CONNECTOR_FLARE";

    public static final String PanelInfoConnectorConnectors = "MENU_NET_CONNECTORS";

    public static final String PanelInfoBlocsProcessInput = "MENU_NET_BLOCPI";

    public static final String PanelInfoBlocsProcessOutput = "MENU_NET_BLOCPO";

    public static final String PanelInfoBlocsUtilityInput = "MENU_NET_BLOCUI";

    public static final String PanelInfoBlocsUtilityOutput = "MENU_NET_BLOCUO";

    public static final String PanelInfoBlocsRampUp = "MENU_NET_BLOCRAMPUP";

    public static final String PanelInfoBlocsTanks = "MENU_NET_TANK";

    public static final String PanelInfoBlocsFlares = "MENU_NET_FLARES";

    public static final String PanelInfoCosts = "MENU_NET_COSTS";

    public static final String PanelInfoBlocTimer = "MENU_NET_BLOC_TIMER";

    public static final String PanelInfoZoneGeo = "MENU_NET_ZONEGEOS";

    public static final String PanelInfoDates = "OPTION_USE_DATES";

    public static final String PanelInfoPlanningTeam = "MENU_NET_PLANNING_TEAM";

    public static final String PanelInfoSimulEquipments = "MENU_SIMULATION_EQUIP_WINDOW";

    public static final String PanelInfoBlocResource = "MENU_ARBO_BLOC_RESSOURCE";

    /**
     * Builds the utility creation mode, then the process one, stamping each with its page type,
     * registering it, then filling its tools; QAppl adds the shared simulation mode last.
     */
    protected void createModes() {
        CentralizedMode modes = getModes();
        ToolsMode createUtility = new ToolsMode(MODE_UTILITY_ID,
                "DLG_PAGE_TYPE_UTILITY", modes);
        createUtility.setPgType(MODE_UTILITY);
        modes.addMode(createUtility);
        OApplToolsModeCreator.fillModesUtility(createUtility);
        ToolsMode createProcess = new ToolsMode(MODE_PROCESS_ID,
                "DLG_PAGE_TYPE_PROCESS", modes);
        createProcess.setPgType(MODE_PROCESS);
        modes.addMode(createProcess);
        OApplToolsModeCreator.fillModesProcess(createProcess);

        QAppl.createSimulMode(modes);
    }

    protected void changePage() {
        // Runs after the base page change; with no document open, nothing else happens.
        super.changePage();
        Document doc = getDocument();
        if (doc != null) {
            Page currentPage = doc.getCurrentPage();
            CentralizedMode modes = getModes();
            // Only while a creation mode is active, the mode follows the new page: moving from a
            // process page to a utility page switches to the utility creation tools; in simulation
            // mode the mode is left unchanged.
            if (modes.getMode().isCreateMode()) {
                modes.setValue(modes.getCreateMode(currentPage.getMngType(),
                        currentPage.getPageType()));
            }
            refreshToolBar();
        }
    }

    /**
     * The toolbar always shows exactly two modes: a creation mode and "simul". In simulation mode
     * the current mode is swapped for the creation mode of the page: page type 1001 gives the
     * utility tools, and any other value, 1000 included, gives the process tools. This path reads
     * the current page, so a document must be open while in simulation mode.
     */
    public void refreshToolBar() {
        CentralizedMode modes = getModes();
        ToolsMode current = modes.getMode();
        if ("simul".equals(current.getID())) {
            int pageType = getDocument().getCurrentPage().getPageType();
            if (pageType == MODE_UTILITY) {
                current = modes.getMode(MODE_UTILITY_ID);
            } else {
                current = modes.getMode(MODE_PROCESS_ID);
            }
        }
        List<ToolsMode> toolsModes = new ArrayList<ToolsMode>();
        toolsModes.add(current);
        toolsModes.add(modes.getMode("simul"));
        super.refreshToolBar(toolsModes);
    }

    protected void createActions() {
        // Base actions first, then Petro, bloc-module and simulation actions, so later creators
        // can replace or extend entries already in the map.
        super.createActions();
        OApplActionsCreator creator = new OApplActionsCreator(this, _actionMap);
        creator.createApplActions();
        BAppl.fillActionsForBlocModule(_actionMap);
        PApplActionCreator.createActionSimulation(this, _actionMap);

        // The contributor actions listen to the centralized simulation and start disabled until it
        // notifies them; "simulContibutors" is cast without a null check and must exist, while the
        // debug variant is optional.
        CentralizedSimul centralizedSim = getSimul();
        PSimulAbstractAction action = (PSimulAbstractAction) _actionMap
                .getAction("simulContibutors");
        centralizedSim.addChangeListener(action);
        action.setEnabled(false);

        action = (PSimulAbstractAction) _actionMap
                .getAction("simulContibutorsDebug");
        if (action != null) {
            centralizedSim.addChangeListener(action);
            action.setEnabled(false);
        }

    }

    protected ContextualActionsManager createContextualActionManager() {
        // Context menus are handled by the Petro contextual action manager instead of the default
        // one.
        return new OContextualActionsManager(this);
    }

    /**
     * Keys for panels shown in separate frames; updateSimulActions walks this list to refresh the
     * actions of any panel already open.
     */
    final static String[] allKeysExternalPanel = { PanelInfoRotatingMachine,
            PanelInfoBlocsProcessInput, PanelInfoBlocsProcessOutput,
            PanelInfoBlocsUtilityInput, PanelInfoBlocsUtilityOutput,
            PanelInfoBloc, PanelInfoBlocsTeam, PanelInfoBlocsSpare,
            PanelInfoBlocsCCF, PanelInfoBlocStat, PanelInfoBlocTimer,
            PanelInfoBlocResource, PanelInfoBlocsRampUp, PanelInfoBlocsTanks,
            PanelInfoBlocsFlares, PanelInfoConnectorConv,
            PanelInfoConnectorDiv, PanelInfoConnectorSep,
            PanelInfoConnectorFlare, PanelInfoConnectorConnectors,
            "DLG_EDIT_CST", "DLG_EDIT_VAR", PanelInfoTab, PanelInfoTabProfile,
            "DLG_EDIT_ATT", "GLOBAL_ASSUMPTIONS", "DLG_EDIT_RESULT_BANK",
            "GLOBAL_ACTIONS", "DLG_COMPUTE_TITLE", "DLG_VIEW_SIMUL",
            "DLG_SIMUL_TESTCASES" };

    public String[] getKeysExternalPanel() {
        return allKeysExternalPanel;
    }

    /**
     * Keys for the tabbed data panels in display order; the two null entries sit between the
     * result/simulation group, the block and connector group and the constants/variables group.
     */
    final static String[] allKeysTabbedPanel = { "DLG_EDIT_RESULT_BANK",
            "DLG_VIEW_SIMUL", "DLG_SIMUL_TESTCASES", null, PanelInfoBloc,
            PanelInfoRotatingMachine, PanelInfoBlocsRampUp,
            PanelInfoBlocsTanks, PanelInfoBlocsFlares,
            PanelInfoBlocsProcessInput, PanelInfoBlocsUtilityInput,
            PanelInfoBlocsProcessOutput, PanelInfoBlocsUtilityOutput,
            PanelInfoBlocsTeam, PanelInfoBlocsSpare, PanelInfoBlocsCCF,
            PanelInfoBlocStat, PanelInfoBlocTimer, PanelInfoConnectorConnectors,
            PanelInfoConnectorConv, PanelInfoConnectorDiv,
            PanelInfoConnectorSep, PanelInfoConnectorFlare, null,
            "DLG_EDIT_CST", "DLG_EDIT_VAR", PanelInfoTab, PanelInfoTabProfile,
            "DLG_EDIT_ATT", "GLOBAL_ASSUMPTIONS", "GLOBAL_ACTIONS" };

    /**
     * Import flags passed by selectedOpen to selectedOpenImport; getMaxDtdVersion and getDocType
     * map each flag to its own values.
     */
    public static final int FLAG_IMPORT_TALVEVEL = 10;
    public static final int FLAG_IMPORT_BSTOK = 20;
    public static final int FLAG_IMPORT_PETRI = 30;

    protected String[] getKeysTabbedPanel() {
        return allKeysTabbedPanel;
    }

    protected void createLogInfoPanels() {
        super.createLogInfoPanels();
        // Registers two extra info panel classes under type codes 84 and 83 on top of the base
        // ones.
        CvtLogInfoPanelFactory.getInstance().addType(84, OTeamInfoPanel.class);
        CvtLogInfoPanelFactory.getInstance().addType(83, OSpareInfoPanel.class);

    }

    protected JTabbedPanelEdits createDataTables() {
        // These tabs are still created by the base class, only hidden; each of their keys also
        // appears in allKeysExternalPanel, so the panels remain reachable as separate frames.
        JTabbedPanelEdits tabs = (super.createDataTables());
        tabs.hideTab(PanelInfoConnectorConv);
        tabs.hideTab(PanelInfoConnectorDiv);
        tabs.hideTab(PanelInfoConnectorSep);
        tabs.hideTab(PanelInfoConnectorFlare);
        tabs.hideTab(PanelInfoBlocsProcessInput);
        tabs.hideTab(PanelInfoBlocsProcessOutput);
        tabs.hideTab(PanelInfoBlocsUtilityInput);
        tabs.hideTab(PanelInfoBlocsUtilityOutput);
        tabs.hideTab(PanelInfoBlocsRampUp);
        tabs.hideTab(PanelInfoBlocsTanks);
        tabs.hideTab(PanelInfoBlocStat);
        tabs.hideTab(PanelInfoBlocsFlares);
        tabs.hideTab(PanelInfoBlocsCCF);
        tabs.hideTab(PanelInfoBlocTimer);

        return tabs;
    }

    /**
     * Each logical is tried on the other frames first and falls back to the tabbed tables only if
     * none showed it. The result is true unless a table fallback returned no panel; with no
     * arguments it is true.
     */
    public boolean displayLogicalOnTable(Logical... logs) {
        boolean ret = true;
        for (Logical log : logs) {
            boolean show = displayLogicalOnOtherFrames(log);
            if (!show) {
                PanelEditLog p = getTabbedDataPanels().displayLogicalOnTable(
                        log);
                ret &= p != null;
            }
        }
        return ret;
    }

    /**
     * Builds the panel for a key: each branch creates the panel, initialises it, sets a default
     * frame size through the "Cvt.Frame.defSize" client property and returns. Unknown keys go to
     * the base class; type must be non-null because equals is called on it.
     */
    protected JComponent createPanelInfo(String type) {

        if (type.equals("DLG_VIEW_SIMUL")) {
            // The simulation view is a plain JPanel and gets no init call, unlike the table
            // panels.
            JPanel res = new OViewSimulation(this);
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    350, 600));
            return res;
        }
        if (type.equals("DLG_EDIT_VAR")) {
            PanelEditLog res = new OPanelEditVar(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    300, 300));
            return res;
        }
        if (type.equals("DLG_EDIT_CST")) {
            PanelEditLog res = new OPanelEditCst(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    300, 300));
            return res;
        }
        if (type.equals(PanelInfoTabProfile)) {
            PanelEditLog res = new OPanelEditTabProfil(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    300, 400));
            return res;
        }
        if (type.equals(PanelInfoTab)) {
            PanelEditLog res = new OPanelEditTab(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    300, 400));
            return res;
        }
        if (type.equals(PanelInfoBloc)) {
            PanelEditLog res = new OPanelEditBloc(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    300, 400));
            return res;
        }
        if (type.equals(PanelInfoRotatingMachine)) {
            PanelEditLog res = new OPanelEditRotatingMachine(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    600, 400));
            return res;
        }
        if (type.equals(PanelInfoBlocsTeam)) {
            PanelEditLog res = new OPanelEditBlocTeam(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    300, 400));
            return res;
        }
        if (type.equals(PanelInfoBlocsSpare)) {
            PanelEditLog res = new OPanelEditBlocSpare(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    300, 400));
            return res;
        }
        if (type.equals(PanelInfoBlocsCCF)) {
            PanelEditLog res = new OPanelEditBlocCCF(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    300, 400));
            return res;
        }
        if (type.equals(PanelInfoBlocStat)) {
            PanelEditLog res = new OPanelEditBlocStat(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    300, 400));
            return res;
        }
        // The three planning panels also register a document-change listener, so they follow the
        // current document, and open larger at 1024 by 700.
        if (type.equals(PanelInfoPlanningMaintenance)) {
            OPanelEditPlanningMaintenance res = new OPanelEditPlanningMaintenance(
                    this);
            res.init();
            res.registerChangeDocListener();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    1024, 700));
            return res;
        }
        if (type.equals(PanelInfoCosts)) {
            OPanelEditPlanningCost res = new OPanelEditPlanningCost(this);
            res.init();
            res.registerChangeDocListener();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    1024, 700));
            return res;
        }
        if (type.equals(PanelInfoPlanningTeam)) {
            OPanelEditPlanningTeam res = new OPanelEditPlanningTeam(this);
            res.init();
            res.registerChangeDocListener();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    1024, 700));
            return res;
        }

        if (type.equals("DLG_EDIT_RESULT_BANK")) {
            // The result bank combines a fresh tree model with a synthesis tree and
            // OResultDisplayer; it registers for document changes instead of calling init.
            ResultBankPanel res = new ResultBankPanel(this,
                    new BankTreeWithSynthesis(new BankTreeModel(), this,
                            new OResultDisplayer()));
            res.registerDocumentChanging();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    300, 300));
            return res;
        }

        if (type.equals(PanelInfoConnectorConv)) {
            PanelEditLog res = new OPanelEditConnectorConv(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    300, 400));
            return res;
        }
        if (type.equals(PanelInfoConnectorDiv)) {
            PanelEditLog res = new OPanelEditConnectorDiv(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    300, 400));
            return res;
        }
        if (type.equals(PanelInfoConnectorSep)) {
            PanelEditLog res = new OPanelEditConnectorSep(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    300, 400));
            return res;
        }

        if (type.equals(PanelInfoConnectorFlare)) {
            PanelEditLog res = new OPanelEditConnectorFlare(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    300, 400));
            return res;
        }
        if (type.equals(PanelInfoConnectorConnectors)) {
            PanelEditLog res = new OPanelEditConnectorsAll(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    300, 400));
            return res;
        }

        if (type.equals(PanelInfoBlocsProcessInput)) {
            PanelEditLog res = new OPanelEditBlocProcessInput(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    300, 400));
            return res;
        }
        if (type.equals(PanelInfoBlocsProcessOutput)) {
            PanelEditLog res = new OPanelEditBlocProcessOutput(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    300, 400));
            return res;
        }
        if (type.equals(PanelInfoBlocsUtilityInput)) {
            PanelEditLog res = new OPanelEditBlocUtilityInput(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    300, 400));
            return res;
        }
        if (type.equals(PanelInfoBlocsUtilityOutput)) {
            PanelEditLog res = new OPanelEditBlocUtilityOutput(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    300, 400));
            return res;
        }
        if (type.equals(PanelInfoBlocsRampUp)) {
            PanelEditLog res = new OPanelEditBlocRampUp(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    600, 400));
            return res;
        }
        if (type.equals(PanelInfoBlocsTanks)) {
            PanelEditLog res = new OPanelEditBlocTank(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    600, 400));
            return res;
        }

        if (type.equals(PanelInfoBlocsFlares)) {

            PanelEditLog res = new OPanelEditBlocFlares(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    600, 400));
            return res;
        }

        if (type.equals(PanelInfoBlocTimer)) {
            PanelEditLog res = new OPanelEditBlocTimer(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    300, 400));
            return res;
        }
        if (type.equals(PanelInfoZoneGeo)) {
            PanelEditLog res = new OPanelEditZoneGeo(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    300, 400));
            return res;
        }

        if (type.equals(PanelInfoSimulEquipments)) {
            PanelEditLog res = new OPanelSimulationField(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    300, 400));
            return res;

        }
        if (type.equals("DLG_SIMUL_TESTCASES")) {
            // The test case panel comes from the Petri12 simulation log module and gets the same
            // init and sizing as the Petro panels.
            PanelEditLogSimulTestCase res = new PanelEditLogSimulTestCase(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    300, 300));
            return res;
        }

        if (type.equals(PanelInfoBlocResource)) {
            PanelEditLog res = new OPanelEditBlocResource(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(
                    600, 400));
            return res;
        }

        // Keys not matched above, for example ones only the base knows about, are built by the
        // base class.
        return super.createPanelInfo(type);
    }

    /**
     * Highest accepted DTD version for each import flag: 12 for TalveVel and BStoK, 16 for Petri,
     * and 15 for any other flag, native documents included.
     */
    public int getMaxDtdVersion(int flag) {
        switch (flag) {
        case FLAG_IMPORT_TALVEVEL:
            return 12;
        case FLAG_IMPORT_BSTOK:
            return 12;
        case FLAG_IMPORT_PETRI:
            return 16;
        default:
            return 15;
        }
    }

    /**
     * Document type name checked for each import flag, with "ODoc" for native Petro documents and
     * any unknown flag.
     */
    public String getDocType(int flag) {
        switch (flag) {
        case FLAG_IMPORT_TALVEVEL:
            return "BDoc";
        case FLAG_IMPORT_BSTOK:
            return "KDoc";
        case FLAG_IMPORT_PETRI:
            return "QDoc";
        default:
            return "ODoc";
        }
    }

    /**
     * Seeds a new document with three flows (oil, gas, water) and three zones. IDs continue from
     * the manager's last ID for each category, so if getLastID(89) returns 5, oil, gas and water
     * get 6, 7 and 8.
     */
    protected void initNewDoc(Document doc) {
        DataManager mng = doc.getLogicalManager();
        // With assertions enabled a missing manager fails here; with assertions off the method
        // returns and the document gets no flows or zones.
        assert mng != null;
        if (mng == null)
            return;
        long lastId = mng.getLastID(89);
        OLogFlow oil = new OLogFlow();
        oil.setDoc(doc);
        oil.setProperty("Name", "oil");
        oil.setProperty("ID", new CvtLong(lastId += 1));
        // Oil and water are both LIQUID and gas is GAS; the flows differ only in name, ID and
        // display colour.
        oil.setProperty("Type", OLogFlow.FlowType.LIQUID);
        oil.setProperty("Color", new CvtColor(new Color(204, 0, 51)));
        mng.addLogical(oil);
        OLogFlow gas = new OLogFlow();
        gas.setDoc(doc);
        gas.setProperty("Name", "gas");
        gas.setProperty("ID", new CvtLong(lastId += 1));
        gas.setProperty("Type", OLogFlow.FlowType.GAS);
        gas.setProperty("Color", new CvtColor(new Color(51, 204, 0)));
        mng.addLogical(gas);
        OLogFlow water = new OLogFlow();
        water.setDoc(doc);
        water.setProperty("Name", "water");
        water.setProperty("ID", new CvtLong(lastId += 1));
        water.setProperty("Type", OLogFlow.FlowType.LIQUID);
        water.setProperty("Color", new CvtColor(new Color(0, 51, 204)));
        mng.addLogical(water);

        // Zone IDs restart from the last ID of their own category, separate from the flow IDs
        // computed above.
        lastId = mng.getLastID(54);
        LogZoneGeo zone1 = new LogZoneGeo();
        zone1.setDoc(doc);
        zone1.setProperty("Name", "Zone1");
        zone1.setProperty("ID", new CvtLong(lastId += 1));
        // Only the first zone is flagged as the default; the other two carry no Default property.
        zone1.setProperty("Default", new CvtBool(true));
        mng.addLogical(zone1);
        LogZoneGeo zone2 = new LogZoneGeo();
        zone2.setDoc(doc);
        zone2.setProperty("Name", "Zone2");
        zone2.setProperty("ID", new CvtLong(lastId += 1));
        mng.addLogical(zone2);
        LogZoneGeo zone3 = new LogZoneGeo();
        zone3.setDoc(doc);
        zone3.setProperty("Name", "Zone3");
        zone3.setProperty("ID", new CvtLong(lastId += 1));
        mng.addLogical(zone3);
    }

    protected void verifyEngines() {
        super.verifyEngines();
        // After the base checks, Moca12ComputeUtility verifies the engines this module needs.
        Moca12ComputeUtility.verifyEngines(this);
    }

    /**
     * Built lazily on the first updateSimulActions call with a document open and bound to the
     * action map only once.
     */
    private OSimulActionEnabler _actionEnabler = null;

    /**
     * With no document nothing changes. Otherwise the enabler learns whether the current mode is
     * the simulation mode and visits every action, then the menu enabler does the same. Outside
     * console mode, the tabbed panels and every open external edit panel refresh their own actions
     * too.
     */
    public void updateSimulActions() {
        Document doc = getDocument();
        if (doc != null) {
            if (_actionEnabler == null) {
                _actionEnabler = new OSimulActionEnabler();
                _actionEnabler.init(_actionMap);
            }
            ToolsMode newMode = getCurrentMode();
            _actionEnabler.setSimulMode(newMode.isMode(doc,
                    "simul"));
            _actionMap.visit(_actionEnabler);
            _actionMap.visit(_menuEnabler);
            if (!CvtDesktop.isConsoleMode()) {
                getTabbedDataPanels().updateActions();
                // update external panels
                for (String key : getKeysExternalPanel()) {
                    // Frames not yet open come back null and are skipped; only edit-log panels
                    // have actions to refresh.
                    Appl.ExternalPane frame = getFrame(key, false);
                    if (frame != null) {
                        if (frame._content instanceof PanelEditLog) {
                            ((PanelEditLog) frame._content).updateActions();
                        }
                    }
                }
            }

        }
    }

    /**
     * If the document already stores the new mode ID, the method returns before touching the view
     * or the actions. Otherwise the ID is saved on the document first. With no document open, the
     * view and actions are still updated.
     */
    protected void modeChanged() {
        ToolsMode newMode = getCurrentMode();
        Document doc = getDocument();
        if (doc != null) {
            String mode = newMode.getID();
            if (doc.getDocMode().equals(mode))
                return;
            doc.setDocMode(mode);
        }
        OView view = (OView) getView();
        if (view != null) {
            view.modeChanged();
        }
        updateSimulActions();
    }

    /**
     * Created lazily by getSimul and then kept for the life of the application.
     */
    protected CentralizedSimul _simul = null;

    /**
     * Header name written to and expected in Petro XML files, returned by getXMLHeader.
     */
    public static final String XML_HEADER_NAME = "JaGrif-Petro";

    public CentralizedSimul getSimul() {
        if (_simul == null) {
            _simul = new CentralizedSimul(this);
        }
        return _simul;
    }

    public boolean withSimulStartConfigSollicitation() {
        // Returns false, so a simulation is started without asking for a start configuration.
        return false;
    }

    protected void changeDocument() {
        super.changeDocument();
        OView view = (OView) getView();
        // Nothing is synchronised until both a document and a view exist; the casts require the
        // document to be a PetroDoc with a PetroManager.
        if (getDocument() != null && view != null) {
            PetroDoc doc = (PetroDoc) getDocument();
            // mets à jour le mode en fonction du document
            CentralizedMode modes = getModes();
            // A document already in simulation mode keeps the simulation tools; otherwise the
            // creation mode matching the current page's manager type and page type is selected.
            if (modes.getMode().isMode(doc, "simul")) {
                modes.setValue(modes.getMode("simul"));
            } else {
                Page page = doc.getCurrentPage();
                modes.setValue(modes.getCreateMode(page.getMngType(), page
                        .getPageType()));
            }
            // The centralized simulation is pointed at this document's simulator, or at null when
            // it has none, so listening actions such as the contributor ones are notified of the
            // change.
            OSimulator simulator = ((PetroManager) doc.getLogicalManager())
                    .getSimulator();
            getSimul().setValue(
                    simulator == null ? null : simulator.getQSimulator());
        }
    }

    /**
     * overload pour s'assurer que le bloc petro est affiche
     */
    @Override
    public void displayLogical(Logical log, boolean onView, boolean onTables,
            boolean onArbo, boolean resetOnview) {
        // In simulation mode, a logical from a Petri12 QDoc is mapped back to its Petro block. The
        // block is found by the name of the page that holds the logical's graph, searched in
        // category 20. If no block matches, the parent page's name is tried next; only when both
        // miss is the original logical shown.
        CentralizedMode modes = getModes();
        PetroDoc petroDoc = (PetroDoc) getDocument();
        if (modes.getMode().isMode(petroDoc, "simul")
                && log.getDoc() != petroDoc && log.getDoc() instanceof QDoc) {
            // recherche le bloc associe
            QDoc qDoc = (QDoc) log.getDoc();
            ToolGraph tg = qDoc.getMediator().getGraph(log);
            String pgeName = tg.getParentPage().getName();
            Logical logBloc = petroDoc.getLogicalManager().findByName(20,
                    pgeName);
            if (logBloc == null) {
                // Covers a logical sitting one page deeper, inside a subpage of the block's own
                // page; a page without a parent ends the search.
                Page pg = tg.getParentPage().getParentPage();
                if (pg != null) {
                    pgeName = pg.getName();
                    logBloc = petroDoc.getLogicalManager().findByName(20,
                            pgeName);
                }
            }
            if (logBloc != null) {
                super.displayLogical(logBloc, onView, onTables, onArbo,
                        resetOnview);
                return;
            }
        }
        super.displayLogical(log, onView, onTables, onArbo, resetOnview);
    }

    public TableProviderExportPDF getTableProviderExportPDF() {
        // Created once and cached in the inherited field, so every PDF export reuses the same
        // provider.
        if (_tableProvider == null) {
            _tableProvider = new OTableProviderExportPDF();
        }
        return _tableProvider;
    }

    public DefaultTemplateTreeFactory getTemplateTreeFactoryImpl() {
        // A new factory is returned on each call; nothing is cached.
        return new OTemplateTreeFactory();
    }

    /**
     * Registers one export strategy per component class and export mode. Rotating machines reuse
     * the generic block strategies in every mode. Ramp-up blocks are registered only for the
     * process modes. Every BStoK generic, rotating machine and ramp-up entry shares
     * OExpLogBlocBStock. The mono strategies are added only when the Mono property is set.
     */
    protected void defineExporter() {
        StrategyFactory factory = StrategyFactory.getInstance();

        factory.register(OExpLogBlocGeneric.class, OComponentExportPetri12.ExportMode.PETRO_PROCESS,
                new OExpLogBlocProcess());
        factory.register(OExpLogBlocGeneric.class, OComponentExportPetri12.ExportMode.PETRO_UTILITY,
                new OExpLogBlocUtility());
        factory.register(OExpLogBlocInput.class, OComponentExportPetri12.ExportMode.PETRO_PROCESS,
                new OExpLogBlocProcessInput());
        factory.register(OExpLogBlocInput.class, OComponentExportPetri12.ExportMode.PETRO_UTILITY,
                new OExpLogBlocUtilityInput());
        factory.register(OExpLogBlocOutput.class, OComponentExportPetri12.ExportMode.PETRO_PROCESS,
                new OExpLogBlocProcessOutput());
        factory.register(OExpLogBlocOutput.class, OComponentExportPetri12.ExportMode.PETRO_UTILITY,
                new OExpLogBlocUtilityOutput());
        factory.register(OExpLogRotatingMachine.class, OComponentExportPetri12.ExportMode.PETRO_PROCESS,
                new OExpLogBlocProcess());
        factory.register(OExpLogRotatingMachine.class, OComponentExportPetri12.ExportMode.PETRO_UTILITY,
                new OExpLogBlocUtility());
        factory.register(OExpLogBlocRampUp.class, OComponentExportPetri12.ExportMode.PETRO_PROCESS,
                new OExpLogBlocProcess());

        // BSTOK
        factory.register(OExpLogBlocGeneric.class, OComponentExportPetri12.ExportMode.BSTOCK_PROCESS,
                new OExpLogBlocBStock());
        factory.register(OExpLogBlocGeneric.class, OComponentExportPetri12.ExportMode.BSTOCK_UTILITY,
                new OExpLogBlocBStock());
        factory.register(OExpLogBlocInput.class, OComponentExportPetri12.ExportMode.BSTOCK_PROCESS,
                new OExpLogBlocBStockProcessInput());
        factory.register(OExpLogBlocInput.class, OComponentExportPetri12.ExportMode.BSTOCK_UTILITY,
                new OExpLogBlocBStockUtilityInput());
        factory.register(OExpLogBlocOutput.class, OComponentExportPetri12.ExportMode.BSTOCK_PROCESS,
                new OExpLogBlocBStockProcessOutput());
        factory.register(OExpLogBlocOutput.class, OComponentExportPetri12.ExportMode.BSTOCK_UTILITY,
                new OExpLogBlocBStockUtilityOutput());
        factory.register(OExpLogRotatingMachine.class, OComponentExportPetri12.ExportMode.BSTOCK_PROCESS,
                new OExpLogBlocBStock());
        factory.register(OExpLogRotatingMachine.class, OComponentExportPetri12.ExportMode.BSTOCK_UTILITY,
                new OExpLogBlocBStock());
        factory.register(OExpLogBlocRampUp.class, OComponentExportPetri12.ExportMode.BSTOCK_PROCESS,
                new OExpLogBlocBStock());

        // Mono strategies exist only with -DMono=true; they cover the same five component classes
        // as the process mode.
        if (OAPPL_MONO_FLUX) {
            factory.register(OExpLogBlocGeneric.class, OComponentExportPetri12.ExportMode.PETRO_MONO,
                    new OExpLogBlocMono());
            factory.register(OExpLogBlocInput.class, OComponentExportPetri12.ExportMode.PETRO_MONO,
                    new OExpLogBlocMonoInput());
            factory.register(OExpLogBlocOutput.class, OComponentExportPetri12.ExportMode.PETRO_MONO,
                    new OExpLogBlocMonoOutput());
            factory.register(OExpLogRotatingMachine.class, OComponentExportPetri12.ExportMode.PETRO_MONO,
                    new OExpLogBlocMono());
            factory.register(OExpLogBlocRampUp.class, OComponentExportPetri12.ExportMode.PETRO_MONO,
                    new OExpLogBlocMono());
        }

    }

    public OExportPetri12 createPetri12Exporter(PetroDoc docSrc,
            boolean exportToPetriFile, boolean simulMode, boolean verifyMode) {
        // Every flag is passed straight to the exporter; this method adds no logic of its own.
        return new OExportPetri12(docSrc, exportToPetriFile, simulMode,
                verifyMode);
    }

    public String getDtdLocation() {
        // Classpath location of the DTD that describes Petro documents.
        return "/Dtd/ODoc.dtd";
    }

    public String getXMLHeader() {
        return XML_HEADER_NAME;
    }

    /**
     * Reads the currency from the document's "Options" section; with no document open it falls
     * back to "$".
     */
    public String getCurrency() {
        Document doc = getDocument();
        if (doc != null) {
            return doc.getDocOptions().getStrProperty("Options", "Currency");
        }
        return "$";
    }

    public boolean selectedOpen(File openFile, String type, boolean displayError) {
        // Paths are lowercased first, so "MODEL.JBK" is a BStoK import; "model.jbk2" does not end
        // with ".jbk" and goes to the native open below.
        String lowerCaseName = openFile.getAbsolutePath().toLowerCase();
        // A "jbd" type or name ending opens as a TalveVel import, a "jbk" one as a BStoK import, not a native document.
        if (type.equalsIgnoreCase("jbd")
                || lowerCaseName.endsWith("jbd"))
            return selectedOpenImport(openFile, FLAG_IMPORT_TALVEVEL, displayError);
        if (type.equalsIgnoreCase("jbk") || lowerCaseName.endsWith(".jbk"))
            return selectedOpenImport(openFile, FLAG_IMPORT_BSTOK, displayError);
        // Any other type or extension, jog and jbk2 included, is opened by the base class.
        return super.selectedOpen(openFile, type, displayError);
    }

    public boolean selectedOpenImport(File openFile, int fileTypeImport,
            boolean displayError) {
        // The wait cursor stays on while the file is read and converted, and is reset on both the
        // failure and the success paths below.
        setApplCursor(Cursor.WAIT_CURSOR);

        GRIFMessages msgs = new GRIFMessages();
        Document doc = readDocument(openFile, fileTypeImport, msgs, false);

        // A null document means the read failed; the collected messages are shown only when
        // displayError is set, and false tells the caller nothing was opened.
        if (doc == null) {
            if (displayError)
                GRIFMessagesBox.showMessages(getFrame(), msgs);
            setApplCursor(Cursor.DEFAULT_CURSOR);
            return false;
        }

        // The imported document gets a new document file before it is opened, so it is not tied to
        // the imported file's own format; its messages are shown afterwards as warnings.
        doc.createDocumentFile(1);
        openNewDocument(doc, false);

        setApplCursor(Cursor.DEFAULT_CURSOR);
        if (displayError)
            GRIFMessagesBox.showMessages(getFrame(), msgs);
        return true;
    }

    /**
     * Turns on the delay combo; the four getters below point it at the Moca ComputeTimes and
     * ComputeTimesUnit options that createOptionsTools gives default values.
     */
    protected boolean withDelayCombo() {
        return true;
    }

    protected String getDelayOptionKey() {
        return "Moca";

    }

    protected String getDelayOptionID() {
        return "ComputeTimes";
    }

    protected String getDelayUnitOptionID() {
        return "ComputeTimesUnit";
    }

    /**
     * Builds a range from 0 to the given years in steps of 1; for 20.0 it passes "0", "20.0" and
     * "1", because String.valueOf of a double keeps the decimal part.
     */
    protected String getDelayOptionValue(double years) {
        return ComputationTimeUtil.createFromToStepOpt("0", String
                .valueOf(years), "1");
    }

    /**
     * on surcharge cette methode pour enregistrer les ressources pour le
     * plugin_xls
     */
    protected void loadPlugins() {
        super.loadPlugins();
        ActionPlugin plugin = (ActionPlugin) PluginManager.getInstance()
                .getPlugin("grif-importer-xls");

        // Without the xls importer plugin loaded, nothing is registered and startup continues.
        if (plugin == null) {
            return;
        }

        // Both the Petro and the Cvt bundles are added before the locale update, so the plugin's
        // strings are rebuilt with them included.
        plugin.getResources().addExternalRessourceBundle(ResPetro.RESOURCES);
        plugin.getResources().addExternalRessourceBundle(ResCvt.RESOURCES);
        plugin.getResources().updateLocale(Appl.getAppl().getLocale(), true);
    }

    @Override
    protected void initAppl() throws GrifException {
        super.initAppl();
        // Simulation actions are registered only after the base initialisation has completed.
        initSimulRegister();
    }

    /**
     * Registers the ten simulation step actions in this order; the assert action is registered
     * twice, once with false and once with true.
     */
    public void initSimulRegister() {
        SimulActionsRegister.registerAction(new RunUntilSimulAction());
        SimulActionsRegister.registerAction(new RunMoreTimeSimulAction());
        SimulActionsRegister.registerAction(new ORunNextSimulAction());
        SimulActionsRegister.registerAction(new RunInstantaneousSimulAction());
        SimulActionsRegister.registerAction(new ORunTrAction());
        SimulActionsRegister.registerAction(new RunChangeSimulOptionAction());
        SimulActionsRegister.registerAction(new StopSimulAction());
        SimulActionsRegister.registerAction(new BreakSimulAction());
        SimulActionsRegister.registerAction(new OAssertAction(false));
        SimulActionsRegister.registerAction(new OAssertAction(true));

    }

    /**
     * Created lazily on the first getMocaSimulationHelper call and then kept.
     */
    private MocaSimulationHelper _mocaMocaSimulationHelper = null;

    public MocaSimulationHelper getMocaSimulationHelper() {
        if (_mocaMocaSimulationHelper == null) {
            _mocaMocaSimulationHelper = new MocaSimulationHelper(this);
        }
        // The error handler is reset to the default on every call, so a handler set by one caller
        // does not carry over to the next.
        _mocaMocaSimulationHelper
                .setErrorHandler(MocaSimulationHelper.DEFAULT_ERR_HANDLER);
        return _mocaMocaSimulationHelper;
    }
}
